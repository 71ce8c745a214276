/*
 * Puts a named button into a locked state: it is marked lockedByCondition, switched off if it is a
 * toggle, given another click sound and shown with its lock image.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;

public class ButtonActionAllowClickButDisableAction extends ButtonAction {

    public GUIButtonAbstract target;
    public boolean clickAllowed = false;

    public ButtonActionAllowClickButDisableAction(String data) {
        // The button is looked up once, at construction, so the named button must already be in
        // entitiesByName by then.
        target = (GUIButtonAbstract)PolygonMap.entitiesByName.get(data);
    }
    @Override
    public void perform(PolygonMap map, GUIButtonAbstract g) {
        target.lockedByCondition = true;
        // The toggle is reset only when a clicking button is passed in.
        if (g != null && target instanceof GUIButtonToggle) {
            ((GUIButtonToggle) target).isOn = false;
            ((GUIButtonToggle) target).setToggledImage( false );
        }
        target.soundToPlay = 152;
        if(target.noClickLockImage != null)
        {
            target.noClickLockImage.setVisible( true );
        }
    }
}
