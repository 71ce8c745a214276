/*
 * Draws one level-select tile and, for a completed level, a red tick over it. The constructor
 * resolves the Level from the integer in the entity's levelName attribute. onCreatedAllObjects
 * then reads that level to record completion and, if the level is locked, forces the tile and all
 * of its children hidden. paint draws nothing while hide is set, so a locked tile stays invisible.
 * The static sharedBitmap is touched only by _initStatic and _deallocateStatic.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.platform.Bitmap;

public class LevelSelectAreaImage extends DecorationImage {
    /**
     * Shared by all instances; _deallocateStatic disposes it if set before clearing it, while
     * _initStatic only clears the reference without disposing anything.
     */
    public static Bitmap sharedBitmap;
    public boolean completed;
    public boolean deallocating = false;
    public Level level;

    public LevelSelectAreaImage(EntityMapInfo e) {
        super(e);

        // The levelName attribute must hold a decimal integer such as "3"; Integer.parseInt throws
        // NumberFormatException for anything else, including a missing attribute.
        level = LevelInfo.getLevelByNumber(Integer.parseInt(e.attributes.get("levelName")));

        if(Game.premiumUnlocked){
            // Squashes the tile vertically, so a y scale of 1.0 becomes 0.6, and position.y is
            // reduced by 40.
            setScale(getScaleX(), getScaleY() * 0.6f);
            position.y -= 40;
        }
    }

    public static void _deallocateStatic()
    {
        if(sharedBitmap != null)
        {
            sharedBitmap.dispose();
        }

        sharedBitmap = null;
    }

    public static void _initStatic()
    {
        sharedBitmap = null;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the superclass deallocation runs; the flag is cleared at
        // the end so a later call works again.
        if(deallocating) return;
        deallocating = true;

        level = null;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // Cached here so that paint can decide on the tick without querying LevelInfo every frame.
        completed = LevelInfo.getLevelByNumber(Integer.parseInt(this.entityMapInfo.attributes.get("levelName"))).isCompleted();

        // a locked level hides itself and all of its children
        if(!level.isUnlocked()) {
            hide = true;
            if (childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    // Clearing the attribute and hideConditions matters for data bars:
                    // GUIDataBarAbstract.updateLogic only rewrites hide when hideConditions is
                    // non-null, so once they are gone the forced hide below is not undone. This
                    // happens only while Game.adsInitialized is false; a failure is printed and
                    // the loop goes on to the next child.
                    if (childrenList.get(i) instanceof GUIDataBarAbstract && !Game.adsInitialized) {
                        try
                        {
                            childrenList.get(i).entityMapInfo.attributes.remove("hideCondition");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            ((GUIDataBarAbstract) childrenList.get(i)).hideConditions = null;
                        }
                        catch (Exception e2)
                        {
                            e2.printStackTrace();
                        }
                    }
                    if (childrenList.get(i) instanceof DecorationImage && !Game.adsInitialized) {
                        try
                        {
                            childrenList.get(i).entityMapInfo.attributes.remove("hideCondition");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try {
                            ((DecorationImage) childrenList.get(i)).hideConditions = null;
                        }
                        catch (Exception e2)
                        {
                            e2.printStackTrace();
                        }
                    }
                    // Every child is hidden whatever its type, even when the branches above did
                    // not run.
                    childrenList.get(i).hide = true;
                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        if (!isVisible() || hide)
            return;
        // The parallax shift grows with the distance between the camera centre and the tile. For
        // example, centre x 500, position.x 300 and factor 0.2 give +40. A locked axis uses factor
        // 0, which gives no shift.
        float parallaxDrawOffX = (CameraController.getCenterX() - position.x) * (getLockX() ? 0f : getParallaxFactor());
        float parallaxDrawOffY = (CameraController.getCenterY() - position.y) * (getLockY() ? 0f : getParallaxFactor());

        // Alpha is in the 0–255 range: 100 in debug transparency mode, otherwise the tint alpha
        // scaled, so 0.5 becomes 127.
        int al = Debug.decorationTransparent ? 100 : (int) (tintColor.a * 255);

        // The texture is placed so that its centre sits at position, less the camera position,
        // plus the parallax shift.
        Bitmap.drawImage(polygonSpriteBatch, texture, position.x - textureWidth / 2 - cameraPosition.x + parallaxDrawOffX, position.y - textureHeight / 2 - cameraPosition.y + parallaxDrawOffY,
                -1, -1, -1, -1, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), al, origin.x, origin.y, rotation,
                getScaleX(), getScaleY());

        if(completed) {
            // The tick sits 10% of the texture width right of centre, at the y of the tile's upper
            // drawing corner, scaled 1.5× and given the same parallax shift so it moves with the
            // tile.
            Bitmap.drawBitmapRotated(polygonSpriteBatch, BitmapCacher.redTickBitmap, position.x + textureWidth * 0.1f - cameraPosition.x + parallaxDrawOffX, position.y - textureHeight / 2 -
                    cameraPosition.y + parallaxDrawOffY, 0, 0 , 0, 1.5f, 1.5f);

        }
        drawBounds(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void update() {
        super.update();
    }
}
