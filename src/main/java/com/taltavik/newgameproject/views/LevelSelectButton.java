/*
 * Level-select buttons that borrow animated GUI objects from a shared static pool of 100 while
 * their position is near the visible range, and hand them back when it leaves. Each frame update()
 * checks isOnScreen: entering the range calls activate(), which takes the pool's first animation,
 * stamps the level number, refreshes the skeleton through updateVisuals() and registers this
 * button as its listener; leaving calls deactivate(), which returns the animation. Releasing a
 * button either starts its level or shows a locked dialog. The constructor builds the pool if
 * needed, so activate always has a pool to draw from; releaseAll tears it down.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class LevelSelectButton implements AnimationEventListener, GUIObjectEventListener {
    public boolean active;
    public boolean hovered;
    public Point position;

    public int level;
    /**
     * Shared list of GUIObjectAnimated instances, filled once by createPool and deallocated and
     * nulled by releaseAll; a later constructor call rebuilds it.
     */
    public static ArrayList pool;
    public GUIObjectAnimated animation;

    /**
     * Animation names are kept as hashes; createPool turns them back into strings with
     * getStringByHash when it builds each skeleton.
     */
    public static final int IDLE_ANIM = PlatformService.hashString("idle");
    public static final int CLICKED_ANIM = PlatformService.hashString("clicked");
    public static final int IDLE_CURRENT_LEVEL_ANIM = PlatformService.hashString("idle_currentLevel");
    public static final int IDLE_LOCK_ANIM = PlatformService.hashString("idle_lock");

    public LevelSelectButton(int level, Point position) {
        createPool();
        this.level = level;
        this.position = position;
    }

    public static void releaseAll() {
        try {
            // Only animations still in the pool are deallocated here; ones held by active buttons
            // are freed through their button's deallocate. A second call with pool already null
            // throws inside the try, is swallowed, and leaves pool null.
            for (int i = 0; i < pool.size(); i++) {
                ((GUIObjectAnimated) pool.get(i)).deallocate();
            }
            pool.clear();
        } catch (Exception e) {
        }
        pool = null;
    }

    public static void createPool() {
        if (pool == null) {
            // Assigned before the loop, so the LevelSelectButton constructors called inside it see
            // a non-null pool and return at once instead of building it recursively.
            pool = new ArrayList();
            for (int i = 0; i < 100; i++) {
                // Builds the button animations, each with ids 1 to 100, centred on half of
                // screenWidth and screenHeight; they are repositioned on activation.
                GUIObjectAnimated animation = GUIObjectAnimated.createWithSkeleton(i + 1, new SpineSkeleton(new LevelSelectButton(0, Point.ZERO), BitmapCacher.levelSelectPaletteSkeleton), GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, new String[]{PlatformService.getStringByHash(IDLE_ANIM), PlatformService.getStringByHash(IDLE_LOCK_ANIM), PlatformService.getStringByHash(CLICKED_ANIM), PlatformService.getStringByHash(IDLE_CURRENT_LEVEL_ANIM)}, new LevelSelectButton(0, Point.ZERO));
                pool.add(animation);
            }
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loop) {

    }

    public void onTouch(int x, int y) {
        try {
            animation.contains(x, y);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onPressed(GUIObject guiObject) {
        return false;
    }

    @Override
    public boolean onReleased(GUIObject guiObject) {
        // The locked dialog appears only when the level is past the last unlocked one, debug is
        // enabled and test mode is off; every other case, including a locked level with debug off,
        // starts the level.
        if (level > LevelInfo.getLastUnlockedLevel() && Game.debugEnabled && !Game.testMode) {
            PlatformService.showOkDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!");
        } else {
            // Levels are numbered from 1 but startLevelById takes level - 1, so level 1 starts id
            // 0.
            LevelInfo.startLevelById(level - 1);
            Game.pushView(12121);
        }
        return false;
    }

    public void deallocate() {
        try {
            if (animation != null) {
                animation.deallocate();
            }
            animation = null;
            position = null;
        } catch (Exception e) {
        }
    }

    public void activate() {
        active = true;
        // activate needs a non-empty pool: since each active button holds one animation until
        // deactivate, at most 100 buttons can be active at once.
        animation = (GUIObjectAnimated) pool.get(0);
        animation.levelNumber = level;
        // Removed only after it is read, so no other button can take the same object.
        pool.removeAt(0);
        updateVisuals();
        animation.setListener(this);
    }

    public void deactivate() {
        active = false;
        // Appends the animation to the end of the pool, so pooled objects rotate; this button
        // keeps its reference until its next activate replaces it.
        pool.add(animation);
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        animation.drawWithLevelNumber(spriteBatch, Game.fontGroup1);
        if (Debug.topLevelDebug || Game.testMode) {
            Bitmap.font.drawSnapped(level + "", spriteBatch, animation.getX2(), animation.getBottom());
        }
    }

    public final void updateVisuals() {
        // The animation is a reused pool object, so its pose and all six star attachments are
        // cleared first to stop the previous owner's stars from showing.
        animation.skeleton.skeleton.setToSetupPose();
        animation.skeleton.skeleton.setAttachment("blankStar", null);
        animation.skeleton.skeleton.setAttachment("blankStar2", null);
        animation.skeleton.skeleton.setAttachment("blankStar3", null);
        animation.skeleton.skeleton.setAttachment("Star1", null);
        animation.skeleton.skeleton.setAttachment("Star2", null);
        animation.skeleton.skeleton.setAttachment("Star3", null);

        // Example with last unlocked level 5: level 5 plays idle_currentLevel with its root bone
        // scaled to 0.1, level 3 plays idle, level 7 plays idle_lock.
        if (level == LevelInfo.getLastUnlockedLevel()) {
            animation.skeleton.setAnimation(IDLE_CURRENT_LEVEL_ANIM, true);
            animation.skeleton.skeleton.getRootBone().setScaleX(0.1f);
            animation.skeleton.skeleton.getRootBone().setScaleY(0.1f);
        } else {
            if (level < LevelInfo.getLastUnlockedLevel()) {
                animation.skeleton.setAnimation(IDLE_ANIM, true);
            } else {
                animation.skeleton.setAnimation(IDLE_LOCK_ANIM, true);
            }
        }

        // Fills Star1 to Star3 up to the star count, for example two stars set Star1 and Star2 to
        // the Star attachment; the blank slots were already cleared above, and any count outside 1
        // to 3, such as 0, leaves every star slot empty.
        switch (LevelInfo.getLevelStars(level)) {
            case 3:
                animation.skeleton.skeleton.setAttachment("blankStar", null);
                animation.skeleton.skeleton.setAttachment("blankStar2", null);
                animation.skeleton.skeleton.setAttachment("blankStar3", null);
                animation.skeleton.skeleton.setAttachment("Star1", "Star");
                animation.skeleton.skeleton.setAttachment("Star2", "Star");
                animation.skeleton.skeleton.setAttachment("Star3", "Star");
                break;
            case 2:
                animation.skeleton.skeleton.setAttachment("blankStar", null);
                animation.skeleton.skeleton.setAttachment("blankStar2", null);
                animation.skeleton.skeleton.setAttachment("Star1", "Star");
                animation.skeleton.skeleton.setAttachment("Star2", "Star");

                break;
            case 1:
                animation.skeleton.skeleton.setAttachment("blankStar", null);
                animation.skeleton.skeleton.setAttachment("Star1", "Star");
                break;
        }
        // Positioned and updated once here so the first frame after activation already shows the
        // new state.
        animation.setPosition(position.x, position.y);
        animation.update();
    }

    public void update() {
        if (isOnScreen(position)) {
            if (!active) {
                activate();
            }
            hovered = true;
            animation.setPosition(position.x, position.y);
            animation.update();

            // Checkpoint levels that are unlocked get the bossPanel base; this runs every frame
            // because updateVisuals resets the skeleton to its setup pose on each activation.
            if (LevelInfo.isCheckpointLevel(level) && level <= LevelInfo.getLastUnlockedLevel()) {
                animation.skeleton.skeleton.setAttachment("base", "bossPanel");
            }
        } else {
            if (active) {
                deactivate();
            }
            hovered = false;
        }

    }

    /**
     * Returns true if the point's y lies within the visible vertical range, extended by 500 pixels on each side.
     */
    public final boolean isOnScreen(Point point) {
        // The point's y is checked against offsetX, widened by 500 at each end, with screenHeight
        // as the upper limit.
        if (point.y > (GameManager.offsetX - 500) && point.y < (GameManager.screenHeight - GameManager.offsetX + 500)) {
            // Example: with offsetX 0 and screenHeight 1920, a y strictly between -500 and 2420
            // counts as on screen.
            return true;
        }

        return false;
    }
}
