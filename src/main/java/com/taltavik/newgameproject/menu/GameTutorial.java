/*
 * Runs a step-by-step tutorial overlay that dims the screen and points a finger animation and a
 * text bubble at one map entity per step. Touches are forwarded to that entity only when they land
 * on it. currentIndex indexes both entityNames and messages: each qualifying release calls
 * nextStep, which looks the next target up by name in PolygonMap.entitiesByName and rebuilds
 * offset and the bubble text in updateLayout. update then recomputes offset, position and
 * arrowDirection every frame from the target's live position, and paintOnGUI draws from those
 * fields. While showMessage is set, input, painting and the SelectableButton getters use a
 * full-screen message's collect button instead of the target.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class GameTutorial extends GameObject implements SelectableButton {
    public Point targetPosition;
    /**
     * Screen-centre point created here, used as targetPosition only until a target is resolved,
     * and disposed in teardown.
     */
    private Point ownTargetPosition;
    public Bitmap textBase;
    public Bitmap messageBase;
    public Bitmap collectButton;
    public Bitmap collectButtonPressed;
    public Entity target;
    public GameFont font;
    public TextBox textBox;
    public TextBox messageTextBox;
    public boolean showMessage;
    public boolean drawOverlay = true;
    public int currentIndex;
    public String[] messages;
    public int arrowDirection = 1;
    public Point offset = new Point();
    public boolean deallocated = false;
    public String[] entityNames;
    public GUIObject collectButtonGui;
    public boolean alternateClick;
    public boolean targetTapped;

    /**
     * Element zero of targetNames and of messages is read here, so both arrays must be non-empty;
     * highLightWords and highLightColors are shared by both text boxes.
     */
    public GameTutorial(int id, String[] targetNames, final String[] messages, final String[] highLightWords, final Color[] highLightColors) {
        super(id);
        entityNames = targetNames;
        ownTargetPosition = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        targetPosition = ownTargetPosition;
        textBase = new Bitmap("Images/GUI/tutorialFinger/textBase");
        messageBase = new Bitmap("Images/GUI/tutorialFinger/FirstMessageBase");
        collectButton = new Bitmap("Images/GUI/tutorialFinger/collectButton.png");
        collectButtonPressed = new Bitmap("Images/GUI/tutorialFinger/collectButtonPressed.png");
        // A name absent from the map gives a null target and skips the layout, leaving offset at
        // zero; an object of another type under that name makes the cast throw.
        target = (Entity) PolygonMap.entitiesByName.get(targetNames[0]);
        if (target != null) {
            // textBox is still null at this point, so updateLayout only places the bubble, and the
            // first message comes from the TextBox constructor below.
            updateLayout();
        }
        try {
            font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.messages = messages;
        animation = new SkeletonAnimation(this, new SkeletonResources("Images/GUI/tutorialFinger", 0.3f));
        animation.setAnimation(PlatformService.hashString("click"), true, 5);
        // The text wraps at 60% of the bubble image's width, with line spacing of a fifth of the
        // font's line height.
        textBox = new TextBox(font, (int) (textBase.getWidth() * 0.6f), messages[0], 1, 1, 1.0f, (int) (font.lineHeight * 0.2f), highLightWords, highLightColors);
        messageTextBox = new TextBox(font, (int) (messageBase.getWidth() * 0.5f), "Good Work Soldier, Now as you have earned enough money to buy your first weapon. \n " +
                "Let me show how you can buy new weapon and equip it for the battle.", 1, 1, 1.7f, (int) (font.lineHeight * 0.2f), highLightWords, highLightColors);
        // The collect button sits at 51% of the screen width and 75% of its height, with the
        // normal and pressed images as its two frames.
        collectButtonGui = GUIObject.createAnimated(222, (int) (GameManager.screenWidth * 0.51f), (int) (GameManager.screenHeight * 0.75f), new Bitmap[]{collectButton, collectButtonPressed});

        // Any exception from notifying the map is printed and swallowed, so the tutorial is still
        // constructed.
        try {
            PolygonMap.getInstance().sendGUIExternalEvent(8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pins the finger at a fixed fraction of the screen, overwriting whatever update placed in
     * position; on a 1920x1080 screen it lands at (844.8, 734.4).
     */
    public void paintSkeleton(PolygonSpriteBatch spriteBatch) {
        position.x = GameManager.screenWidth * 0.44f;
        position.y = GameManager.screenHeight * 0.68f;
        SpineSkeleton.drawSkeleton(spriteBatch, animation.skeleton.skeleton);
    }

    /**
     * Ignored while hidden or while the message is up. Past the last name the previous target is
     * kept and its layout is recomputed; the text is left alone because updateLayout checks the
     * index against messages.
     */
    public void nextStep() {
        if (hide || showMessage) {
            return;
        }

        currentIndex += 1;
        if (currentIndex < entityNames.length) {
            target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        }
        if (target != null) {
            updateLayout();
        }

    }

    /**
     * A null target makes update, handlePress and handleRelease return early and stops paintOnGUI
     * drawing the bubble; showCurrentStep brings it back.
     */
    public void hideTutorial() {
        hide = true;
        target = null;
    }

    /**
     * In message mode a press only flips the collect button to its pressed frame. A GUI-button
     * target gets the press only when the button hit-tested at the touch is that target, so taps
     * elsewhere are swallowed; any other target gets every press.
     */
    public void handlePress(int id, int xx, int yy) {
        if (showMessage) {
            if (collectButtonGui.contains(xx, yy)) {
                collectButtonGui.nextFrame();
            }
            return;
        }
        if (target == null) {
            return;
        }
        if (target instanceof GUIButtonAbstract) {
            if (PolygonMap.getInstance() == null) {
                return;
            }
            GUIButtonAbstract b = PolygonMap.getInstance().getButtonAt(xx, yy);
            if (b != null && b.equals(target)) {
                target.onPressedEventForTutorial(id, xx, yy);
            }
        } else {
            target.onPressedEventForTutorial(id, xx, yy);
        }
    }

    /**
     * Closing the message needs the release to land on the collect button. Only GUI-button and
     * LevelSelectArea targets can advance the tutorial here; level areas are hit-tested in world
     * coordinates converted from the touch.
     */
    public void handleRelease(int id, int xx, int yy) {
        if (showMessage) {
            if (collectButtonGui.contains(xx, yy)) {
                SoundManager.playSoundSimple(157, false);
                showMessage = false;
            }
            return;
        }
        if (target == null) {
            return;
        }
        if (target instanceof GUIButtonAbstract) {
            GUIButtonAbstract b = PolygonMap.getInstance().getButtonAt(xx, yy);
            if (b != null && b.equals(target)) {
                target.onReleasedEventForTutorial(id, xx, yy);
                nextStep();
            }
        } else if (target instanceof LevelSelectArea) {
            if (((LevelSelectArea) target).containsPoint(Utility.screenToWorldX(xx), Utility.screenToWorldY(yy))) {
                target.onReleasedEventForTutorial(id, xx, yy);
                nextStep();
            }

        }
    }

    /**
     * Sets the index without refreshing the layout or unhiding; an out-of-range step keeps the old
     * target. Call showCurrentStep to make the step visible.
     */
    public void setStep(int step) {
        this.currentIndex = step;
        if (step < entityNames.length) {
            target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        }

    }

    /**
     * Has no range check: currentIndex must be a valid index into entityNames, and the name must
     * resolve, because updateLayout dereferences target.
     */
    public void showCurrentStep() {
        target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        updateLayout();
        hide = false;
    }

    /**
     * The deallocated flag guards against re-entry while the super call calls back here. It is
     * reset at the end, so a later call runs the teardown again on fields
     * that are now null.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated)
            return;
        deallocated = true;
        // Each resource is disposed only when present and then nulled, so the second run described
        // above passes over it.
        if (textBase != null) textBase.dispose();
        textBase = null;
        if (messageBase != null) messageBase.dispose();
        messageBase = null;


        if (ownTargetPosition != null) ownTargetPosition.dispose();
        ownTargetPosition = null;
        targetPosition = null;

        // The highlighted entity is only borrowed from the map, so only the reference is dropped.
        target = null;

        if (font != null) font.dispose();
        font = null;

        textBox = null;
        messageTextBox = null;

        if (offset != null) offset.dispose();
        offset = null;

        if (collectButton != null) collectButton.dispose();
        collectButton = null;

        if (collectButtonPressed != null) collectButtonPressed.dispose();
        collectButtonPressed = null;

        if (collectButtonGui != null) collectButtonGui.unload();
        collectButtonGui = null;

        // The superclass teardown runs only after this class's own resources are gone.
        super._deallocateClass();
        deallocated = false;
    }

    /**
     * Unlike nextStep, this advances even while hidden or while the message shows, and it unhides.
     * currentIndex + 1 must be a valid index and must name an existing entity.
     */
    public void forceNextStep() {
        currentIndex++;
        target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        updateLayout();
        hide = false;
    }

    @Override
    public void animationStateComplete(int animIndex) {
        // Each completed click cycle restarts the same looping click animation, alternating the
        // last argument between 5 and 3.
        if (alternateClick) {
            animation.setAnimation(PlatformService.hashString("click"), true, 5);
        } else {
            animation.setAnimation(PlatformService.hashString("click"), true, 3);
        }
        alternateClick = !alternateClick;
    }

    @Override
    public void animationEvent(int animIndex, float trackTime, String eventName) {

    }

    @Override
    public boolean onCollision(GameObject e) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Recomputes the bubble anchor (offset) and the finger point (position) every frame, so they
     * follow a moving target or camera.
     */
    @Override
    public void update() {
        if (target == null) {
            return;
        }

        // outside view 526 the text box always faces right
        if (GameManager.currentView.viewId != Constants.GUIScreenID.SCREEN_SELECT_CRATE) {
            arrowDirection = 1;
        }

        // This aliases the target's own Point and does not copy it, so targetPosition no longer
        // refers to the Point this tutorial created.
        targetPosition = target.position;

        // Level areas convert from world to screen, subtract their own tutorial offsets, and flip
        // the bubble to the left. The finger goes 30% across and 62% down the bubble image from
        // offset.
        if (target instanceof LevelSelectArea) {
            arrowDirection = -1;
            offset.x = Utility.worldToScreenX(targetPosition.x) - target.getTutorialWidthOffset();
            offset.y = Utility.worldToScreenY(targetPosition.y) - target.getTutorialHeightOffset();
            position = new Point(offset.x + textBase.getWidth() * 0.30f, offset.y + textBase.getHeight() * 0.62f);
        } else {
            // GUI entities are already in screen space. For example, at position (500,300) with
            // tutorial offsets (10,20), a zero screenOffset and a 200x100 bubble, offset becomes
            // (390,230).
            if (target.isGUIEntity) {
                offset.x = (targetPosition.x) - target.getTutorialWidthOffset() - PolygonMap.screenOffset.x - textBase.getWidth() / 2;
                offset.y = (targetPosition.y) - target.getTutorialHeightOffset() - PolygonMap.screenOffset.y - textBase.getHeight() / 2;
            } else {
                offset.x = Utility.worldToScreenX(targetPosition.x);
                offset.y = Utility.worldToScreenY(targetPosition.y);
            }
            // For this one button the finger is placed 20 px right of the target with no vertical
            // shift. Every other target shifts the finger on y by 1.7 times its tutorial height.
            if (target != null && target.name.contains("GUI_MultiStateButton.009")) {
                position = new Point(targetPosition.x - PolygonMap.screenOffset.x + 20, targetPosition.y - PolygonMap.screenOffset.y + target.getHeightForTutorial() * 0.0f);
            } else
                position = new Point(targetPosition.x - PolygonMap.screenOffset.x, targetPosition.y - PolygonMap.screenOffset.y + target.getHeightForTutorial() * 1.7f);
        }
        // These two name overrides run after the general cases, so their offset and arrowDirection
        // win, including over the view check at the top.
        if (target != null && target.name != null && target.name.equalsIgnoreCase("s_GUI_MultiStateButton.017")) {
            offset.x = Utility.worldToScreenX(targetPosition.x) - target.getTutorialWidthOffset() + textBase.getWidth() * 0.2f;
            offset.y -= textBase.getHeight() / 2;
            arrowDirection = -1;
        }

        if (target != null && target.name != null && target.name.equalsIgnoreCase("upperPanel_GUI_Button.001")) {
            offset.x = Utility.worldToScreenX(targetPosition.x) + textBase.getWidth() / 2;
            offset.y += textBase.getHeight() * 1.5f;
            arrowDirection = 1;
        }
    }

    /**
     * Sets the first placement for a step; update overwrites offset on the next frame. target must
     * be non-null because its position is read at once. Level areas sit a full bubble height above
     * the target, animated buttons use the plain world-to-screen point, and anything else is
     * centred by half the bubble size.
     */
    public final void updateLayout() {
        targetPosition = target.position;
        if (target instanceof LevelSelectArea) {
            offset.x = targetPosition.x - PolygonMap.screenOffset.x;
            offset.y = targetPosition.y - PolygonMap.screenOffset.y - textBase.getHeight();
        } else if (target instanceof GUIButtonAnimated) {
            offset.x = Utility.worldToScreenX(targetPosition.x);
            offset.y = Utility.worldToScreenY(targetPosition.y);
        } else {
            offset.y = Utility.worldToScreenY(targetPosition.y) - textBase.getHeight() / 2;
            offset.x = Utility.worldToScreenX(targetPosition.x) - textBase.getWidth() / 2;
        }
        if (textBox != null) {
            // An index past the last message leaves the previous text showing.
            if (currentIndex < messages.length) {
                textBox.setText(messages[currentIndex]);
            }
        }
    }

    /**
     * Uses pointer 0 at getX/getY, so selecting with keys goes through the same path as touch.
     */
    @Override
    public void press() {
        handlePress(0, (int) (getX()), (int) (getY()));
    }

    @Override
    public void release() {
        handleRelease(0, (int) (getX()), (int) (getY()));
    }

    /**
     * This and the getters below look the target up again whenever the index is in range, so
     * calling one after hideTutorial makes target non-null again.
     */
    @Override
    public float getWidth() {
        if (showMessage) {
            return collectButtonGui.getWidth();
        }
        if (currentIndex < entityNames.length) {
            target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        }
        if (target == null) {
            return 0;
        }
        if (target instanceof SelectableButton) {
            return ((SelectableButton) target).getWidth();
        }
        return target.bottom - target.top;
    }

    @Override
    public float getHeight() {
        if (showMessage) {
            return collectButtonGui.getHeight();
        }
        if (currentIndex < entityNames.length) {
            target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        }
        if (target == null) {
            return 0;
        }
        if (target instanceof SelectableButton) {
            return ((SelectableButton) target).getHeight();
        }
        return target.right - target.left;
    }

    @Override
    public float getY() {
        if (showMessage) {
            return collectButtonGui.getY2();
        }
        if (currentIndex < entityNames.length) {
            target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        }
        if (target == null) {
            return 0;
        }
        if (target instanceof SelectableButton) {
            return ((SelectableButton) target).getY();
        }
        if (target.isGUIEntity) {
            return (target.position.y - PolygonMap.screenOffset.y);
        }
        return Utility.worldToScreenY(target.position.y);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setAlpha(float d) {

    }

    /**
     * Only GUI-button targets report a scale, taken from the z coordinate of their position;
     * message mode and other targets give 0.
     */
    @Override
    public float getScale() {
        if (showMessage) {
            return 0;
        }
        if (currentIndex < entityNames.length) {
            target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        }
        if (target == null) {
            return 0;
        }
        if (target instanceof GUIButtonAbstract) {
            return target.position.z;
        } else {
            return 0;
        }
    }

    /**
     * Message mode reports the collect button position. Level areas are shifted left by 125, GUI
     * entities are converted by subtracting screenOffset, and other entities by world-to-screen.
     */
    @Override
    public float getX() {
        if (showMessage) {
            return collectButtonGui.getX2();
        }
        if (currentIndex < entityNames.length) {
            target = (Entity) PolygonMap.entitiesByName.get(entityNames[currentIndex]);
        }
        if (target == null) {
            return 0;
        }
        if (target instanceof SelectableButton) {
            if (target instanceof LevelSelectArea) {
                return ((SelectableButton) target).getX() - 125;
            }
            return ((SelectableButton) target).getX();
        }
        if (target.isGUIEntity) {
            return (target.position.x - PolygonMap.screenOffset.x);
        }
        return Utility.worldToScreenX(target.position.x);
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean isSelected) {
    }

    @Override
    public void onGUIExternalEvent(int eventID) {
        super.onGUIExternalEvent(eventID);
    }

    /**
     * World-space pass. It dims and lets the target draw itself only when drawOverlay is false;
     * when it is true the dimming happens in paintOnGUI instead. An exception from the target is
     * printed so the frame still finishes.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (!drawOverlay) {
            Bitmap.drawPixel(spriteBatch, PolygonMap.screenOffset.x, PolygonMap.screenOffset.y, PolygonMap.updateRect.getWidth() * 2.0f, PolygonMap.updateRect.getHeight() * 2.0f, 0, 0, 0, 200);
            if (target != null) {
                try {
                    target.paintForTutorialGUIOnPaint(spriteBatch, cameraOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch spriteBatch) {
        // The animation advances only in this branch, so the finger pauses while the message is
        // shown.
        if (!showMessage) {
            animation.update();
            super.paintOnGUI(spriteBatch);
            if (drawOverlay) {
                // The dim layer is drawn before the target, so the target stays bright on top of
                // it, and the finger and bubble follow on top of both.
                Bitmap.drawPixelInt(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);
            }

            if (target != null) {
                try {
                    target.paintForTutorialGUI(spriteBatch, PolygonMap.screenOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SpineSkeleton.drawSkeleton(spriteBatch, animation.skeleton.skeleton);
                // arrowDirection goes to the rotated draw and also picks where the text starts:
                // 17% of the bubble width when it is 1, 85% otherwise. With a 400 px bubble that
                // is offset.x + 68 or offset.x + 340.
                Bitmap.drawBitmapRotated(spriteBatch, textBase, offset.x - textBase.getWidth() / 2, offset.y - textBase.getHeight() / 2, textBase.getWidth(), textBase.getHeight() / 2, 0, arrowDirection, 1);
                if (arrowDirection == 1) {
                    textBox.drawTextLines(spriteBatch, offset.x + textBase.getWidth() * 0.17f, offset.y, 1.0f, 255, 255, 255, 255);
                } else {
                    textBox.drawTextLines(spriteBatch, offset.x + textBase.getWidth() * 0.85f, offset.y, 1.0f, 255, 255, 255, 255);
                }
            }
        } else {
            // Message mode dims the whole screen and centres the message image, with the text
            // starting 17% of the image width right of the screen centre and the collect button on
            // top.
            Bitmap.drawPixelInt(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);
            Bitmap.drawBitmap(spriteBatch, messageBase, GameManager.screenWidth / 2 - messageBase.getWidth() / 2, GameManager.screenHeight / 2 - messageBase.getHeight() / 2);
            messageTextBox.drawTextLines(spriteBatch, GameManager.screenWidth / 2 + messageBase.getWidth() * 0.17f, GameManager.screenHeight / 2, 1.0f, 255, 255, 255, 255);
            collectButtonGui.draw(spriteBatch);
        }
    }

    @Override
    public void delayedUpdate() {

    }
}
