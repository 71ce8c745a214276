/*
 * Keeps a fixed pool of scrollable store buttons under the map's "scrollObjectParent" entity and
 * reuses that pool for every category. The pool holds one slot per entry of the longest rotation
 * list among the given button ids. The constructor requires the parent entity to be registered
 * already. `initButtons` maps each id to its pack rotation and sizes the pool, and the constructor
 * then creates and lays out the buttons. `setCategory` detaches the shown buttons from the map,
 * the GUI lists and the view's selector. It then re-initializes the pool slots in list order,
 * attaches them again and selects the pending item or the first one. `selectCategory` and
 * `changeCategory` act immediately when the parent has no children. Otherwise they refresh the
 * children and leave the id in a pending field on the parent.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class ScrollingButtonManager {
    /**
     * Static and shared by all managers. The constructor sets it to the parent's X plus 200 and
     * derives the scroll bounds as ±100 around it.
     */
    public static float scrollCenterX;
    public float buttonSpacing;
    /**
     * Maps each button id to the `String[]` of item names taken from
     * `StoreConstants.packRotations`; the value is null when no rotation exists.
     */
    public DictionaryKeyValue buttonStringsMap;
    public ArrayList buttons;
    public int buttonCount;
    /**
     * The length of the longest rotation list. It fixes the pool size, so `setCategory` can index
     * `buttons` by item index.
     */
    public int maxItemCount;
    public SkeletonResources skeletonResources;
    public int currentCategory;
    public boolean deallocated = false;
    public JsonValue scrollingConfig;
    public ScrollingButtonParent parent;

    public ScrollingButtonManager(int[] buttonIDs, String[] buttonValues) {
        // Must run first, because the loop below needs `maxItemCount` and the shared
        // `skeletonResources`.
        initButtons(buttonIDs, buttonValues);
        JsonReader jsonReader = new JsonReader();
        scrollingConfig = jsonReader.parse(Gdx.files.internal("jsonFiles/scrollingButton.json"));
        parent = (ScrollingButtonParent) PolygonMap.entitiesByName.get("scrollObjectParent");
        // For example, a parent at x = 300 gives a center of 500 and button bounds from 400 to
        // 600.
        scrollCenterX = parent.position.x + 200;
        GUIButtonScrollable.leftBound = (int) (scrollCenterX - 100f);
        GUIButtonScrollable.rightBound = (int) (scrollCenterX + 100f);

        // `buttonSpacing` is still 0 here, since only `setCategory` assigns it. Each slot
        // therefore starts at the previous slot's X plus that slot's frame width. For example,
        // with the parent at 300 and 250-wide frames, the slots sit at 300, 550 and 800.
        for (int i = 0; i < maxItemCount; i++) {
            EntityMapInfo entityMapInfo = new EntityMapInfo();
            float posx;
            if (i != 0)
                posx = (((GUIButtonScrollable) buttons.get(i - 1)).position.x + ((GUIButtonScrollable) buttons.get(i - 1)).decorationAnimation.animation.getFrameWidth());
            else
                posx = parent.position.x;
            entityMapInfo.set("scrollingButton__" + i, new float[]{posx + buttonSpacing, parent.position.y, parent.position.z}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, new float[]{parent.tintColor.r, parent.tintColor.g, parent.tintColor.b, parent.tintColor.a}, parent.entityMapInfo.attributes);
            // The button type depends only on the first id passed in, not on the slot.
            GUIButtonScrollable button = createButton(entityMapInfo, buttonValues, buttonIDs);
            button.position.z = parent.position.z;

            // Registered by name and in the entity list; `setCategory` later removes pooled
            // buttons from `entityList`.
            PolygonMap.entitiesByName.put(entityMapInfo.name, button);
            PolygonMap.getInstance().entityList.add(button);
            buttons.add(button);
        }
    }

    public static void initStaticData() {
    }

    public static void resetScrollCenter() {
        scrollCenterX = 0;
    }

    public static int getCategoryId(String so) {
        // A disabled item yields -999, category 0 yields the heavy-gun stand animation id, and
        // every other category yields the hash of "animation".
        if (InformationCenter.isDisabled(so))
            return -999;

        int category = InformationCenter.getCategory(so);
        if (category == 0) { //Characters
            return Constants.Player.heavyGunStandAnimId;
        } else {
            return PlatformService.hashString("animation");
        }
    }

    /**
     * Disposes the parent, each pooled button and the shared skeleton data. `buttons` becomes null
     * afterwards, so the other methods cannot be used until the manager is rebuilt. The flag
     * blocks re-entry only while this method runs.
     */
    public void releaseResources() {
        if (deallocated)
            return;
        deallocated = true;
        if (parent != null)
            parent._deallocateClass();
        parent = null;
        buttonStringsMap = null;


        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                if (buttons.get(i) != null)
                    ((GUIButtonScrollable) buttons.get(i))._deallocateClass();
            }
            buttons.clear();
        }
        buttons = null;

        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;
        scrollingConfig = null;
        deallocated = false;
    }

    /**
     * With no children on the parent, the category is built at once. Otherwise the children play
     * their disabled animation, and the id is stored in `parent.pendingButtonId` instead.
     */
    public void selectCategory(int id) {
        GameManager.currentView.viewId = id;
        parent.resetState();
        if ((parent.childrenList == null || parent.childrenList.size() == 0)) {
            setCategory(id, null, (GUIGameView) GameManager.currentView);
        } else {
            refreshButtons();
            parent.pendingButtonId = id;
        }
    }

    /**
     * Frees only each button's `skeletonAnimation`; the buttons stay in the pool.
     */
    public void deallocate() {
        for (int i = 0; i < buttons.size(); i++) {
            if (((GUIButtonScrollable) buttons.get(i)).skeletonAnimation != null)
                ((GUIButtonScrollable) buttons.get(i)).skeletonAnimation.deallocate();
        }

    }

    /**
     * Same pattern as `selectCategory`, but it pushes a view, or stores the id in
     * `parent.pendingAction`.
     */
    public void changeCategory(int id) {
        parent.resetState();

        if ((parent.childrenList == null || parent.childrenList.size() == 0)) {
            Game.pushView(id);
        } else {
            refreshButtons();
            parent.pendingAction = id;
        }
    }

    public void refreshButtons() {
        refreshButtonStates();
    }

    public JsonValue getConfigForType(String so) {
        // Categories 7 and 1 share the "guns" config. Category 9 uses the item name up to its
        // first "X" as the key, so "AmmoX3" reads "Ammo". Any other category gets null.
        if (InformationCenter.getCategory(so) == 7 || InformationCenter.getCategory(so) == 1) {
            return scrollingConfig.get("guns");
        } else if (InformationCenter.getCategory(so) == 8) { //Melee
            return scrollingConfig.get("melee");
        } else if (InformationCenter.getCategory(so) == 0) { //Characters
            return scrollingConfig.get("character");
        } else if (InformationCenter.getCategory(so) == 9) {
            return scrollingConfig.get(Utility.splitString(so, "X")[0]);
        }
        return null;
    }

    public void resetButtons() {
        ScrollingButtonParent p = parent;
        ArrayList<Entity> _new = p.childrenList;
        p.scrollLocked = false;

        for (int i = 0; i < _new.size(); i++) {
            GUIButtonScrollable button = (GUIButtonScrollable) _new.get(i);
            button.hide = false;
            button.isLocked = false;
            button.targetScale = 1;

            // guiTag is compared by value here, so the selected button's actions are re-run.
            if (button.guiTag != null && button.guiTag.equals(GUIData.getSelectedItemId())) {
                button.executeActions(button.actions);
            }
        }
    }

    public final GUIButtonScrollable createButton(EntityMapInfo info, String[] val, int[] len) {
        // Only `len[0]` is checked. A value of 515 builds an IAP button targeting 1009; anything
        // else builds a plain button targeting 1007.
        if (len[0] == 515) {
            return (new IAPGUIButtonScrollable(skeletonResources, info, 2, 1009));
        } else {
            return new GUIButtonScrollable(skeletonResources, info, 2, 1007);
        }
    }

    public void focusSelected() {
        ArrayList childList = parent.childrenList;
        for (int i = 0; i < childList.size(); i++) {
            GUIButtonScrollable button = ((GUIButtonScrollable) childList.get(i));
            button.isLocked = true;
            // Every child is locked; every child except the selected item is hidden, and the
            // selected one is scaled to 1.5.
            if (!button.guiTag.equals(GUIData.getSelectedItemId())) {
                button.hide = true;
            } else {
                button.targetScale = 1.5f;
            }
        }
        parent.scrollLocked = true;
    }

    public void initButtons(int[] buttonIDs, String[] buttonValues) {
        buttonStringsMap = new DictionaryKeyValue<>();
        loadSkeleton();

        buttons = new ArrayList<>();
        for (int i = 0; i < buttonIDs.length; i++) {
            // Empty values are skipped. A value without a rotation stores null and counts as
            // length 0. `maxItemCount` only ever grows from its starting value of 0.
            if (!buttonValues[i].equals("")) {
                String[] temp = StoreConstants.packRotations.get("" + buttonValues[i]);
                buttonStringsMap.put(buttonIDs[i], temp);
                int temp1 = 0;
                if (buttonStringsMap.get(buttonIDs[i]) != null)
                    temp1 = ((String[]) buttonStringsMap.get(buttonIDs[i])).length;
                if (maxItemCount < temp1)
                    maxItemCount = temp1;
            }
        }
    }

    public void loadSkeleton() {
        // Loads one atlas and one binary skeleton at scale 0.972; every pooled button shares them.
        skeletonResources = new SkeletonResources();
        skeletonResources.atlas = Bitmap.loadTextureAtlas("Images/GUI/Menu/GUIPallate/" + "skeleton" + ".atlas");
        SkeletonBinary skeletonBinary = new SkeletonBinary(skeletonResources.atlas);
        skeletonBinary.setScale(.972f);
        skeletonResources.skeletonData = skeletonBinary.readSkeletonData(Gdx.files.internal("Images/GUI/Menu/GUIPallate/" + "skeleton" + ".skel"));
    }

    public void refreshSelected() {
        if (parent == null) return;

        if (parent.childrenList == null) return;

        for (int i = 0; i < parent.childrenList.size(); i++) {
            GUIButtonScrollable button = ((GUIButtonScrollable) parent.childrenList.get(i));
            // Re-clicks the button whose `guiTag` matches the selected item. Event 8000 is sent
            // even when no button matched.
            if (button.guiTag != null && button.guiTag.equals(GUIData.getSelectedItemId())) {
                GUIData.setSelectedItemId(button.guiTag);
                button.onButtonClicked();
            }
        }
        PolygonMap.getInstance().sendGUIExternalEvent(8000);
    }

    public void removeButtonsByName(String pendingValue) {
        //first update the list
        for (int i = 0; i < parent.childrenList.size(); i++) {
            GUIButtonScrollable button = ((GUIButtonScrollable) parent.childrenList.get(i));

            // Matches `guiTag` case-insensitively; each matching button is detached from the
            // parent and hidden before the remaining buttons are laid out again.
            if (button.guiTag.equalsIgnoreCase(pendingValue)) {
                parent.removeChild(button);
                button.hide = true;
            }
        }
        layoutButtons(); //update the remaining positions
    }

    public void layoutButtons() {
        for (int i = 0; i < parent.childrenList.size(); i++) {
            // The parent is reset to its map position on every pass. Children are then placed left
            // to right: the first at the parent's X, each next one at the previous X plus that
            // button's frame width plus `buttonSpacing`.
            parent.position.x = parent.entityMapInfo.position[0];
            parent.position.y = parent.entityMapInfo.position[1];

            if (i == 0) {
                parent.childrenList.get(i).position.x = parent.position.x;
            } else {
                parent.childrenList.get(i).position.x = parent.childrenList.get(i - 1).position.x + buttonSpacing + ((GUIButtonScrollable) parent.childrenList.get(i - 1)).decorationAnimation.animation.getFrameWidth();
            }
        }
    }

    public final void refreshButtonStates() {
        for (int i = 0; i < parent.childrenList.size(); i++) {
            ((GUIButtonScrollable) parent.childrenList.get(i)).playAnimation(((GUIButtonScrollable) parent.childrenList.get(i)).disabledAnimation, 1);
        }
    }

    public void setCategory(int id, String pendingNavValue, GUIGameView v) {
        // The spacing depends on the category. 515 detaches the pooled buttons from the GUI and
        // the selector and uses 100. 517, 518 and 519 hide the category buttons, show the shop
        // buttons, and use 25 with `Game.premiumUnlocked` or 100 without it. Any other id uses
        // 250.
        if (id == 515) {
            for (int i = 0; i < buttons.size(); i++) {
                if (PolygonMap.getInstance().guiEntities.contains(buttons.get(i))) {
                    PolygonMap.getInstance().guiEntities.remove(buttons.get(i));
                    ButtonSelector buttonSelector = v.buttonSelector;
                    if (buttonSelector != null) {
                        buttonSelector.removeButton((SelectableButton) buttons.get(i));
                    }
                }
            }
            ViewShop.refreshCategoryButtons();
            buttonSpacing = 100f;
        } else if (id == 517 || id == 518 || id == 519) {
            for (int i = 0; i < ViewShop.shopCategoryButtons.size(); i++) {
                ((ShopCategoriesButton) ViewShop.shopCategoryButtons.get(i)).hideWithChildren();
            }
            ViewShop.showShopButtons();
            if (Game.premiumUnlocked)
                buttonSpacing = 25f;
            else
                buttonSpacing = 100f;
        } else if (id == 519) {
            buttonSpacing = 100f;
        } else
            buttonSpacing = 250f;

        currentCategory = id;
        parent.inAnimationCallback = false;

        // The parent is moved back to its map position and its scroll target is set to match, so a
        // new category starts unscrolled.
        parent.position.y = parent.entityMapInfo.position[1];
        parent.position.x = parent.entityMapInfo.position[0];
        parent.targetPosition = parent.position.x;

        for (int i = 0; i < buttons.size(); i++) {
            PolygonMap.getInstance().entityList.remove(buttons.get(i));
        }

        parent.removeAllChildren();

        // For any id other than 515, the id must be a key here, or `values[0]` below fails. No
        // list is longer than `maxItemCount`, so `buttons.get(j)` stays within the pool.
        String[] values = (String[]) buttonStringsMap.get(id);
        // After a removal at j, j steps back so the next 1007/1009 button is checked too.
        for (int j = 0; j < PolygonMap.getInstance().guiEntities.size(); j++) {
            int ID = ((Entity) PolygonMap.getInstance().guiEntities.get(j)).ID;
            if (ID == 1007 || ID == 1009) {
                GUIButtonAbstract button = (GUIButtonAbstract) PolygonMap.getInstance().guiEntities.get(j);
                PolygonMap.getInstance().guiEntities.removeAt(j);
                j--;
                // Each removed button is also taken out of the map's button list and the view's
                // selector, so it can no longer be touched or focused.
                PolygonMap.getInstance().buttonList.remove(button);

                ButtonSelector buttonSelector = v.buttonSelector;
                if (buttonSelector != null) {
                    buttonSelector.removeButton(button);
                }
            }
        }

        if (id != 515) {
            String firstKey;
            // A pending navigation value takes precedence over the first item in the list. The
            // selected level is reset, and event 8000 is broadcast before the buttons are rebuilt.
            if (pendingNavValue == null) {
                firstKey = values[0];
            } else {
                firstKey = pendingNavValue;
            }

            GUIData.setSelectedItemId(firstKey);
            GUIData.setSelectedLevel(-999);

            PolygonMap.getInstance().sendGUIExternalEvent(8000);

            //create scrollable button
            GUIButtonScrollable firstButton = null;
            for (int j = 0; j < values.length; j++) {
                GUIButtonScrollable b = (GUIButtonScrollable) buttons.get(j);
                if (b instanceof IAPGUIButtonScrollable) {
                    // IAP buttons are skipped for items without a cost
                    float cost = InformationCenter.getCostValue(values[j], 100, 0);
                    if (cost == 0)
                        continue;
                }

                // For example, with the parent at 300, a spacing of 250 and 200-wide frames, the
                // slots are placed at 300, 750 and 1200.
                if (j == 0) {
                    b.position.x = parent.position.x;
                } else {
                    b.position.x = ((GUIButtonScrollable) buttons.get(j - 1)).position.x + buttonSpacing + ((GUIButtonScrollable) buttons.get(j - 1)).decorationAnimation.animation.getFrameWidth();
                }

                // Gives each slot its item, its category animation id and its JSON config, which
                // may be null.
                b.initStoreButton(values[j], getCategoryId(values[j]), getConfigForType(values[j]));

                PolygonMap.getInstance().guiEntities.add(b);
                // Listed with the map's buttons while shown, so a touch finds it (getButtonAt
                // tests 1007 and 1009 buttons).
                PolygonMap.getInstance().buttonList.add(b);

                ButtonSelector buttonSelector = v.buttonSelector;
                if (buttonSelector != null) {
                    buttonSelector.addGuiButton(b);
                }

                b.position.z = parent.position.z;
                parent.addChild(b);

                // The button whose `guiTag` equals the chosen key becomes the static
                // `selectedButton` and is clicked.
                if (firstKey.equals(b.guiTag)) {
                    GUIButtonScrollable.selectedButton = b;
                    b.onButtonClicked();
                    firstButton = b;
                }
            }

            // Counts every listed item, including IAP items skipped for having no cost.
            buttonCount = values.length;
            // A release event is sent to the first button unless its ID is 1009.
            if (firstButton != null && firstButton.ID != 1009)
                firstButton.onReleasedEvent(0, (int) firstButton.position.x, (int) firstButton.position.y);
        }

        // For 517 and 518, sold daily packs are hidden and the remaining buttons are laid out
        // again. A layout exception is printed and swallowed, so `setCategory` still returns
        // normally.
        if (id == 518 || id == 517) {
            InformationCenter.hideSoldDailyPacks(this);
            try {
                layoutButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
