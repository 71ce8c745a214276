/*
 * Draws a data bar in three layers: the background, then the fill stretched horizontally by
 * displayedValue, then the frame on top. When Game.premiumUnlocked is set and guiTag mentions
 * stamina, the bar is hidden from construction, and paintContent returns at once while hide holds.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

public class GUIDataBarNonUpgradable extends GUIDataBarAbstract {
    public GUIDataBarNonUpgradable(EntityMapInfo e) {
        super(e);

        if(Game.premiumUnlocked){
            if(!guiTag.contains("stamina") && !guiTag.contains("Stamina")){

            } else {
                this.hide = true;
            }
        }

    }

    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (hide) return;
        Bitmap.drawBitmapRotated(polygonSpriteBatch, barBackground, position.x - cameraPosition.x - barBackground.getWidth() / 2, position.y - cameraPosition.y - barBackground.getHeight() / 2, barBackground.getWidth() / 2, barBackground.getHeight() / 2, rotation, getScaleX(), getScaleY());
        // w is the fill's x scale needed to span the background at the current ratio. For example,
        // displayedValue 0.5, background width 200, fill width 100 and scaleX 1 give a w of 1.0.
        float w = displayedValue * barBackground.getWidth() / barFill.getWidth() * getScaleX();
        float mainOff = 2 * barFill.scale * w / 3;
        float shadeOff = 2 * barFill.getWidth() * w / 3;
        // For non-zero w, (shadeOff - mainOff) / shadeOff reduces to (fillWidth - fill.scale) /
        // fillWidth, so with scale 1 and width 100 the drawn x scale is 0.99 times w. The fill is
        // anchored at origin 0,0 on the background's left edge, so it grows rightward.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, barFill, position.x - cameraPosition.x - barBackground.getWidth() / 2 * getScaleX(), position.y - cameraPosition.y - barFill.getHeight() / 2 * getScaleY(), 0, 0, rotation, ((shadeOff - mainOff) / shadeOff) * w, getScaleY());
        Bitmap.drawBitmapRotated(polygonSpriteBatch, barFrame, position.x - cameraPosition.x - barFrame.getWidth() / 2, position.y - cameraPosition.y - barFrame.getHeight() / 2, barFrame.getWidth() / 2, barFrame.getHeight() / 2, rotation, getScaleX(), getScaleY());
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        super.paintDebug(polygonSpriteBatch, cameraPosition);
    }
}
