/*
 * Builds and runs the level-select screen: a vertically scrolling list of level buttons over
 * stacked background images, with a side slider for fast scrolling, a credits button, and optional
 * cloud-save and leaderboard buttons. The constructor loads data and assets, lays out one position
 * per level spaced 300 units apart below a shared scroll anchor, then scrolls to the player's last
 * unlocked level. Each logic tick, clampScroll moves the anchor by the current velocity, rebuilds
 * every level position from it and decays the velocity. Drags feed that velocity through
 * handleDrag, or set the anchor directly through updateSliderPosition while the slider is held.
 * Input and drawing give the save-progress popup, a showing dynamic offer and any sub screen
 * priority over the list, and a confirmed exit dialog disposes the view and refreshes the game on
 * the next tick.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LeaderboardSprint.ExperimentInfoReader;
import com.taltavik.newgameproject.LeaderboardSprint.LeaderboardValues;
import com.taltavik.newgameproject.LeaderboardSprint.RemoteConfigReader;
import com.taltavik.newgameproject.LeaderboardSprint.ViewLeaderBoard;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SaveYourProgressPopUp;
import com.taltavik.newgameproject.ScreenPoint;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Implements the listener interfaces so skeleton animation events, GUI press and release callbacks
 * and pending purchase callbacks are delivered to this view.
 */
