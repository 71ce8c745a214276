/*
 * Tracks edits to one entity by comparing its live transform and tint with a snapshot taken at
 * construction. The scene_0_values attribute is a pipe-separated list that supplies base values.
 * serialize and toString report each position and rotation field as that base plus the change
 * since the snapshot, and each scale as the base times the ratio. isUnchanged tells whether any
 * edit is pending, restoreInitial undoes everything, and saveState with restoreState give a second
 * checkpoint for the transform. The entity is shared and written to directly, and
 * DebugEntityEditor.refreshEntity is called after each depth change.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;

public class EntityUpdatedData {
    public String customPropSuffix = "";
    public String pendingValue = null;
    public String customProp = null;
    public Entity entity;

    public float initialX, initialY, initialZ, initialRotation, initialScaleX, initialScaleY, initialTintR, initialTintG, initialTintB, initialTintA;

    /**
     * Fills a missing name, map info and attribute map on the entity itself, so the getters below
     * can read attributes without null checks; a null name becomes the text "null". position and
     * tintColor must already be non-null, since they are read straight away.
     */
    public EntityUpdatedData(Entity e) {
        if (e.name == null) {
            e.name = "null";
        }
        if (e.entityMapInfo == null) {
            e.entityMapInfo = new EntityMapInfo();
        }
        if (e.entityMapInfo.attributes == null) {
            e.entityMapInfo.attributes = new DictionaryKeyValue<>();
        }

        this.initialX = e.position.x;
        this.initialY = e.position.y;
        this.initialZ = e.position.z;
        this.initialRotation = e.rotation;
        this.initialScaleX = e.getScaleX();
        this.initialScaleY = e.getScaleY();

        this.initialTintR = e.tintColor.r;
        this.initialTintG = e.tintColor.g;
        this.initialTintB = e.tintColor.b;
        this.initialTintA = e.tintColor.a;

        this.entity = e;
    }

    public void restoreInitial() {
        this.entity.position.x = this.initialX;
        this.entity.position.y = this.initialY;
        // Depth is written to both position.z and drawOrder, and refreshEntity is called once the
        // two match.
        this.entity.drawOrder = this.entity.position.z = this.initialZ;
        DebugEntityEditor.refreshEntity(this.entity);
        this.entity.rotation = this.initialRotation;
        this.entity.setScale(this.initialScaleX, this.initialScaleY);

        this.entity.tintColor.r = this.initialTintR;
        this.entity.tintColor.g = this.initialTintG;
        this.entity.tintColor.b = this.initialTintB;
        this.entity.tintColor.a = this.initialTintA;

        // Clearing customProp lets isUnchanged report true again after a full restore.
        customProp = null;
    }

    public float getX() {
        // Field order in the attribute is x|y|z|rotation|scaleX|scaleY, read at indexes 0 to 5 by
        // these six getters. A missing attribute falls back to the snapshot, and Float.parseFloat
        // throws on a non-numeric field.
        if (entity.entityMapInfo.attributes.get("scene_" + 0 + "_values") != null) {
            String temp = entity.entityMapInfo.attributes.get("scene_" + 0 + "_values");
            return Float.parseFloat(Utility.splitSafe(temp, "|")[0]);
        }
        return this.initialX;
    }

    public float getY() {

        if (entity.entityMapInfo.attributes.get("scene_" + 0 + "_values") != null) {
            String temp = entity.entityMapInfo.attributes.get("scene_" + 0 + "_values");
            return Float.parseFloat(Utility.splitSafe(temp, "|")[1]);
        }
        return this.initialY;
    }

    public float getZ() {

        if (entity.entityMapInfo.attributes.get("scene_" + 0 + "_values") != null) {
            String temp = entity.entityMapInfo.attributes.get("scene_" + 0 + "_values");
            return Float.parseFloat(Utility.splitSafe(temp, "|")[2]);
        }
        return this.initialZ;
    }

    public float getRotation() {

        if (entity.entityMapInfo.attributes.get("scene_" + 0 + "_values") != null) {
            String temp = entity.entityMapInfo.attributes.get("scene_" + 0 + "_values");
            return Float.parseFloat(Utility.splitSafe(temp, "|")[3]);
        }
        return this.initialRotation;
    }

    public float getScaleX() {

        if (entity.entityMapInfo.attributes.get("scene_" + 0 + "_values") != null) {
            String temp = entity.entityMapInfo.attributes.get("scene_" + 0 + "_values");
            return Float.parseFloat(Utility.splitSafe(temp, "|")[4]);
        }
        return this.initialScaleX;
    }

    public float getScaleY() {

        if (entity.entityMapInfo.attributes.get("scene_" + 0 + "_values") != null) {
            String temp = entity.entityMapInfo.attributes.get("scene_" + 0 + "_values");
            return Float.parseFloat(Utility.splitSafe(temp, "|")[5]);
        }
        return this.initialScaleY;
    }
    public String serialize() {
        // Positions and rotation are base plus delta: with the attribute "10|20|0|0|2|1", initialX
        // 100 and position.x now 105, positionX is 15.0. Scales multiply: initialScaleX 1 and a
        // current 1.5 give scaleX 2 × 1.5 = 3.0. A null customProp prints as "null" followed by
        // customPropSuffix.
        return "positionX=" + (this.getX() + this.entity.position.x - this.initialX) +
                ",positionY=" + (this.getY() + this.entity.position.y - this.initialY) +
                ",rotation=" + (this.getRotation() + this.entity.rotation - this.initialRotation) +
                ",scaleX=" + (this.getScaleX() * (this.entity.getScaleX() / this.initialScaleX)) +
                ",scaleY=" + (this.getScaleY() * (this.entity.getScaleY() / this.initialScaleY)) +
                ",positionZ=" + (this.getZ() + this.entity.position.z - this.initialZ) +
                ",tintColor=" + this.entity.tintColor.r + "|" + this.entity.tintColor.g + "|" + this.entity.tintColor.b + "|" + this.entity.tintColor.a +
                ",customProp=" + customProp + customPropSuffix;
    }

    public boolean isUnchanged() {
        // An entity without a position is reported as unchanged.
        if (this.entity.position == null) return true;

        // Transform deltas are rounded to two decimals, so a drift of 0.004 counts as no change.
        // Tint channels must match exactly, and any pending value or customProp counts as a
        // change.
        if ((round2(this.entity.position.x - this.initialX) == 0)
                && (round2(this.entity.position.y - this.initialY) == 0)
                && (round2(this.entity.position.z - this.initialZ) == 0)
                && (round2(this.entity.rotation - this.initialRotation) == 0)
                && (round2(this.entity.getScaleX() - this.initialScaleX) == 0)
                && (round2(this.entity.getScaleY() - this.initialScaleY) == 0)
                && (this.entity.tintColor.r == this.initialTintR)
                && (this.entity.tintColor.g == this.initialTintG)
                && (this.entity.tintColor.b == this.initialTintB)
                && (this.entity.tintColor.a == this.initialTintA)
                && (this.pendingValue == null)
                && (this.customProp == null)
        ) {
            return true;
        } else
            return false;
    }

    /**
     * Second checkpoint written by saveState. It holds no tint, so restoreState leaves the tint as
     * it is.
     */
    public float savedX, savedY, savedZ, savedRotation, savedScaleX, savedScaleY;

    public void saveState() {
        this.savedX = this.entity.position.x;
        this.savedY = this.entity.position.y;
        this.savedZ = this.entity.position.z;
        this.savedRotation = this.entity.rotation;
        this.savedScaleX = this.entity.getScaleX();
        this.savedScaleY = this.entity.getScaleY();
    }

    public void restoreState() {
        this.entity.position.x = this.savedX;
        this.entity.position.y = this.savedY;
        // Same depth handling as restoreInitial: drawOrder follows z before the refresh.
        this.entity.drawOrder = this.entity.position.z = this.savedZ;
        DebugEntityEditor.refreshEntity(this.entity);
        this.entity.rotation = this.savedRotation;
        this.entity.setScale(this.savedScaleX, this.savedScaleY);

        customProp = null;
    }

    public float round2(float x) {
        // Rounds to the nearest hundredth: 1.234 × 100 = 123.4, which rounds to 123 and gives
        // 1.23; -0.004 becomes 0.
        return (float) Math.round(x * 100f) / 100f;
    }

    @Override
    public String toString() {
        // Same arithmetic as serialize, but each value is rounded to two decimals and tint and the
        // custom property are left out.
        return "x = " + round2(this.getX() + this.entity.position.x - this.initialX) + " y = " + round2(this.getY() + this.entity.position.y - this.initialY)
                + " z = " + round2(this.getZ() + this.entity.position.z - this.initialZ)
                + " rot = " + round2(this.getRotation() + this.entity.rotation - this.initialRotation)
                + " sx = " + round2(this.getScaleX() * (this.entity.getScaleX() / this.initialScaleX))
                + " sy = " + round2(this.getScaleY() * (this.entity.getScaleY() / this.initialScaleY));
    }
}
