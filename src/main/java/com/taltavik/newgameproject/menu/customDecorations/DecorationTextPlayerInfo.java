/*
 * Displays one player statistic, selected by the key after ">" in the "data" attribute. Keys cover
 * equipped names and owned levels, best waves and ranks per mode, currencies, gadget counts, mode
 * and level labels, and gold rank thresholds. updateText pulls each value from PlayerProfile,
 * GunSlotAndEquip, InformationCenter, PlayerWallet, LevelInfo and related classes. It runs once in
 * the constructor, on GUI events 8000 and 8001, and on every update that isn't hidden, so the text
 * follows live values. Some keys also show or hide this element or its children.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;

public class DecorationTextPlayerInfo extends DecorationText {
    public boolean deallocating = false;
    public String dataKey;
    public DecorationTextPlayerInfo(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        dataKey = entityMapInfo.attributes.get("data");
        // When "data" is absent, dataKey stays null. In that case update() skips the refresh.
        if(dataKey != null)  {
            // Example: "profile>RC" gives the key "RC". The text is filled right away, so every
            // source the key reads must already be usable at construction.
            dataKey = Utility.splitString(dataKey,">")[1];
            updateText(dataKey);
        }


    }
    /**
     * Keys are compared in order and the first match wins. "noOfEnergyDrink" and "goldRank" are
     * matched with contains, so longer keys holding those words also match. An unknown key leaves
     * the text unchanged.
     */
    public void updateText(String key){

        if(key.equals("currentSkin"))   {
            setText(InformationCenter.getSubtitle(PlayerProfile.playerId));
        } else if(key.equals("currentPrimaryGun"))    {
            setText(GunSlotAndEquip.getPrimaryDisplayName(0));
        }
        else if(key.equals("currentPrimaryGun1"))   {
            setText(GunSlotAndEquip.getPrimaryDisplayName(0));
        } else if(key.equals("currentPrimaryGun2")) {
            setText(GunSlotAndEquip.getPrimaryDisplayName(1));
        } else if(key.equals("saviorBestWave")) {
            // A best wave of 0 means no recorded run and shows ": ?". Otherwise, e.g. bestWave 12
            // shows ": 12".
            if (PlayerProfile.bestWave == 0)
                setText(": ?");
            else
                setText(": "+PlayerProfile.bestWave);
        } else if(key.equals("saviorBestRank")) {
            // The rank is derived as getTierByLevel(best wave), turned into a grade letter and
            // shown after ": ". A best wave of 0 again shows ": ?".
            if (PlayerProfile.bestWave == 0)
                setText(": ?");
            else
                setText(": "+InGameRankCalculater.getGradeLetter(InGameRankCalculater.getTierByLevel(PlayerProfile.bestWave)));
        } else if(key.equals("timeattackBestWave")) {
            if (PlayerProfile.bestWaveTimeTrial == 0)
                setText(": ?");
            else
                setText(": "+PlayerProfile.bestWaveTimeTrial);
        } else if(key.equals("timeattackBestRank")) {
            if (PlayerProfile.bestWaveTimeTrial == 0)
                setText(": ?");
            else
                setText(": "+InGameRankCalculater.getGradeLetter(InGameRankCalculater.getTierByLevel(PlayerProfile.bestWaveTimeTrial)));
        } else if(key.equals("bossRushBestWave")) {
            if (PlayerProfile.bestWaveBossRush == 0)
                setText(": ?");
            else
                setText(": "+PlayerProfile.bestWaveBossRush);
        } else if(key.equals("bossRushBestRank")) {
            if (PlayerProfile.bestWaveBossRush == 0)
                setText(": ?");
            else
                setText(": "+InGameRankCalculater.getGradeLetter(InGameRankCalculater.getTierByLevel(PlayerProfile.bestWaveBossRush)));
        } else if(key.equals("mercenaryBestWave")) {
            if (PlayerProfile.bestWaveMercenary == 0)
                setText(": ?");
            else
                setText(": "+PlayerProfile.bestWaveMercenary);
        } else if(key.equals("timeTrialBestWave")) {
            if (PlayerProfile.bestWaveTimeTrial == 0)
                setText(": ?");
            else
                setText(": "+PlayerProfile.bestWaveTimeTrial);
        } else if(key.equals("mercenaryBestRank")) {
            if (PlayerProfile.bestWaveMercenary == 0)
                setText(": ?");
            else
                setText(": "+InGameRankCalculater.getGradeLetter(InGameRankCalculater.getTierByLevel(PlayerProfile.bestWaveMercenary)));
        }else if(key.equals("timeTrialBestRank")) {
            if (PlayerProfile.bestWaveTimeTrial == 0)
                setText(": ?");
            else
                setText(": "+InGameRankCalculater.getGradeLetter(InGameRankCalculater.getTierByLevel(PlayerProfile.bestWaveTimeTrial)));
        }else if(key.equals("currentMelee")) {
            setText(InformationCenter.getSubtitle(GunSlotAndEquip.getMeleeGunName()));
        } else if(key.equals("currentPrimaryGun1"))    {
            setText(GunSlotAndEquip.getPrimaryDisplayName(0));
        } else if(key.equals("currentPrimaryGun2")) {
            setText(GunSlotAndEquip.getPrimaryDisplayName(1));
        } else if(key.equals("currentPistol"))  {
            setText(GunSlotAndEquip.getMeleeDisplayName(0));
        } else if(key.equals("currentMeleePower"))  {
            setText(InformationCenter.getOwnedLevel(GunSlotAndEquip.getMeleeGunName())+"");
        } else if(key.equals("currentPrimaryGun1Power"))    {
            if(GunSlotAndEquip.getPrimaryGun(0) == null)    {
                setText("");
            } else   {
                setText(InformationCenter.getOwnedLevel(GunSlotAndEquip.getPrimaryGun(0).gunId)+"");
            }
        } else if(key.equals("currentPrimaryGun2Power"))    {
            // An empty second slot clears the text and hides the first child; a filled slot shows
            // its owned level and unhides it. Whenever childrenList exists, it must hold at least
            // one child.
            if(GunSlotAndEquip.getPrimaryGun(1) == null)    {
                setText("");
                if(childrenList != null)
                childrenList.get(0).hide = true;

            } else {
                 setText(InformationCenter.getOwnedLevel(GunSlotAndEquip.getPrimaryGun(1).gunId)+"");
                 if(childrenList != null)   {
                     childrenList.get(0).hide = false;
                 }
            }
        } else if(key.equals("currentPistolPower")) {
            if(GunSlotAndEquip.getMeleeGun(0) == null)  {
                setText("");
            } else   {
                setText(InformationCenter.getOwnedLevel(GunSlotAndEquip.getMeleeGun(0).gunId)+"");
            }
        } else if(key.equals("currentRank")) {
            setText(PlayerProfile.currentRank+"");
        } else if(key.contains("noOfEnergyDrink"))   {
            // "Buy" appears only with no drinks and stamina below max. For example, 0 drinks at
            // full stamina shows "x0".
            if(PlayerProfile.getEnergyDrinks() == 0 && PlayerProfile.stamina != PlayerProfile.maxStamina)    {
                setText("Buy");
            } else  {
                setText("x"+PlayerProfile.getEnergyDrinks());
            }
        } else if(key.equals("RC"))    {
            // "RC" reads wallet balance 1 and "PC" reads balance 0. Each is cast to int before
            // Utility.formatCount.
            setText(Utility.formatCount((int) PlayerWallet.getBalance(1)));
        } else if(key.equals("PC"))   {
            setText(Utility.formatCount((int)PlayerWallet.getBalance(0)));
        } else if(key.equals("airstrikeCount"))    {
            // In mode 1001 the count is shown as "count/max", e.g. "2/3"; other modes show the
            // count alone. Both need ViewGameplay.playerQuery to return a player.
            if(1001 == LevelInfo.currentGameMode.modeId)    {
                setText(PlayerInventory.getGadgetCountByName("airstrike",ViewGameplay.playerQuery.getPlayer())+
                        "/"+InformationCenter.getMaxLevel("airstrike"));
            } else
             setText(""+PlayerInventory.getGadgetCountByName("airstrike",ViewGameplay.playerQuery.getPlayer()));
        } else if(key.equals("adrenalineCount"))    {
            if(1001 == LevelInfo.currentGameMode.modeId)    {
                setText(PlayerInventory.getGadgetCountByName("adrenaline",ViewGameplay.playerQuery.getPlayer())+
                        "/"+InformationCenter.getMaxLevel("adrenaline"));
            } else
                setText(""+PlayerInventory.getGadgetCountByName("adrenaline",ViewGameplay.playerQuery.getPlayer()));
        } else if(key.equals("gameMode")) {
            setText(LevelInfo.currentGameMode.modeName);
        }
        else if(key.equals("lifes")) {
            setText("x"+PlayerProfile.getLives());
        } else if(key.equals(("currentRankName")))  {
            setText(PlayerRankInfo.getRankName(PlayerProfile.currentRank));
        } else if(key.equals("currentLevel"))
        {
            // Outside the main menu, modes other than 1001 show the mode name in upper case. Mode
            // 1001 shows "MISSION " plus the level's display name, but only when a current level
            // exists; otherwise the text is left unchanged. The main menu, or a null mode or view,
            // clears the text.
            if(LevelInfo.currentGameMode != null && GameManager.currentView != null && GameManager.currentView.viewId != Constants.GUIScreenID.SCREEN_MAIN_MENU && LevelInfo.currentGameMode.modeId != 1001)
                setText(LevelInfo.currentGameMode.modeName.toUpperCase());
            else if(LevelInfo.currentGameMode != null && GameManager.currentView != null && GameManager.currentView.viewId != Constants.GUIScreenID.SCREEN_MAIN_MENU && LevelInfo.currentGameMode.modeId == 1001)    {
                if(LevelInfo.getCurrentLevel() != null)
                    setText("MISSION "+LevelInfo.getCurrentLevel().getDisplayName());
            }
            else
                setText("");

        } else if(key.contains("goldRank")){
            // The element starts visible and is hidden when there is no current level. The longer
            // key is checked before its shorter prefix, because "goldRankSP" contains "goldRankS"
            // and "goldRankAP" contains "goldRankA". Keys map to goldValues 0 to 3, and children
            // then copy the hide state.
            hide = false;
            if(LevelInfo.getCurrentLevel() == null)
                hide = true;
            else if(key.contains("goldRankSP")){
                setText(LevelInfo.getCurrentLevel().goldValues[0]+" "+GameFont.separator);
            }   else if(key.contains("goldRankS")){
                setText(LevelInfo.getCurrentLevel().goldValues[1]+" "+GameFont.separator);
            }else if(key.contains("goldRankAP")){
                setText(LevelInfo.getCurrentLevel().goldValues[2]+" "+GameFont.separator);
            }else if(key.contains("goldRankA")){
                setText(LevelInfo.getCurrentLevel().goldValues[3]+" "+GameFont.separator);
            }
            if(childrenList != null)    {
                for(int i = 0; i < childrenList.size(); i++)  {
                    childrenList.get(i).hide = hide;
                }
            }
        }

    }
    @Override
    public void _deallocateClass() {
        // Re-entry guard, so a nested call from the base teardown returns at once.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onGUIExternalEvent(int id) {
        super.onGUIExternalEvent(id);
        // Unlike update, this path does not check for null, so it needs dataKey to be set.
        if (id == 8001 || id == 8000) {
            updateText(dataKey);
        }

    }
    @Override
    public void update() {
        // Hidden elements skip both the base update and the text refresh.
        if (hideUpdateAndPaint) return;
        super.update();
        if (dataKey != null) updateText(dataKey);
    }
}
