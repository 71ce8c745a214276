/*
 * Plays one sound whose numeric id is parsed from data at construction, so a non-numeric string
 * throws NumberFormatException then rather than on click. perform ignores the map and the button.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ButtonActionPlaySound extends ButtonAction {

    public int soundId;
    public ButtonActionPlaySound(String data) {
        soundId = Integer.parseInt( data );
    }

    public boolean pending = false;

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
            SoundManager.playSoundSimple( soundId, false );
    }
}
