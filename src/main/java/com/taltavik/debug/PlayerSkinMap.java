/*
 * Maps object names to playback skins, seeded with one skin under the name P1, and keeps a
 * reference to its owning view.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.ColorRGBA;

import java.util.HashMap;

class PlayerSkinMap extends HashMap<String, RecordedObjectSkin> {

    final GameplayRecordingPlayerView owner;

    public PlayerSkinMap(GameplayRecordingPlayerView owner) {

        this.owner = owner;
        this.put("P1", new RecordedObjectSkin(ColorRGBA.GREEN, 10, ColorRGBA.WHITE, 1f, true));
    }
}
