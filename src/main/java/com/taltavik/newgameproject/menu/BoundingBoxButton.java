package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.ArrayList;

/**
 * A bounding box of a skeleton's default skin used as a button the ButtonSelector can focus:
 * its bounds come from the box's world vertices on its slot, and pressing or releasing it sends
 * a touch at its centre to the current view. Like the other SelectableButtons, isVisible()
 * answers whether the button is hidden.
 */
public class BoundingBoxButton implements SelectableButton {
    public final Slot slot;
    public final BoundingBoxAttachment box;
    public boolean enabled;
    public boolean selected;
    public float alpha = 1.0f;
    public float minX, minY, maxX, maxY;

    public BoundingBoxButton(Slot slot, BoundingBoxAttachment box) {
        this.slot = slot;
        this.box = box;
    }

    /**
     * One button for each bounding box attachment of the skeleton's default skin.
     */
    public static ArrayList listBoxes(CollisionSpine cs) {
        ArrayList result = new ArrayList();
        Skeleton skeleton = cs.getSkeleton();
        Skin skin = skeleton.getData().getDefaultSkin();
        if (skin == null) {
            return result;
        }
        Array<Attachment> attachments = new Array<Attachment>();
        Array<Slot> slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            attachments.clear();
            skin.findAttachmentsForSlot(i, attachments);
            for (int j = 0; j < attachments.size; j++) {
                if (attachments.get(j) instanceof BoundingBoxAttachment) {
                    result.add(new BoundingBoxButton(slots.get(i), (BoundingBoxAttachment) attachments.get(j)));
                }
            }
        }
        return result;
    }

    public String getName() {
        return box.getName();
    }

    public final void updateBounds() {
        float[] vertices = new float[box.getWorldVerticesLength()];
        box.computeWorldVertices(slot, vertices);
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < vertices.length; i += 2) {
            minX = Math.min(minX, vertices[i]);
            maxX = Math.max(maxX, vertices[i]);
            minY = Math.min(minY, vertices[i + 1]);
            maxY = Math.max(maxY, vertices[i + 1]);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public float getX() {
        updateBounds();
        return (minX + maxX) / 2;
    }

    @Override
    public float getY() {
        updateBounds();
        return (minY + maxY) / 2;
    }

    @Override
    public float getWidth() {
        updateBounds();
        return maxX - minX;
    }

    @Override
    public float getHeight() {
        updateBounds();
        return maxY - minY;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isVisible() {
        // Hidden when the slot does not show this box.
        return slot.getAttachment() != box;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public float getScale() {
        return 1.0f;
    }

    @Override
    public void press() {
        if (GameManager.currentView != null) {
            GameManager.currentView.onTouchDown((int) getX(), (int) getY(), 0);
        }
    }

    @Override
    public void release() {
        if (GameManager.currentView != null) {
            GameManager.currentView.onTouchUp((int) getX(), (int) getY(), 0);
        }
    }
}
