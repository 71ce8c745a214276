/*
 * Draws the equipped gun's image attached to the weapons3 bone of a Spine skeleton, then draws the
 * skeleton over it. The image starts as the gun slots' bitmap. At construction and on every
 * external GUI event, it is replaced by the primary slot 0 icon whenever that icon exists and
 * differs. Each paint moves the skeleton to the decoration's position and applies its state, then
 * uses the weapon and torso bones to place, rotate, scale and stretch the image before drawing the
 * skeleton.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class DecoAnimPlayerClip extends DecorationAnimation {
    /**
     * Extra multiplier on the image's size and origin, applied on top of the decoration scale and
     * the weapon bone scale.
     */
    public float clipScale = 2;
    public Bitmap clipImage;
    public Bone weaponBone;
    public Bone torsoBone;
    public boolean isDeallocating = false;

    public DecoAnimPlayerClip(SkeletonResources rm, EntityMapInfo eme) {
        super(rm, eme);
        clipImage = GUIData.getGunBitmap(PlayerInventory.getGunSlots(null), null);
        // Both bones are looked up once here and kept; paint reads them on every frame, so the
        // skeleton needs bones with these names.
        weaponBone = animation.skeleton.skeleton.findBone("weapons3");
        torsoBone = animation.skeleton.skeleton.findBone("torso1");

        Bitmap tempImage = GunSlotAndEquip.getPrimaryIcon(0);
        if (tempImage != null && !tempImage.equals(clipImage)) {
            clipImage = tempImage;
        }

    }

    @Override
    public void _deallocateClass(){
        // The clip image is disposed before the bone references are released; the flag makes a
        // nested call during teardown return at once.
        if (isDeallocating)
            return;
        isDeallocating=true;
        if (clipImage != null)
            clipImage.dispose();
        clipImage=null;
        weaponBone=null;
        torsoBone=null;
        super._deallocateClass();
        isDeallocating=false;
    }

    @Override
    public void onGUIExternalEvent(int eventId) {
        Bitmap tempImage = GunSlotAndEquip.getPrimaryIcon(0);
        if (tempImage != null && !tempImage.equals(clipImage)) {
            clipImage = tempImage;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point pOffset) {
        // The skeleton is moved and its state applied first, so the bone positions read below are
        // current for this frame.
        animation.skeleton.skeleton.setX(position.x);
        animation.skeleton.skeleton.setY(position.y);
        applySkeletonState();
        if (clipImage != null) {
            // The drawn width is the vertical gap between the weapon and torso bones, with half
            // the image width added on the weapon side, times clipScale, the decoration X scale
            // and 1.2. Example: weapon bone 40 from position, torso bone 10, image 60 wide gives
            // |40 + 30 - 10| = 60, times 2, 1 and 1.2, which is 144.
            int width = (int) (Math.abs((((weaponBone.getY() - position.y) + (clipImage.getWidth() / 2)) - (torsoBone.getY() - position.y))) * clipScale * this.getScaleX() * 1.2f);
            // The image is centred on the weapon bone's world point in screen space and rotated
            // about its centre by the negated bone rotation. It is scaled by bone scale times
            // decoration scale times clipScale, and the drawn height stays the image height.
            Bitmap.drawImage(polyBatch, clipImage, weaponBone.getWorldX() - PolygonMap.screenOffset.x - clipImage.getWidth() / 2 * this.getScaleX() * clipScale, weaponBone.getWorldY() - PolygonMap.screenOffset.y - clipImage.getHeight() / 2 * this.getScaleY() * clipScale, 0,
                    0, width, clipImage.getHeight(),
                    255, 255, 255, 255, clipImage.getWidth() / 2 * this.getScaleX() * clipScale, clipImage.getHeight() / 2 * this.getScaleY() * clipScale, -weaponBone.getWorldRotationX(), (weaponBone.getScaleX()) * this.getScaleX() * clipScale, (weaponBone.getScaleY()) * this.getScaleY() * clipScale);
        }

        // The skeleton is drawn after the image, so it covers the clip.
        SpineSkeleton.drawSkeletonAtPoint(polyBatch, animation.skeleton.skeleton, pOffset);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect gameCam) {
        // Always reports the decoration as inside the camera rect.
        return true;
    }
}
