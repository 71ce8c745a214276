/*
 * Shows a paged help screen of nine tutorial pages laid side by side. Each page is a scene
 * skeleton over a panel skeleton, both set at the same position. Building the view loads every
 * asset and gives scene i the i-th animation from the scene data. Each logic tick either returns
 * to the main menu when exiting is set, or slides scrollX toward the current page, moves all
 * skeletons to match, updates the current page and its neighbours and refreshes their heading
 * strings. renderUI draws those pages with headings centred on each panel's "headingBone", then
 * the back and arrow buttons; touches, pointer events and gesture moves change currentPage.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewHelp extends GameView implements AnimationEventListener {

    public Bitmap background;
    public SpineSkeleton[] sceneSkeletons;
    public SpineSkeleton[] panelSkeletons;
    public float scrollX;
    /**
     * Slide factor kept in [0, 1]. Each page change resets it to 0 and each updateScroll adds
     * slideStep, so with 0.01 it reaches 1 after 100 ticks.
     */
    public float slideProgress;
    /**
     * Static, so every new ViewHelp replaces the arrows built by the one before it.
     */
    public static GUIObject leftButton;
    public static GUIObject rightButton;
    public GUIObject backButton;
    /**
     * One bone per panel; drawHelpText centres that page's heading text on it each frame.
     */
    public Bone[] headingBones;

    public ArrayList animations;
    public final float slideStep = 0.01f;
    public boolean disposed = false;
    public int currentPage = 0;
    /**
     * When true, the next updateLogic pushes the main menu and skips scrolling and skeleton
     * updates. The back button and initialize both set it.
     */
    public boolean exiting;
    /**
     * Headings for pages currentPage-1, currentPage and currentPage+1, rebuilt every logic tick; a
     * side with no neighbour is empty.
     */
    public String nextText, currentText, previousText;


    public ViewHelp() {
        viewId = 504;
        loadAssets();

        PlatformService.createGesture();
        exiting = false;
        nextText = "";
        currentText = "";
        previousText = "";


    }




    /**
     * Turns a scene animation name into the title shown above its page, e.g. "drone" gives
     * "Machine Gun Drone". Unknown names come back unchanged. A null argument throws
     * NullPointerException, as with any switch on a String.
     */
    public static String toDisplayName(String systemName) {
        switch (systemName) {
            case "tankEntry":
                return "Entering Ride";

            case "tankExit":
                return "Exiting Ride";

            case "drone":
                return "Machine Gun Drone";

            case "gun_switching":
                return "Switching Gun";

            case "airStrike":
                return "Air Strike";

            case "explosive":
                return "Using Explosive";

            case "switchActivation":
                return "Activating Button";

            case "jumpToLowerPlatform":
                return "Skipping Platform";
            case "customControl":
                return "Control Setting";

            default:
                return systemName; // fallback for unknown names
        }
    }

    private void loadAssets() {
        background = new Bitmap("Images/GUI/background.png");

        Bitmap b = new Bitmap("Images/GUI/Help/back");
        backButton = GUIObject.createFromBitmap(0, (int) (GameManager.screenWidth * 0.06f), (int) (GameManager.screenHeight * 0.9f), b);
        BitmapCacher.loadFont();
        // The skeleton resources are held in static BitmapCacher fields, so they load only once
        // and later help views reuse them.
        if (BitmapCacher.tutorialSceneSkeleton == null)
            BitmapCacher.tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", 0.45f);
        if (BitmapCacher.tutorialPanelSkeleton == null)
        BitmapCacher.tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", 0.81f);

        // The page count of nine is fixed here and assumed by every loop, by the bound 8 in
        // nextPage, updateLogic and drawHelpText, and by the array sizes.
        panelSkeletons = new SpineSkeleton[9];
        sceneSkeletons = new SpineSkeleton[9];
        headingBones = new Bone[9];
        for (int i = 0; i < 9; i++) {

            sceneSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialSceneSkeleton);
            panelSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialPanelSkeleton);
        }

        // Places page 0 at the screen centre before the first updateScroll runs.
        positionSkeletons(0);

        // The animation order comes from scene skeleton 0's data, and page i plays animation i.
        // The data must therefore hold at least nine animations, or animations.get throws in the
        // loop below.
        Array<Animation> anims = sceneSkeletons[0].skeleton.getData().getAnimations();
        animations = new ArrayList();

        for (int i = 0; i < anims.size; i++) {
            animations.add(anims.get(i));
        }
        for (int i = 0; i < 9; i++) {
            String animName = ((Animation) animations.get(i)).getName();

            sceneSkeletons[i].setAnimationByName(animName, true);
            panelSkeletons[i].setAnimation(Constants.TUTORIAL.loopId, true);

            panelSkeletons[i].update();
            // The panel data must contain a bone named "headingBone", because drawHelpText reads
            // its world position every frame.
            headingBones[i] = panelSkeletons[i].skeleton.findBone("headingBone");

        }

        // Both arrows sit at half the screen height. On a 1280-wide screen, the left arrow lands
        // at x = 76 (1280 * 0.12 / 2) and the right arrow at x = 1190 (1280 * 0.93).
        leftButton = GUIObject.createAnimated(0, (int) ((GameManager.screenWidth * 0.12f) / 2), GameManager.screenHeight / 2, new Bitmap[]{
                new Bitmap("Images/GUI/Help/left")
        });
        rightButton = GUIObject.createAnimated(0, (int) (GameManager.screenWidth * 0.93f), GameManager.screenHeight / 2, new Bitmap[]{
                new Bitmap("Images/GUI/Help/right")
        });
    }

    @Override
    public void initialize() {
        // With exiting set, the first updateLogic after initialize pushes the main menu.
        exiting = true;
    }


    @Override
    public void renderGame(PolygonSpriteBatch spriteBatch, float rotation) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {
        // The background is drawn first, so the pages, text and buttons all appear on top of it.
        Bitmap.drawBitmap(spriteBatch, background, 0, 0);

        // Only the previous, current and next pages are drawn. Once the scroll settles, all other
        // pages lie at least one screen width off-screen.
        if (currentPage > 0) {
            SpineSkeleton.drawSkeleton(spriteBatch, panelSkeletons[currentPage - 1].skeleton);

            SpineSkeleton.drawSkeleton(spriteBatch, sceneSkeletons[currentPage - 1].skeleton);

        }

        // Draw current
        SpineSkeleton.drawSkeleton(spriteBatch, panelSkeletons[currentPage].skeleton);

        SpineSkeleton.drawSkeleton(spriteBatch, sceneSkeletons[currentPage].skeleton);

        // Draw next
        if (currentPage < sceneSkeletons.length - 1) {
            SpineSkeleton.drawSkeleton(spriteBatch, panelSkeletons[currentPage + 1].skeleton);

            SpineSkeleton.drawSkeleton(spriteBatch, sceneSkeletons[currentPage + 1].skeleton);

        }


        drawHelpText(spriteBatch);
        backButton.draw(spriteBatch);

        // The left arrow is hidden on the first page and the right arrow on the last, matching the
        // bounds checked in previousPage and nextPage.
        if(currentPage >0)
            leftButton.draw(spriteBatch);
        if(currentPage <panelSkeletons.length -1 )
            rightButton.draw(spriteBatch);

    }

    @Override
    public void updateGame() {
    }

    @Override
    public void onTouchDown(int i, int i1, int i2) {

    }

    @Override
    public void onTouchDragged(int i, int i1, int i2) {

    }

    @Override
    public void onTouchUp(int i, int i1, int i2) {
        // The buttons are tested in order (left, right, back), so one touch triggers at most one
        // of them.
        if ((leftButton.contains(i1, i2))) {
            Game.playButtonSound();

            previousPage();
        } else if ((rightButton.contains(i1, i2))) {
            Game.playButtonSound();

            nextPage();
        } else if (backButton.contains(i1, i2)) {
            Game.playButtonSound();

            exiting = true;
        }
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

        if (exiting) {
            Game.pushView(Constants.GUIScreenID.SCREEN_MAIN_MENU);
            return;
        }
        // Scrolling runs before the skeleton updates, so the skeletons are updated at this tick's
        // positions.
        updateScroll();

        if (currentPage > 0) {
            sceneSkeletons[currentPage - 1].update();
            panelSkeletons[currentPage - 1].update();

        }

        // Current skeleton
        sceneSkeletons[currentPage].update();
        panelSkeletons[currentPage].update();


        // Next skeleton
        if (currentPage < sceneSkeletons.length - 1) {
            sceneSkeletons[currentPage + 1].update();
            panelSkeletons[currentPage + 1].update();

        }

        // Each heading comes from the animation the scene skeleton is actually playing, passed
        // through toDisplayName.
        previousText = currentPage > 0 ? toDisplayName(sceneSkeletons[currentPage - 1].getAnimationName()) : "";
        currentText = toDisplayName(sceneSkeletons[currentPage].getAnimationName());
        // 8 is the index of the last page, so the last page has no next heading.
        nextText = currentPage < 8 ? toDisplayName(sceneSkeletons[currentPage + 1].getAnimationName()) : "";


    }

    @Override
    public void onTextInput(int i, String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    public final void drawHelpText(PolygonSpriteBatch spriteBatch) {
        if (currentPage > 0) {
            // Centres the text on the bone. The measured width is scaled by 2.0, the same scale
            // used to draw, then halved. For example, a width of 100 at bone x 640 starts at 540.
            // The text also sits half a line height below the bone's y.
            float prevX = headingBones[currentPage - 1].getWorldX() - (BitmapCacher.gameFont.measureWidth(previousText) * 2.0f) / 2.0f;
            float prevY = headingBones[currentPage - 1].getWorldY() - BitmapCacher.gameFont.getLineHeight() / 2;
            BitmapCacher.gameFont.drawWithColor(previousText, spriteBatch, prevX, prevY, 0, 255, 255, 255, 2.0f);
        }
        float x = headingBones[currentPage].getWorldX() - (BitmapCacher.gameFont.measureWidth(currentText) * 2.0f) / 2.0f;
        float y = headingBones[currentPage].getWorldY() - BitmapCacher.gameFont.getLineHeight() / 2;
        BitmapCacher.gameFont.drawWithColor(currentText, spriteBatch, x, y, 0, 255, 255, 255, 2.0f);
        if (currentPage < 8) {
            float nextX = headingBones[currentPage + 1].getWorldX() - (BitmapCacher.gameFont.measureWidth(nextText) * 2.0f) / 2.0f;
            float nextY = headingBones[currentPage + 1].getWorldY() - BitmapCacher.gameFont.getLineHeight() / 2;
            BitmapCacher.gameFont.drawWithColor(nextText, spriteBatch, nextX, nextY, 0, 255, 255, 255, 2.0f);
        }
    }

    public final void nextPage() {
        if (currentPage < 8) {
            currentPage++;
            // Restarting the factor at 0 makes the slide toward the new target begin again from
            // the current scrollX.
            slideProgress = 0f;
            Game.playButtonSound();

            // Only the newly current page's scene animation is restarted, looping, by name.
            for (int i = 0; i < 9; i++) {
                if (i == currentPage) {
                    String animName = ((Animation) animations.get(i)).getName();
                    sceneSkeletons[i].setAnimationByName(animName, true);
                }
            }

        }
    }

    public final void previousPage() {
        if (currentPage > 0) {
            currentPage--;
            slideProgress = 0f;
            Game.playButtonSound();
            for (int i = 0; i < 9; i++) {
                if (i == currentPage) {
                    String animName = ((Animation) animations.get(i)).getName();
                    sceneSkeletons[i].setAnimationByName(animName, true);
                }
            }
        }
    }

    public void positionSkeletons(float offset) {
        float centerOffset = (GameManager.screenWidth / 2);
        for (int i = 0; i < 9; i++) {
            // Skeletons are laid out one screen width apart and shifted by half a width so each
            // one's origin lands at the screen centre when its page is current; the y position is
            // half of GameManager.screenHeight.
            sceneSkeletons[i].skeleton.setPosition(i * GameManager.screenWidth + offset + centerOffset, GameManager.screenHeight / 2);
            panelSkeletons[i].skeleton.setPosition(i * GameManager.screenWidth + offset + centerOffset, GameManager.screenHeight / 2);
        }
    }

    public final void updateScroll() {

        slideProgress += slideStep;
        // Capped so the interpolation factor never exceeds 1.
        if (slideProgress > 1f) slideProgress = 1f;

        // Each page sits one screen width (GameManager.screenWidth) further right, so page n is
        // centred by shifting everything left by n widths; for example page 2 on a 1280-wide
        // screen targets -2560.
        float targetX = -currentPage * GameManager.screenWidth; // Target position
        scrollX = Utility.lerp(scrollX, targetX, slideProgress);
        // Every skeleton is repositioned each tick, including off-screen pages, so the whole strip
        // moves together.
        positionSkeletons(scrollX);


    }

    @Override
    public void deallocate() {
        // Clears this view's own resources first, then releases shared static resources.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {
        // The flag blocks re-entry only while the clear is running; it is false again at the end.
        // A second call then passes over fields that are already null.
        if (disposed) return;
        disposed = true;

        if (background != null) background.dispose();
        background = null;

        if (backButton != null) backButton.unload();
        backButton = null;

        // Once these arrays are null, the view must not be updated or rendered, because
        // updateLogic, renderUI and drawHelpText index them.
        sceneSkeletons = null;
        panelSkeletons = null;
        headingBones = null;
        animations = null;

        disposed = false;
    }

    @Override
    public void onNamedEvent(String s) {
    }

    @Override
    public void onNamedAction(String s) {

    }

    @Override
    public void onPointerDown(int i, int i1) {
        // Pointer id 118 moves forward one page and 119 moves back one; the bounds checks in those
        // methods ignore moves past either end.
        if(i == 118){
            nextPage();
        }
        else if(i == 119){
            previousPage();
        }

    }

    @Override
    public void onPointerUp(int i, int i1) {

    }

    @Override
    public void onPointerMoved(int id, int translation) {
        // Gesture id 117 moves forward one page and 116 moves back one; the translation amount
        // does not affect the move.
        if(id == 117){
            nextPage();
        }
        else if(id == 116){
            previousPage();
        }
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int i) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {

    }
}
