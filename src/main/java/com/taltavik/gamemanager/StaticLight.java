/*
 * A polygon decoration that paints exactly as its parent does, except that it paints nothing while
 * Debug.keyToggle is set; it also fixes its ID at construction.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.EntityMapInfo;

public class StaticLight extends DecorationPolygon {
    public StaticLight(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        ID = 9997;
    }
    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint)
    {
        if(Debug.keyToggle){
            return;
        }
        super.paint(polyBatch, cameraPoint);
    }
}
