/*
 * Blood decals that stick to the nearest ground surface below where they spawn and then stay
 * still. spawn takes a splatter from the shared PermanenceParticle pool, picks a random texture
 * and registers it with the map's entity list. initParticle then places and tilts it against the
 * collision polygon. The static active list keeps live splatters oldest-first so the oldest can be
 * recycled when the pool runs low. update is empty, so after placement only painting and bounds
 * removal act on it.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;

public class BloodSplatter extends PermanenceParticle {

    /**
     * Shared by all splatters; spawn indexes it at random, so it must be loaded and non-empty
     * before the first spawn. disposeTextures nulls every slot but keeps the array.
     */
    public static Bitmap[] textures;
    /**
     * Insertion-ordered list of live splatters; getFirst is the oldest and is the one recycled
     * under pool pressure.
     */
    public static LinkedList active = new LinkedList();

    public static void disposeTextures() {
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                if (textures[i] != null && textures[i].texture != null) textures[i].dispose();
                textures[i] = null;
            }
        }
    }

    public static void spawn(float x, float y, float drawOrder) {
        BloodSplatter b = (BloodSplatter) pool.obtain(BloodSplatter.class);
        // A null from the pool means no free splatter, so the spawn is dropped after logging.
        if (b == null) { Bullet.logPoolEmpty("BloodSplatter"); return; }
        b.spawnAt(textures[PlatformService.randomIntBelow(textures.length)], x, y, drawOrder);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), b, b.name);
    }

    @Override
    public void initParticle(Bitmap b, float rot, float sx, float sy, float px, float py,
                             float vx, float vy, float av, float bounce, float friction, float drawOrder) {
        super.initParticle(b, rot, sx, sy, px, py, vx, vy, av, bounce, friction, drawOrder);
        active.add(this);
        // when the pool is nearly exhausted, recycle the oldest splatter
        if (pool.count(BloodSplatter.class) <= 1) {
            // Removing the oldest live splatter returns it to the pool, so later spawns keep
            // succeeding and the newest blood stays visible.
            BloodSplatter shell = (BloodSplatter) active.getFirst();
            shell.setRemove(true);
            active.remove(shell);
        }
        // Probes downward in 10-unit steps at px until a polygon is hit. Probes run at py, py+10 …
        // py+100, and if all eleven miss the splatter removes itself.
        float probeY = py;
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtWithMask(px, py, CollisionPoly.FLAG_IGNORE_ENEMY);
        while (poly == null) {
            probeY += 10;
            if (probeY - py > 100) {
                setRemove(true);
                return;
            }
            poly = PolygonMap.getInstance().getPolygonAtWithMask(px, probeY, CollisionPoly.FLAG_IGNORE_ENEMY);
        }
        // Entries come in pairs: an even index holds a surface y at px, the next holds that
        // surface's tangent. The loop picks the pair whose y is closest to the spawn y, e.g.
        // py=200 with [150, 0.2, 205, -0.1] gives distances 50 and 5, so index 2, y=205, rotation
        // 0.1.
        float[] intersections = poly.getVerticalIntersections(px);
        int index = 0;
        float bestDist = Math.abs(py - intersections[0]);
        for (int i = 2; i < intersections.length; i += 2) {
            float dist = Math.abs(py - intersections[i]);
            if (dist < bestDist) { index = i; bestDist = dist; }
        }
        float tangent = intersections[index + 1];
        // Lifted slightly above the surface by a random whole amount so overlapping splatters do
        // not line up exactly.
        position.y = intersections[index] - PlatformService.randomIntBelow(9);
        this.rotation = -tangent;
    }

    public final void spawnAt(Bitmap b, float px, float py, float drawOrder) {
        // Fixed scale of 0.4 and unit physics values; rotation and y are overwritten in
        // initParticle from the surface anyway.
        initParticle(b, 0, 0.4f, 0.4f, px, py, 1, 1, 1, 1, 1, drawOrder);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        // Offsets by half the scaled size but rotates around origin (0,0), so the decal pivots on
        // its drawn corner rather than its centre.
        float x = position.x - bitmap.getWidth() * getScaleX() / 2 - cameraPos.x;
        float y = position.y - bitmap.getHeight() * getScaleY() / 2 - cameraPos.y;
        Bitmap.drawBitmapRotated(spriteBatch, bitmap, x, y, 0, 0, this.rotation, getScaleX(), getScaleY());
    }

    @Override
    public void checkBounds() {
        // Once the splatter leaves the paint rectangle it is removed and dropped from active so it
        // is not chosen for recycling again.
        if (!Utility.entityIntersectsRect(this, PolygonMap.paintRect)) {
            setRemove(true);
            active.remove(this);
        }
    }

    @Override
    public void update() {
    }
}
