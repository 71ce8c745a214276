/*
 * Wraps a Spine-driven DecorationAnimation as a menu button. It builds the animation with the
 * press animation as its starting clip, registers the button as the skeleton's event listener and
 * reads an optional ask-user title and message. Hit testing, painting, sizing and scaling all go
 * to that animation. A release on an unlocked button runs the on-click actions and plays the idle
 * animation once. The completion callback then returns to the press animation and runs the regular
 * actions. Both action lists are parsed only in onCreatedAllObjects, so they are null before that.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

public class GUIButtonAnimated extends GUIButtonAbstract {

    public DecorationAnimation decorationAnimation;
    /**
     * Animation ids come from the shared GUI palette. pressAnimation is the resting clip: it is
     * set at build time and again after every completion, and a release only has an effect while
     * it is playing.
     */
    public int hoverAnimation = Constants.GUI_PALLETTE_ANIM.entryAnimId;
    public int pressAnimation = Constants.GUI_PALLETTE_ANIM.idleAnimIdPalette;
    public int idleAnimation = Constants.GUI_PALLETTE_ANIM.clickedAnimId;
    public int disabledAnimation = Constants.GUI_PALLETTE_ANIM.exitAnimId;
    /**
     * Scale captured by setSelected(true) and used as the base by setAlpha. It starts at 0, so
     * setAlpha yields scale 0 until a selection has stored a value.
     */
    public float savedScale;
    /**
     * Run after every animation completion. Taken from steamActions when that property exists,
     * otherwise from actions.
     */
    public ButtonAction[] actions;
    /**
     * Run by a release that finds the press animation playing, and by triggerClick.
     */
    public ButtonAction[] onClickActions;
    /**
     * Filled from the askUser attribute, which is split on '|' into title and message.
     */
    public String askTitle;
    public String askMessage;
    /**
     * Makes a nested call to _deallocateClass during teardown return at once. It is cleared when
     * teardown finishes.
     */
    public boolean isDeallocating = false;

    /**
     * initAnimation must run first, because parseData and every later call dereference
     * decorationAnimation.
     */
    public GUIButtonAnimated(SkeletonResources skeletonResources, EntityMapInfo data, int id, int gridID) {

        super(data, id, gridID);

        initAnimation(skeletonResources, data);

        parseData();
    }

    @Override
    public void paintContent(PolygonSpriteBatch GLSpriteBatch, Point cameraPoint) {
        super.paintContent(GLSpriteBatch, cameraPoint);
        decorationAnimation.paint(GLSpriteBatch, cameraPoint);
        // Draws the collision skeleton's debug outline on top whenever one exists.
        if (decorationAnimation.collisionSpine != null) {
            decorationAnimation.collisionSpine.debugDraw(GLSpriteBatch, cameraPoint);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // A point hits when the collision skeleton reports an attachment named boundingBox there,
        // compared without case.
        return decorationAnimation.collisionSpine.getAttachmentNameAt(x, y).equalsIgnoreCase("boundingBox");
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        if (decorationAnimation != null) {
            decorationAnimation._deallocateClass();
        }
        decorationAnimation = null;
        actions = null;
        onClickActions = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onPressedEvent(int pointer, int x, int y) {
    }

    @Override
    public void onPressedAt(int x, int y, int pointerId) {

    }

    @Override
    public void onReleasedEvent(int pointer, int x, int y) {
        // All of the button's work happens on release; the press handlers do nothing.
        if (hide || clickStopped)
            return;

        // A locked button shows its lock reason, if it has one, and plays a sound instead of
        // acting.
        if (lockedByCondition) {
            if (lockReason != null)
                PlatformService.showInfoDialog(lockTitle, lockReason);
            SoundManager.playSoundSimple(152, false);

        } else {
            // Outside mode 1002, a button whose ask message mentions weapon power opens an upgrade
            // dialog instead of acting, but only when Level.needsUpgrade() holds.
            if (LevelInfo.currentGameMode.modeId != 1002 && askMessage != null &&
                    askMessage.contains("Your weapon power") && Level.needsUpgrade() ) {

                // Mode 1008 offers only UPGRADE with a fixed message. Other modes offer UPGRADE
                // and START with the configured message.
                if(LevelInfo.currentGameMode.modeId == 1008) {
                    PlatformService.createDialogWithChecks(2010, askTitle, "If your weapon power is too low this mission might get too difficult to " +
                            "clear.", new String[]{"UPGRADE"}, new String[]{name}, new boolean[]{true});

                } else {

                    PlatformService.createDialogWithChecks(2010, askTitle, askMessage, new String[]{"UPGRADE", "START"},
                            new String[]{name}, new boolean[]{true, false});
                }
                ((DialogBoxView)GameManager.currentView.getSubViews().get(0)).closeButton.visible = false;

                // Just before this return, the close button of the first subview of the current
                // view (taken to be the new dialog) is hidden. The on-click actions do not run on
                // this path.
                return;
            }

              // A second release while the one-shot idle animation plays is ignored, until
              // completion restores the press animation.
              if (decorationAnimation.animation.currentAnimation == pressAnimation) {
                  SoundManager.playSoundSimple(157, false);
                  executeActions(onClickActions);
                  playAnimation(idleAnimation, 1);
              }

        }

    }

    @Override
    public void onStateChanged() {

    }

    @Override
    public float getWidth() {
        // When the animation reports a zero frame dimension, the size falls back to the collision
        // skeleton's.
        float actorWidth = decorationAnimation.animation.getFrameHeight();
        if (actorWidth == 0)
            return decorationAnimation.collisionSpine.getHeight();

        return actorWidth;
    }

    @Override
    public float getTutorialHeightOffset() {
        return decorationAnimation.collisionSpine.getHeight() * 0.3f;
    }

    @Override
    public float getTutorialWidthOffset() {
        return decorationAnimation.collisionSpine.getWidth() * 0.3f;

    }

    @Override
    public float getHeight() {
        // The two level-select buttons report 60 percent of the size. For example, a frame
        // dimension of 200 gives 120, and getX shifts those same buttons right by 40.
        if (name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png")) {
            float actorHeight = decorationAnimation.animation.getFrameWidth();
            if (actorHeight == 0)
                return decorationAnimation.collisionSpine.getWidth() * 0.6f;

            return actorHeight * 0.6f;
        } else {
            float actorHeight = decorationAnimation.animation.getFrameWidth();
            if (actorHeight == 0)
                return decorationAnimation.collisionSpine.getWidth();

            return actorHeight;
        }
    }

    @Override
    public float getX() {
        if (name.equals("levelSelectGUI_mercenary.png") || name.equals("levelSelectGUI_saviour.png"))
            return super.getX() + 40;
        else
            return super.getX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        // Always true, so the button is never culled by the camera and is updated every frame.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public void updateImages() {

        // Hands the button's Point object to the animation before advancing it, so both share one
        // position.
        decorationAnimation.position = position;
        decorationAnimation.update();
    }

    @Override
    public void setAlpha(float value) {
        // Alpha is applied as a scale factor. For example, value 0.5 with savedScale 2 gives scale
        // 1.
        decorationAnimation.setScale(value * savedScale);
    }

    public final void initAnimation(SkeletonResources skeletonResources, EntityMapInfo data) {
        // Result is not used.
        data.name.contains("saviour.png");

        // Stores the press animation's name as animToSet before the DecorationAnimation is built,
        // so the animation starts on that clip.
        data.attributes.put("animToSet", PlatformService.getStringByHash(pressAnimation));
        data.name = data.name;
        decorationAnimation = new DecorationAnimation(skeletonResources, data);
        decorationAnimation.animation.skeleton.eventListener = this;

        if (data.attributes.containsKey("askUser")) {
            // askUser must contain a '|', because index 1 of the split is read.
            askTitle = Utility.splitString(data.attributes.get("askUser"), "\\|")[0];
            askMessage = Utility.splitString(data.attributes.get("askUser"), "\\|")[1];
        }
    }

    @Override
    public void setSelected(boolean value) {
        if (value) {
            // Selecting remembers the current scale, and deselecting restores it.
            savedScale = decorationAnimation.getScaleX();
        } else {
            decorationAnimation.setScale(savedScale);
        }
    }

    /**
     * Runs the click path directly, skipping the hide, lock, dialog and animation checks.
     */
    public void triggerClick() {

        executeActions(onClickActions);
        playAnimation(idleAnimation, 1);
    }


    /**
     * guiTag is item|level|currency, and a field containing "current" takes the GUIData selection.
     * For example, "itemA|3" gives pendingData itemA and purchaseState 3, and leaves lastState
     * unchanged.
     */
    public void parseData() {

        if (guiTag == null)
            return;

        String[] data = Utility.splitString(guiTag, "\\|");

        if (data[0].contains("current")) {
            pendingData = GUIData.getSelectedItemId();
        } else {
            pendingData = data[0];
        }

        if (data.length > 1) {
            if (data[1].contains("current")) {
                purchaseState = GUIData.getSelectedLevel();
            } else {
                purchaseState = Integer.parseInt(data[1]);
            }
        }

        if (data.length > 2) {
            // A currency field containing "current" leaves lastState as it was.
            if (!data[2].contains("current")) {
                lastState = PlayerWallet.getCurrencyType(data[2]);
            }
        }

    }

    /**
     * The false is passed to setAnimation as its second argument; loopCount is passed through, 1
     * after a click and -1 after completion.
     */
    public void playAnimation(int animation, int loopCount) {
        decorationAnimation.animation.setAnimation(animation, false, loopCount);
    }

    @Override
    public void animationStateComplete(int animId) {

        // Reacts to any completed animation, whatever animId it receives.
        playAnimation(pressAnimation, -1);

        executeActions(actions);

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // steamActions takes priority over actions.
        if (properties.containsKey("steamActions")) {
            actions = parseActions((String) properties.get("steamActions"));
        } else {
            actions = parseActions((String) properties.get("actions"));
        }

        onClickActions = parseActions((String) properties.get("onClickActions"));
    }

}
