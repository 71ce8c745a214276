/*
 * Shop menu view. Its category buttons live in a static list shared with the static helpers, and
 * two map entities named GUI_Button.001 and GUI_Button.002 are hidden or shown as the shop state
 * changes. Construction drops views 517, 518 and 519 from the entered-view stack. setupContent
 * creates the button list and base screen and registers the two screen buttons. onViewReady builds
 * a scrolling category manager over views 515, 517, 518 and 519, with a label set chosen by
 * whether removeAds is visible. applyInitialSettings decides where navigation goes next based on
 * this view's id and the view stack.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;

public class ViewShop extends GUIGameView {
    public static ArrayList shopCategoryButtons;
    public GUIObject topObject, bottomObject;

    public ViewShop(int stackId) {
        super(stackId);

        // The cast to Object passes the boxed id to remove as a value, not as an int position in
        // the list.
        if (StackOfViewsEntered.views.contains(517))
            StackOfViewsEntered.views.remove( (Object) 517);
        if (StackOfViewsEntered.views.contains(518))
            StackOfViewsEntered.views.remove( (Object) 518);
        if (StackOfViewsEntered.views.contains(519))
            StackOfViewsEntered.views.remove((Object) 519);

        isDeallocated = false;
    }

    public static void resetStatics()
    {
        // Must run before refreshCategoryButtons if clearStatics has nulled the list.
        shopCategoryButtons = new ArrayList();
    }

    public static void hideShopButtons() {
        // An entity missing from the map makes the cast and dereference throw, and the exception
        // is only printed. If .001 is missing, .002 is left as it was.
        try {
            ((Entity) PolygonMap.entitiesByName.get("GUI_Button.001")).hide = true;
            ((Entity) PolygonMap.entitiesByName.get("GUI_Button.002")).hide = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearStatics() {
        if (shopCategoryButtons != null) {
            // Each non-null button is deallocated before the list is cleared and nulled, so its
            // resources are released exactly once here.
            for (int i = 0; i < shopCategoryButtons.size(); i++) {
                if (shopCategoryButtons.get(i) != null)
                    ((ShopCategoriesButton) shopCategoryButtons.get(i))._deallocateClass();
            }
            shopCategoryButtons.clear();
        }
        shopCategoryButtons = null;
    }

    public static void refreshCategoryButtons() {

        // The two screen buttons are hidden while every category button is shown with its children
        // and its decoration restarts the entry animation. Each animation is then advanced three
        // update steps at once.
        hideShopButtons();
        for (int i = 0; i < shopCategoryButtons.size(); i++) {
            ((ShopCategoriesButton) shopCategoryButtons.get(i)).showWithChildren();
            ((ShopCategoriesButton) shopCategoryButtons.get(i)).decorationAnimation.animation.setAnimation(Constants.GUI_PALLETTE_ANIM.entryAnimId, true, 1);
            ((ShopCategoriesButton) shopCategoryButtons.get(i)).decorationAnimation.animation.update();
            ((ShopCategoriesButton) shopCategoryButtons.get(i)).decorationAnimation.animation.update();
            ((ShopCategoriesButton) shopCategoryButtons.get(i)).decorationAnimation.animation.update();
        }
    }

    public static void showShopButtons() {
        try {
            ((Entity) PolygonMap.entitiesByName.get("GUI_Button.001")).hide = false;
            ((Entity) PolygonMap.entitiesByName.get("GUI_Button.002")).hide = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderUI(PolygonSpriteBatch batch) {

        super.renderUI(batch);
    }

    @Override
    public void onTouchDown(int pX, int pY, int pointerId) {
        super.onTouchDown(pX, pY, pointerId);

    }

    @Override
    public void onTouchDragged(int pX, int pY, int pointerId) {
        super.onTouchDragged(pX, pY, pointerId);
    }

    @Override
    public void onTouchUp(int pX, int pY, int pointerId) {
        super.onTouchUp(pX, pY, pointerId);
    }

    @Override
    public void setupContent() {
        // A fresh list on each setup replaces whatever buttons a previous shop view left in the
        // static field.
        shopCategoryButtons = new ArrayList();
        baseScreen = new GuiScreens(2008, Constants.GUI_VIEW_INITIAL_SETTINGS.getMapFiles(viewId), this);
        tutorialTargetName = "scrollingButton__0";
        screenButtonNames.add("GUI_Button.002");
        screenButtonNames.add("GUI_Button.001");
    }

    @Override
    public void applyInitialSettings(GUIButtonAbstract button) {
        // On the main shop screen the category buttons play their exit animation. On any other
        // view id, navigation follows the top of the entered-view stack.
        if (viewId == Constants.GUIScreenID.SCREEN_SHOP) {
            for (int i = 0; i < shopCategoryButtons.size(); i++) {
                ((ShopCategoriesButton) shopCategoryButtons.get(i)).playExitAnimation();
            }
        }
        else if (StackOfViewsEntered.views.size() > 0 && StackOfViewsEntered.views != null) {
            int poppedID = StackOfViewsEntered.peekView();

            // A shop screen id on top is popped and selected as a category within this view; any
            // other id is popped and pushed as a view. An empty stack falls back to the main menu.
            if (Constants.isShopScreen(poppedID))
                scrollingButtonManager.selectCategory(StackOfViewsEntered.popView());
            else
                Game.pushView(StackOfViewsEntered.popView());
        } else {
            Game.pushView(Constants.GUIScreenID.SCREEN_MAIN_MENU);
        }
    }

    @Override
    public void deallocate() {
        super.deallocate();
        // The selected item id is reset after the base teardown, so the next view starts with
        // nothing selected.
        GUIData.setSelectedItemId(null);
    }

    @Override
    public void onViewReady() {

        // The two branches differ only in the label strings for the 517 and 518 categories; the
        // view ids stay the same.
        if (InformationCenter.isVisible("removeAds")) {
            scrollingButtonManager = new ScrollingButtonManager(new int[]{515, 517, 518, 519},
                    new String[]{"", "3", "2", "specialItemScreen"});
        }
        else{
            scrollingButtonManager = new ScrollingButtonManager(new int[]{515, 517, 518, 519},
                    new String[]{"", "seq_Cash", "seq_Gold", "specialItemScreen"});
        }
        // Selects the category matching this view's id. The manager is rebuilt each time the view
        // becomes ready.
        scrollingButtonManager.setCategory(viewId,null,this);
    }


    @Override
    public void updateView() {

    }
    public boolean isDeallocated = false;
    @Override
    public void clearSubViews()
    {

        // Prevents a nested call from unloading twice while teardown runs. The flag is cleared at
        // the end so the view can be torn down again later.
        if (isDeallocated)
            return;
        isDeallocated = true;

        if (topObject != null) {
            topObject.unload();
        }
        topObject = null;

        if (bottomObject != null) {
            bottomObject.unload();
        }
        bottomObject = null;


        super.clearSubViews();
        isDeallocated = false;
    }

}
