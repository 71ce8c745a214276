/*
 * Draws an entity's health bar in one of two forms chosen by the hashed type string: a large bar
 * fixed near the left or right screen edge, or a small bar that follows a skeleton bone. init must
 * run after construction to place and size the bar for its type, update runs each frame to ease
 * smoothHP toward the owner's current HP and to fade the trail, and paintScreenBar or paintBoneBar
 * draws the large or small form. When fadeOnChange is set, the small bar shows after each HP
 * change and fades out once fadeTimer runs out.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HealthBar {
    public Point position;
    public float barScale;
    public float lastHP;
    public float smoothHP;
    public MultiColourHealthBar colourBar;
    public float fullAlpha;

    public Entity owner;
    public int barType;
    public int trailAlpha;

    public int alpha;
    public boolean fadeOnChange;
    public Timer fadeTimer;
    public int alphaFadeTimerValue;

    public Bone anchorBone;
    public float boneAngle;

    public SpineSkeleton skeleton;
    public Bone rootBone;
    public boolean useAltSprites;
    public boolean drawSkeleton;


    public boolean disposed = false;

    public HealthBar(Entity owner, String type, Point position) {
        this(owner, type, position, null);
    }


    public HealthBar(Entity owner, String type, Point position, Bone anchorBone) {
        alpha = 255;
        barType = PlatformService.hashString(type);
        this.position = new Point(position);
        this.owner = owner;
        this.anchorBone = anchorBone;

        alpha = 255;
        fadeTimer = new Timer(1);


    }


    public void deallocate() {
        if (disposed) return;
        disposed = true;

        // Also deallocates the owner and disposes the position and skeleton, so none of these can
        // be used afterwards.
        if (owner != null) owner._deallocateClass();
        owner = null;
        if (position != null) position.dispose();
        position = null;

        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        rootBone = null;
        anchorBone = null;
        if (colourBar != null) colourBar.clear();
        colourBar = null;
        disposed = false;
    }

    public final void drawBarCount(PolygonSpriteBatch polyBatch, float dx, float dy) {
        // Shows x followed by the colour bar's remaining-count text beside an icon centred 29
        // right and 45 above the given point.
        String str = "x" + colourBar.getRemainingText(smoothHP);
        GameFont font = HUDManager.boosterFont;

        float bossHeadX = dx + 29;
        float bossHeadY = dy + 45;

        Bitmap.drawBitmap(polyBatch, BitmapCacher.spareBitmap48, bossHeadX - BitmapCacher.spareBitmap48.getWidth() / 2, bossHeadY - BitmapCacher.spareBitmap48.getHeight() / 2);
        // The text is drawn at half scale, so its measured width is halved before being halved
        // again to centre it; a 40 pixel string is drawn 20 wide and shifted left by 10.
        font.drawScaled(polyBatch, str, bossHeadX - font.measureWidth(str) * 0.5f / 2, bossHeadY - font.getLineHeight() * 0.5f / 2, 0.5f, 0.5f);
    }

    public final void updateFade() {
        // Any HP change restarts the timer and sets both the alpha and its target to fully opaque.
        if (lastHP != owner.currentHP) {
            fadeTimer.start();
            alpha = 255;
            alphaFadeTimerValue = 255;
        }

        // Alpha eases toward the target by 0.1 times deltaTime each frame, and once the timer runs
        // out the target becomes 0, so the bar fades after HP stops changing.
        alpha = (int) Utility.lerp(alpha, alphaFadeTimerValue, 0.1f * owner.deltaTime);

        if (fadeTimer.advance(owner.deltaTime)) {
            alphaFadeTimerValue = 0;
        }
        lastHP = owner.currentHP;


    }

    public void paintBoneBar(PolygonSpriteBatch batch, Point cameraPreviousPosition) {
        if (anchorBone == null) return;
        // The bar is kept while the smoothed HP drains after death and is hidden only once both
        // the real and smoothed values reach zero.
        if (smoothHP <= 0.1f && owner.currentHP <= 0) return;

        batch.setBlendFunction(batch.getBlendSrcFunc(), GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Bone-bar positions are world coordinates, so the camera position is subtracted here.
        float specialBarX = position.x - cameraPreviousPosition.x;
        float specialBarY = position.y - cameraPreviousPosition.y;

        float specialBarRot = boneAngle;
        float specialBarXs = anchorBone == null ? 1 : anchorBone.getScaleX();
        float specialBarYs = anchorBone == null ? 1 : anchorBone.getScaleY();

        // A smoothed HP of 30 with maxHP 120 draws only a quarter of the fill sprite's width.
        float fillScale = smoothHP / owner.maxHP;

        Bitmap greyBar =  useAltSprites ? BitmapCacher.spareBitmap49 : BitmapCacher.smallBarBitmap;
        // Background, fill and outline are drawn in that order with the same centre pivot,
        // rotation and bone scale, so they stay aligned.
        Bitmap.drawImage(batch, greyBar, specialBarX - greyBar.getWidth() / 2, specialBarY - greyBar.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, alpha, greyBar.getWidth() / 2, greyBar.getHeight() / 2, specialBarRot, specialBarXs, specialBarYs);

        Bitmap redFill = useAltSprites ?    BitmapCacher.spareBitmap50 : BitmapCacher.smallFillBitmap;
        Bitmap.drawImage(batch, redFill, specialBarX - redFill.getWidth() / 2, specialBarY - redFill.getHeight() / 2, 0, 0, redFill.getWidth() * fillScale, redFill.getHeight(), 255, 255, 255, alpha, redFill.getWidth() / 2, redFill.getHeight() / 2, specialBarRot, specialBarXs, specialBarYs);

        Bitmap outline = useAltSprites ? BitmapCacher.spareBitmap51 : BitmapCacher.smallBarOutlineBitmap;
        Bitmap.drawImage(batch, outline, specialBarX - outline.getWidth() / 2, specialBarY - outline.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, alpha, outline.getWidth() / 2, outline.getHeight() / 2, specialBarRot, specialBarXs, specialBarYs);

        if(useAltSprites){
            Bitmap markerBar = BitmapCacher.spareBitmap52;
            // The alt-sprite marker sits just left of the bar, moved by half the bar width plus
            // half the marker width, both scaled by the bone's x scale.
            specialBarX = specialBarX - BitmapCacher.spareBitmap49.getWidth() * specialBarXs * 0.5f - markerBar.getWidth() * specialBarXs * 0.5f;
            Bitmap.drawImage(batch, markerBar, specialBarX - markerBar.getWidth() / 2, specialBarY - markerBar.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, alpha, markerBar.getWidth() / 2, markerBar.getHeight() / 2, specialBarRot, specialBarXs, specialBarYs);
        }
        if (Debug.topLevelDebug) Bitmap.drawMarkerAtColored(batch, position.x, position.y, cameraPreviousPosition, ColorRGBA.RED);

    }

    public void paintScreenBar(PolygonSpriteBatch polyBatch) {

        int ymod = -6;

        float dx = position.x;
        // ymod is -6, so dy ends 6 units lower in value than half of each of the two sprite
        // heights below position.y; the count and bottom sprites are drawn around it.
        float dy = position.y - BitmapCacher.spareBitmap53.getHeight() / 2 - BitmapCacher.spareBitmap54.getHeight() / 2 - ymod;

        drawBarCount(polyBatch, dx, dy);

        // The trail layer is drawn at full bar length in the colour bar's next colour, and the
        // current colour is drawn over it at the length given by the frame fraction.
        Bitmap.drawBitmapColored(polyBatch, BitmapCacher.spareBitmap55, position.x + 1 - BitmapCacher.spareBitmap55.getWidth() / 2, position.y + 0 + BitmapCacher.spareBitmap10.getHeight() / 2, 0, 0, 0, 1, -barScale, colourBar.getNextRed(smoothHP), colourBar.getNextGreen(smoothHP), colourBar.getNextBlue(smoothHP), colourBar.getTrailAlpha(smoothHP));
        Bitmap.drawBitmapColored(polyBatch, BitmapCacher.spareBitmap55, position.x + 1 - BitmapCacher.spareBitmap55.getWidth() / 2, position.y + 0 + BitmapCacher.spareBitmap10.getHeight() / 2, 0, 0, 0, 1, -(barScale * colourBar.getFrameFraction(smoothHP)), colourBar.getCurrentRed(smoothHP), colourBar.getCurrentGreen(smoothHP), colourBar.getCurrentBlue(smoothHP), colourBar.getBarAlpha(smoothHP));


        Bitmap.drawBitmap(polyBatch, BitmapCacher.spareBitmap53, position.x - BitmapCacher.spareBitmap53.getWidth() / 2, position.y - BitmapCacher.spareBitmap53.getHeight() / 2);


        // Trail alpha values below 1 are drawn as fully transparent.
        trailAlpha = trailAlpha < 1 ? 0 : trailAlpha;

        Bitmap.drawBitmap(polyBatch, BitmapCacher.spareBitmap54, position.x - BitmapCacher.spareBitmap54.getWidth() / 2, dy - BitmapCacher.spareBitmap54.getHeight() / 2);
        Bitmap.drawBitmapCenteredAlpha(polyBatch, BitmapCacher.spareBitmap56, position.x + 3 - BitmapCacher.spareBitmap56.getWidth() / 2, dy - BitmapCacher.spareBitmap56.getHeight() / 2, trailAlpha);
        Bitmap.drawBitmap(polyBatch, BitmapCacher.spareBitmap57, position.x - BitmapCacher.spareBitmap57.getWidth() / 2, dy - BitmapCacher.spareBitmap57.getHeight() / 2);

        if (Debug.topLevelDebug) Bitmap.drawMarkerColored(polyBatch, position.x, position.y, ColorRGBA.GREEN);

        if (drawSkeleton) {
            // The blend functions are saved and restored around the skeleton draw so later draws
            // in this batch use the earlier settings.
            int blend1 = polyBatch.getBlendSrcFunc();
            int blend2 = polyBatch.getBlendDstFunc();
            SpineSkeleton.drawSkeletonAtOrigin(polyBatch, skeleton.skeleton, false);
            polyBatch.setBlendFunction(blend1, blend2);
        }


    }

    public void init() {
        if (barType == Constants.SHOW_HP_BAR.bigId || barType == Constants.SHOW_HP_BAR.bigLeftId) {
            // bigLeftId puts the bar at 4 percent of screen width, bigId at 96 percent, both at 66
            // percent of screen height.
            int side =barType==Constants.SHOW_HP_BAR.bigLeftId?1:0;
            position.x = GameManager.screenWidth * (side!=0 ? 0.04f : 0.96f);
            position.y = GameManager.screenHeight * 0.66f;
            barScale = BitmapCacher.spareBitmap10.getHeight() / BitmapCacher.spareBitmap55.getHeight();
            trailAlpha = 255;
            fullAlpha = 255;
            smoothHP = owner.currentHP;
            colourBar = new MultiColourHealthBar(owner.maxHP);
        } else if (barType == Constants.SHOW_HP_BAR.smallId) {
            barScale = 1;
            // The anchor falls back from the bone passed in, to a bone named hpBarBone, to the
            // enemy's head bone; the last one must exist because its rotation is read just below.
            anchorBone = anchorBone == null ? owner.gameObject.animation.skeleton.skeleton.findBone("hpBarBone") : anchorBone;
            anchorBone = anchorBone == null ? owner.gameObject.enemy.headBone : anchorBone;
            smoothHP = owner.currentHP;
            // The angle is read once here, so later bone rotation does not turn the bar.
            boneAngle = -anchorBone.getWorldRotationX();
            lastHP = owner.currentHP;
            // With fadeOnChange the bar starts invisible and appears on the first HP change.
            alpha = fadeOnChange ? 0 : alpha;
        }


    }

    public void update() {
        if (barType == Constants.SHOW_HP_BAR.smallId && anchorBone != null) {
            position.x = anchorBone.getWorldX();
            position.y = anchorBone.getWorldY();
        }

        if (drawSkeleton) {
            // Places the skeleton at the current fill level; this reads colourBar, which only the
            // large-bar setup in init creates.
            float yVal = position.y + BitmapCacher.spareBitmap10.getHeight() / 2 - BitmapCacher.spareBitmap55.getHeight() * (barScale * colourBar.getFrameFraction(smoothHP));
            skeleton.skeleton.setY(yVal);
            skeleton.skeleton.setX(position.x);
            rootBone.setRotation(90);
            skeleton.update();
        }

        // After death the smoothed HP drains twice as fast, so the bar empties sooner.
        float barSpeed = owner.currentHP <= 0 ? 0.1f : 0.05f;
        smoothHP = Utility.lerp(smoothHP, owner.currentHP, barSpeed * owner.deltaTime);

        // The trail alpha eases toward the HP share of fullAlpha; with fullAlpha 255 and 60 of 120
        // HP the target is 127.5.
        trailAlpha = (int) Utility.lerp(trailAlpha, fullAlpha * owner.currentHP / owner.maxHP, 0.01f * owner.deltaTime);
        if (fadeOnChange)
            updateFade();

    }


}
