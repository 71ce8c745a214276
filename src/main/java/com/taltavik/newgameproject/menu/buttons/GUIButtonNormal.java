/*
 * A push button for the menu GUI. A press switches to the pressed image and shows the forced-on
 * entity. A release restores the normal look and queues a sound and a click. The queue is only
 * drained in updateImages, which updateAfterCinematicTimeLineUpdate calls, so the actions run
 * during the frame update rather than inside the input callback. Once the actions run, clickTimer
 * starts, and press and release are ignored until it stops. The actions, the hide rule, the forced
 * images and the state values are read from map attributes in onCreatedAllObjects, once every
 * named entity exists and can be looked up.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

public class GUIButtonNormal extends GUIButtonAbstract {
    /**
     * Filled by onCreatedAllObjects or setActions and run by executeActions from updateImages;
     * nulled on teardown.
     */
    public ButtonAction[] actions;
    public Entity forceOnEntity, forceOffEntity;
    /**
     * Set by a release and consumed once by the next updateImages, which turns it back off before
     * running the actions.
     */
    public boolean clicked;
    public String hideCondition;
    public boolean isPressed =false;
    public Timer clickTimer;
    public GUIButtonNormal(EntityMapInfo entityMapInfo, int purchaseType, int buttonType) {
        super(entityMapInfo, purchaseType, buttonType);
        // isPressed is still false here, so a type 1 button starts on firstImage.
        setPressedImage(isPressed);
        readHideCondition(entityMapInfo);
        clickTimer = new Timer(.05f);

    }


    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Point cameraCenter) {
        super.paintContent(polygonSpriteBatch,cameraCenter);
        collider.debugDraw(polygonSpriteBatch, cameraCenter);
    }

    /**
     * Re-entry guard: a nested call made while teardown is running returns at once. It is reset at
     * the end so that a later call tears down again.
     */
    public boolean deallocating3 = false;

    @Override
    public void _deallocateClass() {
        if (deallocating3) return;
        deallocating3 = true;
        actions = null;

        // The forced entities are deallocated along with the button even though they were only
        // looked up by name in the map.
        if ( forceOnEntity != null) forceOnEntity._deallocateClass();
        forceOnEntity = null;

        if (forceOffEntity != null) forceOffEntity._deallocateClass();
        forceOffEntity = null;

        if (clickTimer != null) clickTimer.clearDead();
        clickTimer = null;
        super._deallocateClass();
        deallocating3 = false;
    }

    @Override
    public void onPressedAt(int x, int y, int pointerID) {
    }

    @Override
    public void onPressedEvent(int pointer, int x, int y) {
        // Presses are ignored while the button is hidden, while the post-click cooldown timer
        // runs, or while clickStopped is set.
        if(hide || clickTimer.isRunning() || clickStopped) return;
        isPressed = true;
        setPressedImage(isPressed);
        setOnOffTextVisible(isPressed);
        updateEntityVisibility();
    }

    @Override
    public void onReleasedEvent(int pointer, int x, int y) {
        if(hide || clickTimer.isRunning() || clickStopped) return;
        // The pressed look is reset first, so the image reverts even when a lock blocks the click
        // further down.
        onStateChanged();
        // A visible lock image swaps the sound for the fixed id 152 instead of soundToPlay.
        if (lockImage != null && lockImage.isVisible()) {
            pendingSoundId = 152;
        } else {
            pendingSoundId = soundToPlay;
        }
        updateEntityVisibility();
        // A button locked by condition shows the dialog only when a reason exists, and it never
        // queues a click.
        if(lockedByCondition) {
            if(lockReason != null)
                PlatformService.showInfoDialog(lockTitle, lockReason);
            return;
        }
        if (!clicked)
            clicked = true;
    }

    @Override
    public void onStateChanged() {
        isPressed = false;
        setPressedImage(isPressed);
        updateEntityVisibility();
        setOnOffTextVisible(isPressed);
    }

    /**
     * -999 means no sound is queued. updateImages only checks for the sentinel and then picks the
     * sound again from the lock image's visibility.
     */
    public int pendingSoundId = -999;


    @Override
    public void updateImages(){
        if (pendingSoundId != -999) {
            if (lockImage != null && lockImage.isVisible()) {
                SoundManager.playSoundSimple(152, false);
            } else {
                SoundManager.playSoundSimple(soundToPlay, false);
            }
            pendingSoundId = -999;
        }

        // The timer starts before the actions run, so taps that arrive during the cooldown are
        // dropped by the input handlers.
        if (clicked && !lockedByCondition) {
            clickTimer.start();
            clicked = false;
            executeActions(actions);
        }
        // The hide flag is copied onto both text decorations on every update, so they follow the
        // button's visibility.
        if(onText !=null)
            onText.hide = hide;
        if(offText !=null)
            offText.hide = hide;
        // advanceFrame is stepped once per update, and the timer is stopped when it returns true,
        // which ends the cooldown.
        if(clickTimer.advanceFrame()){
            clickTimer.stop();
        }
    }

    public void setActions(String actionsStr){
        actions =  parseActions(actionsStr);

    }

    public void updateEntityVisibility () {
        if (forceOffEntity != null) forceOffEntity.hide = isPressed;
        if ( forceOnEntity != null) forceOnEntity.hide = !isPressed;
    }
    public void readHideCondition(EntityMapInfo entityMapInfo) {
        // The hide rule is evaluated only here, against the attributes present at construction.
        hideCondition = entityMapInfo.attributes.getOrDefault("hideCondition", null);
        if(hideCondition!=null){
            hide = GUIData.evaluateButtonCondition(this, hideCondition);
        }
    }

    /**
     * guiTag is split on '|' as item|level|currency. For example, "sword|2|gold" gives pendingData
     * "sword", purchaseState 2 and lastState getCurrencyType("gold"). A field that contains
     * "current" takes the selected item or level instead, or leaves lastState unchanged. A second
     * field that is neither "current" nor a number makes Integer.parseInt throw.
     */
    public void parseStateValues(){
        if(guiTag == null) return;
        String[] tmp =Utility.splitString(guiTag, "\\|");
        if(tmp[0].contains("current")){
            pendingData = GUIData.getSelectedItemId();
        }else {
            pendingData = tmp[0];
        }
        if(tmp.length>1){
            if(tmp[1].contains("current")){
                purchaseState = GUIData.getSelectedLevel();
            }else {
                purchaseState = Integer.parseInt(tmp[1]);
            }
        }
        if(tmp.length>2){
            if(!tmp[2].contains("current")){
                lastState = PlayerWallet.getCurrencyType(tmp[2]);
            }
        }
    }
    /**
     * Only buttonType 1 swaps images; other types keep their icon.
     */
    public void setPressedImage(boolean isPressed) {
        if(buttonType == 1) {
            iconBitmap = isPressed ? secondImage : firstImage;
        }
    }
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // steamActions, when present, replaces the normal actions. The premium/ad-free hiding
        // applies only on the normal path.
        if(entityMapInfo.attributes.containsKey("steamActions")) {
            actions = parseActions(entityMapInfo.attributes.get("steamActions"));
        } else {
            actions = parseActions(entityMapInfo.attributes.get("actions"));
            // Buttons whose actions include "showAd" are hidden for premium or ad-free players,
            // and their hide rule is dropped.
            if ((Game.premiumUnlocked || Game.adFree) && entityMapInfo.attributes.getOrDefault("actions", "").contains("showAd")) {
                hideCondition = null;
                hide = true;
            }
        }

        // Purchase buttons stay hidden while the survival view is active.
        if(properties != null && properties.get("actions")!=null && ((String)properties.get("actions")).contains("purchaseButtonClick") && ViewSurvival.isActive){
            hide = true;
        }

        String forceOnEntityName = entityMapInfo.attributes.get("forceOnImage");
        if ( forceOnEntityName != null ) {
            forceOnEntity = (Entity) PolygonMap.entitiesByName.get(forceOnEntityName);
        }

        String forceOffEntityName = entityMapInfo.attributes.get("forceOffImage");
        if (forceOffEntityName != null) {
            forceOffEntity = (Entity) PolygonMap.entitiesByName.get(forceOffEntityName);
        }
        // isPressed is false at this point, so this shows the force-off entity and hides the
        // force-on one.
        updateEntityVisibility();
        parseStateValues();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();

        updateImages();
    }
}
