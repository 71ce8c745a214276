/*
 * Runs the loot-crate opening flow. A static open*Crate call saves the caller's view id, sets the
 * static rarity and pushes SCREEN_OPEN_CRATE, and it can start a 0.2-second timer; when that timer
 * expires, updateView plays sound 153 once. When the view is built, setupContent generates a crate
 * of that rarity, collects items whose parts are now complete and takes one crate of that rarity
 * from the player profile. Rendering, ticks and input go to currentScreen2, which is switched
 * between the loot, card and gun-unlocked screens; each switch resets the previous screen. A spine
 * skeleton plays the box animation, and its event opens the card screen.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.LootCrateMainMapScreen;
import com.taltavik.newgameproject.views.OpenCrateScreen;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.io.IOException;

public class ViewOpenCrate extends GUIGameView implements AnimationEventListener {
    /**
     * Id of the view that was current before the crate opened. closeCrate compares it with the
     * crate-select screens.
     */
    public static int savedViewId;
    public com.taltavik.newgameproject.shop.LootCrate crate;
    public GameFont font;
    /**
     * Static, because it must be set by an open*Crate method before pushView causes setupContent
     * to read it.
     */
    public static LootCrate.CrateRarity crateRarity;
    public Screen openCrateScreen;
    public Screen openCardScreen;
    public Screen gunUnlockedScreen;
    /**
     * The active sub-screen. It is null until showLootScreen runs in onScreensCreated and again
     * after clearSubViews.
     */
    public Screen currentScreen2;
    public SpineSkeleton skeleton;
    public boolean isAnimating;
    public ArrayList unlockedItems;
    /**
     * Non-null only while the opening sound is still pending.
     */
    public static Timer crateTimer;

    public ViewOpenCrate() {
        super(525);

        isDeallocated = false;
        isAnimating = false;
    }

    /**
     * Passing true clears any pending timer, so no sound plays for this opening.
     */
    public static void startCrateTimer(boolean skipInstantSound) {
        if (!skipInstantSound) {
            crateTimer = new Timer(0.2f);
            crateTimer.start();
        } else {
            crateTimer = null;
        }
    }

    public static void clearStatics() {

    }

    public static void openCommonCrate(boolean skipInstantSound) {
        saveCurrentViewId();
        crateRarity = LootCrate.CrateRarity.Common;
        // The visit is recorded both in memory and in Storage, so it survives a restart. Only the
        // common and rare paths do this.
        PlayerProfile.hasVisitedCrate = true;
        Storage.putString("hasPlayerVistedCrate", "true");

        Game.pushView(Constants.GUIScreenID.SCREEN_OPEN_CRATE);
        startCrateTimer(skipInstantSound);
    }

    public static void openLegendaryCrate(boolean skipInstantSound) {
        saveCurrentViewId();
        crateRarity = LootCrate.CrateRarity.Legendary;

        Game.pushView(Constants.GUIScreenID.SCREEN_OPEN_CRATE);
        startCrateTimer(skipInstantSound);
    }

    public static void openRareCrate(boolean skipInstantSound) {
        saveCurrentViewId();
        crateRarity = LootCrate.CrateRarity.Rare;
        PlayerProfile.hasVisitedRareCrate = true;
        Storage.putString("hasPlayerVistedCrateRare", "true");

        Game.pushView(Constants.GUIScreenID.SCREEN_OPEN_CRATE);
        startCrateTimer(skipInstantSound);
    }

    public static void saveCurrentViewId() {
        savedViewId = GameManager.currentView.viewId;
    }

    @Override
    public void renderGame(PolygonSpriteBatch batch, float tick) {
        super.renderGame(batch, tick);
        currentScreen2.drawBackground(batch);
    }

    @Override
    public void renderUI(PolygonSpriteBatch batch) {
        super.renderUI(batch);
        currentScreen2.drawForeground(batch);
        if(isAnimating)
        {
            // The skeleton draw may change the batch blend function. The saved pair is restored
            // afterwards so the debug info and later UI draw with the previous blending.
            int srcFunc = batch.getBlendSrcFunc();
            int dstFunc = batch.getBlendDstFunc();
            SpineSkeleton.drawSkeletonAtOrigin(batch,skeleton.skeleton, true);
            batch.setBlendFunction(srcFunc,dstFunc);
        }
        PlayerProfile.drawDebugInfo(batch);
    }

    @Override
    public void onTouchDown(int pX, int pY, int pointerId) {
        super.onTouchDown(pX, pY, pointerId);

        currentScreen2.onTouchDrag(pX, pY, pointerId);
    }

    @Override
    public void onTouchDragged(int pX, int pY, int pointerId) {
        super.onTouchDragged(pX, pY, pointerId);

        currentScreen2.onTouchUp(pX, pY, pointerId);
    }

    @Override
    public void onTouchUp(int pX, int pY, int pointerId) {
        super.onTouchUp(pX, pY, pointerId);

        currentScreen2.onTouchDown(pX, pY, pointerId);
    }

    @Override
    public void setupContent() {

        try {
            font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        unlockedItems = new ArrayList();
        // Items are recorded right after generation, before the crate count is reduced.
        crate = com.taltavik.newgameproject.shop.LootCrate.generate(crateRarity);

        recordCrateItems(crate);

        // Exactly one crate matching the static rarity is taken from the profile; any other rarity
        // removes nothing.
        if (crateRarity == LootCrate.CrateRarity.Legendary) {
            PlayerProfile.removeLegendaryLootCrates(1);
        } else if (crateRarity == LootCrate.CrateRarity.Rare) {
            PlayerProfile.removeRareLootCrates(1);
        } else if (crateRarity == LootCrate.CrateRarity.Common) {
            PlayerProfile.removeCommonLootCrates(1);
        }


        baseScreen = new LootCrateMainMapScreen(2013, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);

        openCrateScreen = new OpenCrateScreen(2024, this); // THE LOOT SCREEN
        openCardScreen = new OpenCardScreen(2025, this); // CARD OPENED SCREEN
        gunUnlockedScreen = new GunUnlockedByPartsScreen(2026, this); // GUN UNLOCKED BY PARTS
    }

    @Override
    public void initScreens() {
        super.initScreens();

        // Anchors the polygon map's screen offset at the camera position as it is when the screens
        // are set up.
        PolygonMap.screenOffset = new Point(CameraController.getX(), CameraController.getY());
    }

    @Override
    public void onScreensCreated() {
        super.onScreensCreated();
        // Both screens are reset before the loot screen loads, so each opening starts from a clean
        // state.
        openCrateScreen.reset();
        openCardScreen.reset();
        showLootScreen();
        BitmapCacher.loadAdditiveVfx(false);
        // The additive VFX assets are loaded first because the skeleton is built from
        // BitmapCacher.additiveVfxSkeleton.
        skeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
    }

    @Override
    public void updateView() {
        buttonSelector = null;

        currentScreen2.tick();
        if (isAnimating) {
            skeleton.update(); // Update animation ticks while playing the crate animation
        }

        // advanceFrame reports expiry, and the timer is dropped right after, so the sound plays at
        // most once per opening.
        if (crateTimer != null && crateTimer.advanceFrame()) {
            SoundManager.playSoundSimple(153, false);
            crateTimer = null;
        }
    }

    /**
     * When the spine animations event is registered.
     *
     * @param trackIndex
     * - The index of the track where the event occurred.
     * @param time
     * - The track time where the event occurred.
     * @param name
     * - The name of the event.
     */
    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
        // Any event on any track switches to the card screen, whatever its name.
        showOpenCardScreen();
    }

    /**
     * When the spine animation is complete.
     *
     * @param trackIndex
     * - The index of the track that completed.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Stops both the skeleton updates in updateView and the skeleton drawing in renderUI.
        isAnimating = false;
    }

    /**
     * A method invoked when animation trackEntry index has been interrupted before completion,
     * typically because another animation is set for that track index.
     */
    @Override
    public void animationInterruptedOfSkeleton(int trackEntryIndex, int interruptedByIndex) {

    }

    @Override
    public void deallocate() {
        super.deallocate();
    }

    /**
     * Set while clearSubViews is releasing, so a nested call returns at once. It is cleared at the
     * end so a later teardown can run again.
     */
    public boolean isDeallocated = false;

    @Override
    public void clearSubViews() {

        if (isDeallocated) {
            return;
        }
        isDeallocated = true;

        // Each resource is released only if it was created, then nulled so a second pass cannot
        // dispose it twice.
        crate = null;


        if (font != null)
            font.dispose();
        font = null;

        if (currentScreen2 != null)
            currentScreen2.releaseResources();
        currentScreen2 = null;

        if (openCrateScreen != null)
            openCrateScreen.releaseResources();
        openCrateScreen = null;

        if (openCardScreen != null)
            openCardScreen.releaseResources();
        openCardScreen = null;

        if (gunUnlockedScreen != null)
            gunUnlockedScreen.releaseResources();
        gunUnlockedScreen = null;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (unlockedItems != null) {
            unlockedItems.clear();
        }
        unlockedItems = null;

        super.clearSubViews();

        isDeallocated = false;
    }

    /**
     * Polls information of all the crate items and saves it for future cards that have received all their parts within this crate
     */
    public final void recordCrateItems(LootCrate crate) {
        Information information;
        LootCrate.Item item;

        // An item counts only if InformationCenter knows it, it has parts and its current parts
        // equal its maximum. addUnlockedItem drops duplicate ids, so the same item appearing twice
        // is listed once.
        for (int i = 0; i < crate.items.length; i++) {
            item = crate.items[i];
            if (InformationCenter.hasItem(item.itemId)) {
                information = InformationCenter.getInformation(item.itemId);
                if (information.hasParts()) {
                    if (information.currentParts == information.maxParts) {
                        addUnlockedItem(information);
                    }
                }
            }
        }
    }

    public int getCrateViewId(com.taltavik.newgameproject.shop.LootCrate crate)
    {
        // Maps the crate rarity to the view pushed on close: Common gives 527, Rare gives 529 and
        // Legendary gives 528. Any rarity not listed gives -1.
        switch (crate.rarity) {
            case Common:
                return 527;
            case Rare:
                return 529;
            case Legendary:
                return 528;
        }

        return -1;
    }

    public void closeCrate() {
        Game.pushView(getCrateViewId(crate));

        // When the crate was opened from one of the four crate-select screens, their entry is
        // popped from the view stack after the rarity view is pushed.
        if(savedViewId == Constants.GUIScreenID.SCREEN_SELECT_CRATE ||
                savedViewId == Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_COMMON ||
                savedViewId == Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_RARE ||
                savedViewId == Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_LEGENDARY)
        {
            StackOfViewsEntered.popView();
        }
    }

    /**
     * @return True if the crate contained some items that finished receiving their item parts,
     * false otherwise
     */
    public boolean hasUnlockedItems() {
        // Must be called after setupContent, because unlockedItems is created there and nulled by
        // clearSubViews.
        return unlockedItems.size() > 0;
    }

    public final void showOpenCardScreen() {
        if (currentScreen2 != null) {
            currentScreen2.reset();
        }
        // The card screen is paused before it loads.
        openCardScreen.pause();
        openCardScreen.load();
        currentScreen2 = openCardScreen;
    }

    public void showGunUnlockedScreen() {
        if (currentScreen2 != null) {
            currentScreen2.reset();
        }
        ((GunUnlockedByPartsScreen) gunUnlockedScreen).loadCards((String[]) unlockedItems.toStringArray(), this);
        gunUnlockedScreen.load();
        currentScreen2 = gunUnlockedScreen;
    }

    public final void showLootScreen() {
        if (currentScreen2 != null) {
            currentScreen2.reset();
        }
        openCrateScreen.load();
        currentScreen2 = openCrateScreen;
    }

    public void playCrateAnimation(float x, float y) {
        isAnimating = true;

        // Legendary crates use the VIP_BOX animation and every other rarity uses BOX. The false
        // argument is passed to setAnimation along with the animation.
        if (crateRarity == LootCrate.CrateRarity.Legendary) {
            skeleton.setAnimation(AdditiveVFX.VIP_BOX, false);
        } else {
            skeleton.setAnimation(AdditiveVFX.BOX, false);
        }
        // The root bone is scaled threefold, then the skeleton is moved to the given point.
        skeleton.skeleton.getRootBone().setScale(3.0f); // scale it up
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);

    }

    public final void addUnlockedItem(Information item) {
        // Keyed by itemId, so adding an item that is already listed changes nothing.
        if (unlockedItems.contains(item.itemId)) {
            return;
        }
        unlockedItems.add(item.itemId);
    }

    @Override
    public void onPointerUp(int x, int y) {
        super.onPointerUp(x, y);
        currentScreen2.onKey(x);
    }

    @Override
    public void onPointerMoved(int x, int y) {
        super.onPointerMoved(x, y);
        currentScreen2.onKeyRelease(x);
    }

    @Override
    public void onResize(int width, int height) {
        // Only the active sub-screen is told about the resize, and the null check covers the times
        // before any screen is shown or after teardown.
        if (currentScreen2 != null) {
            currentScreen2.onResize(width, height);
        }
    }
}
