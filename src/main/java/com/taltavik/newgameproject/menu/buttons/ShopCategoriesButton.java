/*
 * Drives a shop category button through its press and exit animations and the view changes they
 * start. Each instance adds itself to ViewShop's category button list, so one press can hide every
 * category button at once. When the idle animation finishes, the press actions run: the category
 * buttons hide, the shop buttons show, the purchase and main shop screens leave the view stack,
 * and the button's tag selects the category. When the exit animation finishes, it arms a static
 * frame counter shared by all instances, and update pops and opens the stacked view when that
 * counter reaches zero.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.platform.PlatformService;

public class ShopCategoriesButton extends GUIButtonAnimated {
    /**
     * Shared countdown that every instance's update reads and decrements; -1 means idle, and the
     * first exit animation to finish arms it to 3.
     */
    public static int pendingTransitionFrames;
    /**
     * Set once an exit transition is armed, so later buttons that finish their exit animation
     * don't re-arm the counter; showWithChildren and _initStatic clear it.
     */
    public static boolean isExiting;
    public boolean isDeallocating2 = false;

    public ShopCategoriesButton(SkeletonResources rm, EntityMapInfo eme, int pID, int ePID) {
        super(rm, eme, pID, ePID);
        ViewShop.shopCategoryButtons.add(this);

        pressAnimation = PlatformService.hashString("main_idle");
        idleAnimation = PlatformService.hashString("main_clicked");
        disabledAnimation = PlatformService.hashString("main_exit");
        // At -1 a newly built button cannot trigger the view pop until an exit is armed again.
        pendingTransitionFrames = -1;

    }

    @Override
    public void executeActions(ButtonAction[] buttonActions) {
        SoundManager.playSoundSimple(157, false);
        // Every registered category button, this one included, is hidden with its children before
        // the shop buttons appear.
        for (int i = 0; i < ViewShop.shopCategoryButtons.size(); i++) {
            ((ShopCategoriesButton) ViewShop.shopCategoryButtons.get(i)).hide = true;
            ((ShopCategoriesButton) ViewShop.shopCategoryButtons.get(i)).hideWithChildren();
        }
        ViewShop.showShopButtons();

        // Each of these screens is dropped from the entered-view stack only when present, before
        // the current view is pushed.
        if (StackOfViewsEntered.views.contains(Constants.GUIScreenID.SCREEN_CASH_PURCHASE)) {
            StackOfViewsEntered.views.remove(Constants.GUIScreenID.SCREEN_CASH_PURCHASE);
        }
        if (StackOfViewsEntered.views.contains(Constants.GUIScreenID.SCREEN_MAIN_SHOP)) {
            StackOfViewsEntered.views.remove(Constants.GUIScreenID.SCREEN_MAIN_SHOP);
        }
        if (StackOfViewsEntered.views.contains(Constants.GUIScreenID.SCREEN_GOLD_PURCHASE)) {
            StackOfViewsEntered.views.remove(Constants.GUIScreenID.SCREEN_GOLD_PURCHASE);
        }
        // The tag must parse as an integer; it is stored with the current view on the stack and is
        // also the category passed to the scrolling button manager.
        StackOfViewsEntered.pushView(GameManager.currentView.viewId, Integer.parseInt(guiTag));
        ((GUIGameView) GameManager.currentView).scrollingButtonManager.selectCategory(Integer.parseInt(guiTag));
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

    }

    @Override
    public void update() {
        super.update();
        if (childrenList == null) {
            return;
        }
        for (int i = 0; i < childrenList.size(); i++) {
            // Each frame the children copy the X scale of the skeleton's main bone, so they scale
            // with the button's animation.
            childrenList.get(i).setScale(decorationAnimation.animation.skeleton.skeleton.findBone("main").getScaleX());
        }
        // Post-decrement: once armed at 3, the check sees 3, 2 and 1, then fires on the fourth
        // call as the value becomes -1; below zero it keeps falling and doesn't fire again.
        // Because the counter is static, every instance's update counts it down.
        if (pendingTransitionFrames-- == 0) {
            Game.pushView(StackOfViewsEntered.popView());
        }

    }

    @Override
    public void animationStateComplete(int trackEntry) {
        // Finishing the animation held in idleAnimation counts as the press: the animation held in
        // pressAnimation starts and the button's actions run.
        if (trackEntry == idleAnimation) {
            playAnimation(pressAnimation, -1);
            executeActions(actions);
        } else if (trackEntry == disabledAnimation) {
            ViewShop.showShopButtons();
            this.hideWithChildren();
            // Only the first button to finish its exit animation arms the transition; the others
            // just hide.
            if (isExiting) {
                return;
            }
            isExiting = true;
            pendingTransitionFrames = 3;
        } else {
            playAnimation(pressAnimation, -1);
        }
    }

    public void hideWithChildren() {
        hide = true;
        for (int i = 0; i < childrenList.size(); i++) {
            childrenList.get(i).hide = true;
        }
    }

    public void playExitAnimation() {

        this.playAnimation(disabledAnimation, 1);
    }

    public void showWithChildren() {
        isExiting = false;
        hide = false;
        for (int i = 0; i < childrenList.size(); i++) {
            childrenList.get(i).hide = false;
        }
    }

   @Override
   public void _deallocateClass() {
        // While the superclass teardown runs, the flag is set, so a nested call returns at once.
        if (isDeallocating2)
            return;
        isDeallocating2 = true;
        super._deallocateClass();
        isDeallocating2 = false;
    }

    public static void _deallocateStatic(){

    }

    public static void _initStatic(){
        isExiting=false;
    }
}
