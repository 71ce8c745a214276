/*
 * Turns slots of a Spine skeleton into falling debris, for example parts knocked off a character.
 * spawnFromSkeleton reads the bone of each named slot and advances the skeleton once to measure
 * how far the bone moves in one update. It then copies the slot's region image into a pooled
 * particle's bitmap and launches it with that motion as velocity and spin. Each particle is
 * registered in the map's entity list, and the static active list lets the oldest be recycled when
 * the pool runs low.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SpinePermanenceParticle extends PermanenceParticle {

    public static LinkedList active = new LinkedList();

    public static void spawnFromSkeleton(Entity source, SpineSkeleton spineSkeleton, String slotDataStr) {
        // slotDataStr is "slot,slot,...|bounce|friction|orderOffset", with only the slot list
        // required. If bounce is present, friction must be too, or the parse fails.
        Debug.logInfo("generate SpinePermanenceParticle: " + spineSkeleton.skeleton.getData().getName()+ ", " + slotDataStr);
        String[] slotsAndProperties = Utility.splitSafe(slotDataStr, "|");
        String[] targetSlots = slotsAndProperties[0].split(",");

        float bounce = 0.6f, friction = 0.5f;
        // Default places debris just behind the source entity, with a small random fraction so
        // pieces do not share one draw order.
        float drawOrder = source.drawOrder - 2 + PlatformService.randomFloat(0.01f, 0.02f);

        if (slotsAndProperties.length > 1) {
            bounce = Float.parseFloat(slotsAndProperties[1]);
            friction = Float.parseFloat(slotsAndProperties[2]);
            if (slotsAndProperties.length > 3) {
                String dOrderString = slotsAndProperties[3];
                // The first character is always taken as the sign and skipped; anything but '-'
                // counts as positive, so "+3" and "x3" both give +3.
                float dOrderSign = dOrderString.charAt(0) == '-' ? -1:1;
                float dOrderOffset = Float.parseFloat(dOrderString.substring(1, dOrderString.length()));
                drawOrder = source.drawOrder + dOrderSign*dOrderOffset;
            }
        }

        // Bounce is jittered by up to ±50% and kept in [0, 1], e.g. 0.6 becomes 0.3–0.9. Friction
        // gets the same jitter without a clamp.
        bounce = Utility.clamp(0, 1, bounce + PlatformService.randomFloat(-bounce * 0.5f, bounce * 0.5f) );
        friction = friction + PlatformService.randomFloat(-friction * 0.5f, friction * 0.5f);
        for (int i = 0; i < targetSlots.length; i++) {
            SpinePermanenceParticle permanenceBullet = (SpinePermanenceParticle) pool.obtain(SpinePermanenceParticle.class);
            // An empty pool ends the whole spawn, so later slots in the list get no particle.
            if (permanenceBullet == null) { Bullet.logPoolEmpty("SpinePermanenceParticle"); return; }

            String curSlotname = targetSlots[i];
            Slot curSlot = spineSkeleton.skeleton.findSlot(curSlotname);
            if (curSlot == null) { Debug.logInfo("slot not found: " + curSlotname); continue; }
            Bone bone = curSlot.getBone();
            float initPx = bone.getWorldX(), initPy = bone.getWorldY(), initRotation = bone.getRotation();
            // Positions before and after this update give the bone's movement per update, which
            // becomes the launch velocity and spin.
            spineSkeleton.update();  // immediately apply updated bone coordinates to use the initial ones to compute the entity's velocity
            float dx = bone.getWorldX() - initPx;
            float dy = bone.getWorldY() - initPy;
            float dOmega = bone.getRotation() - initRotation;
            // Adding a random value in ±2× gives a range from -d to 3d, e.g. dOmega 10 becomes -10
            // to 30; zero movement stays zero.
            dOmega = dOmega + PlatformService.randomFloat(-dOmega * 2f, dOmega * 2f);

            Attachment att = curSlot.getAttachment();
            float scaleToOriginal;
            float width, height;
            // Only region attachments are handled; mesh attachments are logged and skipped, as are
            // slots with no attachment or no region.
            if (att instanceof MeshAttachment) {
                Debug.logWithLevel("SpinePermanenceParticle mesh attachment name: " + att.getName()+ ": " + spineSkeleton.skeleton, (short)2);
                continue;
            }
            if (att == null) continue;
            RegionAttachment regionAtt = (RegionAttachment) att;
            TextureRegion region = regionAtt.getRegion();
            if (region == null) continue;
            width = region.getRegionWidth();
            height = region.getRegionHeight();
            permanenceBullet.mirrored = false;
            // Converts the attachment's drawn size to texture pixels. For a region stored rotated
            // in the atlas, width and height are swapped, so height is compared and the particle
            // is marked mirrored.
            scaleToOriginal = regionAtt.getWidth()/region.getRegionWidth();
            if ((region instanceof TextureAtlas.AtlasRegion) && ((TextureAtlas.AtlasRegion) region).rotate)
            {
                permanenceBullet.mirrored = true;
                scaleToOriginal = regionAtt.getHeight()/region.getRegionHeight();
            }
            permanenceBullet.bitmap.texture = region.getTexture();
            permanenceBullet.bitmap.sprite.setTexture(permanenceBullet.bitmap.texture);
            // The sprite shows only the slot's atlas rectangle and is centred on it. The vertical
            // flip matches how drawBitmapRotated renders these bitmaps.
            permanenceBullet.bitmap.sprite.setRegion(region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight());
            permanenceBullet.bitmap.sprite.setSize(width, height);
            permanenceBullet.bitmap.sprite.setOrigin(width/2f, height/2f);
            permanenceBullet.bitmap.sprite.setFlip(false, true);
            float initRotation2 = bone.getRotation(), sx, sy;
            // Final scale combines the bone's world scale with the attachment-to-texture ratio, so
            // the debris matches its on-skeleton size.
            sx = bone.getWorldScaleX()*scaleToOriginal;
            sy = bone.getWorldScaleY()*scaleToOriginal;
            float vx = dx + PlatformService.randomFloat(-dx * 2f, dx * 2f);
            float vy = dy + PlatformService.randomFloat(-dy * 2f, dy * 2f);
            permanenceBullet.initParticle(permanenceBullet.bitmap,initRotation2 , sx, sy, initPx, initPy, vx, vy, dOmega, bounce, friction, drawOrder);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), permanenceBullet, permanenceBullet.name);
        }
    }

    @Override
    public void initParticle(Bitmap b, float rot, float sx, float sy, float px, float py, float vx,
            float vy, float angularVelocity, float bounciness, float friction, float drawOrder) {
        super.initParticle(b, rot, sx, sy, px, py, vx, vy, angularVelocity, bounciness, friction, drawOrder);
        // Registers before the pool check, so the newest particle is on the list when the oldest
        // is removed.
        active.add(this);
        // when the pool is nearly exhausted, recycle the oldest particle
        if (pool.count(SpinePermanenceParticle.class) <= 1) {
            SpinePermanenceParticle shell = (SpinePermanenceParticle) active.getFirst();
            shell.setRemove(true);
            active.remove(shell);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        if (!mirrored) {
            if (settled || landed) {
                float widthOfLanding = bitmap.getWidth() * getScaleX();
            }
            Bitmap.drawBitmapRotated(spriteBatch, bitmap,
                    position.x - cameraPos.x - bitmap.getWidth() / 2, position.y - cameraPos.y
                            - bitmap.getHeight() / 2 + randomYOffset, bitmap.getWidth() / 2,
                    bitmap.getHeight() / 2, this.rotation, getScaleX(), getScaleY());
        } else {
            if (settled || landed) {
                float widthOfLanding = bitmap.getHeight() * getScaleX();
            }
            // A rotated region's image sits a quarter turn off, so y is shifted by half the
            // height-width difference, scaled, to line its centre up with the unrotated case.
            Bitmap.drawBitmapRotated(spriteBatch, bitmap,
                    position.x - cameraPos.x - bitmap.getWidth() / 2,
                    position.y - cameraPos.y - bitmap.getHeight() / 2 + randomYOffset
                            + (bitmap.getHeight() / 2 - bitmap.getWidth() / 2) * getScaleY(),
                    bitmap.getWidth() / 2, bitmap.getHeight() / 2, this.rotation, getScaleX(), getScaleY());
        }
    }
}
