/*
 * Chains lightning bolts, first from the player to a target and then from each struck enemy to the
 * nearest enemy, up to maxBolts bolts. start fires the first bolt and starts the timer. Each time
 * the timer fires in update, one more bolt is obtained from the pool toward the enemy that
 * findNearestEnemy returns. Bolts are updated, then recycled and removed once they report
 * shouldRemove. When the list empties, removeBolt stops the timer and resets the chain so start
 * can run again.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ChainLightiningManager {
    /**
     * The enemy the most recent bolt struck; the next bolt starts here.
     */
    public GameObject lastTarget;
    public int maxBolts = 5;

    public String boltName;
    public VFXData boltVfxData;
    public int boltCount = 0;
    public Timer boltTimer ;
    public ArrayList bolts = new ArrayList();
    /**
     * Objects struck in this chain, handed to findNearestEnemy when choosing the next target;
     * cleared when the last bolt is removed.
     */
    public ArrayList<GameObject> hitObjects = new ArrayList();
    public float boltDamage;

    public ChainLightiningManager(String boltName, String boltVfx, float damage, float boltTime, int maxBolts) {
        this.boltName = boltName;
        this.boltVfxData = VFXData.parseSpec(boltVfx);
        this.boltTimer = new Timer(boltTime);
        this.maxBolts = maxBolts;
        boltDamage = damage;
    }

    public void addBolt(LightningBolt bolt) {
        bolts.add(bolt);
    }

    /**
     * Each pass destroys, recycles and removes the head bolt; removing the last one also resets
     * the chain through removeBolt.
     */
    public void clearBolts() {
        while (bolts.size() > 0) {
            ((LightningBolt) bolts.get(0)).onDestroy();
            lightningBoltPool.recycle((LightningBolt) bolts.get(0));
            removeBolt((LightningBolt) bolts.get(0));
        }
    }

    public void paint(PolygonSpriteBatch pbb, Point cameraPoint) {

        //Paint Bolts
        for (int j = 0; j < bolts.size(); j++) {
            ((LightningBolt) bolts.get(j)).paint(pbb, cameraPoint);
        }
    }

    /**
     * When the list becomes empty the whole chain resets: the timer is stopped, the target and hit
     * list are cleared and the count goes back to 0.
     */
    public void removeBolt(LightningBolt bolt) {
        bolts.remove(bolt);
        if (bolts.size() == 0) {
            boltTimer.stop();
            lastTarget = null;
            hitObjects.clear();
            boltCount = 0;
        }
    }

    public void start(GameObject target) {
        // Ignored while any bolt of a previous chain is still alive.
        if (bolts.size() > 0)
            return;

        // boltCount is passed as the bolt's index in the chain, and it is counted only when a bolt
        // is actually obtained.
        LightningBolt newBolt = lightningBoltPool.obtain(ViewGameplay.playerQuery.getPlayer(), target, boltName, boltVfxData, this.boltDamage, boltCount);

        if (newBolt != null) {
            addBolt(newBolt);
            boltTimer.start();
            lastTarget = target;
            hitObjects.add(lastTarget);
            boltCount++;
        }
    }

    public void update() {

        if (boltTimer.advanceFrame()){

            // With maxBolts 5, the first bolt comes from start and the timer adds up to four more,
            // one per tick, each starting from the previous target.
            if(boltCount < this.maxBolts && lastTarget!=null) {

                GameObject nearestTarget = PolygonMap.getInstance().findNearestEnemy(lastTarget, hitObjects);

                if (nearestTarget != null) {
                    LightningBolt newBolt = lightningBoltPool.obtain(lastTarget, nearestTarget, boltName, boltVfxData, this.boltDamage, boltCount);
                    if (newBolt != null) {
                        boltCount++;
                        hitObjects.add(nearestTarget);
                        lastTarget = nearestTarget;
                        addBolt(newBolt);

                        // This stops the timer once maxBolts bolts have been fired.
                        if (boltCount >= this.maxBolts) {
                            boltTimer.stop();
                        }

                    }
                }
            }
        }

        for (int j = 0; j < bolts.size(); j++) {
            ((LightningBolt) bolts.get(j)).update();
            if (((LightningBolt) bolts.get(j)).shouldRemove()) {
                ((LightningBolt) bolts.get(j)).onDestroy();
                lightningBoltPool.recycle((LightningBolt) bolts.get(j));
                removeBolt((LightningBolt) bolts.get(j));
                // Step back so the bolt that shifted into this slot is not skipped.
                j--;
            }
        }
    }
}
