/*
 * Implements a map-placed tutorial prompt that is configured from its entity attributes. At
 * construction it parses a controller message and a keyboard message into rows of text and icon
 * units, where bracketed action names become icons, and lays each row out left to right. It can
 * also build a row of in-world action icons, which paint draws centred on the object, choosing the
 * controller set or the key set from GameGDX.userInputReceived. A switch event with tag "activate"
 * passes the parsed rows to the overlay screen or clears it. When the object is attached to a
 * parent bone, it follows that bone's position and scale.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.screens.ScreenTutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputKeyImages;
import com.taltavik.platform.inputmapping.XboxConstants;
import com.taltavik.platform.inputmapping.XboxMapping;

import java.io.IOException;

public class TutorialMessage extends GameObject {
    public GameFont font;
    /**
     * Units of the keyboard row and, below, the controller row, in display order; strings and
     * icons alternate, as parseMessage produces them.
     */
    public ArrayList keyboardUnits;
    public ArrayList controllerUnits;
    public FrameAnimation[] keyIcons;
    public FrameAnimation[] controllerIcons;
    /**
     * Stays null when there is no actionToForce attribute, and it is passed as null to the overlay
     * in that case.
     */
    public AG2Action[] forcedActions;
    public boolean deallocating = false;
    public Bitmap blankIcon;

    //constructor and init
    public TutorialMessage(EntityMapInfo mapEntity) {
        super(8999, mapEntity);
        blankIcon = new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/blank.png");
        initFromInfo(mapEntity);
    }

    /**
     * The message attribute is required, because parseMessage dereferences it. controllerMessage
     * falls back to message when absent.
     */
    public final void initFromInfo(EntityMapInfo mapEntity) {
        String keyboardMsgString = mapEntity.attributes.get("message");
        String controllerMsgString = mapEntity.attributes.get("controllerMessage");
        if (controllerMsgString == null)
            controllerMsgString = keyboardMsgString;
        String actionsToForce = mapEntity.attributes.get("actionToForce");
        if (actionsToForce != null) {
            String[] actions = Utility.splitString(actionsToForce, ",");
            forcedActions = new AG2Action[actions.length];
            for (int i = 0; i < forcedActions.length; i++)
                forcedActions[i] = AG2Action.parseAction(actions[i]);
        }


        // If loading the font throws IOException, the error is only printed and font stays null,
        // so the TutorialMessageString units created next would fail on measureWidth.
        try {
            font = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }

        controllerUnits = parseMessage(controllerMsgString, font, true);
        keyboardUnits = parseMessage(keyboardMsgString, font, false);

        layoutUnits(controllerUnits);
        layoutUnits(keyboardUnits);


        String actions = mapEntity.attributes.getOrDefault("showActionsInWorld", null);

        // keyIcons and controllerIcons are created together with the same length, which lets paint
        // test keyIcons alone.
        if (actions != null) {
            String[] actionValues = Utility.splitString(actions, ",");
            controllerIcons = new FrameAnimation[actionValues.length];
            keyIcons = new FrameAnimation[actionValues.length];
            for (int i = 0; i < actionValues.length; i++) {
                Bitmap[] animationActions = new Bitmap[2];
                Bitmap[] keyActions = new Bitmap[1];
                AG2Action current = AG2Action.parseAction(actionValues[i]);
                animationActions[0] = getControllerIcon(current);
                controllerIcons[i] = new FrameAnimation(null);
                // Controller icons loop between the icon and blankIcon at an interval of 500. Key
                // icons have only a single frame.
                controllerIcons[i].addBitmaps(new Bitmap[]{animationActions[0], blankIcon}, 500);
                controllerIcons[i].setAnimation(0, true, -1);

                keyActions[0] = getKeyIcon(current);
                keyIcons[i] = new FrameAnimation(null);
                keyIcons[i].addBitmaps(keyActions, 500);
                keyIcons[i].setAnimation(0, true, -1);
            }
        }


    }

    //switch event
    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String tag, float var) {
        // Any var other than 1, including 0, hides the message. Tags other than "activate" are
        // ignored.
        if (tag.equals("activate")) {
            if (var == 1)
                showMessage();
            else
                hideMessage();
        }
    }

    //position and update

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 200 by 200 square around the position; for example, position (300,
        // 50) gives left 200, right 400, top -50 and bottom 150.
        float width = 100;
        left = position.x - width;
        top = position.y - width;
        bottom = position.y + width;
        right = position.x + width;

    }

    public void update() {
        if (controllerIcons != null) {
            for (int i = 0; i < controllerIcons.length; i++) {
                controllerIcons[i].update();
            }
        }
        // When the object is attached to a parent bone, the bone overrides position and scale
        // every update, and that scale also sizes the in-world icons.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX());
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    //paint and related
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (keyIcons != null) {
            FrameAnimation[] keysToUse;
            if (!GameGDX.userInputReceived)
                keysToUse = controllerIcons;
            else
                keysToUse = keyIcons;
            // The position minus the camera offset gives the screen point that the icon row is
            // centred on.
            paintAnimations(spriteBatch, this.position.x - cameraOffset.x, this.position.y - cameraOffset.y, keysToUse);
        }
    }


    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
    }

    //manage entity lifecycle
    public void deallocate() {}

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The flag stops re-entry if super._deallocateClass calls back into this method, and it is
     * cleared afterwards so the object can be deallocated again.
     */
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }


    //showing messages

    public void showMessage() {
        ((ScreenTutorialMessage) ViewGameplay.secondaryOverlayScreen).showMessage(controllerUnits, keyboardUnits, UID, forcedActions);
    }

    public void hideMessage() {
        ((ScreenTutorialMessage) ViewGameplay.secondaryOverlayScreen).showMessage(null, null, -1, null);
    }


    //parseMessage related

    // splits the message into text units and the action icons written in square brackets
    public final ArrayList parseMessage(String s, GameFont font, boolean uiUseCase) {
        ArrayList units = new ArrayList();
        int seperator = s.indexOf("[", 0);
        int current = 0;
        if (seperator == -1)
            units.add(new TutorialMessageString(s, font));
        boolean lastUnitWasString = false;
        while (seperator != -1 || seperator > units.count() - 1) {
            if (!lastUnitWasString) {
                String substring = s.substring(current, seperator);
                units.add(new TutorialMessageString(substring, font));
                current = seperator + 1;
                seperator = s.indexOf("]", current);
                lastUnitWasString = true;
            } else {
                // Here seperator holds the index of "]", so the substring is the action name
                // between the brackets.
                String actionName = s.substring(current, seperator);
                AG2Action action = AG2Action.parseAction(actionName);
                Bitmap icon;
                // uiUseCase picks a blinking controller icon unit; otherwise a static key image
                // unit is used.
                if (uiUseCase) {
                    icon = getControllerIcon(action);
                    TutorialMessageFrameAnim messageAsFrameAnim = new TutorialMessageFrameAnim(icon, blankIcon);
                    units.add(messageAsFrameAnim);
                } else {
                    icon = getKeyIcon(action);
                    TutorialMessageBitmap messageAsImage = new TutorialMessageBitmap(icon);
                    units.add(messageAsImage);
                }


                current = seperator + 1;
                seperator = s.indexOf("[", current);
                if (seperator == -1) {
                    String substring = s.substring(current, s.length());
                    units.add(new TutorialMessageString(substring, font));
                    break;
                }
                lastUnitWasString = false;
            }

        }
        return units;
    }

    public final Bitmap getControllerIcon(AG2Action action) {
        String keyboardString = GameGDX.inputMapper.getKeyString(action);
        // A mapping holding several inputs is listed comma-separated, and only the first one is
        // used.
        if (keyboardString.length() > 1) {
            if (keyboardString.contains(",")) {
                String[] a = Utility.splitString(keyboardString, ",");
                keyboardString = a[0];
            }
        }


        //axis inputs first, then the other buttons
        int xboxInput = XboxMapping.AxisInput.getID(keyboardString);
        if (xboxInput == -1) {
            xboxInput = XboxConstants.getButtonIndex(keyboardString);
            if (xboxInput == -1) Debug.logInfo("COULD NOT FIND XBOX KEY: " + keyboardString);
        }

        return (Bitmap) InputKeyImages.keyboardImages.getOrDefault(xboxInput, null);
    }

    public final Bitmap getKeyIcon(AG2Action action) {
        String keyIconToUse = GameGDX.inputMapper.getKeyNames(action);
        if (keyIconToUse.length() > 1 && keyIconToUse.contains(",")) {
            String[] a = Utility.splitString(keyIconToUse, ",");
            keyIconToUse = a[0];
        }
        // Input.Keys.valueOf returns -1 for an unknown key name, which normally leads to a null
        // image.
        int keyCode = Input.Keys.valueOf(keyIconToUse);
        return (Bitmap) InputKeyImages.controllerImages.getOrDefault(keyCode, null);
    }

    /**
     * Places units edge to edge with centres at y 0. Each centre is the previous centre plus half
     * the previous width plus half its own width, so widths 40, 20 and 60 give centres 20, 50 and
     * 90.
     */
    public final void layoutUnits(ArrayList list) {
        float xCurrent = 0;
        float xOffsetCurrent = 0;
        for (int i = 0; i < list.size(); i++) {
            ITutorialMessageUnit current = (ITutorialMessageUnit) list.get(i);
            xCurrent += xOffsetCurrent / 2;
            xCurrent += current.getWidth() / 2.0f;
            current.setPosition(new Point(xCurrent, 0));
            xOffsetCurrent = current.getWidth();
        }
    }

    /**
     * Centres a row of icons on the given point, with 25 units of padding between icons, both
     * scaled by the object's scale. For example, two 40-wide icons at scale 1 give a total width
     * of 105, so their left edges are at x - 52.5 and x + 12.5. Each icon is also centred
     * vertically on y.
     */
    public final void paintAnimations(PolygonSpriteBatch spriteBatch, float xOffset, float yOffset, FrameAnimation[] icons) {
        float scalingAmount = getScaleX();
        float padding = 25;
        float paddingScaled = padding * scalingAmount;

        float totalWidth = 0;
        for (int i = 0; i < icons.length; i++) {
            totalWidth += icons[i].getFrameWidth() * scalingAmount;
        }
        totalWidth += (icons.length - 1) * paddingScaled; //keys and spacers


        for (int i = 0; i < icons.length; i++) {
            float renderx = xOffset + paddingScaled * i + icons[i].getFrameWidth() * scalingAmount * i;
            float rendery = yOffset;
            FrameAnimation animation = icons[i];

            renderx -= totalWidth / 2;
            rendery -= animation.getFrameHeight() * scalingAmount / 2;

            Bitmap.drawBitmapScaled(spriteBatch,animation.frames[animation.currentAnimation][animation.currentFrame].image,renderx,rendery,scalingAmount);
        }
    }

    //message units
    public interface ITutorialMessageUnit {
        void update();

        /**
         * Receives an offset that is added to the unit's own laid-out position, which is its
         * centre.
         */
        void paint(PolygonSpriteBatch spriteBatch, float a, float y);

        void setPosition(Point point);

        int getWidth();
    }

    public class TutorialMessageBitmap implements ITutorialMessageUnit {
        public Point position;
        public final Bitmap bitmap;

        public TutorialMessageBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void update() {

        }

        @Override
        public void paint(PolygonSpriteBatch spriteBatch, float xOffset, float yOffset) {
            // getWidth() / 2 uses integer division, so odd widths lose half a pixel when centring.
            Bitmap.drawBitmap(spriteBatch, bitmap, position.x + xOffset - getWidth() / 2, position.y + yOffset - getHeight() / 2);
        }

        @Override
        public void setPosition(Point position) {
            this.position = position;
        }

        public int getWidth() {
            return bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap.getHeight();
        }
    }

    public class TutorialMessageString implements ITutorialMessageUnit {
        public String text;
        public Point position;
        public GameFont font;
        public int width;

        public TutorialMessageString(String text, GameFont font) {
            this.text = text;
            this.font = font;
            width = font.measureWidth(text);
        }

        @Override
        public void update() {

        }

        @Override
        public void paint(PolygonSpriteBatch spriteBatch, float xOffset, float yOffset) {
            // Draws with the enclosing message's font, which is the same instance parseMessage
            // passed in, and centres the text on its laid-out position using the font's line
            // height.
            TutorialMessage.this.font.draw(spriteBatch, this.text, position.x + xOffset - getWidth() / 2, position.y + yOffset - getHeight() / 2, 1.0f);

        }

        @Override
        public void setPosition(Point position) {
            this.position = position;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return font.lineHeight;
        }

    }

    public class TutorialMessageFrameAnim extends TutorialMessageBitmap {
        public FrameAnimation animation;
        public Point position2;

        public TutorialMessageFrameAnim(Bitmap action, Bitmap alternate) {
            // The inherited bitmap is null, so every method that would use it is overridden to
            // read the current animation frame instead.
            super(null);
            animation = new FrameAnimation(null);
            Bitmap[] myActions = new Bitmap[]{action, alternate};
            animation.addBitmaps(myActions, 500);
            animation.setAnimation(0, true, -1);
        }

        @Override
        public void update() {
            // Only this unit type animates, alternating between the action icon and the blank
            // image at an interval of 500.
            animation.update();
        }

        @Override
        public void paint(PolygonSpriteBatch spriteBatch, float xOffset, float yOffset) {
            Bitmap bitmap = animation.frames[animation.currentAnimation][animation.currentFrame].image;
            Bitmap.drawBitmap(spriteBatch, bitmap, position2.x + xOffset - getWidth() / 2, position2.y + yOffset - getHeight() / 2);
        }

        @Override
        public void setPosition(Point position) {
            // Stores the position in its own field; paint here reads position2, and the inherited
            // position stays unset.
            this.position2 = position;
        }

        public int getWidth() {
            return animation.getFrameWidth();
        }

        public int getHeight() {
            return animation.getFrameHeight();
        }
    }

}
