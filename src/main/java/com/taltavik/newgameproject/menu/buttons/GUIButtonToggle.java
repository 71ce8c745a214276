/*
 * A two-state toggle button. isOn starts from the guiTag condition and drives the swap between
 * firstImage and secondImage for type 1 buttons. A release computes the final state and runs the
 * on or off action list, or, for an item locked by lockCheck, opens a cash purchase. A button
 * locked by condition shows a dialog whose title and text depend on the game mode and on the
 * carry-count check. Per-frame updates can make the state follow its condition and recompute the
 * carry lock. Cinematic events run their own action lists, and external events 8003 and 8004 write
 * input-key text into the off text.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.inputmapping.AG2Action;

public class GUIButtonToggle extends GUIButtonAbstract {
    public boolean isOn;
    public String onActionsName, offActionsName;
    public ButtonAction[] onActions;
    public ButtonAction[] offActions;
    public ButtonAction[] cinematicOnActions, cinematicOffActions;
    public boolean restrictOff;
    public boolean updateCheck;
    public GUIButtonToggle( EntityMapInfo entityMapInfo, int purchaseType, int buttonType) {
        super(entityMapInfo, purchaseType, buttonType);
        isOn = readInitialState();
        setToggledImage(isOn);
        setOnOffTextVisible(isOn);
    }
    /**
     * A shared scratch point. _deallocateStatic disposes it and _initStatic must recreate it
     * before further use.
     */
    public static Point tempPoint = new Point();
    public static void _deallocateStatic() {
        if (tempPoint != null) tempPoint.dispose();
        tempPoint = null;
    }
    public static void _initStatic() {
        tempPoint = new Point();
    }

    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Point cameraCenter) {
        if(buttonType == 1 ) {
            // Draws the icon centred on the button's position relative to the camera, rotated
            // about its own centre and scaled by the entity scale times scaleFactor.
            Bitmap.drawBitmapRotated(polygonSpriteBatch, iconBitmap, position.x - cameraCenter.x - iconBitmap.getWidth() / 2, position.y - cameraCenter.y - iconBitmap.getHeight() / 2, iconBitmap.getWidth() / 2, iconBitmap.getHeight() / 2, rotation, getScaleX() * scaleFactor, getScaleY() * scaleFactor);

            collider.debugDraw(polygonSpriteBatch, cameraCenter);
        }
    }

    /**
     * A load always resets the button to off, whatever the guiTag condition says.
     */
    @Override
    public void onLoaded() {
        isOn = false;
        setOnOffTextVisible(isOn);
        setToggledImage(isOn);
    }



    public boolean deallocating =false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        onActions = null;
        offActions = null;
        cinematicOnActions = null;
        cinematicOffActions = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onPressedAt(int x, int y, int pointerID) {
    }

    /**
     * Records whether the press started from off. The carry-limit branch uses it to tell adding an
     * item apart from removing one.
     */
    public boolean canCarry;
    @Override
    public void onPressedEvent(int pointer, int x, int y) {
        canCarry = !isOn;
        if (clickStopped) return;
        // Only a button locked by lockCheck or by condition flips its image on press; any other
        // button waits for the release.
        if ((lockCheck == null || InformationCenter.isVisible(lockCheck)) && !lockedByCondition){
            return;
        }
        isOn = !isOn;
        setToggledImage(isOn);
    }

    @Override
    public void onReleasedEvent(int pointer, int x, int y) {
        // For a purchase-locked item this undoes the flip made on press, so the image returns to
        // its earlier state.
        if ( lockCheck != null && !InformationCenter.isVisible(lockCheck) && !lockedByCondition ){
            isOn = !isOn;
            setToggledImage(isOn);
            SoundManager.playSoundSimple(soundToPlay, false);
        } else {
            SoundManager.playSoundSimple(soundToPlay, false);
        }

        if (clickStopped) return;
        if (restrictOff && isOn) return;
        // With a guiTag, the state is first taken from its condition and then inverted. For
        // example, a true condition gives isOn false, and offActions run.
        if (!guiTag.equals(""))
            isOn = GUIData.evaluateButtonCondition(this, guiTag);
        isOn = !isOn;

        // Checked case by case, the toggle actions run here only when lockedByCondition is false.
        // A locked button still updates its image and texts below.
        if(lockedByCondition){
            if(!lockedByCondition && lockCheck != null && !InformationCenter.isVisible(lockCheck))
            runToggleActions(isOn);
        }
        else
            runToggleActions(isOn);
        setToggledImage(isOn);
        setOnOffTextVisible(isOn);

        if(lockedByCondition) {
            String title = null;
            String messageContent = noClickMessage;
            // In the carry-count check, which applies with no game mode or mode 1001, a press that
            // began from on is allowed to switch the item off: it runs the off actions and shows
            // no dialog. Any other locked press reports the carry limit.
            if ((LevelInfo.currentGameMode == null || 1001 == LevelInfo.currentGameMode.modeId) && entityMapInfo.attributes.containsKey("checkCount")) {
                title = "Sorry";
                if(!canCarry){
                    isOn = false;
                    runToggleActions(isOn);
                    setToggledImage(isOn);
                    setOnOffTextVisible(isOn);
                    return;
                }

                messageContent = "Max carry limit reached.";
                noClickMessage = "Max carry limit reached.";
            }  else {

                    title = "Not Available";


                String noClickMsg = entityMapInfo.attributes.get("noClickMsg");
                noClickMessage = noClickMsg;
                // Outside the carry check, the message is the noClickMessage held when the release
                // began, unless modes 1004, 1008 or 1009 substitute their own word for "saviour"
                // in the noClickMsg attribute.
                if( noClickMsg != null && 1004 == LevelInfo.currentGameMode.modeId){
                    messageContent = noClickMsg.replace("saviour", "mercenary");
                } else if( noClickMsg != null && 1008 == LevelInfo.currentGameMode.modeId){
                    messageContent = noClickMsg.replace("saviour", "boss rush");
                } else if( noClickMsg != null && 1009 == LevelInfo.currentGameMode.modeId){
                    messageContent = noClickMsg.replace("saviour", "time attack");
                }

            }
            unavailableMessage = title;

            if(messageContent != null) {
                PlatformService.showInfoDialog(title, messageContent);
            }

        }
    }

    /**
     * Flips the state and refreshes the image and texts without running any action.
     */
    @Override
    public void onStateChanged() {
        isOn = !isOn;
        setToggledImage(isOn);
        setOnOffTextVisible(isOn);
    }

    @Override
    public void updateImages(){
        // With restrictOff or updateCheck set, the state follows its guiTag condition on every
        // update instead of keeping the toggled value.
        if (restrictOff || updateCheck) {
            isOn = GUIData.evaluateButtonCondition(this, guiTag);
            setToggledImage(isOn);
            setOnOffTextVisible(isOn);
        }
        if(entityMapInfo.attributes.containsKey("checkCount")){
            if(LevelInfo.currentGameMode == null
                    || LevelInfo.currentGameMode.modeId == 1001) {
                // The condition string is built from the attribute; for example, a checkCount of
                // "3" becomes "checkCount|3".
                lockedByCondition = GUIData.evaluateButtonCondition(this, "checkCount|" + entityMapInfo.attributes.get("checkCount"));
                if(noClickLockImage != null)
                    noClickLockImage.setVisible(lockedByCondition);
            }
        }

    }

    /**
     * An empty guiTag means the button always starts off.
     */
    public boolean readInitialState() {
        if (!guiTag.equals("")) {
            return GUIData.evaluateButtonCondition(this, guiTag);
        }
        return false;
    }

    /**
     * After onCreatedAllObjects both lists are arrays, possibly empty, so the loop can run over
     * them.
     */
    public void runToggleActions(boolean isToggled){
        ButtonAction[] currentActions = isToggled ? onActions : offActions;
        // locked item: open the purchase flow instead of running the actions
        if ( lockCheck != null && !InformationCenter.isVisible(lockCheck) && !lockedByCondition ){
            // purchaseState and pendingData are set before the purchase confirmation so that the
            // purchase flow finds them on the button.
            purchaseState = 100;
            pendingData= guiTag;
            ShopManagerV2.confirmPurchaseWithCash(lockCheck, name);
        } else {
            for (int i = 0; i < currentActions.length; i++) {
                currentActions[i].perform(PolygonMap.getInstance(), this);
            }
        }
    }

    /**
     * Reads comma-separated "type>argument" entries. For example, "openMenu>shop,playSound>click"
     * gives two actions built from ("openMenu","shop") and ("playSound","click"). Every entry must
     * contain '>', and a missing or empty property gives an empty array.
     */
    public ButtonAction[] parseActionsFromProperty(String name) {
        String actionsString = (String) properties.get(name);
        if (actionsString == null || actionsString.equals("")) return new ButtonAction[0];
        String[] actionsStr = Utility.splitString(actionsString, ",");
        ButtonAction[] actions = new ButtonAction[actionsStr.length];
        for (int i = 0; i < actionsStr.length; i++) {
            String[] strs = Utility.splitString(actionsStr[i], ">");
            actions[i] = ButtonAction.create(strs[0], strs[1], this);
        }
        return actions;
    }

    public void setToggledImage(boolean isToggled) {
        if(buttonType == 1) {
            iconBitmap = isToggled ? secondImage : firstImage;
        }
    }

    @Override
    public void onCinematicEvent(String name, String[] params, Cinematic cinematic) {
        // Cinematic events run the list that matches the current state and do not change isOn.
        ButtonAction[] currentActions = isOn ? cinematicOnActions : cinematicOffActions;
        executeActions(currentActions);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        onActions = parseActionsFromProperty("actionsOn");
        offActions = parseActionsFromProperty("actionsOff");
        onActionsName = (String)properties.get("actionsOn");
        offActionsName = (String) properties.get("actionsOff");
        // Only the presence of these attributes matters, not their values.
        restrictOff = entityMapInfo.attributes.containsKey("restrictOff");
        updateCheck = entityMapInfo.attributes.containsKey("updateCheck");
        cinematicOnActions = parseActions((String) properties.get("cinematicEventOn"));
        cinematicOffActions = parseActions((String) properties.get("cinematicEventOff"));
    }


    @Override
    public void onGUIExternalEvent(int eventId) {
        super.onGUIExternalEvent(eventId);
        // Event 8003 writes the key string for the input action named in guiTag, and 8004 writes
        // its key names. A guiTag that does not parse leaves the text unchanged.
        if(eventId == 8003){
            if(offText != null){
                AG2Action action = AG2Action.parseAction(guiTag);
                if(action != null) {
                    offText.setText(GameGDX.inputMapper.getKeyString(action));
                }
            }
        } else if(eventId == 8004) {
            if(offText != null){
                AG2Action action = AG2Action.parseAction(guiTag);
                if(action != null) {
                    offText.setText(GameGDX.inputMapper.getKeyNames(action));
                }
            }
        }
    }

}
