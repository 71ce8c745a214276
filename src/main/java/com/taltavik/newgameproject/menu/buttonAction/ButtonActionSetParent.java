/*
 * Attaches one named entity as a child of another when pressed, optionally moving the child onto
 * the parent's position. Both entities are resolved by name once, at construction, from a
 * pipe-separated command.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * Set an entity as child of another entity(parent).
 */
public class ButtonActionSetParent extends ButtonAction {

    public ButtonActionSetParent(String command) {
        String[] arr = Utility.splitString(command, "\\|");
        parentEntity = ((Entity) PolygonMap.entitiesByName.get(arr[0]));
        childEntity = ((Entity) PolygonMap.entitiesByName.get(arr[1]));
        // A third field of any text turns on position copying: "panel|icon|x" copies, "panel|icon"
        // does not.
        if (arr.length > 2) {
            copyPosition = true;
        }
    }

    public boolean initialized = false;
    public Entity parentEntity, childEntity;
    public boolean copyPosition;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {
        parentEntity.addChild(childEntity);
        if (copyPosition) {
            // Old parameters are saved before the move, and updateChildren afterwards carries the
            // new position down to the child's own children.
            childEntity.saveOldParameters();
            childEntity.position.x = parentEntity.position.x;
            childEntity.position.y = parentEntity.position.y;
            childEntity.updateChildren();
        }
    }
}
