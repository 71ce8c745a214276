/*
 * Spent player shell casings that use the shared particle physics and are removed once they leave
 * the paint rectangle.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.LinkedList;

public class PlayerBulletShell extends PermanenceParticle {

    public static LinkedList active = new LinkedList();

    @Override
    public void checkBounds() {
        // Dropping the shell from active on exit keeps that list holding only shells still on
        // screen.
        if (!Utility.entityIntersectsRect(this, PolygonMap.paintRect)) {
            setRemove(true);
            active.remove(this);
        }
    }
}
