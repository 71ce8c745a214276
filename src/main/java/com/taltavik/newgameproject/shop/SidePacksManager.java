/*
 * Tracks timed side-pack offers for the shop. It keeps a dictionary of every combo pack, keyed by
 * the event that offers it, plus lists of active, last-chance, queued and purchased packs. Game
 * events call triggerPackEvent, which stamps an expiry and saves the pack as an "id|expiry" entry
 * through addPackToList; init restores those entries on the next start. buildPackButtons turns the
 * active and last-chance packs into a row of buttons, which renderPackButtons draws and
 * onPackTouched opens in the starter-pack screen. init must run first, because the lists start
 * null and methods such as isPurchased and buildPackButtons read them without a null check.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

public class SidePacksManager {
    public static GameFont packFont;
    /**
     * Every combo pack, keyed by the event that offers it; other methods look packs up here with a
     * pack's packId.
     */
    public static DictionaryKeyValue<String, ActivePacksAndTimeInfo> allPacks;
    /**
     * Packs currently on offer, mirrored in storage under "ACTIVE_PACK" as comma-separated
     * "id|expiry" entries.
     */
    public static ArrayList<ActivePacksAndTimeInfo> activePacks;
    /**
     * Mirrored under "LAST_CHANCE_PACK"; when expirePack removes a pack from here, it may move
     * that pack into purchasedPacks.
     */
    public static ArrayList<ActivePacksAndTimeInfo> lastChancePacks;
    public static ArrayList<ActivePacksAndTimeInfo> queuedPacks;
    /**
     * isPurchased and showNextStarterPack treat membership here as bought. expirePack also adds
     * expired last-chance packs outside categories 13 and 14, so triggerPackEvent will not offer
     * them again.
     */
    public static ArrayList<ActivePacksAndTimeInfo> purchasedPacks;

    /**
     * Rebuilt by buildPackButtons. Each button's text is its pack's packId, which getPackTitle and
     * onPackTouched use to find the pack.
     */
    public static GUIObject[] packButtons;
    /**
     * Started each time a pack screen opens; onPackTouched ignores touches while it runs.
     */
    public static Timer touchCooldown = new Timer(0.5f);
    public static Timer rotationCooldown = new Timer(2.0f);

    /**
     * Storage keys for the index of the last daily and weekly rotation pack offered; a missing or
     * -1 value makes the next rotation start at index 0.
     */
    public static String dailyPackLastIntKey ="dailyPackLastInt";
    public static String weekLastIntKey ="weekLastInt";
    /**
     * The last position given to buildPackButtons; expirePack rebuilds the buttons at this same
     * spot.
     */
    public static int packLayoutX;
    public static int packLayoutY;

    /**
     * Set by setPackScrollX; onPackTouched drops any touch whose x lies more than 15 pixels from
     * this value.
     */
    public static int packScrollX;

    /**
     * Creates the pack lists once, so the side-pack queries and the menu can run before any pack
     * has been granted or activated.
     */
    public static void init() {
        // Each list is created only when null, so calling init again keeps what the lists already
        // hold.
        if (activePacks == null) activePacks = new ArrayList<ActivePacksAndTimeInfo>();
        if (lastChancePacks == null) lastChancePacks = new ArrayList<ActivePacksAndTimeInfo>();
        if (queuedPacks == null) queuedPacks = new ArrayList<ActivePacksAndTimeInfo>();
        if (purchasedPacks == null) purchasedPacks = new ArrayList<ActivePacksAndTimeInfo>();
        // The dictionary is built once; every later call returns here, after the null-list checks.
        if (allPacks != null) return;
        allPacks = new DictionaryKeyValue<String, ActivePacksAndTimeInfo>();
        activePacks.clear();
        // The side packs are the shop's combo packs, each keyed by the event that offers it (its
        // unlockCondition); packs offered before are restored from the stored "id|expiry" lists.
        String[] combos = StoreConstants.packRotations.get("6");
        // A missing rotation "6" leaves allPacks empty, so no stored entry can be restored.
        for (int i = 0; combos != null && i < combos.length; i++) {
            String event = InformationCenter.getInformation(combos[i]).unlockCondition;
            allPacks.put(event, new ActivePacksAndTimeInfo(combos[i], 0, event));
        }
        String[] stored = Utility.splitString(Storage.getString("ACTIVE_PACK", ""), ",");
        for (int i = 0; i < stored.length; i++) {
            String[] entry = Utility.splitString(stored[i], "\\|");
            ActivePacksAndTimeInfo pack = allPacks.get(entry[0]);
            // Only entries with a known key and an expiry later than local time are kept. For
            // example, "EVENT_A|5000" is restored at local time 4000 and skipped at 6000. A
            // non-numeric expiry throws out of init.
            if (pack != null && entry.length > 1 && Long.parseLong(entry[1]) > PlatformService.getLocalTime()) {
                pack.expiryTime = Long.parseLong(entry[1]);
                activePacks.add(pack);
            }
        }
    }

    public static void grantPack(String packName){
        String variant = Game.flavor;
    }

    /**
     * Uses the pack's current expiryTime. An unknown name gives a null pack, which addPackToList
     * then dereferences.
     */
    public static void activatePack(String packName){
        addPackToList(allPacks.get(packName), activePacks, "ACTIVE_PACK");
    }

    public static void onAreaCompleted(int areaId) {
        // Each event below fires only when the area's game-over count is exactly 1.
        int gameOverCount = AreaInfo.getAreaGameOverCount(areaId);

        if (areaId == 2 && gameOverCount==1 && SidePacksManager.isPurchased("EVENT_SUPER_SAVER_PACK") && SidePacksManager.isPurchased("EVENT_CHAMPION") )
            SidePacksManager.triggerPackEvent("EVENT__GAME_OVER_AREA_2");

        if(areaId == 3 && gameOverCount==1)
            triggerPackEvent("EVENT__GAME_OVER_AREA_3");


        if(areaId == 4 && gameOverCount==1)
            triggerPackEvent("EVENT__GAME_OVER_AREA_4");


        // Area 8 fires the area-5 event, and only while "removeAds" is visible.
        if(areaId == 8 && gameOverCount==1  && InformationCenter.isVisible("removeAds"))
            triggerPackEvent("EVENT__GAME_OVER_AREA_5");

    }

    // offers the next daily pack every two days and the next weekly pack on weekends
    public static void rotateTimedPacks(){

        // rotating packs every 2nd day
        if (Storage.getString("IAP_PURCHASED_TIME_LAST", null) == null) {
            // Seeds the timestamp on the first run, so the first daily rotation comes two full
            // days later.
            Storage.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.getCurrentTime());
        }
        long timelastPurchase = Long.parseLong(Storage.getString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.getCurrentTime()));

        // 3600000 * 24 * 2 = 172,800,000 ms, which is two days and fits in an int.
        if (PlatformService.getCurrentTime() - timelastPurchase >= 3600000 * 24 * 2) {

            Storage.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.getCurrentTime());

            int dailyPackIndex = Integer.parseInt(Storage.getString(dailyPackLastIntKey,"-1"));
            dailyPackIndex+=1;
            String[] dailyPacks = StoreConstants.packRotations.get("13");
            // The index wraps once it passes the end. With three packs and a stored value of 2,
            // the index becomes 3, so pack 0 is granted and -1 is stored.
            if(dailyPackIndex >=dailyPacks.length) {
                dailyPackIndex = 0;
                Storage.putString(dailyPackLastIntKey,""+-1);
            }
            else
                Storage.putString(dailyPackLastIntKey,""+dailyPackIndex);
            
            // The rotation holds pack names; findPackKeyByName maps each name to its allPacks key,
            // or to null when no name matches.
            grantPack(findPackKeyByName(dailyPacks[dailyPackIndex]));
        }

        // rotating packs every week
        if((PlatformService.getDayOfWeek() == 0 || PlatformService.getDayOfWeek() == 6)&&(!Storage.getString("weekdayPackDate", "").equalsIgnoreCase(PlatformService.getTodayDate())) && (!Storage.getString("weekdayPackDate", "").equalsIgnoreCase(PlatformService.getPreviousDayDate()))) {
            int dailyPackIndex = Integer.parseInt(Storage.getString(weekLastIntKey,"-1"));
            dailyPackIndex+=1;
            String[] weekPacks = StoreConstants.packRotations.get("14");
            if(dailyPackIndex >=weekPacks.length) {
                Storage.putString(weekLastIntKey,""+-1);
                dailyPackIndex = 0;
            }
            else
                Storage.putString(weekLastIntKey,""+dailyPackIndex);

            grantPack(findPackKeyByName(weekPacks[dailyPackIndex]));
            Storage.putString("weekdayPackDate", PlatformService.getTodayDate());
        }

    }

    /**
     * Matches by combo name, across both the active and last-chance lists. It returns false when
     * the first non-matching entry, or the pack itself, has a null name, when pack's combo name is
     * null, or on any exception, including a null pack.
     */
    public static boolean isPackActive(ActivePacksAndTimeInfo pack){
        ArrayList<ActivePacksAndTimeInfo> allActivePacks = new ArrayList<>();
        for (int i = 0; i < activePacks.size(); i++)
            allActivePacks.add(activePacks.get(i));

        if(lastChancePacks!=null)
        for (int i = 0; i < lastChancePacks.size(); i++)
            allActivePacks.add(lastChancePacks.get(i));

        for (int i = 0; i < allActivePacks.size(); i++) {
            try{
                if(allActivePacks.get(i) != null && pack.name != null && allActivePacks.get(i).name != null) {
                    if(InformationCenter.getComboName(pack.name) == null)
                        return false;

                    if(InformationCenter.getComboName(allActivePacks.get(i).name).equals(InformationCenter.getComboName(pack.name)))
                        return true;
                }
                else
                    return false;
            }
            catch (Exception e){
                return false;
            }


        }

        return false;
    }

    /**
     * Activates at most one queued pack per call: the first whose combo is not already on offer.
     * It then removes that pack from the queue and rebuilds the buttons at 10% of screen width and
     * 75% of screen height.
     */
    public static void activateNextQueuedPack(){
        try{
            if(queuedPacks.size()<=0)
                return;
            for (int i = 0; i < queuedPacks.size(); i++) {
                if(!isPackActive(queuedPacks.get(i))){
                    activatePack(queuedPacks.get(i).packId);
                    if(queuedPacks.get(i)!=null)
                    removeQueuedPack(allPacks.get(queuedPacks.get(i).packId));
                    buildPackButtons((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));
                    return; 
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        
    }

    public static void expirePack(String packId) {

        String expiredPacks = Storage.getString("EXPIRE_PACK", "");
        // triggerPackEvent searches this list for "id," as a substring, so the trailing comma
        // keeps one id from matching the start of another.
        expiredPacks += packId + ",";

        // packs of categories 13 and 14 are not recorded as expired
        if(InformationCenter.getCategory(allPacks.get(packId).name) != 13 && InformationCenter.getCategory(allPacks.get(packId).name) != 14)
            Storage.putString("EXPIRE_PACK", expiredPacks);

        // A matching last-chance pack is moved out of that list. The loop breaks because removal
        // shifts the later entries.
        for (int i = 0; i < lastChancePacks.size(); i++) {
            if (lastChancePacks.get(i).packId.equals(packId)) {
                lastChancePacks.get(i).isHidden=false;

                if (InformationCenter.getCategory(allPacks.get(packId).name) != 13 && InformationCenter.getCategory(allPacks.get(packId).name) != 14) {
                    purchasedPacks.add(lastChancePacks.get(i));
                }

                removePackFromList(lastChancePacks.get(i), lastChancePacks,"LAST_CHANCE_PACK");
                break;
            }
        }
        activateNextQueuedPack();// activating next queued pack when a last chance pack expires.
        // Each expiry can chain to a follow-up event. triggerPackEvent itself skips packs that are
        // purchased, already expired or already active.
        if(packId.equals("EVENT_LEVEL_70_PERCENT"))
            triggerPackEvent("EVENT_SUPER_SAVER_PACK");

        if(packId.equals("EVENT_SUPER_SAVER_PACK"))
            triggerPackEvent("EVENT_CHAMPION");

        if((packId.equals("EVENT_LEVEL_2_3COMPLETE") || packId.equalsIgnoreCase("EVENT__GAME_OVER_AREA_2")) && !InformationCenter.isVisible("removeAds") && LevelInfo.findLevelById(LevelInfo.getLevelIndexByAreaMission(3, 1)).isCompleted())
            triggerPackEvent("EVENT_BIG_SAVER");

        if((packId.equals("EVENT_LEVEL_3_4COMPLETE") || packId.equalsIgnoreCase("EVENT__GAME_OVER_AREA_3")) && !InformationCenter.isVisible("removeAds") && LevelInfo.findLevelById(LevelInfo.getLevelIndexByAreaMission(3, 6)).isCompleted())
            triggerPackEvent("EVENT_SURVIVAL");

        // The hammer pack follows these area and level events only when nothing is left active or
        // last-chance.
        if((packId.equals("EVENT_LEVEL_2_3COMPLETE") ||packId.equals("EVENT__GAME_OVER_AREA_2") ||packId.equals("EVENT_LEVEL_5_2COMPLETE")||packId.equals("EVENT__GAME_OVER_AREA_5")||packId.equals("EVENT_LEVEL_3_4COMPLETE")||packId.equals("EVENT__GAME_OVER_AREA_3")||packId.equals("EVENT_LEVEL_4_2COMPLETE")||packId.equals("EVENT__GAME_OVER_AREA_4") )&&  activePacks.size()<=0 && lastChancePacks.size() < 1)
            triggerPackEvent("EVENT_HAMMER_PACK");

        // The starter pack is delayed by one launch.
        if(packId.equals("EVENT_GOLD_SUPPLY"))
            setActivePackDelay("EVENT_STARTER_GOLD_PACK" ,1);

        if(packId.equals("EVENT_CASH_SUPPLY"))
            setActivePackDelay("EVENT_STARTER_CASH_PACK" ,1);

        // Checked on every expiry; after the first trigger, triggerPackEvent's own checks stop any
        // repeat.
        if(SidePacksManager.isPurchased("EVENT_SUPER_SAVER_PACK") && SidePacksManager.isPurchased("EVENT_CHAMPION") )
            SidePacksManager.triggerPackEvent("EVENT__GAME_OVER_AREA_2");
        
        buildPackButtons(packLayoutX, packLayoutY);

    }

    /**
     * Linear scan over every key with a case-insensitive name match. If several packs share a
     * name, the first key in dictionary order wins.
     */
    public static String findPackKeyByName(String packName) {
        Object[] keys = allPacks.keys();
        for (int i = 0; i < keys.length; i++) {
            if(allPacks.get((String) keys[i]).name.equalsIgnoreCase(packName))
                return (String) keys[i];
        }
        return null;
    }


    public static void triggerPackEvent(String eventStack){
        String variant = Game.flavor;
        // Calling init here lets events fire before the menu has set up the packs.
        init();
        // The event offers its pack for the pack's expiry time (hours), unless it was bought,
        // expired or is on offer already; the next menu pops it up.
        ActivePacksAndTimeInfo pack = allPacks == null ? null : allPacks.get(eventStack);
        if (pack == null || isPurchased(eventStack) || activePacks.contains(pack) || Storage.getString("EXPIRE_PACK", "").contains(eventStack + ","))
            return;
        pack.startTime = PlatformService.getLocalTime();
        // The info's expiry is in hours, so 24 gives an expiry 86,400,000 ms after the start. It
        // uses local time, the same clock init compares against.
        pack.expiryTime = pack.startTime + (long) (InformationCenter.getInformation(pack.name).expiryTime * 3600000);
        pack.isHidden = true;
        addPackToList(pack, activePacks, "ACTIVE_PACK");
    }

    /**
     * Returns the first active pack whose expiryTime is not -999, or null when there is none.
     */
    public static ActivePacksAndTimeInfo getFirstActivePack(){
        for(int i = 0; i<activePacks.size();i++){
            if(activePacks.get(i).expiryTime != -999)
            return activePacks.get(i);
        }
        return null;
    }

    /**
     * Lays out last-chance packs first, then active packs flagged shownAfterView, left to right at
     * scale 0.7. Each button moves x right by its scaled bitmap width; for example, 200-pixel
     * bitmaps starting at x=100 place the second button at 240.
     */
    public static GUIObject[] buildPackButtons(int x, int y)
    {
        try {
            packLayoutX=x;
            packLayoutY=y;

            ArrayList<GUIObject> buttonArrayList = new ArrayList<>();
            int xx = x;
            int yy = y;
            if(lastChancePacks.size()>0) {
                for (int i = 0; i < lastChancePacks.size(); i++) {
                    GUIObject packButton = GUIObject.createTextFrames(lastChancePacks.get(i).index, lastChancePacks.get(i).packId, xx, yy, new Bitmap[]{GUIData.getStoreItemBitmap(lastChancePacks.get(i).name), GUIData.getStoreItemBitmap(lastChancePacks.get(i).name)}, 0.7f, 0.7f);
                    buttonArrayList.add(packButton);
                    xx += (int) (packButton.bitmaps[0].getWidth() * packButton.scale);
                }
            }
            if(activePacks.size()>0) {
                for (int i = 0; i < activePacks.size(); i++) {
                    if(activePacks.get(i).shownAfterView) {
                        GUIObject packButton = GUIObject.createTextFrames(activePacks.get(i).index, activePacks.get(i).packId, xx, yy, new Bitmap[]{GUIData.getStoreItemBitmap(activePacks.get(i).name), GUIData.getStoreItemBitmap(activePacks.get(i).name)}, 0.7f, 0.7f);
                        buttonArrayList.add(packButton);
                        xx += (int) (packButton.bitmaps[0].getWidth() * packButton.scale);
                    }

                }
            }

            packButtons = new GUIObject[buttonArrayList.size()];

            for (int i = 0; i < buttonArrayList.size(); i++) {
                packButtons[i] = buttonArrayList.get(i);
            }
            return packButtons;
        }
        catch (Exception e){
            Iterator<String> iterator = allPacks.keyIterator();

            while (iterator.advance())
            {
                allPacks.get(iterator.getCurrent()).isHidden = false;
            }
            lastChancePacks.clear();
            activePacks.clear();
            packButtons = new GUIObject[0];

            Storage.removeKey("ACTIVE_PACK");
            Storage.removeKey("LAST_CHANCE_PACK");
            return packButtons;
        }

    }
    /**
     * Active packs show their remaining time; any other id, including a last-chance pack, shows
     * "LAST CHANCE".
     */
    public static String getPackTitle(String packId){
        for(int i = 0; i< activePacks.size() ; i++){
            if(activePacks.get(i).packId.equals(packId))
                return activePacks.get(i).formatRemainingTime();
        }
        return "LAST CHANCE";
    }
    public static String getAvailableLabel(String packId){
        for(int i = 0; i< activePacks.size() ; i++){
            if(activePacks.get(i).packId.equals(packId))
                return "Available " + activePacks.get(i).formatRemainingTime();
        }

        return "LAST CHANCE";
    }
    public static void resetPackDisplayFlags()
    {
        Iterator<String> iterator = allPacks.keyIterator();

        while (iterator.advance())
        {
            allPacks.get(iterator.getCurrent()).isHidden=false;
        }
    }

    /**
     * Passing true hides the buttons; passing false shows them.
     */
    public static void setPackButtonsHidden(boolean visibility)
    {
        if(packButtons==null) return;

        for (int i = 0; i < packButtons.length; i++) {

            if(packButtons[i]!=null)
                packButtons[i].visible=!visibility;
        }
    }


    public static boolean isLastChancePack(String packId)
    {
        for (int i = 0; i < lastChancePacks.size(); i++) {
            if(lastChancePacks.get(i).packId.equals(packId))
                return true;
        }
        return false;
    }
    public static boolean isPurchased(String packId)
    {return purchasedPacks.contains(allPacks.get(packId));}

    /**
     * Matches by pack name, not packId. Each removal shifts the list, so i-- revisits the same
     * index. Every match also returns the view to its base screen and rebuilds the buttons.
     */
    public static void removeOwnedPack(String packId){
        for(int i = 0; i< activePacks.size() ; i++){
            if(activePacks.get(i).name.equals(packId)) {
                removeActivePackAt(i);
                ((GUIGameView) GameManager.currentView).switchToBaseScreen();
                buildPackButtons((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));
                i--;
            }
        }
        for(int i = 0; i< lastChancePacks.size() ; i++){
            if(lastChancePacks.get(i).name.equals(packId)) {
                // expirePack removes the pack from lastChancePacks, which is why this loop also
                // steps back.
                expirePack(lastChancePacks.get(i).packId);
                ((GUIGameView) GameManager.currentView).switchToBaseScreen();
                buildPackButtons((int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.75f));
                i--;
            }
        }
    }

    public static void renderPackButtons(PolygonSpriteBatch spriteBatch)
    {
        try{
            // Buttons are drawn only while some pack is active or last-chance, even when
            // packButtons still holds an older array.
            if((activePacks.size()>0 || lastChancePacks.size()>0) && packButtons != null && packButtons.length>0)
                for (GUIObject packButton : packButtons) {
                    if (packButton != null) {
                        packButton.draw(spriteBatch);
                        if (packButton.visible) {
                            float textWidth = packFont.measureWidth(getPackTitle(packButton.text));
                            float scale = 0.9f;
                            // Centres the label on the button's getX2: with a measured width of
                            // 100 and scale 0.9, it starts 45 pixels to the left. It sits half the
                            // scaled bitmap height above getY2.
                            packFont.draw(spriteBatch, getPackTitle(packButton.text), packButton.getX2() - (textWidth * scale) / 2, packButton.getY2() + (packButton.bitmaps[0].getHeight() * packButton.scale * 0.5f), scale);
                        }
                    }
                }
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Only the offset is kept; pageNumber is not used.
     */
    public static void setPackScrollX(int dept, int pageNumber)
    {
        packScrollX=dept;
    }
    
    public static void onPackTouched(int x, int y) {
        try{
            if(Math.abs(x-packScrollX)>15)// ignoring touches that moved too far, e.g. while scrolling
                return;
            // A touch is also refused while the starter-pack screen is showing, so a second tap
            // cannot reopen it.
            if (touchCooldown.isRunning() || ((GUIGameView) GameManager.currentView).currentScreen2 instanceof GuiScreenStarterPack)//dont allow to  touch if cooldown or pack screen is active
                return;

            if (packButtons != null && packButtons.length > 0) {
                for (GUIObject packButton : packButtons) {
                    if (packButton.contains(x, y)) {
                        SoundManager.playSoundSimple(157, false);


                        if (GUIGameView.starterPack != null)
                            GUIGameView.starterPack.setActivePack(allPacks.get(packButton.text));

                        touchCooldown.start();
                        ((GUIGameView) GameManager.currentView).setScreen(GUIGameView.starterPack);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void removeActivePackAt(int index){
        removePackFromList(activePacks.get(index), activePacks, "ACTIVE_PACK");

    }

    /**
     * Rewrites the stored list without any entry whose text contains the packId, then removes the
     * pack from the given in-memory list.
     */
    public static void removePackFromList(ActivePacksAndTimeInfo pack, ArrayList direction, String key){
        String newStoreList ="";
        String[] originalStoreList = Utility.splitString(Storage.getString(key,""),",");
        for (int i = 0; i < originalStoreList.length; i++) {
            if(!originalStoreList[i].contains(pack.packId)){
                newStoreList+=originalStoreList[i];
                if(i!=originalStoreList.length-1)
                    newStoreList+=",";
            }
        }
        Storage.putString(key,newStoreList);
        direction.remove(pack);
    }
    
    public static void removeQueuedPack(ActivePacksAndTimeInfo pack){
        removePackFromList(pack, queuedPacks, "QUEUED_PACK");
    }
    
    public static void setActivePackDelay(String pack , int lauches){
        // Stores the launch count after which the pack may appear; at launch 12 with a delay of 1,
        // it stores "13".
        Storage.putString(pack+"_activePackAfter",""+(ExtensionManager.launchCount +lauches));
    }

    /**
     * Appends "id|expiry": for example, adding B with expiry 9000 to the stored "A|5000" gives
     * "A|5000,B|9000". If storage already has an entry containing the id, it returns early, so the
     * in-memory list is not changed either.
     */
    public static void addPackToList(ActivePacksAndTimeInfo pack, ArrayList direction, String key){
        String store = Storage.getString(key,"");
        if(!store.equals("")) store +=",";//adding comma if store is not empty
        String[] packList = Utility.splitString(store,",");
        for (int i = 0; i < packList.length; i++) {
            if(packList[i].contains(pack.packId))//if pack already exists in storage ,we dont need to store it again. we just return from here.
                return;
        }
        Storage.putString(key, store+pack.packId+"|"+pack.expiryTime);// storing pack in the storage
        direction.add(pack);

    }

    /**
     * Takes the first flagged, unpurchased pack in dictionary order and clears its flag, so it
     * pops up only once. The screen is created on first use. Returns true only when a pack was
     * shown.
     */
    public static boolean showNextStarterPack( GUIGameView view){
        // showing the first pack that is flagged and not purchased
        Iterator<String> iterator = allPacks.keyIterator();

        while (iterator.advance())
        {
            if(allPacks.get(iterator.getCurrent()).isHidden && !SidePacksManager.purchasedPacks.contains(allPacks.get(iterator.getCurrent()))) {
                allPacks.get(iterator.getCurrent()).isHidden=false;
                if (GUIGameView.starterPack == null)
                    GUIGameView.starterPack = new GuiScreenStarterPack(2010, null, ((GUIGameView) GameManager.currentView));

                GUIGameView.starterPack.setActivePack(allPacks.get(iterator.getCurrent()));
                touchCooldown.start();
                view.setScreen(GUIGameView.starterPack);

                return true;

            }

        }

        return false;
    }
}
