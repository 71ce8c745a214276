/*
 * Button action that starts remapping an input: it tells the platform input mapper to wait for a
 * key for the action named by the pressed button's guiTag, then shows a prompt on the button.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputToGameMapper;

public class MappingButton extends ButtonAction {

    /**
     * The data string is ignored; the action is taken from the requesting button at perform time.
     */
    public MappingButton(String data) {

    }

    @Override
    public void perform(PolygonMap polygonMap, GUIButtonAbstract polygonActionRequesting) {
        String guiTag = polygonActionRequesting.guiTag;
        // The requesting button must be a GUIButtonToggle, because it is cast to one before it is
        // handed to the mapper.
        GameGDX.inputMapper.startListening(AG2Action.parseAction(guiTag), (GUIButtonToggle) polygonActionRequesting);
        InputToGameMapper.setRemapping(false);
        polygonActionRequesting.onText.setText("Press Any Key");

    }
}
