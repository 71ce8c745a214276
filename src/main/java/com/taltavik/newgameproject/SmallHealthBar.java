/*
 * Draws a health bar attached to a parent object. The value it shows eases toward the parent's
 * current HP, and the bar can fade out after changes. Settings come from the entity's map
 * attributes, with a shared CSV config, loaded once into a static field, as the fallback. Each
 * update eases displayedHP, runs the fade when enabled, then copies the transform of an attached
 * skeleton bone if there is one. Without a bone, updateFromParent moves and rotates the bar with
 * its parent. paint layers a background, an HP-clipped fill and an outline, plus an end cap on
 * boss bars, all at the current alpha.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public class SmallHealthBar extends GameObject {

    // ========== Instance Fields ==========

    public boolean isInitialized = false;

    /**
     * Opacity from 0 to 255 applied to every layer in paint. When fading is on, it eases toward
     * fadeAlpha.
     */
    public int alpha = 255;

    public boolean rotateWithParent;
    public boolean ignoreBoneScale;
    public boolean rotateWithBone;
    public boolean isBossBar;
    public boolean fadeOut;

    /**
     * Parent HP seen on the previous fade step. A difference restarts the fade timer.
     */
    public float lastHP;
    public float displayedHP;
    /**
     * Target opacity: 255 after an HP change, and 0 once fadeTimer elapses.
     */
    public int fadeAlpha;
    public Timer fadeTimer;

    public static ConfigrationAttributes configAttributes;


    // ========== Lifecycle ==========

    public SmallHealthBar(EntityMapInfo entityMapInfo) {
        // The config must be loaded before readConfigFlags runs, because readConfig falls back to
        // it.
        super(357, entityMapInfo);
        loadConfig();
        BitmapCacher.loadSmallHealthBar();
        readConfigFlags();
        fadeTimer = new Timer(1f);
        alpha = 255;
    }

    public SmallHealthBar() {
        super(357);
        loadConfig();
        BitmapCacher.loadSmallHealthBar();
        readConfigFlags();
        fadeTimer = new Timer(1f);
        alpha = 255;
    }

    /** Loads configuration file once */
    public static void loadConfig() {
        // Later calls return at once, so every bar shares the attributes from the first load.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/SmallHealthBar.csv");
    }

    /** Sets up all flags based on config or defaults */
    private void readConfigFlags() {
        // The "dont" keys and "visible" are stored with inverted sense. A missing value for a
        // "dont" key leaves rotation on. Any value other than true for visible, including a
        // missing one, hides the bar.
        rotateWithBone = !Boolean.parseBoolean(readConfig("dontRotateWithParentBone"));
        ignoreBoneScale = Boolean.parseBoolean(readConfig("ignoreParentBoneScale"));
        rotateWithParent = !Boolean.parseBoolean(readConfig("dontRotateWithParent"));
        hide = !Boolean.parseBoolean(readConfig("visible"));
        isBossBar = Boolean.parseBoolean(readConfig("bossBar"));
        fadeOut = Boolean.parseBoolean(readConfig("fadeOutBar"));
    }

    private String readConfig(String key) {
        // A map attribute overrides the CSV value for the same key. If neither has the key, the
        // result is null, which Boolean.parseBoolean reads as false.
        return entityMapInfo.attributes.getOrDefault(key, configAttributes.attributes.get(key));
    }


    @Override
    public void _deallocateClass() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    // ========== Game Object Overrides ==========

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The bar is updated exactly when its parent would be.
        return parent.shouldUpdateObject(rect);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return parent.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void onExternalEvent(int eventType, Entity sender) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 different, String switchStr, String value) {
        if (switchStr.equalsIgnoreCase("visible")) {
            // Any value other than "true", ignoring case, hides the bar.
            hide = !value.equalsIgnoreCase("true");
        }
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String stringId) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }


    // ========== Update Logic ==========

    @Override
    public void update() {
        updateDisplayedHP();

        if (fadeOut) updateFade();

        if (parentBone != null) syncWithBone();
    }

    /** Smoothly approaches actual HP */
    public final void updateDisplayedHP() {
        // Easing is faster once the parent is dead. With deltaTime 1, the factor is 0.05 while HP
        // is above zero and 0.1 at or below zero.
        float smooth = parent.currentHP <= 0 ? 0.1f : 0.05f;
        displayedHP = Utility.lerp(displayedHP, parent.currentHP, smooth * deltaTime);
    }

    /** Shows the healthbar fully when HP changes and fades it out once the timer elapses */
    public final void updateFade() {
        // Any HP change, up or down, restarts fadeTimer and snaps both opacities to full.
        if (lastHP != parent.currentHP) {
            fadeTimer.start();
            alpha = 255;
            fadeAlpha = 255;
        }

        // alpha eases toward fadeAlpha with a fixed 0.1 factor that does not include deltaTime.
        // The fade-out is therefore gradual after fadeAlpha drops to 0.
        alpha = (int) Utility.lerp(alpha, fadeAlpha, 0.1f);
        if (fadeTimer.advance(deltaTime)) fadeAlpha = 0;

        // Recorded after the comparison, so the next step detects only new changes.
        lastHP = parent.currentHP;
    }

    /** Match HealthBar's transform to parentBone */
    public final void syncWithBone() {
        // Position always follows the bone. Rotation and scale follow it only when the config
        // flags allow.
        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();

        if (rotateWithBone) {
            rotation = parentBone.getRotation();
        }

        if (!ignoreBoneScale) {
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void updateFromParent(float x, float y, float rotation, float scaleX, float scaleY) {
        // Zero translation with zero rotation is a no-op. Scale arguments alone never trigger an
        // update.
        if (rotation == 0 && y == 0 && x == 0) return;

        // Bone-attached bars skip parent movement, because syncWithBone sets their transform every
        // update.
        if (parentBone == null) {
            saveOldParameters();
            position.x += x;
            position.y += y;

            if (rotateWithParent) {
                // The bar is shifted by the difference between the blendX/blendY result, computed
                // about the parent's position, and its current position. The translation just
                // applied is kept.
                float newX = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, scaleX, scaleY);
                float newY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, scaleX, scaleY);

                float dx = position.x;
                float dy = position.y;

                this.rotation += rotation;
                position.x += newX - dx;
                position.y += newY - dy;
            }

            // The spatial grid cell is refreshed only when a map exists and gameObject is set.
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().spatialGrid.updateCell(this);
            }

            // Children are moved after this bar's own transform is final.
            updateChildren();
        }
    }

    // ========== Bounding Box ==========

    @Override
    public void updateObjectBounds() {
        // A fixed 200-unit square around the position, whatever the bitmaps' sizes.
        final float size = 100f;
        left = position.x - size;
        right = position.x + size;
        top = position.y - size;
        bottom = position.y + size;
    }

    // ========== Rendering ==========

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        // Nothing is drawn without a parent, when the parent or the bar is hidden, or when the
        // parent is dead and the shown HP has eased down to 0.1 or below.
        if (parent == null || parent.hide || hide || (displayedHP <= 0.1f && parent.currentHP <= 0)) return;

        float px = position.x - point.x;
        float py = position.y - point.y;

        float rot = rotation;
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        // Fraction of the fill width to draw. For example, displayedHP 30 of maxHP 120 draws the
        // left quarter of the fill bitmap.
        float healthRatio = displayedHP / parent.maxHP;

        // Outer background
        Bitmap bg = isBossBar ? BitmapCacher.spareBitmap11 : BitmapCacher.smallBarBitmap;
        // Each layer is centered on the position, with its pivot at the bitmap center, so rotation
        // and scale act about that point.
        Bitmap.drawImage(spriteBatch, bg, px - bg.getWidth() / 2, py - bg.getHeight() / 2,
                -1, -1, -1, -1, 255, 255, 255, alpha,
                bg.getWidth() / 2, bg.getHeight() / 2, rot, scaleX, scaleY);


        // Fill (scaled by health)
        Bitmap fill = isBossBar ? BitmapCacher.spareBitmap12 : BitmapCacher.smallFillBitmap;
        Bitmap.drawImage(spriteBatch, fill, px - fill.getWidth() / 2, py - fill.getHeight() / 2,
                0, 0, fill.getWidth() * healthRatio, fill.getHeight(), 255, 255, 255, alpha,
                fill.getWidth() / 2, fill.getHeight() / 2, rot, scaleX, scaleY);

        // Outline
        Bitmap outline = isBossBar ? BitmapCacher.spareBitmap13 : BitmapCacher.smallBarOutlineBitmap;
        Bitmap.drawImage(spriteBatch, outline, px - outline.getWidth() / 2, py - outline.getHeight() / 2,
                -1, -1, -1, -1, 255, 255, 255, alpha,
                outline.getWidth() / 2, outline.getHeight() / 2, rot, scaleX, scaleY);

        // Extra bitmap at the left end of the bar (Boss Only)
        if (isBossBar) {
            // The cap's center sits left of the bar by half the outline width plus half the cap
            // width, both multiplied by scaleX. The offset is along x only and does not include
            // rotation.
            float middleX = px - (BitmapCacher.spareBitmap13.getWidth() * scaleX * 0.5f)
                    - (BitmapCacher.spareBitmap14.getWidth() * scaleX * 0.5f);
            Bitmap middleBg = BitmapCacher.spareBitmap14;
            Bitmap.drawImage(spriteBatch, middleBg, middleX - middleBg.getWidth() / 2, py - middleBg.getHeight() / 2,
                    -1, -1, -1, -1, 255, 255, 255, alpha,
                    middleBg.getWidth() / 2, middleBg.getHeight() / 2, rot, scaleX, scaleY);


        }

        if (Debug.topLevelDebug) {
            Bitmap.drawMarkerAtColored(spriteBatch, position.x, position.y, point, ColorRGBA.YELLOW);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point point) {
        super.paintDebug(spriteBatch, point);
        Bitmap.drawMarkerColored(spriteBatch, position.x - point.x, position.y - point.y, ColorRGBA.YELLOW);
    }
}
