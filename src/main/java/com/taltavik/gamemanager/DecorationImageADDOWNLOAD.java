/*
 * Shows or hides a decoration image according to whether an ad video is available. The mode is
 * read once from the map's "data" attribute at construction. Each update then hides the image
 * outright for premium or ad-free players, and otherwise sets its visibility from
 * Game.isAnyVideoReady.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;

class DecorationImageADDOWNLOAD extends DecorationImage {

    /**
     * Re-entry guard: if super._deallocateClass calls back into this override, the nested call
     * returns at once instead of recursing.
     */
    public boolean deallocating = false;
    public String adState;

    public DecorationImageADDOWNLOAD(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        adState = entityMapInfo.attributes.get("data");
    }

    @Override
    public void _deallocateClass() {

        if (deallocating)
            return;

        deallocating = true;
        super._deallocateClass();
        deallocating = false;

    }

    @Override
    public void update() {
        super.update();

        // Checked before the ad state, so premium or ad-free players never see the image, whatever
        // the attribute says.
        if (Game.premiumUnlocked || Game.adFree) {
            hide = true;
            setVisible(!hide);
            return;
        }

        // A mode containing "adDownloaded" is shown only while a video is ready, and one
        // containing "adDownloading" is the reverse. Because the adDownloaded branch is tested
        // first, a string containing both takes that branch. A string containing neither leaves
        // visibility as super.update set it.
        if (adState.contains("adDownloaded")) {
            if(Game.isAnyVideoReady()) {
                hide = false;
            }else{
                hide = true;
            }
            setVisible(!hide);
        } else if (adState.contains("adDownloading")) {
            if(!Game.isAnyVideoReady()) {
                hide = false;
            }else{
                hide = true;
            }
            setVisible(!hide);
        }
    }
}
