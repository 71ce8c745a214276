/*
 * Dispatches a button press on its command string to menu, settings, shop, sharing and gameplay
 * operations; category is read only by the two control-mapping branches. The if/else ladder mixes
 * exact equals with substring contains, so the first matching branch wins and order matters: a
 * command containing several keywords runs only the earliest. Most branches call static managers
 * or the current GUIGameView, and several have empty bodies. Many branches cast
 * GameManager.currentView or named entities without a type check, so they assume the matching
 * screen is showing.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonUpgrades;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.social.share.Share;

class CustomAction extends ButtonAction {
    /**
     * Both strings are stored as given and read again on every press.
     */
    public CustomAction(String category, String command) {
        this.category = category;
        this.command = command;
    }

    public boolean initialized = false;

    public String category;

    public String command;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {

        // Exact-match commands use case-sensitive equals, so "StartGame" would fall through to the
        // substring tests.
        if (command.equals("startGame")) {
            LevelInfo.launchGameMode();
        } else if (command.equals("soundOff")) {
            PlayerProfile.setSfx(false);
        } else if (command.equals("hideGUISidePacks")) {
            SidePacksManager.setPackButtonsHidden(true);
        } else if (command.equals("unHideGUISidePacks")) {
            SidePacksManager.setPackButtonsHidden(false);
        } else if (command.equals("soundOn")) {
            PlayerProfile.setSfx(true);
            // The button sound is played only after effects are re-enabled.
            Game.playButtonSound();
        } else if (command.equals("changeToCrateView")) {
            String pendingId = GUIData.getSelectedItemId();
            // With no selected item, no crate view is pushed.
            if (pendingId == null)
                return;
            // Lists are checked in the order event, pending, daily, cache. An id in several lists
            // takes the first match, an id in none pushes nothing, and event and cache items both
            // open the legendary crate screen.
            if (InformationCenter.eventList.contains(pendingId)) {
                Game.pushView(Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_LEGENDARY);
            } else if (InformationCenter.pendingList.contains(pendingId)) {
                Game.pushView(Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_COMMON);
            } else if (InformationCenter.dailyList.contains(pendingId)) {
                Game.pushView(Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_RARE);
            } else if (InformationCenter.cacheList.contains(pendingId)) {
                Game.pushView(Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_LEGENDARY);
            }

        } else if (command.equalsIgnoreCase("insufficientCurrency")) {
            // The cost is truncated to int before being passed with lastState and the button name
            // to the insufficient-currency notice.
            int cost = (int) InformationCenter.getCostValue(button.pendingData, button.purchaseState, button.lastState);
            ShopManagerV2.showInsufficientCurrency(button.lastState, button.name, cost);

        } else if (command.contains("scrollParentLeft")) {

            // The scroll and select branches act only when the current view is a GUIGameView.
            // Scrolling moves by -5 to the left and 5 to the right.
            if (GameManager.currentView != null && GameManager.currentView instanceof GUIGameView) {
                ((GUIGameView) GameManager.currentView).scrollingButtonManager.parent.scrollBy(-5, false);
            }

        } else if (command.contains("scrollParentRight")) {

            if (GameManager.currentView != null && GameManager.currentView instanceof GUIGameView) {
                ((GUIGameView) GameManager.currentView).scrollingButtonManager.parent.scrollBy(5, false);
            }

        } else if (command.contains("setLeftItem")) {
            if (GameManager.currentView != null && GameManager.currentView instanceof GUIGameView) {
                ((GUIGameView) GameManager.currentView).scrollingButtonManager.parent.selectPreviousButton();
            }

        } else if (command.contains("setRightItem")) {
            if (GameManager.currentView != null && GameManager.currentView instanceof GUIGameView) {
                ((GUIGameView) GameManager.currentView).scrollingButtonManager.parent.selectNextButton();
            }
        } else if (command.contains("setGUIPlayerState")) {
            ViewGameplay.playerQuery.setGUIPlayerState();
        } else if (command.contains("activateSwitchForGunPrev")) {
            // Side pack buttons are hidden before the tutorial switch is activated.
            SidePacksManager.setPackButtonsHidden(true);
            ViewGunAndGadgetSelect.activateTutorialSwitch();
        } else if (command.equals("changeRifleButtonActions")) {
            // These named buttons must exist with exactly these types, or the casts and calls
            // below fail.
            GUIButtonToggle firstChild = (GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.002");
            GUIButtonToggle secondChild = (GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.016");
            GUIButtonToggle thirdChild = (GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.003");
            GUIButtonToggle fourthChild = (GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.004");
            GUIButtonNormal upgrade = (GUIButtonNormal) PolygonMap.entitiesByName.get("s_GUI_Button.001");
            upgrade.isPressed = false; //Set buttons to not highlight


            firstChild.reloadSettings();
            secondChild.reloadSettings();
            thirdChild.reloadSettings();
            fourthChild.reloadSettings();

            // When the second primary slot is visible, any gun in primary slot 1 is unequipped.
            // getPrimaryGun(1) is called twice, once for the null check and once for the id.
            if (InformationCenter.isVisible("secondPrimaryGunSlot")) {
                if (GunSlotAndEquip.getPrimaryGun(1) != null)
                    GunSlotAndEquip.unequipGun(GunSlotAndEquip.getPrimaryGun(1).gunId);
            }

        } else if (command.equals("musicOff")) {
            PlayerProfile.setMusic(false, true, null);
        } else if (command.equals("musicOn")) {
            PlayerProfile.setMusic(true, true, null);
        } else if (command.equals("vibrationOff")) {
            PlayerProfile.setVibrationEnabled(false);
        } else if (command.equals("vibrationOn")) {
            PlayerProfile.setVibrationEnabled(true);
        } else if (command.equals("facebook")) {
            Share.openFacebookPage();
        } else if (command.equals("facebookWithReward")) {
            // The reward variants differ from the plain ones only by storing a pending storage key
            // in ViewMenu before the page opens.
            ViewMenu.pendingStorageKey = StoreConstants.FreePremiumCurrency.facebookLikeKey;
            Share.openFacebookPage();
        } else if (command.equals("twitter")) {
            Share.openTwitterPage();
        } else if (command.equals("twitterWithReward")) {
            ViewMenu.pendingStorageKey = StoreConstants.FreePremiumCurrency.twitterLikeKey;
            Share.openTwitterPage();
        } else if (command.equals("youtubeWithReward")) {
            ViewMenu.pendingStorageKey = StoreConstants.FreePremiumCurrency.youtubeLikeKey;
            // This reward variant opens its page through PlatformService.openURL rather than
            // Share.
            PlatformService.openURL("https://www.youtube.com/user/examplechannel");
        } else if (command.equals("feedback")) {
            // feedback only dismisses the loading indicator.
            PlatformService.dismissLoading();
        } else if (command.equals("googleplus")) {
        } else if (command.equals("GPGSConnect")) {

            Debug.logInfo("Sign In pressed");

        } else if (command.equals("GPGSDisconnect")) {

        } else if (command.equals("calNextUpdateGuiBar")) {
            // Assumes the pressed button is a GUIButtonUpgrades; its purchaseState picks the level
            // to highlight on the selected item's bar.
            GUIButtonUpgrades temp = (GUIButtonUpgrades) button;
            GUIDataBarUpgradable.highlightLevel(GUIData.getSelectedItemId(), temp.purchaseState);

        } else if (command.contains("playEndAnim")) {
            // The scroll menu's end animation and back panels have no code in this program.
        } else if (command.contains("hideBackPanel")) {
            // hideBackPanel resets the selected level to 0, and showAllBackPanel clears the swap
            // flag that insideUpgradeDiplay sets.
            GUIData.setSelectedLevel(0);
        } else if (command.contains("showAllBackPanel")) {
            ViewGunAndGadgetSelect.swapPending = false;

        }
        else if (command.contains("triggerGUIEvent")) {
            // External GUI event 8000 is also sent by resetCurrentLevel, while gameMode and
            // useEnergyDrink send 8001.
            PolygonMap.getInstance().sendGUIExternalEvent(8000);

        } else if (command.contains("gameMode")) {
            // Command format is "gameMode|modeName". The mode plays with the game's first level
            // as its current level, started before the mode is selected (starting a level selects
            // the campaign mode).
            String[] labels = Utility.splitString(command, "\\|");
            LevelInfo.startLevelById(0);
            LevelInfo.selectGameModeByName(labels[1]);
            PolygonMap.getInstance().sendGUIExternalEvent(8001);
        } else if (command.contains("useEnergyDrink")) {
            // Stamina at or above maxStamina shows a dialog and uses nothing. Otherwise the drink
            // is used with the button passed along, and event 8001 follows.
            if (PlayerProfile.getStamina() >= PlayerProfile.maxStamina) {
                PlatformService.showInfoDialog("Full Stamina", " You have full stamina.");
            } else {
                PlayerProfile.useEnergyDrink(button);

                PolygonMap.getInstance().sendGUIExternalEvent(8001);
            }
        }
        else if (command.contains("getCurrencyConvertor")) {
            ((GUIGameView) GameManager.currentView).setScreen(GUIGameView.currencyConvertorScreen);
        } else if (command.contains("setGuiMapScreen")) {
            ((GUIGameView) GameManager.currentView).switchToBaseScreen();
        } else if (command.equals("onBackKey")) {
            // onBackKey needs a current view, which must be a GUIGameView.
            if (GameManager.currentView != null) {
                ((GUIGameView) GameManager.currentView).applyInitialSettings(button);
            }
        } else if (command.equals("insideUpgradeDiplay")) {
            ViewGunAndGadgetSelect.swapPending = true;
        } else if (command.equals("resetLevelSelectNode")) {
            ((LevelSelectScreen) ((GUIGameView) GameManager.currentView).currentScreen2).centerCameraOnCurrentLevel();
        } else if (command.equals("setControlSelectScreen")) {
            Game.pushView(Constants.GUIScreenID.SCREEN_CONTROL_MAPPING);

        } else if (command.equals("startPrologue")) {
            // The prologue starts the level whose id is Level.totalLevels and then pushes view
            // 500.
            LevelInfo.startLevelById(Level.totalLevels);
            Game.pushView(500);
        } else if (command.equals("reducedStaminaForLevel")) {

            // Every button in the map gets clickStopped before stamina is charged.
            for (int i = 0; i < PolygonMap.getInstance().buttonList.size(); i++) {
                GUIButtonAbstract temp = (GUIButtonAbstract) PolygonMap.getInstance().buttonList.get(i);
                temp.clickStopped = true;
            }

            //Reduce player stamina.
            GameMode currentGameMode = LevelInfo.currentGameMode;
            // Mode 1001 with a current level charges that level's stamina cost; otherwise a boss
            // mode charges the selected area's level cost, and any other mode, or none, charges
            // nothing. For example, a level needing 5 stamina adds -5.
            if (currentGameMode != null && currentGameMode.modeId == 1001 && LevelInfo.getCurrentLevel() != null) {
                PlayerProfile.addStamina(-LevelInfo.getCurrentLevel().getStaminaRequired());
            } else if (currentGameMode != null && currentGameMode.bossMode) {
                PlayerProfile.addStamina(-AreaInfo.selectedLevelArea.level.staminaRequired);
            }

        } else if (command.equals("resetCurrentLevel")) {
            LevelInfo.clearCurrentLevel();
            // The decoration is hidden only when both the name map and the entity exist.
            if (PolygonMap.entitiesByName != null && PolygonMap.entitiesByName.get("levelSelectGUI_Deco_Polygon.005") != null)
                ((DecorationPolygon) PolygonMap.entitiesByName.get("levelSelectGUI_Deco_Polygon.005")).setVisible(false);

            if (PolygonMap.getInstance() != null) {
                PolygonMap.getInstance().sendGUIExternalEvent(8000);
            }

        } else if (command.contains("setSlot")) {
            String[] labels = Utility.splitString(command, "\\|");
            // Slots are 1-based in the command and 0-based in itemIndex, so "setSlot|3" sets
            // itemIndex to 2. A non-numeric field throws NumberFormatException.
            GUIData.itemIndex = Integer.parseInt(labels[1]) - 1;
        } else if (command.contains("leaderboard")) {
        } else if (command.contains("achievement")) {
        } else if (command.contains("showAdStamina")) {
            // Each ad branch passes a reward type constant and a label.
            Game.showRewardedVideo(StoreConstants.RewardsOnAdReturn.staminaRewardType, "stamina");
        } else if (command.contains("showAdGold")) {
            Game.showRewardedVideo(StoreConstants.RewardsOnAdReturn.premiumCurrencyRewardType, "gold");
        } else if (command.contains("leftSwipe")) {
            // Swipes are forwarded as pointer-down events with codes 118 and 119, and -999 as the
            // second argument.
            GameManager.currentView.onPointerDown(118, -999);
        } else if (command.contains("rightSwipe")) {
            GameManager.currentView.onPointerDown(119, -999);
        } else if (command.contains("incMusicMultiplier")) {
            // Volume moves by 0.1 from the current multiplier in either direction, so 0.5 becomes
            // 0.6 or 0.4.
            PlayerProfile.setMusicVolume(PlayerProfile.getMusicMultiplier() + 0.1f, true, null);
        } else if (command.contains("decMusicMultiplier")) {
            PlayerProfile.setMusicVolume(PlayerProfile.getMusicMultiplier() - 0.1f, true, null);
        } else if (command.contains("incSoundMultiplier")) {
            PlayerProfile.setSfxVolume(PlayerProfile.getSfxMultiplier() + 0.1f);
        } else if (command.contains("decSoundMultiplier")) {
            PlayerProfile.setSfxVolume(PlayerProfile.getSfxMultiplier() - 0.1f);
        } else if (command.contains("windowedModeOff")) {
            // The flag is the opposite of the name: windowedModeOff sets fullscreen to true, and
            // windowedModeOn sets it to false.
            PlayerProfile.setFullscreenMode(true);
        } else if (command.contains("windowedModeOn")) {
            PlayerProfile.setFullscreenMode(false);

        } else if (command.contains("controlsToDefault")) {
            ViewControlsMapping.applyControlsMapping();
        } else if (command.contains("controlScreenAccept")) {
            //Apply control to the game
            ViewControlsMapping.loadSettings();
            // Accept loads the mapping settings before reinitializing the view, while Cancel only
            // reinitializes.
            GameManager.currentView.initialize();
        } else if (command.contains("controlScreenCancel")) {
            GameManager.currentView.initialize();
        } else if (category.contains("setCurrentControlMapping") && command.contains("controller")) {
            // These two branches test category as well as command. Controller sets mapping mode 2
            // and keyboard sets mode 1, and the view is refreshed after each change.
            ViewControlsMapping.mappingMode = 2;
            ViewControlsMapping.refreshMappingView();
        } else if (category.contains("setCurrentControlMapping") && command.contains("keyboard")) {
            ViewControlsMapping.mappingMode = 1;
            ViewControlsMapping.refreshMappingView();
        } else if (command.contains("restore")) {

        } else if (command.contains("buyFullGame")) {
            // 501 is the dialog id, with Yes and No buttons in that order.
            PlatformService.showDialogWithButtons(501,
                    "Buy Full Game ",
                    "Please purchase full game to continue playing. Would you like to buy now? ",
                    new String[]{"Yes", "No"});

        } else if (command.contains("setGunTryMap")) {
            //Load the guntry map
            ViewGunTry.openGunTryView();
        } else if (command.contains("showAdGunTry")) {
            //Show a rewarded ad for the gun try
            Game.showRewardedVideo("guntry", "ShowingGunTry");
        } else if (command.contains("weaponHelp")) {
        } else if (command.contains("moreGames")) {
        }
    }
}
