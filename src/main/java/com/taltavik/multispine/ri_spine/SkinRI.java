/*
 * Holds the Skin of one Spine runtime. Each constructor fills only the field for its own runtime
 * and leaves the other three null, so callers tell the runtimes apart by checking which field is
 * non-null.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skin;

public class SkinRI {
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skin skin4_1;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skin skin3_5_51;
    /**
     * The unqualified Skin here is the imported 3.2.01 type.
     */
    public Skin skin3_2_01;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skin skin3_8_95;
    public SkinRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skin skin4_1) {
        this.skin4_1 = skin4_1;
    }
    public SkinRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skin skin3_5_51) {
        this.skin3_5_51 = skin3_5_51;
    }
    public SkinRI(Skin skin3_2_01) {
        this.skin3_2_01 = skin3_2_01;
    }
    public SkinRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skin skin3_80_95) {
        this.skin3_8_95 = skin3_80_95;
    }
}
