/*
 * Image decoration whose picture comes from the player's current equipment or store items, chosen
 * by a key in its data attribute. The constructor takes the second piece of that attribute, split
 * on >, as the key and loads the image. refreshImage maps the key to a bitmap, and the image
 * reloads when external event 8001 arrives. Nothing is painted while no texture is set.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.player.PlayerProfile;

public class DecorationImagePlayerInfo extends GUIDecoImages {
    public String dataValue;
    public boolean isDeallocating3=false;
    public DecorationImagePlayerInfo(EntityMapInfo eme) {
        super(eme);
        // With no data attribute, dataValue stays null and no image is loaded; the event handler
        // also skips the refresh in that case.
        String name= eme.attributes.get("data");
        dataValue =name;
        if (name != null) {
            // The value must contain >, and the key is the second piece, so a>currentMelee gives
            // currentMelee.
            String[] handleParam = Utility.splitString(name, ">");
            dataValue = handleParam[1];
            refreshImage();
        }

    }

    @Override
    public void _deallocateClass(){
        if (isDeallocating3)
            return;
        isDeallocating3=true;
        super._deallocateClass();
        isDeallocating3=false;
    }

    public final void refreshImage() {
        // Cleared first, so if a lookup below yields null, paint draws nothing instead of the
        // previous image.
        texture = null;
        // Skin keys match by substring, so any key containing playerSkin or currentSkin shows the
        // bitmap for the player id; other keys match exactly, and an unmatched key is used
        // directly as a store item id.
        if (dataValue.contains("playerSkin") || dataValue.contains("currentSkin")) {
            texture = GUIData.getStoreItemBitmap(PlayerProfile.getPlayerId());
        } else if (dataValue.equals("currentPrimaryGun")) {
            // currentPrimaryGun and currentPrimaryGun1 both show primary slot 0, and
            // currentPrimaryGun2 shows slot 1.
            texture = GunSlotAndEquip.getPrimaryIcon(0);
        } else if (dataValue.equals("currentPrimaryGun1")) {
            texture = GunSlotAndEquip.getPrimaryIcon(0);
        } else if (dataValue.equals("currentPrimaryGun2")) {
            texture = GunSlotAndEquip.getPrimaryIcon(1);
        } else if (dataValue.equals("currentMelee")) {
            texture = GUIData.getStoreItemBitmap(GunSlotAndEquip.getMeleeGunName());
        } else if (dataValue.equals("currentPistol")) {
            texture = GunSlotAndEquip.getMeleeIcon(0);
        } else if (dataValue.equals("rc")) {
            texture = GUIData.getStoreItemBitmap("rc");
        } else if (dataValue.equals("pc")) {
            texture = GUIData.getStoreItemBitmap("pc");
        } else {
            texture = GUIData.getStoreItemBitmap(dataValue);
        }
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void onGUIExternalEvent(int event) {
        if (event == 8001 && dataValue != null) {
            refreshImage();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point pOffset) {
        // Drawing is skipped entirely until a bitmap is loaded.
        if (texture == null) return;
        super.paint(polyBatch, pOffset);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polyBatch, Point pOffset) {
        super.paintEntity(polyBatch, pOffset);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polyBatch) {
        super.paintOnGUI(polyBatch);
    }


}