public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener, PendingItemListener {

    /**
     * The 220 default is replaced in the constructor by LevelInfo.getLevelCount(), and totalLevels
     * copies that value to size the position and button arrays.
     */
    public static int levelCount = 220;
    public final int LEADERBOARD_BUTTON_ID = 999;

    /**
     * Passed as the lerp factor toward zero at the end of each clampScroll call, so a larger value
     * stops coasting sooner.
     */
    public float SCROLL_FRICTION = 0.1f;
    /**
     * Static; while non-null it receives touches and ticks in place of the list, and is drawn in
     * place of the save-progress button.
     */
    public static Screen subScreen;
    public ArrayList backgrounds;
    public int backgroundRepeatCount;
    public float sliderX;
    public float sliderY;
    public boolean exitConfirmed;
    /**
     * -999 means no pointer is tracked; onTouchDragged claims a pointer and onTouchUp releases it.
     */
    public int pressedId = -999;
    /**
     * Added to scrollAnchor.y by clampScroll while the slider is not held, and added to sliderY
     * while it is.
     */
    public float scrollVelocity = 0.0f;
    public boolean isDragging;
    public float scrollLimit;
    public Bitmap comingSoonImage;
    public Point comingSoonPosition;
    public LevelSelectButton[] levelButtons;
    public int lastTouchY;
    /**
     * Summed movement of the tracked pointer; onTouchUp treats a release after more than 10 units
     * as the end of a scroll rather than a tap.
     */
    public int dragDistance;
    /**
     * Sixteen horizontal offsets cycled by level index modulo 16, giving the path its zigzag;
     * index 17 uses the second entry, 80.
     */
    public float[] buttonXOffsets = new float[]{0, 80, 100, -60, 60, 150, 180, 180, 80, -20, 20, 60, 0, -20, 40, 20};
    public GameFont font;
    /**
     * Y of the first level; every other level and the coming-soon image are placed relative to it.
     */
    public Point scrollAnchor;
    public Point[] levelPositions;
    public static int totalLevels;
    public GUIObjectAnimated leaderboardButton;
    public GUIObjectAnimated saveProgressButton;
    public final GUIObject creditsButton;
    public SaveYourProgressPopUp saveProgressPopUp;
    public boolean inputLocked;


    public ViewLevelSelect() {
        super("ViewLevelSelect");
        sliderX = GameManager.screenWidth * 0.95f;
        RemoteConfigReader.load();
        viewId = 505;
        ListsToDisposeLists.setEnabled(true);
        // The level count must be read before totalLevels is set below, since the arrays are sized
        // from totalLevels.
        ViewLevelSelect.levelCount = LevelInfo.getLevelCount();
        GameData.loadAllData();
        SoundManager.loadGuiSounds();
        LevelInfo.loadLevelStars();
        BitmapCacher.loadFont();
        BitmapCacher.loadLevelSelect();

        totalLevels = levelCount;

        // show the popup for cloud save enabled games
        if(Game.isCloudSyncEnabled()){
            // Created only on first use and kept in a static Game field, so later constructions
            // reuse the same position.
            if (Game.cloudSyncLvlSelectButtonPos == null)
                Game.cloudSyncLvlSelectButtonPos = new ScreenPoint("180,1152+offset");
            saveProgressPopUp = new SaveYourProgressPopUp(12345, this, "saveYourProgress", null);
            SkeletonResources sr = new SkeletonResources("Images/GUI/buttons_skeleton/", 1.2f);

            // Two entries each for the unpressed and pressed animation names.
            String animNames[] = new String[4];
            animNames[0] = "saveYourProgress";
            animNames[1] = "saveYourProgress";
            animNames[2] = "saveYourProgressPreassed";
            animNames[3] = "saveYourProgressPreassed";
            saveProgressButton = GUIObjectAnimated.create(5001,sr, Game.cloudSyncLvlSelectButtonPos.getX(), Game.cloudSyncLvlSelectButtonPos.getY(),animNames,this);

            SaveYourProgressPopUp.logSaveProgressImpression();
        }

        // Drawn by drawBackground as one block from top to bottom in this list order, and that
        // block is tiled down the whole list.
        backgrounds = new ArrayList<>();
        backgrounds.add(new Bitmap("Images/GUI/viewLevelSelect/bg4.png"));
        backgrounds.add(new Bitmap("Images/GUI/viewLevelSelect/bg1.png"));
        backgrounds.add(new Bitmap("Images/GUI/viewLevelSelect/bg2.png"));
        backgrounds.add(new Bitmap("Images/GUI/viewLevelSelect/bg3.png"));

        PlatformService.logMemoryStats();
        font = Game.fontGroup1;

        Bitmap bitmap = new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png");
        // Centred half its width from the left edge and half its height below the top of the
        // screen, less the viewport offset.
        creditsButton = GUIObject.createAnimated(111, bitmap.getWidth() / 2, GameManager.screenHeight - bitmap.getHeight() / 2 - GameGDX.viewportOffsetX, new Bitmap[]{bitmap, new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")});

        ScreenLoading.clearMessage();
        ViewLeaderBoard.setFocusPanelIndex(-1);
        // Check if leaderboard functionality is enabled from remote configuration

        if (LeaderboardValues.getBoolean("showLeaderboardAtLevelSelect") && LevelInfo.getLastUnlockedLevel() > LeaderboardValues.getInt("leaderboardLevelThreshold")) {
            BitmapCacher.loadButtons();

            // Initialize leaderboard button with fetched values
            Point leaderboardButtonPosition = LeaderboardValues.getPoint("leaderboardPosLevelSelect");
            leaderboardButton = GUIObjectAnimated.createWithSkeleton(999, new SpineSkeleton(this, BitmapCacher.buttonsSkeleton), leaderboardButtonPosition.x, leaderboardButtonPosition.y, new String[]{"leadboard", "leadboard", "leadboardPreassed", "leadboardPreassed"}, this);
        }
        // Unlike the button, the activation event depends only on the level threshold, not on the
        // show flag.
        if (LevelInfo.getLastUnlockedLevel() > LeaderboardValues.getInt("leaderboardLevelThreshold")) {
            fireActivationEvent();
        }


        // Initialize position values
        scrollAnchor = new Point(GameManager.screenWidth / 2f, GameManager.screenHeight - 150);
        // Temporary; initScrollPosition sets the slider from the player's progress.
        sliderY = GameManager.screenHeight - 150;
        levelPositions = new Point[totalLevels];

        // Level i sits i*300 below the anchor; with screenHeight 1280 the anchor is 1130, so index
        // 2 starts at 530.
        for (int i = 0; i < levelPositions.length; i++) {
            int offsetIndex = i % buttonXOffsets.length;
            levelPositions[i] = new Point(buttonXOffsets[offsetIndex] + GameManager.screenWidth / 2f, scrollAnchor.y - i * 300);
        }

        // Starts from the last level's position, is centred horizontally and placed one more
        // 300-unit step below it.
        comingSoonPosition = new Point(levelPositions[levelPositions.length - 1]);
        comingSoonPosition.x = GameManager.screenWidth / 2f;
        comingSoonPosition.y -= 300;
        comingSoonImage = new Bitmap("Images/GUI/viewLevelSelect/comingSoon.png");

        // Calculate maximum scroll limit
        scrollLimit = comingSoonPosition.y;
        float backgroundHeight = getBackgroundHeight();
        backgroundRepeatCount = (int) Math.ceil(Math.abs(scrollLimit / backgroundHeight));

        // Initialize scroll position
        initScrollPosition();
        // Create level buttons
        createLevelButtons();
        IAP.restorePendingPurchases();


    }

    /**
     * Logs an analytics activateEvent with the experiment name and variant when the experiment
     * name contains "leaderboard"; a debug toast is shown either way, and exceptions are printed
     * instead of thrown.
     */
    private void fireActivationEvent() {
        if (ExperimentInfoReader.getExperimentName().contains("leaderboard")) {
            try {
                DictionaryKeyValue properties = new DictionaryKeyValue();
                properties.put("experiment", ExperimentInfoReader.getExperimentName());
                properties.put("variant", ExperimentInfoReader.getVariant());
                AnalyticsManager.logEvent("activateEvent", properties, false);

                DebugScreenDisplay.showToast("activateEvent|exp = " + ExperimentInfoReader.getExperimentName() + " variant = " + ExperimentInfoReader.getVariant(), 8000);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            DebugScreenDisplay.showToast("Activation Event not fired since exp name not received from server", 8000);
        }
    }

    // Closes the popup or the shown offer first, otherwise asks to quit
    @Override
    public void onBackPressed() {
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onBackPressed();
            return;
        }
        if (DynamicConfigClient.activeClients.size() != 0
                && DynamicConfigClient.activeClients.get(0).getProduct().state == DynamicIAPProduct.State.SHOWING) {
            DynamicConfigClient.activeClients.get(0).dismissPopup(false);
            return;
        }
        // Dialog id 123 is answered in onCommand, where action 0 sets exitConfirmed.
        PlatformService.createDialogWithChecks(123, "Exit", "Are you sure you want to quit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
    }


    @Override
    public void renderGame(PolygonSpriteBatch batch, float deltaTime) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderUI(PolygonSpriteBatch batch) {
        // Render UI components like buttons and background
        // Draw backgrounds with specific offsets

        float backgroundHeight = getBackgroundHeight();

        // One block at the anchor, then backgroundRepeatCount+1 blocks each a full block height
        // lower, reaching below the coming-soon image.
        drawBackground(batch, GameManager.screenWidth / 2f - ((Bitmap) backgrounds.get(0)).getWidth() / 2f, scrollAnchor.y);
        for (int i = 0; i < backgroundRepeatCount + 1; i++) {
            drawBackground(batch, (GameManager.screenWidth / 2f - ((Bitmap) backgrounds.get(0)).getWidth() / 2f), scrollAnchor.y - backgroundHeight * i - backgroundHeight);
        }
        // Draw the coming soon image and the level buttons
        Bitmap.drawBitmap(batch, comingSoonImage, comingSoonPosition.x - comingSoonImage.getWidth() / 2f, comingSoonPosition.y - comingSoonImage.getHeight() / 2f);
        // Only buttons whose hovered flag is set are painted.
        if (levelButtons != null) {
            for (int i = 0; i < totalLevels; i++) {
                LevelSelectButton t = levelButtons[i];
                if (t != null) {
                    if (t.hovered) t.paint(batch);
                }
            }
        }

        // Draw the scroll slider and, while dragging, the level it points at
        if (isDragging) {
            // The slider fraction is 0 at the top bound and 1 at 150; the label is that fraction
            // of totalLevels, at least 1, so a half-way slider over 220 levels shows 110.
            float mappedValue = (GameManager.screenHeight - 150 - sliderY) / ((GameManager.screenHeight - 150) - 150);
            int lvl = (int) Math.max(1, totalLevels * mappedValue);
            Game.fontGroup1.drawSnapped("" + lvl, batch, sliderX - Game.fontGroup1.measureWidth("" + lvl) + 10, sliderY - Game.fontGroup1.getLineHeight() * 2 - 50);
        }
        // A 10 by 50 yellow bar centred on the slider, opaque while dragging and alpha 100
        // otherwise.
        Bitmap.drawPixel(batch, sliderX, sliderY - 25, 10, 50, 255, 255, 0, isDragging ? 255 : 100);

        creditsButton.draw(batch);
        // Any Throwable from building or drawing the player ID is printed, and the remaining
        // buttons are still drawn this frame.
        try {
            if (Game.showPlayerId) {
                String id = "Player ID : " + Utility.getInstallationId() + " ";
                GuiViewAssetCacher.font.draw(batch, id, 25, GameManager.screenHeight * .98f, 0.8f);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (leaderboardButton != null) leaderboardButton.draw(batch);
        if (subScreen != null) subScreen.drawForeground(batch);
        else {
            // The save-progress button is hidden while a sub screen is shown.
            if (saveProgressButton != null) saveProgressButton.draw(batch);
        }
        if (saveProgressPopUp != null) saveProgressPopUp.drawForeground(batch);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void updateGame() {
    }

    @Override
    public void updateLogic() {
        // Runs on every tick, even with a sub screen open, so coasting continues behind it.
        clampScroll();
        // Clears currentView before disposing, then disposes the tracked lists and the view and
        // turns tracking off; exceptions are printed so the refresh still runs.
        if (exitConfirmed) {
            try {
                GameView currentView = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (currentView != null)
                    currentView.deallocate();
                ListsToDisposeLists.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.refreshGame();
        }
        if (subScreen != null)
            subScreen.tick();
        else {
            if (saveProgressPopUp != null) saveProgressPopUp.tick();
            if (saveProgressButton != null) {
                try {
                    // Each tick the skeleton's "botton" attachment is set from the popup's
                    // provider value, with failures printed, before the button updates.
                    saveProgressButton.skeleton.skeleton.setAttachment("botton", saveProgressPopUp.provider);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveProgressButton.update();
            }
            // Applies velocity and friction a second time in this tick when no sub screen is
            // shown.
            clampScroll();
            if (levelButtons != null) {
                for (int i = 0; i < levelButtons.length; i++) {
                    LevelSelectButton t = levelButtons[i];
                    if (t != null) {
                        t.update();
                    }
                }
            }
            if (leaderboardButton != null) leaderboardButton.update();
        }

    }

    @Override
    public void onTextInput(int id, String text) {
        // Text input is forwarded to the popup whether or not it is active.
        if (saveProgressPopUp != null)
            saveProgressPopUp.onMessage(text);
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
        // While the popup is active, this event is ignored.
        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            return;
        }

        // Only the pointer already claimed by onTouchDragged scrolls the list.
        if (pressedId == pointerId) {
            handleDrag(x, y);
        }

    }

    /**
     * Checks run in a fixed order: active popup (forwarded as a touch down), a showing offer that
     * swallows the event, the credits button, the input lock, a sub screen, then the list itself.
     */
    @Override
    public void onTouchUp(int pointerId, int x, int y) {

        if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onTouchDown(pointerId, x, y);
            return;
        }
        if (DynamicConfigClient.activeClients.size() != 0) {
            DynamicIAPClient client = DynamicConfigClient.activeClients.get(0);
            if (client.getProduct().state == DynamicIAPProduct.State.SHOWING) {
                return;
            }
        }

        // The credits button opens view 502 before the inputLocked check, so it works even while
        // input is locked.
        if (creditsButton.contains(x, y)) {
            creditsButton.nextFrame();
            Game.pushView(502);
        }

        if (inputLocked) {
            return;
        }

        if (subScreen != null) {
            subScreen.onTouchDown(pointerId, x, y);
            return;
        }

        if (leaderboardButton != null) leaderboardButton.contains(x, y);


        isDragging = false;
        // Releasing the tracked pointer after moving more than 10 units ends here, leaving
        // scrollVelocity so the list coasts.
        if (pressedId == pointerId) {
            pressedId = -999;
            if (dragDistance > 10)
                return;
        }
        // A tap stops any coasting and is passed only to hovered level buttons.
        scrollVelocity = 0;

        if (levelButtons != null) {

            for (int i = 0; i < levelButtons.length; i++) {
                LevelSelectButton t = levelButtons[i];
                if (t.hovered) {
                    if (t != null) {
                        t.onTouch(x, y);
                    }


                }
            }

        }

    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

        // The first drag event claims the pointer and records its starting y, so later deltas are
        // measured from it.
        if (pressedId == -999) {
            pressedId = pointerId;
            lastTouchY = y;
            dragDistance = 0;
        }
        // Plays the button sound and advances the credits frame while the drag is over that
        // button.
        if (creditsButton.contains(x, y)) {
            Game.playButtonSound();
            creditsButton.nextFrame();
        } else if (saveProgressPopUp != null && saveProgressPopUp.active) {
            saveProgressPopUp.onTouchUp(pointerId, x, y);
            return;
        }
        if (saveProgressButton != null)
            saveProgressButton.contains(x, y);
    }

    /**
     * Image i is placed i times its own height below y, raised by 150, so equal heights give a
     * seamless block.
     */
    public void drawBackground(PolygonSpriteBatch batch, float x, float y) {
        for (int i = 0; i < backgrounds.size(); i++) {
            Bitmap background = (Bitmap) backgrounds.get(i);
            Bitmap.drawBitmap(batch, background, x, y - (float) background.getHeight() * i + 150);
        }
    }

    /**
     * The summed height of all background images, which is the height of one tiled block.
     */
    public final float getBackgroundHeight() {
        float totalHeight = 0;
        for (int i = 0; i < backgrounds.size(); i++) {
            totalHeight += ((Bitmap) backgrounds.get(i)).getHeight();
        }
        return totalHeight;
    }

    /**
     * Hit box reaching 25 units to each side of the slider and 50 above and below its centre.
     */
    public final boolean isNearSlider(float x, float y) {
        return Math.abs(x - sliderX) < 25 && Math.abs(y - sliderY) < 50;
    }

    /**
     * Starting a drag near the slider switches to slider mode, which stays on until onTouchUp
     * clears isDragging.
     */
    public final void handleDrag(int x, int y) {

        if (isNearSlider(x, y)) isDragging = true;
        // The finger's y change since the last event is blended into the velocity with factor 1.0
        // in slider mode and 0.5 otherwise.
        scrollVelocity = com.taltavik.gamemanager.Utility.lerp(scrollVelocity, y - lastTouchY, isDragging ? 1.0f : 0.5f);

        if (isDragging) updateSliderPosition();

        lastTouchY = y;
        // A step with velocity above 100 is not added to dragDistance.
        if (scrollVelocity > 100) return;
        dragDistance += Math.abs(scrollVelocity);
    }

    public final void clampScroll() {

        // Stops moving down once the first level is below 90% of screen height, and stops moving
        // up once the coming-soon image is above y 200; these early returns also skip the position
        // rebuild and friction, so the velocity is kept.
        if (!isDragging) {
            if (scrollVelocity < 0 && levelPositions[0].y < (GameManager.screenHeight * .9f - 0)) return;
            if (scrollVelocity > 0 && comingSoonPosition.y > 200) return;


            scrollAnchor.setXY(scrollAnchor.x, scrollAnchor.y + scrollVelocity);
        }

        // Positions are rebuilt from the anchor on each call, so changes made to them elsewhere
        // last only until the next call.
        for (int i = 0; i < levelPositions.length; i++) {
            levelPositions[i].y = scrollAnchor.y - i * 300;
        }


        comingSoonPosition.y = levelPositions[levelPositions.length - 1].y - 300;

        scrollVelocity = com.taltavik.gamemanager.Utility.lerp(scrollVelocity, 0, SCROLL_FRICTION);

    }

    public final void updateSliderPosition() {
        int screenHeight = GameManager.screenHeight;
        float upperBound = screenHeight - 150;
        float mappedValue;

        // The slider moves by the finger velocity, then is clamped to 150..screenHeight-150.
        sliderY += scrollVelocity;
        if (sliderY >= upperBound) {
            sliderY = upperBound;
        }

        if (sliderY < 150) {
            sliderY = 150;
        }

        // The slider is mapped to 0 at the top bound and 1 at the bottom (150). For example, with
        // screenHeight 1280, sliderY 640 gives (1130-640)/980 = 0.5.
        mappedValue = (upperBound - sliderY) / (upperBound - 150);
        // The anchor moves linearly from its start (screenHeight-150) to start + |scrollLimit|. This
        // drives the list directly while the slider is held.
        scrollAnchor.y = screenHeight - 150 + mappedValue * Math.abs(scrollLimit);
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
        // Animation events reach the popup only while it is active.
        if (saveProgressPopUp != null && saveProgressPopUp.active)
            saveProgressPopUp.onAnimationEvent(i, v, s);
    }

    @Override
    public void onCommand(int id, int action, String[] fields) {
        if (id == 123) {
            if (action == 0) {
                exitConfirmed = true;
            }


        }
        // Every command is also forwarded to the popup while it is active, including the exit
        // dialog's.
        if (saveProgressPopUp != null && saveProgressPopUp.active)
            saveProgressPopUp.onCommand(id, action, fields);
    }

    @Override
    public void onPendingItem(String boughtItemId) {
    }

    public final void initScrollPosition() {
        // Runs with zero velocity, so neither early return applies and the positions are rebuilt
        // from the anchor.
        clampScroll();
        // Get the player's unlocked level
        int lastUnlockedLevel = LevelInfo.getLastUnlockedLevel() - 1;
        if (lastUnlockedLevel < 0) lastUnlockedLevel = 0;
        // Shift scrollAnchor.y by the player's level offset
        scrollAnchor.y += scrollAnchor.y - levelPositions[Math.min(lastUnlockedLevel, levelPositions.length - 1)].y;
        clampScroll();
        // If this leaves the coming-soon image above 30% of screen height, the anchor is lowered
        // so the image sits at that line.
        if (comingSoonPosition.y > GameManager.screenHeight * .3f)
            scrollAnchor.y -= (int)(comingSoonPosition.y-GameManager.screenHeight * .3f);
        //Set slider position
        int upperBound = GameManager.screenHeight - 150;
        // The slider fraction here is the unlocked index over the level count. For example, with
        // screenHeight 1280 the range is 150..1130, and index 110 of 220 gives 1130 - 980*0.5 = 640.
        sliderY = (upperBound - ((upperBound - 150) * ((lastUnlockedLevel * 1.0f) / levelPositions.length)));
        if (sliderY >= upperBound)
            sliderY = upperBound;
        if (sliderY < 150)
            sliderY = 150;
    }

    @Override
    public boolean onPressed(GUIObject object) {
        return false;
    }

    @Override
    public boolean onReleased(GUIObject object) {
        // Returns true only for the save-progress button, which opens the popup; id 999 opens view
        // 510, and ids at or above Game.bundleVersion show a coming-soon dialog.
        if (saveProgressButton != null && object.getId() == saveProgressButton.getId()) {
            saveProgressPopUp.load();
            return true;
        } else if (object.getId() == 999) {
                Game.pushView(510);
        } else if (object.getId() >= Game.bundleVersion) {

            PlatformService.showOkDialog(1, "Coming Soon", "More awesome levels on the way, Stay Tuned !!");
        }
        return false;

    }

    @Override
    public int getTransitionType() {
        // Returns -1 while the popup is active or the current view has sub views, otherwise 1;
        // getLoadingStyle uses the same rule.
        if ((saveProgressPopUp != null && saveProgressPopUp.active) || (GameManager.currentView.subViews != null && GameManager.currentView.subViews.size() > 0))
            return -1;
        else return 1;
    }

    @Override
    public int getLoadingStyle() {
        if ((saveProgressPopUp != null && saveProgressPopUp.active) || (GameManager.currentView.subViews != null && GameManager.currentView.subViews.size() > 0))
            return -1;
        else return 1;
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    /**
     * One button per level, numbered from 1 and given its position object, each updated once when
     * created.
     */
    public final void createLevelButtons() {
        levelButtons = new LevelSelectButton[totalLevels];

        for (int i = 0; i < totalLevels; i++) {
            if (levelPositions[i] != null) {
                levelButtons[i] = new LevelSelectButton(i + 1, levelPositions[i]);
                levelButtons[i].update();
            }
        }
    }

    @Override
    public void deallocate() {
        if (saveProgressPopUp != null)
            saveProgressPopUp.deallocate();
        saveProgressPopUp = null;
        Bitmap.disposePackages();
        clearSubViews();
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        BitmapCacher.clearReferences();
        LevelSelectButton.releaseAll();
        if (levelButtons != null) {
            for (int i = 0; i < levelButtons.length; i++) {
                levelButtons[i].deallocate();
            }
        }
        levelButtons = null;
        for (int i = 0; backgrounds != null && i < backgrounds.size(); i++) {
            ((Bitmap) backgrounds.get(i)).dispose();
        }
        backgrounds = null;
        if (comingSoonImage != null)
            comingSoonImage.dispose();
        comingSoonImage = null;
    }
}
