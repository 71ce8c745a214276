/*
 * Builds a tree of credit categories and lines once, in the constructor, and scrolls it up the
 * screen on each logic tick over a centred background. An optional privacy button and an optional
 * player-ID line are drawn on top. The constructor configures the styles before it builds the
 * tree, because the tree is laid out at the starting scroll position as soon as it is built.
 * updateLogic moves scrollY by scrollSpeed and by the latest drag, lays the list out again and
 * wraps it back to the screen height once it leaves the screen; when it skips that branch it
 * pushes the level-select screen. Touch and key handlers only change the drag, speed and pointer
 * fields that updateLogic reads, and a background thread sets the flag that decides whether the
 * privacy button is drawn and can be pressed.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

public class ViewCredits extends GameView {
    /**
     * Starts the list at 70% of GameManager.screenHeight, so with a screenHeight of 1280 the first line is
     * laid out at y = 896.
     */
    public static final float INITIAL_SCROLL_Y = GameManager.screenHeight * 0.7f;
    /**
     * Set back to 0 by clearStatics; deallocate releases the music only when this equals 506.
     */
    public static int returnViewId;
    public static String cachedText;
    /**
     * Written by the thread started in the constructor and read by renderUI and onTouchDragged; it
     * keeps its default of false until that thread assigns it, so until then the privacy button is
     * neither drawn nor pressable.
     */
    public boolean online;

    public CreditComponent creditList;
    public Bitmap background;
    public Point privacyButtonPos;
    public GUIObject privacyButton;
    /**
     * Started on each privacy-button press and stopped by updateLogic once advanceFrame returns
     * true; presses are ignored while it is running.
     */
    public Timer clickCooldown = new Timer(2.0f);
    public boolean disposing = false;
    /**
     * Amount taken off scrollY on each tick; keys 114 and 115 double it or flip and double it, and
     * releasing either key sets it back to 1.
     */
    public float scrollSpeed;
    public float scrollY;
    /**
     * Vertical change of the tracked pointer's last sample, added to scrollY on every tick until a
     * lift or a new drag sets it to 0.
     */
    public float dragDelta;
    /**
     * Starts at -999, and the touch handlers set it to -99; onTouchUp starts autoScrollTimer only
     * when the lifted pointer index equals this value.
     */
    public int pressedButtonId = -999;
    public float lastDragY;
    /**
     * Index of the pointer whose samples feed dragDelta; onTouchUp sets it to -99.
     */
    public int activePointer;
    /**
     * While this timer's advanceFrame keeps returning false and finished is false, the list keeps
     * scrolling; a true result sends updateLogic to the next view.
     */
    public Timer autoScrollTimer;
    /**
     * When true, updateLogic skips scrolling and opens the next view; the constructor clears it
     * and initialize sets it.
     */
    public boolean finished;
    public ButtonSelector buttonSelector;
    /**
     * scrollY is set before buildCreditsContent runs, because that method lays the tree out at
     * scrollY straight away.
     */
    public ViewCredits() {
        super("ViewCredits");
        viewId = 502;
        scrollSpeed = 1.0f;
        scrollY = INITIAL_SCROLL_Y;

        loadCreditStyles();
        buildCreditsContent();
        SoundManager.loadGuiSounds();
        initBackgroundAndButton();

        autoScrollTimer = new Timer(0.05f);
        finished = false;

        // The privacy button is only shown when privacy options are required
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the constructing thread, so the constructor returns without waiting for
                // this check.
                if (Utility.isPrivacyOptionsRequired()) {
                    online = true;
                } else {
                    online = false;
                }
            }
        }).start();

        buttonSelector = new ButtonSelector();

    }

    /**
     * Resets the static state that instances share, so a later credits screen starts with
     * returnViewId 0 and no cached text.
     */
    public static void clearStatics() {
        returnViewId = 0;
        cachedText=null;
    }

    public static void releaseStaticAssets() {
    }

    @Override
    public void initialize() {
        finished = true;
    }

    @Override
    public void renderGame(PolygonSpriteBatch spriteBatch, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Draws from back to front: background, the scrolling list, the privacy button when online is
     * true, then the button selector.
     */
    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {
        // Centres the background on the screen.
        Bitmap.drawBitmap(spriteBatch, background, GameManager.screenWidth / 2 - background.getWidth() / 2, GameManager.screenHeight / 2 - background.getHeight() / 2);

        creditList.paint(spriteBatch);
        if(online){
            privacyButton.draw(spriteBatch);
        }
        if (buttonSelector != null) buttonSelector.render(spriteBatch);

        // Any failure while getting the installation id or drawing the line is printed and
        // swallowed, so the frame is not cut short.
        try {

            if (Game.showPlayerId) {
                String playerID = "Player ID:" + Utility.getInstallationId() + " ";
                // Centres the text drawn at scale 0.7 by subtracting half its unscaled width times
                // 0.7; for example, a string 200 wide starts at screenWidth/2 - 70, at 98% of the
                // screen height.
                Game.playerIdFont.drawWithColorAndScale(spriteBatch, playerID, GameManager.screenWidth * 0.5f - Game.playerIdFont.measureWidth(playerID) / 2 * 0.7f, (int) (GameManager.screenHeight * 0.98f), 0.7f, 255, 255, 255, 100);
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

    }

    @Override
    public void updateGame() {

    }

    /**
     * Handles only the pointer stored in activePointer. For example, lastDragY 500 and y 480 give
     * dragDelta -20, which updateLogic adds to scrollY. A sample within the edge margin ends the
     * drag as a lift would.
     */
    @Override
    public void onTouchDown(int i, int x, int y) {
        if (activePointer != i) {
            return;
        }
        dragDelta = y - lastDragY;
        lastDragY = y;

        if (isNearScreenEdge(x, y)) {
            onTouchUp(i, x, y);
        }
    }

    /**
     * Starts tracking pointer i from y with no drag yet. When online is true, the same point is
     * also tested as a privacy-button press.
     */
    @Override
    public void onTouchDragged(int i, int x, int y) {
        pressedButtonId = -99;
        activePointer = i;
        lastDragY = y;
        dragDelta = 0;

        if(online){
            if (privacyButton.contains(x, y) && !clickCooldown.isRunning()) {
                // The cooldown is started before the dialog opens, so repeat presses are blocked
                // until updateLogic stops it.
                clickCooldown.start();
                Game.playButtonSound();
                PermissionManager.showPermissionDialog(true);
            }
        }
    }

    /**
     * Clears the drag and the tracked pointer, so updateLogic stops adding drag movement;
     * onTouchDown also calls this when a drag reaches the screen edge.
     */
    @Override
    public void onTouchUp(int i, int x, int y) {
        if (i == pressedButtonId) {
            autoScrollTimer.start();
        }
        dragDelta = 0;
        pressedButtonId = -99;
        activePointer = -99;
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

        if (buttonSelector != null) buttonSelector.update();
        // The cooldown is ticked here on every call, whether or not the list scrolls.
        if (clickCooldown.advanceFrame()) {
            clickCooldown.stop();
        }
        // Example: with scrollSpeed 1 and dragDelta -20, scrollY drops by 21 on this tick and the
        // list is laid out at the new value.
        if (!finished && !autoScrollTimer.advanceFrame()) {
            scrollY -= scrollSpeed;
            scrollY += dragDelta * 1.0f;
            creditList.layout(scrollY);

            // Restart from the bottom once the list has left the screen
            if (creditList.bottom < 0) {
                scrollY = GameManager.screenHeight;
            }
            // Both exit checks reset scrollY to the same value, screenHeight, whichever edge the
            // list passed.
            if (creditList.y > GameManager.screenHeight) {
                scrollY = GameManager.screenHeight;
            }
            return;
        }

        // Reached when finished is true or when the timer's advanceFrame returns true; the timer
        // is stopped before the level-select screen is pushed, and this runs again on every tick
        // that takes this path.
        autoScrollTimer.stop();

        openNextView();
    }

    @Override
    public void onTextInput(int i, String s) {

    }

    @Override
    public void onNamedEvent(String s) {

    }

    @Override
    public void onNamedAction(String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    /**
     * Key presses arrive here. The selector sees each key first, and key 118 with a selected
     * button is replayed as a touch at that button's position. Key 114 doubles the speed; key 115
     * multiplies it by -2, so 1 becomes -2 and then 4 on a second press; key 101 leaves the
     * screen.
     */
    @Override
    public void onPointerUp(int keyCode, int i1) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDragged(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }

        if (keyCode == 114) {
            scrollSpeed *= 2.0f;
        } else if (keyCode == 115) {
            scrollSpeed *= -2.0f;
        } else if (keyCode == 101) {
            openNextView();
        }
    }

    /**
     * Key releases arrive here, mirroring onPointerUp: key 118 is replayed as a touch lift, and
     * releasing key 114 or 115 sets the speed back to 1, which undoes any doubling or reversal.
     */
    @Override
    public void onPointerMoved(int keyCode, int i1) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }

        if (keyCode == 114 || keyCode == 115) {
            scrollSpeed = 1.0f;
        }
    }

    /**
     * Puts the notice, the name heading, the support contacts, the privacy policy and the
     * disclaimer under one untitled category, with an untitled CreditCategory between each pair.
     */
    public final CreditComponent buildCopyrightSection() {
        CreditComponent copyright = new CreditCategory("Copyright 2020");

        copyright.addChild(new CreditContent("Bluepine Games Inc."));
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("Game characters, Bluepine Games"));
        copyright.addChild(new CreditContent("and logo are copyrights of Bluepine Games"));
        copyright.addChild(new CreditContent("Inc."));
        copyright.addChild(new CreditContent("and are protected by"));
        copyright.addChild(new CreditContent("copyrights and trademark laws."));
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("All rights reserved"));

        CreditCategory ri = new CreditCategory("Bluepine Games");

        CreditComponent infoAndSupport = new CreditCategory("Info and Support");
        infoAndSupport.addChild(new CreditContent("www.bluepine.example"));
        infoAndSupport.addChild(new CreditContent("support@bluepine.example"));

        CreditComponent privacyPolicy = buildPrivacyPolicy();

        CreditComponent disclaimer = buildDisclaimer();

        CreditComponent copyrightSection = new CreditCategory("");
        copyrightSection.addChild(copyright);
        copyrightSection.addChild(new CreditCategory(""));
        copyrightSection.addChild(ri);
        copyrightSection.addChild(new CreditCategory(""));
        copyrightSection.addChild(infoAndSupport);
        copyrightSection.addChild(new CreditCategory(""));
        copyrightSection.addChild(privacyPolicy);
        copyrightSection.addChild(new CreditCategory(""));
        copyrightSection.addChild(disclaimer);
        return copyrightSection;
    }

    /**
     * Returns the role categories in display order under a CREDITS heading; an untitled category
     * comes before the first one, and each category ends with an empty CreditContent line.
     */
    public final CreditComponent buildCreditsList() {
        CreditComponent creditsLabel = new CreditCategory("CREDITS");
        CreditComponent designLabel = new CreditCategory("Design");
        designLabel.addChild(new CreditContent("Alex Carter"));
        designLabel.addChild(new CreditContent(""));
        CreditComponent programmingLabel = new CreditCategory("Programming");
        programmingLabel.addChild(new CreditContent("Ben Hollis"));
        programmingLabel.addChild(new CreditContent("Chris Moreno"));
        programmingLabel.addChild(new CreditContent("Dana Price"));
        programmingLabel.addChild(new CreditContent("Evan Brooks"));
        programmingLabel.addChild(new CreditContent(""));
        CreditComponent artLabel = new CreditCategory("Art");
        artLabel.addChild(new CreditContent("Fiona Lane"));
        artLabel.addChild(new CreditContent("Grace Whitman"));
        artLabel.addChild(new CreditContent("Henry Cole"));
        artLabel.addChild(new CreditContent("Iris Bennett"));
        artLabel.addChild(new CreditContent(""));
        CreditComponent animationLabel = new CreditCategory("Animation");
        animationLabel.addChild(new CreditContent("Jack Turner"));
        animationLabel.addChild(new CreditContent(""));
        CreditCategory testingLabel = new CreditCategory("Testing");
        testingLabel.addChild(new CreditContent("Kara Ellis"));
        testingLabel.addChild(new CreditContent("Liam Foster"));
        testingLabel.addChild(new CreditContent("Maya Quinn"));
        testingLabel.addChild(new CreditContent(""));
        CreditCategory musicLabel = new CreditCategory("Music & Sounds");
        musicLabel.addChild(new CreditContent("www.zapsplat.com"));
        musicLabel.addChild(new CreditContent("www.soundscrate.com"));
        musicLabel.addChild(new CreditContent("www.opengameart.org"));
        musicLabel.addChild(new CreditContent(""));
        CreditCategory thanksLabel = new CreditCategory("Special Thanks to");
        thanksLabel.addChild(new CreditContent("Artwork By Pixelfox"));
        thanksLabel.addChild(new CreditContent("https://artist.example/users/pixelfox"));
        thanksLabel.addChild(new CreditContent(""));
        thanksLabel.addChild(new CreditContent("libGDX"));
        thanksLabel.addChild(new CreditContent("Blender"));
        thanksLabel.addChild(new CreditContent("Audacity"));
        thanksLabel.addChild(new CreditContent(""));

        creditsLabel.addChild(new CreditCategory(""));
        creditsLabel.addChild(designLabel);
        creditsLabel.addChild(programmingLabel);
        creditsLabel.addChild(artLabel);
        creditsLabel.addChild(animationLabel);
        creditsLabel.addChild(testingLabel);
        creditsLabel.addChild(musicLabel);
        creditsLabel.addChild(thanksLabel);
        return creditsLabel;
    }

    public final CreditComponent buildDisclaimer() {
        CreditComponent disclaimer = new CreditCategory("Disclaimer");
        disclaimer.addChild(new CreditContent("This software is provided without"));
        disclaimer.addChild(new CreditContent("warranty of any kind. Developer"));
        disclaimer.addChild(new CreditContent("will not be liable to any damages"));
        disclaimer.addChild(new CreditContent("or loss relating to your use"));
        disclaimer.addChild(new CreditContent("of this software"));
        disclaimer.addChild(new CreditContent("Visit www.bluepine.example"));
        disclaimer.addChild(new CreditContent("for more details"));
        return disclaimer;
    }

    public final CreditComponent buildPrivacyPolicy() {
        CreditComponent privacyPolicy = new CreditCategory("Privacy Policy");
        privacyPolicy.addChild(new CreditContent("www.bluepine.example/privacy"));
        return privacyPolicy;
    }

    /**
     * Shared exit used at the end of scrolling and for key 101; it pushes level select whatever
     * returnViewId holds.
     */
    public final void openNextView() {
        Game.pushView(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);
    }

    /**
     * Loads the background and places the privacy button, 100 by 100, at 9% of the width and 10%
     * of the height; on a 720x1280 screen that is (64, 128).
     */
    public final void initBackgroundAndButton() {
        background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");

        Point ptPrivacyLabelPos = new Point();
        ptPrivacyLabelPos.x = (int) (GameManager.screenWidth * 0.1f);
        ptPrivacyLabelPos.y = (int) (GameManager.screenHeight * 0.9f);

        privacyButtonPos = new Point();
        privacyButtonPos.x = (int) (GameManager.screenWidth * 0.09f);
        privacyButtonPos.y = (int) (GameManager.screenHeight * 0.1f);

        privacyButton = GUIObject.createFromBitmapSized(13, (int) privacyButtonPos.x, (int) privacyButtonPos.y, new Bitmap("Images/privacyPolicy.png"), 100.0f, 100.0f);

    }

    /**
     * Runs first in the constructor, so both styles are set before any node of the tree is
     * created; a failure is printed and swallowed, and the screen still gets built.
     */
    public final void loadCreditStyles() {
        try {
            CreditCategory.configure(Game.fontGroup1, 30);
            CreditContent.configure(Game.fontGroup2, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole tree from top to bottom: title block, legal section, credits, two untitled
     * categories and a closing line. It then lays the tree out at scrollY, cut down to an int.
     */
    public final void buildCreditsContent() {
        CreditComponent copyright = new CreditCategory("Strike Squad");

        // The version line, with a one-space line before it, is added only on Android and iOS.
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            copyright.addChild(new CreditContent(" "));
            copyright.addChild(new CreditContent("Version " + Utility.getAppVersionName()));
        }

        CreditComponent copyrightSection = buildCopyrightSection();

        CreditComponent creditsSection = buildCreditsList();

        this.creditList = new CreditCategory("");
        this.creditList.addChild(copyright);
        this.creditList.addChild(new CreditCategory(""));
        this.creditList.addChild(copyrightSection);
        this.creditList.addChild(new CreditCategory(""));
        this.creditList.addChild(creditsSection);
        this.creditList.addChild(new CreditCategory(""));
        this.creditList.addChild(new CreditCategory(""));
        this.creditList.addChild(new CreditCategory("THANKS FOR PLAYING!!"));
        this.creditList.layout((int) scrollY);
    }

    /**
     * Returns true inside a 5% margin on any side; on a 720x1280 screen that means y below 64 or
     * above 1216, or x below 36 or above 684.
     */
    public final boolean isNearScreenEdge(int x, int y) {
        if (y < GameManager.screenHeight * 0.05f || y > GameManager.screenHeight * 0.95f) {
            return true;
        }
        if (x < GameManager.screenWidth * 0.05f || x > GameManager.screenWidth * 0.95f) {
            return true;
        }
        return false;
    }

    /**
     * Frees this view's own objects first, then the statics registered with DeallocateStatic, and
     * releases the music only when returnViewId is 506.
     */
    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
        if (returnViewId == 506) {
            MusicManager.releaseMusic();
        }
    }

    /**
     * The disposing flag stops nested calls while resources are being freed; each resource is
     * freed only if present and its field is then set to null, so a second call frees nothing
     * twice.
     */
    @Override
    public void clearSubViews() {
        if (disposing) return;
        disposing = true;

        if (creditList != null) {
            creditList.dispose();
        }
        creditList = null;

        if (background != null) {
            background.dispose();
        }
        background = null;

        if (privacyButton != null) {
            privacyButton.unload();
        }
        privacyButton = null;


        if (privacyButtonPos != null) {
            privacyButtonPos.dispose();
        }
        privacyButtonPos = null;

        if (clickCooldown != null) {
            clickCooldown.clearDead();
        }
        clickCooldown = null;

        disposing = false;
    }

}
