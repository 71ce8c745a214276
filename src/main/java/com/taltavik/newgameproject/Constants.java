/*
 * Collects the game's shared lookup values as static members: integer ids made by passing readable
 * animation, sound and bullet names to PlatformService.hashString, grouped into nested classes by
 * enemy, screen or effect, along with screen ids and predicates that sort numeric object ids into
 * overlapping categories. Screen handling runs as a chain: getScreenIdForName turns a screen name
 * into a GUIScreenID value, and the GUI_VIEW_INITIAL_SETTINGS methods take that id and return the
 * cinematic command string, cinematic node names and map file list for the screen, or null. Each
 * nested class computes its hash ids once, when that class is first initialized, independently of
 * the outer class. Several fields are not final, so any caller can reassign them.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.platform.PlatformService;

/**
 * All members are static, so the class is used by name. The nested classes only group names and do
 * not keep values apart: two ids built from the same string hold the same number whichever class
 * declares them. Distinct strings are not guaranteed distinct ints either, since an int has only
 * finitely many values.
 */
public class Constants {
    /**
     * Public and not final, so unlike the static final ids it is read from the field on every
     * access, and any class can overwrite it for the rest of the run.
     */
    public static int appVersionCode = 2008;

    /**
     * Kept as a plain string rather than passed through hashString, so users of it store or
     * compare the text itself; comparing it with another string needs equals unless both sides are
     * this same reference.
     */
    public static String deleteOldLevelsBuffer = "DELETE_OLD_LEVELS_BUFFER";

    /**
     * Holds 4 and, not being final, any reassignment is seen by every reader from then on.
     */
    public static int saveSlotCount = 4;

    /**
     * Each id here is the int PlatformService.hashString returns for the quoted name. Being static
     * final but set by a method call, it is not a compile-time constant: it cannot be a switch
     * case label, so code must test it with == or if chains. It gets its value when Constants is
     * initialized.
     */
    public static final int testAnimId = PlatformService.hashString("test");
    public static final int test2AnimId =PlatformService.hashString("test2");
    public static final int test3AnimId =PlatformService.hashString("test3");
    /**
     * offAnimId and onAnimId hash the bare words off and on. Each id is tied only to its string,
     * so renaming a field leaves the value alone, while editing the quoted text changes it.
     */
    public static final int offAnimId = PlatformService.hashString("off");
    public static final int onAnimId = PlatformService.hashString("on");
    /**
     * The four lever ids cover two idle names and the two directions between them, on_to_off and
     * off_to_on. Only the text reaches hashString, so the spelling and case inside the quotes
     * decide each id.
     */
    public static final int leverOnIdleAnimId = PlatformService.hashString("lever_on_idle");
    public static final int leverOffIdleAnimId = PlatformService.hashString("lever_off_idle");
    public static final int leverOnToOffAnimId = PlatformService.hashString("lever_on_to_off");
    public static final int leverOffToOnAnimId = PlatformService.hashString("lever_off_to_on");
    /**
     * springNormal keeps an upper-case N, while evilnormal a few lines down is all lower case;
     * whatever hashString does with case, each id is built from the quoted text exactly as
     * written.
     */
    public static final int springNormalAnimId = PlatformService.hashString("springNormal");
    public static final int springAnimId = PlatformService.hashString("spring");
    public static final int evilNormalAnimId = PlatformService.hashString("evilnormal");
    public static final int evilAttackAnimId = PlatformService.hashString("evilAttck");
    public static final int scareAnimId = PlatformService.hashString("scare");
    public static final int scareBlastAnimId = PlatformService.hashString("scareBlast");
    /**
     * inAnimId and outAnimId hash the bare words in and out. Suffixed names such as control_in in
     * pauseAnimConstants are different strings and so separate inputs.
     */
    public static final int inAnimId = PlatformService.hashString("in");
    public static final int outAnimId = PlatformService.hashString("out");
    /**
     * aAnimId and aLandingAnimId are built from the same strings as CollapsingPlatform.aId and
     * CollapsingPlatform.aLandingId, so each pair holds equal values.
     */
    public static final int aAnimId = PlatformService.hashString("a");
    public static final int aLandingAnimId = PlatformService.hashString("a_landing");
    /**
     * land here and landing at the end of this group are different strings and give different ids;
     * DROP_POD.landId is also built from land and equals this one.
     */
    public static final int landAnimId = PlatformService.hashString("land");
    /**
     * stand is the most reused name in the file. ANT_BOSS, GIANT_ROBO, NINJA_BOSS, MOTHER_TANK,
     * CRAWLER, BIG_GUY, SMALL_GUY and others each declare a standId from the same word, so all of
     * those equal this field.
     */
    public static final int standAnimId = PlatformService.hashString("stand");
    public static final int l2RAnimId = PlatformService.hashString("l2R");
    /**
     * parachute_idle and parachute_landing sit beside plain idle and landing; the prefixed and
     * bare forms are separate strings, so each pair yields two ids rather than one.
     */
    public static final int parachuteIdleAnimId = PlatformService.hashString("parachute_idle");
    /**
     * idle is also hashed by GUI_PALLETTE_ANIM, ELECTRIFIED_JELLY_FISH, BOMB and EXPLOSIVE_OBJECT,
     * which gives those fields this same value.
     */
    public static final int idleAnimId = PlatformService.hashString("idle");
    public static final int parachuteLandingAnimId = PlatformService.hashString("parachute_landing");
    public static final int landingAnimId = PlatformService.hashString("landing");

    /**
     * The shifts group left to right as (1<<1)<<15 = 2<<15 = 65536, the same as 1<<16. The int
     * result is widened to the float 65536.0, which float holds exactly because it is a power of
     * two.
     */
    public static float fixedPointOne = 1<<1<<15;

    public static String playGamesId1 = "YOUR_PLAY_GAMES_ID_1";
    public static String playGamesId2 = "YOUR_PLAY_GAMES_ID_2";

    public static int requestCode1 = 12357;
    public static int requestCode2 = 12359;

    // Dialog id of the quit dialog (as ViewMenu's 2011).
    public static final int QUIT_EVENT = 2011;


    /**
     * A static nested class, so its ids are read as Constants.pauseAnimConstants.name with no
     * instance. Its hashString calls run when this nested class is first initialized, not when
     * Constants is, so reading a field of Constants alone does not compute them.
     */
    public static class pauseAnimConstants{

        /**
         * The control ids mix two spellings: underscored names such as control_in and camel-case
         * ones such as controlIdle and controlbutton1Press. Each field carries whatever the quoted
         * text uses, and changing the style of a name changes the hashed value.
         */
        public static final int controlInId = PlatformService.hashString("control_in");
        public static final int controlOutId = PlatformService.hashString("control_out");
        public static final int controlIdleId = PlatformService.hashString("controlIdle");
        public static final int controlPauseInId = PlatformService.hashString("control_pause_in");
        public static final int controlPauseOutId = PlatformService.hashString("control_pause_out");
        /**
         * The two button press ids differ only by the digit 1 or 2 in otherwise identical names,
         * so they are separate inputs and separate ids.
         */
        public static final int controlButton1PressId = PlatformService.hashString("controlbutton1Press");
        public static final int controlButton2PressId = PlatformService.hashString("controlbutton2Press");
        public static final int controlChangePositionPressId = PlatformService.hashString("control_changePositionPress");

        /**
         * Five leader button ids: the idle name, two press names built on the idle name, and an
         * on/off pair. The field names follow the quoted strings, including their spelling.
         */
        public static final int leaderButtonIdleId = PlatformService.hashString("leaderButtonIdle");
        public static final int leaderButtonIdleAchivementPressId = PlatformService.hashString("leaderButtonIdle_achivement_press");
        public static final int leaderButtonIdleLeaderBoardPressId = PlatformService.hashString("leaderButtonIdle_leaderBoard_press");
        public static final int leaderButtonOffId = PlatformService.hashString("leaderButton_off");
        public static final int leaderButtonOnId = PlatformService.hashString("leaderButton_on");

        /**
         * pauseScreenIdle and pauseIdle are distinct strings and give distinct ids, even though
         * both end in Idle.
         */
        public static final int pauseScreenIdleId = PlatformService.hashString("pauseScreenIdle");
        public static final int pauseExitId = PlatformService.hashString("pauseExit");
        public static final int pauseIdleId = PlatformService.hashString("pauseIdle");
        /**
         * resumeClick is hashed again in gameOverAnimation.resumeClickId, so the pause and
         * game-over resume ids are equal, and a check against one also matches the other.
         */
        public static final int resumeClickId = PlatformService.hashString("resumeClick");
        public static final int countdownId = PlatformService.hashString("countdown");
        public static final int restartClickId = PlatformService.hashString("restartClick");
        public static final int exitClickId = PlatformService.hashString("exitClick");

        /**
         * The three settingIdle_..._press names extend settingIdle at the end of this block, while
         * music, sound, vibration and setting each have an _on and an _off name, giving eight
         * toggle ids.
         */
        public static final int settingIdleControlsPressId = PlatformService.hashString("settingIdle_controls_press");
        public static final int settingIdleFacebookPressId = PlatformService.hashString("settingIdle_facebook_press");
        public static final int settingIdleFeedbackPressId = PlatformService.hashString("settingIdle_feedback_press");
        public static final int musicOffId = PlatformService.hashString("music_off");
        public static final int musicOnId = PlatformService.hashString("music_on");
        public static final int soundOffId = PlatformService.hashString("sound_off");
        public static final int soundOnId = PlatformService.hashString("sound_on");
        public static final int vibrationOffId = PlatformService.hashString("vibration_off");
        public static final int vibrationOnId = PlatformService.hashString("vibration_on");
        public static final int settingOffId = PlatformService.hashString("setting_off");
        public static final int settingOnId = PlatformService.hashString("setting_on");
        public static final int settingIdleId = PlatformService.hashString("settingIdle");

        /**
         * The shop block follows the same shape as settings: two shopIdle_..._press names, the
         * bare shopIdle, and a shop_on/shop_off pair, five ids in all.
         */
        public static final int shopIdleBulletPressId = PlatformService.hashString("shopIdle_bullet_press");
        public static final int shopIdleLivePressId = PlatformService.hashString("shopIdle_live_press");
        public static final int shopOnId = PlatformService.hashString("shop_on");
        public static final int shopIdleId = PlatformService.hashString("shopIdle");
        public static final int shopOffId = PlatformService.hashString("shop_off");
    }

    /**
     * A static nested class of four ids. Like the pause group, it is initialized separately, on
     * its first access.
     */
    public static class gameOverAnimation {
        public static final int levelSelectClickId = PlatformService.hashString("levelSelectClick");
        public static final int levelFailedIdleId = PlatformService.hashString("levelFailedIdle");
        public static final int bgId = PlatformService.hashString("bg");
        public static final int resumeClickId = PlatformService.hashString("resumeClick");
    }

    public class REMOTE_KEYS
    {

    }

    public class ACHIEVEMENTS_ID
    {

    }

    public class GUIEvents
    {

    }

    /**
     * Declared without static, which makes it an inner class, yet its fields are static final int
     * literals, which Java allows as constant variables. That makes them compile-time constants,
     * and so usable as case labels in getCinematicNodes and getMapFiles.
     */
    public class GUIScreenID{

        /**
         * The values must stay distinct: getCinematicNodes and getMapFiles switch on them, and
         * Java rejects two case labels with the same value in one switch, so a duplicate would
         * stop compilation.
         */
        public static final int SCREEN_LEVEL_SELECT = 505;
        public static final int SCREEN_MAIN_MENU = 508;
        public static final int SCREEN_CHARACTER_SELECTION = 509;
        public static final int SCREEN_SURVIVAL = 514;
        public static final int SCREEN_SHOP = 515;
        public static final int SCREEN_CASH_PURCHASE = 517;
        /**
         * getScreenIdForName never returns 518, because a name containing shop yields 515.
         * isShopScreen and both switches still list 518 alongside the other shop ids.
         */
        public static final int SCREEN_MAIN_SHOP = 518;
        public static final int SCREEN_GOLD_PURCHASE = 519;
        /**
         * SCREEN_CONTROL_MAPPING and SCREEN_DEMO_FOR_UPGRADE also have no branch in
         * getScreenIdForName. Both have entries in getMapFiles, and control mapping also has
         * cinematic nodes.
         */
        public static final int SCREEN_CONTROL_MAPPING = 523;
        public static final int SCREEN_DEMO_FOR_UPGRADE = 524;
        /**
         * SCREEN_OPEN_CRATE gets map files but no cinematic nodes: getCinematicNodes returns null
         * for 525.
         */
        public static final int SCREEN_OPEN_CRATE = 525;
        public static final int SCREEN_SELECT_CRATE = 526;
        /**
         * The three crate variants sit at 527 to 529, next to the plain 526. getScreenIdForName
         * reaches them only because its tests for the longer names run before the plain
         * selectCrate test.
         */
        public static final int SCREEN_SELECT_CRATE_WITH_COMMON = 527;
        public static final int SCREEN_SELECT_CRATE_WITH_LEGENDARY = 528;
        public static final int SCREEN_SELECT_CRATE_WITH_RARE = 529;


    }


    /**
     * Tests the name with String.contains in a fixed order and returns the id of the first match,
     * so earlier tests win wherever names overlap. Matching is by substring and is case-sensitive.
     * A null name throws NullPointerException at the first contains call; an empty string matches
     * nothing and yields 0.
     */
    public static int getScreenIdForName(String screenName) {
        // Checked first, so any name containing menu wins over every later test: mainmenu_shop
        // returns 508, not 515.
        if(screenName.contains("menu")){
            return GUIScreenID.SCREEN_MAIN_MENU;
        }else if(screenName.contains("gameplay")){
            // gameplay, help, credits and story map to the literal ids 500, 504, 502 and 506,
            // which have no GUIScreenID field, so the GUI_VIEW_INITIAL_SETTINGS methods return
            // null for them.
            return 500;
        }else if(screenName.contains("help")){
            return 504;
        }else if(screenName.contains("character")){
            // character is tested before shop, so character_shop maps to 509, not 515.
            return GUIScreenID.SCREEN_CHARACTER_SELECTION;
        }else if(screenName.contains("survival")){
            return GUIScreenID.SCREEN_SURVIVAL;
        }else if(screenName.contains("shop")){
            return GUIScreenID.SCREEN_SHOP;
        }else if(screenName.contains("levelSelect")){
            return GUIScreenID.SCREEN_LEVEL_SELECT;
        }else if(screenName.contains("goldPurchase")){
            return GUIScreenID.SCREEN_GOLD_PURCHASE;
        }else if(screenName.contains("cashPurchase")){
            return GUIScreenID.SCREEN_CASH_PURCHASE;
        }else if(screenName.contains("credits")){
            return 502;
        }else if(screenName.contains("story")){
            return 506;
        }else if(screenName.contains("openCrate")){
            return GUIScreenID.SCREEN_OPEN_CRATE;
        }else if(screenName.contains("selectCrateWithCommon")){
            return GUIScreenID.SCREEN_SELECT_CRATE_WITH_COMMON;
        }else if(screenName.contains("selectCrateWithLegendary")){
            return GUIScreenID.SCREEN_SELECT_CRATE_WITH_LEGENDARY;
        }else if(screenName.contains("selectCrateWithRare")){
            return GUIScreenID.SCREEN_SELECT_CRATE_WITH_RARE;
        }else if(screenName.contains("selectCrate")){
            return GUIScreenID.SCREEN_SELECT_CRATE;
        }else{
            // 0 matches no GUIScreenID value and no case label. isShopScreen returns false for it,
            // and each GUI_VIEW_INITIAL_SETTINGS method returns null.
            return 0;
        }
    }

    /**
     * Returns false for every id, so in getCinematicForScreen the outcome rests on the main menu
     * comparison.
     */
    public static boolean isNeverActive(int screenId) {
        return false;
    }

    /**
     * True for exactly four ids: 515, 519, 517 and 518. The same four fall through together to one
     * case group in getCinematicNodes and in getMapFiles, so a new shop screen needs all three
     * places updated to behave the same.
     */
    public static boolean isShopScreen(int screenId) {
        return screenId == GUIScreenID.SCREEN_SHOP
                || screenId == GUIScreenID.SCREEN_GOLD_PURCHASE
                || screenId == GUIScreenID.SCREEN_CASH_PURCHASE
                || screenId == GUIScreenID.SCREEN_MAIN_SHOP;
    }

    /**
     * True for the five ids accepted by isPlayerWeaponObject plus the eleven literals listed here,
     * sixteen ids in all. The categories overlap: 4004 also passes isSpecialObject, 316 passes
     * isRespawnObject, 318 passes isUtilityObject and 49 passes isPowerUpObject, so one id can
     * belong to several categories at once.
     */
    public static boolean isHudObject(int objectId) {
        return isPlayerWeaponObject(objectId) || objectId == 34 || objectId == 344 || objectId == 317 || objectId == 318
                || objectId == 319 || objectId == 2001 || objectId == 2002 || objectId == 2003
                || objectId == 4004 || objectId == 49 || objectId == 316;
    }

    /**
     * Accepts five distinct ids: 7000, 4001, 4002, 4003 and 4004; the order of the comparisons
     * does not affect the result.
     */
    public static boolean isSpecialObject(int objectId) {
        return objectId == 7000 || objectId == 4003 || objectId == 4004 || objectId == 4001 || objectId == 7000 || objectId == 4002;
    }

    /**
     * Same as a range test from 19 to 23 inclusive, five ids. isHudObject calls this, so changing
     * this set changes the HUD set too.
     */
    public static boolean isPlayerWeaponObject(int objectId) {
        return objectId == 19 || objectId == 20 || objectId == 21 || objectId == 22 || objectId == 23;
    }

    /**
     * && binds tighter than ||, so this reads as (36 <= id <= 39) or id == 316: 36, 37, 38, 39 and
     * 316 pass, while 35 and 40 fail.
     */
    public static boolean isRespawnObject(int objectId) {
        return objectId >= 36 && objectId <= 39 || objectId == 316;
    }

    /**
     * An inclusive range: 300 and 308 both pass, nine ids in all, while 299 and 309 fail.
     */
    public static boolean isBossObject(int objectId) {
        return objectId >= 300 && objectId <= 308;
    }

    /**
     * Seven ids pass: 53, 54, 61, 62, 84, 318 and 346; 318 also counts as a HUD object.
     */
    public static boolean isUtilityObject(int objectId) {
        return objectId == 62 || objectId == 318 || objectId == 53 || objectId == 346 || objectId == 61 || objectId == 84 || objectId == 54;
    }

    /**
     * Equal to a range test from 45 to 49 inclusive, five ids; 49 also passes isHudObject.
     */
    public static boolean isPowerUpObject(int objectId) {
        return objectId == 45 || objectId == 46 || objectId == 47 || objectId == 48 || objectId == 49;
    }

    /**
     * Four ids, 5001 through 5004; listing 5003 before 5002 has no effect.
     */
    public static boolean isDropObject(int objectId) {
        return objectId == 5001 || objectId == 5003 || objectId == 5002 || objectId == 5004;
    }

    /**
     * Holds a single id built from heavyGunStand, read as Constants.Player.heavyGunStandAnimId.
     */
    public static class Player {

        public static final int heavyGunStandAnimId =PlatformService.hashString("heavyGunStand");
    }

    public static class ObjectID {

    }

    public static class PlayerStorageKeys {

    }

    public static class ShopEvents {

    }

    public static class ExternalEvents {

    }

    // #enemies constancts here
    public static class SMASHER {
        /**
         * Five variants, scifiCrusher, crusher, hammer1, hammer2 and scifiSpike, each give a _land
         * and a _stand name, ten ids in all; the variant prefix is the only thing keeping them
         * apart.
         */
        public static final int scifiCrusherLandId = PlatformService.hashString("scifiCrusher_land");
        public static final int scifiCrusherStandId = PlatformService.hashString("scifiCrusher_stand");
        public static final int crusherLandId = PlatformService.hashString("crusher_land");
        public static final int crusherStandId = PlatformService.hashString("crusher_stand");
        public static final int hammer1LandId = PlatformService.hashString("hammer1_land");
        public static final int hammer1StandId = PlatformService.hashString("hammer1_stand");
        public static final int hammer2LandId = PlatformService.hashString("hammer2_land");
        public static final int hammer2StandId = PlatformService.hashString("hammer2_stand");
        public static final int scifiSpikeLandId = PlatformService.hashString("scifiSpike_land");
        public static final int scifiSpikeStandId = PlatformService.hashString("scifiSpike_stand");
    }

    /**
     * The ANT_BOSS ids fall into action families, bombAttack, jump, land, shoot, standUp and walk,
     * with numbered or direction-suffixed steps; each step is its own name and so its own id.
     */
    public static class ANT_BOSS {
        public static final int bombAttack1Id = PlatformService.hashString("bombAttack1");
        public static final int bombAttack2LoopId = PlatformService.hashString("bombAttack2Loop");
        /**
         * die is a shared name: this equals GIANT_ROBO.dieId, NINJA_BOSS.dieId, SMALL_GUY.dieId
         * and RUNNING_BOMB.dieId.
         */
        public static final int dieId = PlatformService.hashString("die");
        public static final int jumpBackwardId = PlatformService.hashString("jumpBackward");
        public static final int jumpBackwardInAirId = PlatformService.hashString("jumpBackwardInAir");
        public static final int jumpForwardId = PlatformService.hashString("jumpForward");
        public static final int landBackwardId = PlatformService.hashString("landBackward");
        public static final int landForwardId = PlatformService.hashString("landForward");

        /**
         * shoot_1 to shoot_3 put an underscore before the digit, unlike names such as bombAttack1
         * above; the exact text is what gets hashed.
         */
        public static final int shoot1Id = PlatformService.hashString("shoot_1");
        public static final int shoot2Id = PlatformService.hashString("shoot_2");
        public static final int shoot3Id = PlatformService.hashString("shoot_3");
        public static final int standId = PlatformService.hashString("stand");


        /**
         * The standUp family has seven names, and standUpRun and standUpRun_fast are distinct
         * strings. The spaces before the closing parentheses are outside the quotes, so they are
         * not part of the hashed text.
         */
        public static final int standUpId                 = PlatformService.hashString("standUp" );
        public static final int standUpLandId              = PlatformService.hashString("standUpLand" );
        public static final int standUpRunId               = PlatformService.hashString("standUpRun" );
        public static final int standUpRunFastId           = PlatformService.hashString("standUpRun_fast" );
        public static final int standUpShootId              = PlatformService.hashString("standUpShoot" );
        public static final int standUpWalkId               = PlatformService.hashString("standUpWalk" );
        public static final int standUpWalkShootId           = PlatformService.hashString("standUpWalkShoot" );
        public static final int walkBackwardId               = PlatformService.hashString("walkBackward" );
        public static final int walkForwardId                = PlatformService.hashString("walkForward" );


    }

    /**
     * fly and destroyed are shared with many groups below, so flyId and destroyedId equal their
     * same-named fields there; the three spike names belong to this group alone.
     */
    public static class AERIAL_AI {
        public static final int bothSpikesId = PlatformService.hashString("bothSpikes");
        public static final int flyId = PlatformService.hashString("fly");
        public static final int leftSpikeId = PlatformService.hashString("leftSpike");
        public static final int rightSpikeId = PlatformService.hashString("rightSpike");
        public static final int destroyedId = PlatformService.hashString("destroyed");
    }

    /**
     * Splits ids by part with three prefixes, _gun_, _spwaner_ and weakspot_, each with its own
     * destroyed, door and action names. The unprefixed names at the top are separate strings from
     * every prefixed one.
     */
    public static class WALL_MACHINE_BOSS {
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int doorClosedId = PlatformService.hashString("doorClosed");
        public static final int doorOpenId = PlatformService.hashString("doorOpen");
        public static final int doorReffId = PlatformService.hashString("door_____reff");

        public static final int leftToRightId = PlatformService.hashString("leftToRight");

        public static final int standId = PlatformService.hashString("stand");
        public static final int stand2Id = PlatformService.hashString("stand2");

        /**
         * The leading underscore is part of each string here, so every _gun_ id is a different
         * input from the same name without it.
         */
        public static final int gunDestroyedId = PlatformService.hashString("_gun_destroyed");
        public static final int gunDoorClosedId = PlatformService.hashString("_gun_doorClosed");
        public static final int gunDoorOpenId = PlatformService.hashString("_gun_doorOpen");
        public static final int gunShootId = PlatformService.hashString("_gun_shoot");
        public static final int gunStandId = PlatformService.hashString("_gun_stand");
        /**
         * startId hashes _start, while startWordId at the end of this class hashes start; the two
         * differ, and startWordId equals TUTORIAL.startId.
         */
        public static final int startId = PlatformService.hashString("_start");

        public static final int spwanerDestroyedId = PlatformService.hashString("_spwaner_destroyed");
        public static final int spwanerDoorClosedId = PlatformService.hashString("_spwaner_doorClosed");
        public static final int spwanerDoorOpenId = PlatformService.hashString("_spwaner_doorOpen");
        public static final int spwanerShootId = PlatformService.hashString("_spwaner_shoot");
        public static final int spwanerStandId = PlatformService.hashString("_spwaner_stand");

        public static final int weakspotDestroyedId = PlatformService.hashString("weakspot_destroyed");
        public static final int weakspotDoorClosedId = PlatformService.hashString("weakspot_doorClosed");
        public static final int weakspotDoorOpenId = PlatformService.hashString("weakspot_doorOpen");
        public static final int weakspotIdleId = PlatformService.hashString("weakspot_idle");
        public static final int startWordId = PlatformService.hashString("start");
    }

    /**
     * flyId and formEnterId hash the same names as ZODIAC_BOSS.flyId and ZODIAC_BOSS.formEnterId
     * and hold the same values; shoot and shoot1 are separate ids.
     */
    public static class ZODIAC_BOSS_GEMINI {
        public static final int flyId = PlatformService.hashString("fly");
        public static final int shootId = PlatformService.hashString("shoot");
        public static final int shoot1Id = PlatformService.hashString("shoot1");
        // For Animations
        public static final int formEnterId = PlatformService.hashString("formEnter");
        public static final int destroyedId = PlatformService.hashString("destroyed");
    }

    /**
     * Three shot families, 1_arrow, 5_arrow and multi_arrow, each with steps _1 to _3, give nine
     * ids. The strings may start with a digit, while the field names have to start with a letter.
     */
    public static class ZODIAC_BOSS_SAGITTARIUS {
        public static final int flyId = PlatformService.hashString("fly");

        public static final int arrow1Shoot1Id = PlatformService.hashString("1_arrow_shoot_1");
        public static final int arrow1Shoot2Id = PlatformService.hashString("1_arrow_shoot_2");
        public static final int arrow1Shoot3Id = PlatformService.hashString("1_arrow_shoot_3");

        public static final int arrow5Shoot1Id = PlatformService.hashString("5_arrow_shoot_1");
        public static final int arrow5Shoot2Id = PlatformService.hashString("5_arrow_shoot_2");
        public static final int arrow5Shoot3Id = PlatformService.hashString("5_arrow_shoot_3");

        public static final int multiArrowShoot1Id = PlatformService.hashString("multi_arrow_shoot_1");
        public static final int multiArrowShoot2Id = PlatformService.hashString("multi_arrow_shoot_2");
        public static final int multiArrowShoot3Id = PlatformService.hashString("multi_arrow_shoot_3");

        // For Animations
        public static final int formEnterId = PlatformService.hashString("formEnter");
        public static final int formExitId = PlatformService.hashString("formExit");
    }

    /**
     * defenceOn, defence and defenceOff make three names, and defence_formationAttack joins the
     * defence name to the attack name. defenceOnId and defenceOffId equal the ROBO_WITH_SHIELD
     * fields of the same names.
     */
    public static class ZODIAC_BOSS_SCORPIO {
        public static final int flyId = PlatformService.hashString("fly");
        public static final int formationAttackId = PlatformService.hashString("formationAttack");
        public static final int laserAttackId = PlatformService.hashString("laserAttack");
        public static final int defenceOnId = PlatformService.hashString("defenceOn");
        public static final int defenceId = PlatformService.hashString("defence");
        public static final int defenceOffId = PlatformService.hashString("defenceOff");
        public static final int defenceFormationAttackId = PlatformService.hashString("defence_formationAttack");

        // For Animations
        public static final int formEnterId = PlatformService.hashString("formEnter");
        public static final int formExitId = PlatformService.hashString("formExit");
    }

    /**
     * flyShoot_1 to flyShoot_3 and the ramAttack trio of anticipation, attack and end; formEnterId
     * and formExitId here again equal those in ZODIAC_BOSS.
     */
    public static class ZODIAC_BOSS_ARIES {
        public static final int flyId = PlatformService.hashString("fly");
        public static final int flyShoot1Id = PlatformService.hashString("flyShoot_1");
        public static final int flyShoot2Id = PlatformService.hashString("flyShoot_2");
        public static final int flyShoot3Id = PlatformService.hashString("flyShoot_3");
        public static final int ramAttackId = PlatformService.hashString("ramAttack");
        public static final int ramAttackEndId = PlatformService.hashString("ramAttackEnd");
        public static final int ramAttackAnticipationId = PlatformService.hashString("ramAttackAnticipation");

        // For Animations
        public static final int formEnterId = PlatformService.hashString("formEnter");
        public static final int formExitId = PlatformService.hashString("formExit");
    }

    /**
     * Names are split by mode prefix, vehicalMode_, dinoMode_ and helicopterMode_, with
     * vehicalMode_DinoMode and dinoMode_helicopterMode naming two modes at once; the spelling
     * vehical is part of the hashed text.
     */
    public static class KOMODO_BOSS {
        public static final int vehicalModeRunId = PlatformService.hashString("vehicalMode_run");
        public static final int vehicalModeAirAttackOutId = PlatformService.hashString("vehicalMode_airAttack_out");
        public static final int vehicalModeAirAttackShootId = PlatformService.hashString("vehicalMode_airAttack_shoot");
        public static final int vehicalModeAirAttackInId = PlatformService.hashString("vehicalMode_airAttack_in");
        public static final int vehicalModeAirAttackDestroyedId = PlatformService.hashString("vehicalMode_airAttack_destroyed");

        /**
         * The missile attack has out, idle, shoot, in and destroyed names, while the air attack
         * above uses out, shoot, in and destroyed; backBody_destroyed is a separate name again.
         */
        public static final int vehicalModeMissileAttackOutId = PlatformService.hashString("vehicalMode_missileAttack_out");
        public static final int vehicalModeMissileAttackIdleId = PlatformService.hashString("vehicalMode_missileAttack_idle");
        public static final int vehicalModeMissileAttackShootId = PlatformService.hashString("vehicalMode_missileAttack_shoot");
        public static final int vehicalModeMissileAttackInId = PlatformService.hashString("vehicalMode_missileAttack_in");
        public static final int vehicalModeMissileAttackDestroyedId = PlatformService.hashString("vehicalMode_missileAttack_destroyed");
        public static final int vehicalModeBackBodyDestroyedId = PlatformService.hashString("vehicalMode_backBody_destroyed");

        public static final int vehicalModeDinoModeId = PlatformService.hashString("vehicalMode_DinoMode");
        public static final int dinoModeRunId = PlatformService.hashString("dinoMode_run");
        /**
         * The bouncingBall and grenadeShoot names are each numbered 1 to 3, while the spiral
         * attack has a single g_spiralAttack_2 name.
         */
        public static final int dinoModeRunBouncingBall1Id = PlatformService.hashString("dinoMode_run_bouncingBall_1");
        public static final int dinoModeRunBouncingBall2Id = PlatformService.hashString("dinoMode_run_bouncingBall_2");
        public static final int dinoModeRunBouncingBall3Id = PlatformService.hashString("dinoMode_run_bouncingBall_3");
        public static final int dinoModeRunGSpiralAttack2Id = PlatformService.hashString("dinoMode_run_g_spiralAttack_2");
        public static final int dinoModeRunGrenadeShoot1Id = PlatformService.hashString("dinoMode_run_grenadeShoot_1");
        public static final int dinoModeRunGrenadeShoot2Id = PlatformService.hashString("dinoMode_run_grenadeShoot_2");
        public static final int dinoModeRunGrenadeShoot3Id = PlatformService.hashString("dinoMode_run_grenadeShoot_3");
        public static final int dinoModeHelicopterModeId = PlatformService.hashString("dinoMode_helicopterMode");

        /**
         * Three weapons, smallGun, gun and laser, each use out, shoot and in names, and the laser
         * adds an idle name: eleven ids counting fly.
         */
        public static final int helicopterModeFlyId = PlatformService.hashString("helicopterMode_fly");
        public static final int helicopterModeSmallGunOutId = PlatformService.hashString("helicopterMode_smallGun_out");
        public static final int helicopterModeSmallGunShootId = PlatformService.hashString("helicopterMode_smallGun_shoot");
        public static final int helicopterModeSmallGunInId = PlatformService.hashString("helicopterMode_smallGun_in");
        public static final int helicopterModeGunOutId = PlatformService.hashString("helicopterMode_gun_out");
        public static final int helicopterModeGunShootId = PlatformService.hashString("helicopterMode_gun_shoot");
        public static final int helicopterModeGunInId = PlatformService.hashString("helicopterMode_gun_in");
        public static final int helicopterModeLaserOutId = PlatformService.hashString("helicopterMode_laser_out");
        public static final int helicopterModeLaserShootId = PlatformService.hashString("helicopterMode_laser_shoot");
        public static final int helicopterModeLaserIdleId = PlatformService.hashString("helicopterMode_laser_idle");
        public static final int helicopterModeLaserInId = PlatformService.hashString("helicopterMode_laser_in");

        /**
         * destroyed is shared with many groups, so this equals their destroyedId fields.
         */
        public static final int destroyedId = PlatformService.hashString("destroyed");
    }

    /**
     * Holds the three names shared by the zodiac boss groups above: GEMINI declares fly and
     * formEnter, the other three declare all of them, and the values are equal.
     */
    public static class ZODIAC_BOSS {
        public static final int flyId = PlatformService.hashString("fly");
        public static final int formEnterId = PlatformService.hashString("formEnter");
        public static final int formExitId = PlatformService.hashString("formExit");
    }

    /**
     * The regeneration ids use two spellings: hpRegenerationPart3 for part 3, and hpRegeration for
     * parts 1, 2 and the interrupt. Each id follows its own string exactly.
     */
    public static class GIANT_ROBO {
        public static final int anticipatedAttack1Id = PlatformService.hashString("anticipatedAttack1");
        public static final int anticipatedAttack2Id = PlatformService.hashString("anticipatedAttack2");
        public static final int anticipatedAttack3Id = PlatformService.hashString("anticipatedAttack3");
        public static final int chaserAttack1Id = PlatformService.hashString("chaserAttack1");
        public static final int chaserAttack2Id = PlatformService.hashString("chaserAttack2");
        public static final int chaserAttack2_1Id = PlatformService.hashString("chaserAttack2_1");
        public static final int chaserAttack3Id = PlatformService.hashString("chaserAttack3");
        public static final int dieId = PlatformService.hashString("die");
        public static final int hpRegenerationPart3Id = PlatformService.hashString("hpRegenerationPart3");
        public static final int hpRegerationInterruptedId = PlatformService.hashString("hpRegerationInterrupted");
        public static final int hpRegerationPart1Id = PlatformService.hashString("hpRegerationPart1");
        public static final int hpRegerationPart2LoopId = PlatformService.hashString("hpRegerationPart2Loop");
        /**
         * The marked missile part ids are declared in the order 1, 3, 2 and 2StandLoop;
         * declaration order has no effect on the values, which depend only on each string.
         */
        public static final int markedMissileAttackPart1Id = PlatformService.hashString("markedMissileAttackPart1");
        public static final int markedMissileAttackPart3Id = PlatformService.hashString("markedMissileAttackPart3");
        public static final int markedMissileAttackPart2Id = PlatformService.hashString("markedMissileAttackPart2");
        public static final int markedMissileAttackPart2StandLoopId = PlatformService.hashString("markedMissileAttackPart2StandLoop");
        /**
         * smasherHand has parts 1, 2Loop and 3, and smasherInterrupted is a separate name without
         * Hand.
         */
        public static final int smasherHandPart1Id = PlatformService.hashString("smasherHandPart1");
        public static final int smasherHandPart3Id = PlatformService.hashString("smasherHandPart3");
        public static final int smasherHandPart2LoopId = PlatformService.hashString("smasherHandPart2Loop");
        public static final int smasherInterruptedId = PlatformService.hashString("smasherInterrupted");
        public static final int standId = PlatformService.hashString("stand");

        public static final int takingStanceId = PlatformService.hashString("takingStance");
        public static final int walkId = PlatformService.hashString("walk");
        public static final int walkShoot1Id = PlatformService.hashString("walkShoot1");
        public static final int walkStandId = PlatformService.hashString("walkStand");

        /**
         * walkHurt and walkGrenadeHurt are separate names, so the two hurt ids differ.
         */
        public static final int walkHurtId = PlatformService.hashString("walkHurt");
        public static final int walkGrenadeHurtId = PlatformService.hashString("walkGrenadeHurt");

    }

    /**
     * Each id joins a side, Left, Right or Both, to an action. Two-sided walk names such as
     * walk_Both_Left and walk_Left_Both are distinct strings because word order is part of the
     * text.
     */
    public static class WALL_CRAWLER {
        public static final int bothShootPlasma1Id = PlatformService.hashString("both_shoot_Plasma_1");
        public static final int bothShootPlasma2Id = PlatformService.hashString("both_shoot_Plasma_2");
        public static final int bothShootPlasma3Id = PlatformService.hashString("both_shoot_Plasma_3");

        public static final int standLeftId = PlatformService.hashString("stand_Left");
        public static final int standRightId = PlatformService.hashString("stand_Right");
        public static final int standBothId = PlatformService.hashString("stand_Both");


        /**
         * stund is the spelling hashed for these nine numbered names, three for each side.
         */
        public static final int stundLeft1Id = PlatformService.hashString("stund_Left_1");
        public static final int stundLeft2Id = PlatformService.hashString("stund_Left_2");
        public static final int stundLeft3Id = PlatformService.hashString("stund_Left_3");

        public static final int stundRight1Id = PlatformService.hashString("stund_Right_1");
        public static final int stundRight2Id = PlatformService.hashString("stund_Right_2");
        public static final int stundRight3Id = PlatformService.hashString("stund_Right_3");

        public static final int stundBoth1Id = PlatformService.hashString("stund_Both_1");
        public static final int stundBoth2Id = PlatformService.hashString("stund_Both_2");
        public static final int stundBoth3Id = PlatformService.hashString("stund_Both_3");


        public static final int walkBothLeftId = PlatformService.hashString("walk_Both_Left");
        public static final int walkBothRightId = PlatformService.hashString("walk_Both_Right");

        public static final int walkLeftBothId = PlatformService.hashString("walk_Left_Both");
        public static final int walkRightBothId = PlatformService.hashString("walk_Right_Both");

        public static final int walkLeftId = PlatformService.hashString("walk_Left");
        public static final int walkRightId = PlatformService.hashString("walk_Right");

        /**
         * Hashes destroy rather than destroyed, so it differs from the destroyedId fields
         * elsewhere.
         */
        public static final int destroyId = PlatformService.hashString("destroy");


    }

    /**
     * Three shot families, fireBallShoot, multipleStrightShoot and spwanerShoot, each numbered 1
     * to 3, sit beside movement names; fly, fly2 and fly3 are three separate ids.
     */
    public static class CRAWLER {
        public static final int walkId = PlatformService.hashString("walk");
        public static final int fireBallShoot1Id = PlatformService.hashString("fireBallShoot1");
        public static final int fireBallShoot2Id = PlatformService.hashString("fireBallShoot2");
        public static final int fireBallShoot3Id = PlatformService.hashString("fireBallShoot3");
        public static final int multipleStrightShoot1Id = PlatformService.hashString("multipleStrightShoot1");
        public static final int multipleStrightShoot2Id = PlatformService.hashString("multipleStrightShoot2");
        public static final int multipleStrightShoot3Id = PlatformService.hashString("multipleStrightShoot3");
        public static final int spwanerShoot1Id = PlatformService.hashString("spwanerShoot1");
        public static final int spwanerShoot2Id = PlatformService.hashString("spwanerShoot2");
        public static final int spwanerShoot3Id = PlatformService.hashString("spwanerShoot3");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int standId = PlatformService.hashString("stand");
        public static final int walkToStandId = PlatformService.hashString("walkToStand");
        public static final int flyId = PlatformService.hashString("fly");
        public static final int fly2Id = PlatformService.hashString("fly2");
        public static final int fly3Id = PlatformService.hashString("fly3");

        /**
         * destroyedId above and distroyedId here hash destroyed and distroyed, two different
         * strings, so they hold different values.
         */
        public static final int distroyedId = PlatformService.hashString("distroyed");

    }

    /**
     * Java identifiers cannot start with a digit, so the fields for _2stand, _1roll and _2open
     * keep the leading underscore from their strings. destroyedId hashes _destroyed, with an
     * underscore, and so differs from the plain destroyed ids.
     */
    public static class DANCING_BOT {

        public static final int _2standId = PlatformService.hashString("_2stand");
        public static final int _1rollId = PlatformService.hashString("_1roll");
        public static final int _2openId = PlatformService.hashString("_2open");
        public static final int destroyedId = PlatformService.hashString("_destroyed");
    }

    /**
     * shoot, stand, walkBackward, walkForward and destroyed are names shared with other groups,
     * such as ANT_BOSS.walkBackwardId and MACHINE_GUN.shootId; spawner appears only here.
     */
    public static class MOTHER_TANK {
        public static final int shootId = PlatformService.hashString("shoot");
        public static final int spawnerId = PlatformService.hashString("spawner");
        public static final int standId = PlatformService.hashString("stand");
        public static final int walkBackwardId = PlatformService.hashString("walkBackward");
        public static final int walkForwardId = PlatformService.hashString("walkForward");
        public static final int destroyedId = PlatformService.hashString("destroyed");
    }

    /**
     * Three rarities each have aboutToOpen, idle and open names, nine ids. The rarity is spelled
     * Com, Common, Rare, Legendary or lower-case legendary depending on the name, and each id
     * follows its own spelling.
     */
    public static class LOOT_CRATE {
        public static final int aboutToOpenComId = PlatformService.hashString("aboutToOpenCom");
        public static final int aboutToOpenLegendaryId = PlatformService.hashString("aboutToOpenLegendary");
        public static final int aboutToOpenRareId = PlatformService.hashString("aboutToOpenRare");
        public static final int idleComId = PlatformService.hashString("idleCom");
        public static final int idleLegendaryId = PlatformService.hashString("idleLegendary");
        public static final int idleRareId = PlatformService.hashString("idleRare");
        public static final int openCommonId = PlatformService.hashString("openCommon");
        public static final int openlegendaryId = PlatformService.hashString("openlegendary");
        public static final int openRareId = PlatformService.hashString("openRare");
    }

    /**
     * Both names carry the lootCard prefix, so they match no generic idle or click id.
     */
    public static class LOOT_CARD {
        public static final int lootCardIdleId = PlatformService.hashString("lootCardIdle");
        public static final int lootCardClickId = PlatformService.hashString("lootCardClick");
    }

    /**
     * The hashed names cover dash, stunned, jumpAttack, shoot, teleport and comingBack states;
     * shootstand is all lower case after shoot, while the other shoot names use camel case.
     */
    public static class NINJA_BOSS{
        public static final int comingBackId             = PlatformService.hashString("comingBack");
        public static final int teleportId               = PlatformService.hashString("teleport");
        public static final int dashAttackStartId        = PlatformService.hashString("dashAttackStart");
        public static final int dashAttackEndId          = PlatformService.hashString("dashAttackEnd");
        public static final int dashStandId              = PlatformService.hashString("dashStand");
        public static final int dashStunnedId            = PlatformService.hashString("dashStunned");
        public static final int stunnedLoopId            = PlatformService.hashString("stunnedLoop");
        public static final int stunnedStandId           = PlatformService.hashString("stunnedStand");
        public static final int jumpAttackPart1Id        = PlatformService.hashString("jumpAttackPart1");
        /**
         * jumpAttackPart1.1 contains a dot, which is just another character of the hashed text;
         * the field reads jumpAttackPart11Id because identifiers cannot hold a dot.
         */
        public static final int jumpAttackPart11Id       = PlatformService.hashString("jumpAttackPart1.1");
        public static final int jumpAttackPart2Id        = PlatformService.hashString("jumpAttackPart2");
        public static final int jumpAttackPart3Id        = PlatformService.hashString("jumpAttackPart3");
        public static final int jumpAttackStandId        = PlatformService.hashString("jumpAttackStand");
        public static final int standId                  = PlatformService.hashString("stand");
        public static final int walkId                   = PlatformService.hashString("walk");
        public static final int shootStartId             = PlatformService.hashString("shootStart");
        public static final int shootstandId             = PlatformService.hashString("shootstand");
        public static final int shootLoopId             = PlatformService.hashString("shootLoop");

        public static final int shootEndId             = PlatformService.hashString("shootEnd");
        public static final int dieId                  = PlatformService.hashString("die");


        /**
         * Unlike the ids above, these four are plain, non-final strings and are not hashed. Any
         * class may reassign them, and other code receives their text as written, shootAattack
         * included.
         */
        public static String dashAttack        = "dashAttack";
        public static String chaserAttack      = "chaserAttack";
        public static String jumpAttack        = "jumpAttack";
        public static String shootAattack      = "shootAattack";

    }

    /**
     * Three sizes each have jump, land, move and stand names, big and med add punch, and
     * takingBigForm and takingMedForm come last. BigFormJump, BigFormLand, BigFormMove and
     * MedFormMove start with a capital letter; the rest start in lower case.
     */
    public static class JUM_SEMI_BOSS {
        public static final int bigFormJumpId = PlatformService.hashString("BigFormJump");
        public static final int bigFormLandId = PlatformService.hashString("BigFormLand");
        public static final int bigFormMoveId = PlatformService.hashString("BigFormMove");
        public static final int medFormMoveId = PlatformService.hashString("MedFormMove");
        public static final int bigFormPunchId = PlatformService.hashString("bigFormPunch");
        public static final int bigFormStandId = PlatformService.hashString("bigFormStand");
        public static final int medFormJumpId = PlatformService.hashString("medFormJump");
        public static final int medFormLandId = PlatformService.hashString("medFormLand");
        public static final int medFormPunchId = PlatformService.hashString("medFormPunch");
        public static final int medFormStandId = PlatformService.hashString("medFormStand");
        public static final int smallFormJumpId = PlatformService.hashString("smallFormJump");

        public static final int smallFormLandId = PlatformService.hashString("smallFormLand");
        public static final int smallFormMoveId = PlatformService.hashString("smallFormMove");
        public static final int smallFormStandId = PlatformService.hashString("smallFormStand");
        public static final int takingBigFormId = PlatformService.hashString("takingBigForm");
        public static final int takingMedFormId = PlatformService.hashString("takingMedForm");
        public static final int destroyedId = PlatformService.hashString("destroyed");

    }

    /**
     * Four three-part attacks, gunChase, mouthRolling, randomShoot and roof, give twelve part ids,
     * followed by stand, walk and two destroyed names.
     */
    public static class BUG_SEMI_BOSS {
        public static final int gunChasePart1Id = PlatformService.hashString("gunChasePart1");
        public static final int gunChasePart2Id = PlatformService.hashString("gunChasePart2");
        public static final int gunChasePart3Id = PlatformService.hashString("gunChasePart3");
        public static final int mouthRollingPart1Id = PlatformService.hashString("mouthRollingPart1");
        public static final int mouthRollingPart2Id = PlatformService.hashString("mouthRollingPart2");
        public static final int mouthRollingPart3Id = PlatformService.hashString("mouthRollingPart3");
        public static final int randomShootPart1Id = PlatformService.hashString("randomShootPart1");
        public static final int randomShootPart2Id = PlatformService.hashString("randomShootPart2");
        public static final int randomShootPart3Id = PlatformService.hashString("randomShootPart3");

        public static final int roofPart1Id = PlatformService.hashString("roofPart1");
        public static final int roofPart2Id = PlatformService.hashString("roofPart2");
        public static final int roofPart3Id = PlatformService.hashString("roofPart3");
        public static final int standId = PlatformService.hashString("stand");
        public static final int walkId = PlatformService.hashString("walk");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int destroyed1Id = PlatformService.hashString("destroyed1");

        /**
         * Four non-final attack labels kept as text and spelled exactly as quoted, ramdomAttack
         * and chaserAattack among them. They are not hashed and share no value with the ids above.
         */
        public static String roofAttack        = "roofAttack";
        public static String ramdomAttack      = "ramdomAttack";
        public static String chaserAattack     = "chaserAattack";
        public static String spiderAttack      = "spiderAttack";

    }

    /**
     * master_anticipation extends the name master, yet the two are hashed as separate strings with
     * no relation between their ids.
     */
    public static class LASER {
        public static final int slaveId = PlatformService.hashString("slave");
        public static final int masterAnticipationId = PlatformService.hashString("master_anticipation");
        public static final int masterId = PlatformService.hashString("master");
    }

    /**
     * destroyed and fly are shared names. flip has no underscore, so it differs from the _flip ids
     * of MOTHER_BOT and the submarines.
     */
    public static class PLANE_SMASHER {
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int flyId = PlatformService.hashString("fly");
        public static final int smasherAttactAnticipationId = PlatformService.hashString("smasherAttact_anticipation");
        public static final int flipId = PlatformService.hashString("flip");
    }

    /**
     * idleId hashes _idle, with a leading underscore, so it differs from Constants.idleAnimId,
     * while destroyedId has no underscore and matches the shared destroyed ids.
     */
    public static class PLANE_BOMB_THROWER {
        public static final int idleId = PlatformService.hashString("_idle");
        public static final int destroyedId = PlatformService.hashString("destroyed");
    }

    /**
     * All three names are shared, so each id equals the field of the same name in MOTHER_TANK.
     */
    public static class ARMY_TRUCK {
        public static final int walkForwardId = PlatformService.hashString("walkForward");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int standId = PlatformService.hashString("stand");
    }

    // #enemies constancts here
    public static class POLICEJEEP {
        /**
         * break, run, destroyed and stand have no underscores, unlike TRUCK below where every name
         * starts with one, so the two groups' ids differ.
         */
        public static final int breakId = PlatformService.hashString("break");
        public static final int runId = PlatformService.hashString("run");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int standId = PlatformService.hashString("stand");

        /**
         * These strings start with a digit, so the fields spell the digits as one and two; each
         * name is hashed with its digit.
         */
        public static final int oneGoingBackId = PlatformService.hashString("1goingBack");
        public static final int twoComingFrontId = PlatformService.hashString("2comingFront");
        public static final int oneBackCrashId = PlatformService.hashString("1backCrash");
        public static final int twoFrontCrashId = PlatformService.hashString("2frontCrash");
        public static final int oneBackLoopId = PlatformService.hashString("1backLoop");
        public static final int twoFrontLoopId = PlatformService.hashString("2frontLoop");
    }

    public static class TRUCK {
        /**
         * Every name here begins with an underscore, so none of these ids equals the unprefixed
         * break, run or stand ids of POLICEJEEP.
         */
        public static final int breakId = PlatformService.hashString("_break");
        public static final int runId = PlatformService.hashString("_run");
        public static final int flyId = PlatformService.hashString("_fly");
        public static final int destroyedId = PlatformService.hashString("_destroyed");
        public static final int standId = PlatformService.hashString("_stand");
    }

    /**
     * Two variants, _hawk and _hunter; the hawk adds ride names: stand to ride, ride, ride to
     * stand, and an _enemy form of stand to ride. hunterdestroyed is lower case after hunter,
     * while hawkDestroyed has a capital D.
     */
    public static class HELICOPTER {
        public static final int hawkId = PlatformService.hashString("_hawk");
        public static final int hawkDestroyedId = PlatformService.hashString("_hawkDestroyed");
        public static final int hawkFlipId = PlatformService.hashString("_hawkFlip");
        public static final int hawkStandToPlayerRideEnemyId = PlatformService.hashString("_hawkStandToPlayerRide_enemy");
        public static final int hawkPlayerRideId = PlatformService.hashString("_hawkPlayerRide");
        public static final int hawkPlayerRideToStandId = PlatformService.hashString("_hawkPlayerRideToStand");
        public static final int hawkStandToPlayerRideId = PlatformService.hashString("_hawkStandToPlayerRide");
        public static final int hawkShootId = PlatformService.hashString("_hawkShoot");

        public static final int hunterId = PlatformService.hashString("_hunter");
        public static final int hunterDestroyedId = PlatformService.hashString("_hunterdestroyed");
        public static final int hurtId = PlatformService.hashString("_hurt");
    }

    /**
     * Two shared names: shootId equals MOTHER_TANK.shootId and standId equals
     * Constants.standAnimId.
     */
    public static class MACHINE_GUN {
        public static final int shootId = PlatformService.hashString("shoot");
        public static final int standId = PlatformService.hashString("stand");
    }

    /**
     * Most names here are death variants: jet, normal, shock, fire, away, slow and three brutal
     * forms. They sit beside walk, stand and three numbered shoot names for the heavy and multi
     * weapons.
     */
    public static class FAT_GUY {
        public static final int dieJetId = PlatformService.hashString("die_jet");
        /**
         * die_noraml is hashed as spelled, so this id differs from BIG_GUY.dieNormalId, which
         * hashes die_normal.
         */
        public static final int dieNoramlId = PlatformService.hashString("die_noraml");
        public static final int dieShockId = PlatformService.hashString("die_shock");
        public static final int dieShock1Id = PlatformService.hashString("die_shock1");
        public static final int dieShock2Id = PlatformService.hashString("die_shock2");
        public static final int dieParachuteShockId = PlatformService.hashString("die_parachute_shock");
        public static final int dieJetShockId = PlatformService.hashString("die_jet_shock");

        public static final int dieFireId = PlatformService.hashString("die_fire");
        public static final int dieFire2Id = PlatformService.hashString("die_fire2");
        public static final int dieFireRunId = PlatformService.hashString("die_fireRun");

        public static final int dieAwayId = PlatformService.hashString("die_away");
        public static final int dieSlowId = PlatformService.hashString("die_slow");
        /**
         * hurtTempId, hurtTemp2Id and hurtTemp3Id all hash hurt_temp and so hold one value between
         * them.
         */
        public static final int hurtTempId = PlatformService.hashString("hurt_temp");
        public static final int hurtTemp2Id = PlatformService.hashString("hurt_temp");
        public static final int hurtTemp3Id = PlatformService.hashString("hurt_temp");
        public static final int walkHeavyId = PlatformService.hashString("walk_heavy");
        public static final int standHeavyId = PlatformService.hashString("stand_heavy");
        /**
         * The heavy and multi names equal BIG_GUY's fields of the same names, and the shoot_heavy
         * and shoot_multi ones equal SMALL_GUY's as well.
         */
        public static final int shootHeavy1Id = PlatformService.hashString("shoot_heavy_1");
        public static final int shootHeavy2Id = PlatformService.hashString("shoot_heavy_2");
        public static final int shootHeavy3Id = PlatformService.hashString("shoot_heavy_3");
        public static final int walkMultiId = PlatformService.hashString("walk_multi");
        public static final int standMultiId = PlatformService.hashString("stand_multi");
        public static final int shootMulti1Id = PlatformService.hashString("shoot_multi_1");
        public static final int shootMulti2Id = PlatformService.hashString("shoot_multi_2");
        public static final int shootMulti3Id = PlatformService.hashString("shoot_multi_3");
        public static final int dieBrutalId = PlatformService.hashString("die_brutal");
        public static final int dieBrutal2Id = PlatformService.hashString("die_brutal2");
        public static final int dieBrutal3Id = PlatformService.hashString("die_brutal3");

    }

    /**
     * Two variants, sb and sb2, each have idle and angry names and share one destroyed id.
     */
    public static class SENSOR_BOMB {
        public static final int sbIdleId = PlatformService.hashString("sb_idle");
        public static final int sbAngryId = PlatformService.hashString("sb_angry");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int sb2IdleId = PlatformService.hashString("sb2_idle");
        public static final int sb2AngryId = PlatformService.hashString("sb2_angry");
    }

    /**
     * Two mines, A and B, each have fly, fly2 and Blast names; the letter prefix keeps the A and B
     * ids apart.
     */
    public static class WATER_MINE {
        public static final int aFlyId = PlatformService.hashString("A_fly");
        public static final int aFly2Id = PlatformService.hashString("A_fly2");
        public static final int aBlastId = PlatformService.hashString("A_Blast");
        public static final int bFlyId = PlatformService.hashString("B_fly");
        public static final int bFly2Id = PlatformService.hashString("B_fly2");
        public static final int bBlastId = PlatformService.hashString("B_Blast");
    }

    /**
     * The same three names as ELECTRIFIED_JELLY_FISH below, each with a 1_ prefix, so no id here
     * equals its counterpart there; the fields spell the prefix as one.
     */
    public static class ELECTRIFIED_JELLY_FISH_BIG {
        public static final int oneIdleId = PlatformService.hashString("1_idle");
        public static final int oneDestroyedId = PlatformService.hashString("1_destroyed");
        public static final int oneSpwanId = PlatformService.hashString("1_spwan");
    }

    /**
     * idle, destroyed and spwan are shared names: idleId equals Constants.idleAnimId and spwanId
     * equals SEMI_BOSS_MOTHER_SPAWNER.spwanId.
     */
    public static class ELECTRIFIED_JELLY_FISH {
        public static final int idleId = PlatformService.hashString("idle");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int spwanId = PlatformService.hashString("spwan");

    }

    public static class POWER_UPS
    {

    }

    /**
     * Weapon suffixes _bazooka, _heavy, _multi, _gun, _gunShield, _knifeShield and _knife sit
     * beside jump and rollJump names for start, loop and end.
     */
    public static class HUMAN_JUMP {
        public static final int bazookaId = PlatformService.hashString("_bazooka");
        public static final int heavyId = PlatformService.hashString("_heavy");
        public static final int multiId = PlatformService.hashString("_multi");
        public static final int gunId = PlatformService.hashString("_gun");

        public static final int gunShieldId = PlatformService.hashString("_gunShield");
        public static final int knifeShieldId = PlatformService.hashString("_knifeShield");
        public static final int knifeId = PlatformService.hashString("_knife");

        public static final int jumpStartId = PlatformService.hashString("jumpStart");
        public static final int jumpLoopId = PlatformService.hashString("jumpLoop");
        public static final int jumpEndId = PlatformService.hashString("jumpEnd");


        public static final int rollJumpStartId = PlatformService.hashString("rollJumpStart");
        public static final int rollJumpLoopId = PlatformService.hashString("rollJumpLoop");
        public static final int rollJumpEndId = PlatformService.hashString("rollJumpEnd");
        /**
         * Hashes jumpLoop, the same string as jumpLoopId, so the two fields hold the same value.
         */
        public static final int jumpLoop2Id = PlatformService.hashString("jumpLoop");
    }

    /**
     * Each weapon, bazooka, heavy, multi and gun, has three numbered parachute_shoot names;
     * separate parachute_ names exist for each weapon alone and for the grenade and bombMan
     * actions.
     */
    public static class HUMAN_ON_PARACHUTE {
        public static final int shootBazooka1Id = PlatformService.hashString("parachute_shoot_bazooka_1");
        public static final int shootBazooka2Id = PlatformService.hashString("parachute_shoot_bazooka_2");
        public static final int shootBazooka3Id = PlatformService.hashString("parachute_shoot_bazooka_3");

        public static final int shootHeavy1Id = PlatformService.hashString("parachute_shoot_heavy_1");
        public static final int shootHeavy2Id = PlatformService.hashString("parachute_shoot_heavy_2");
        public static final int shootHeavy3Id = PlatformService.hashString("parachute_shoot_heavy_3");

        public static final int dieParachuteBrutalId = PlatformService.hashString("die_parachute_brutal");
        public static final int shootMulti1Id = PlatformService.hashString("parachute_shoot_multi_1");
        public static final int shootMulti2Id = PlatformService.hashString("parachute_shoot_multi_2");
        public static final int shootMulti3Id = PlatformService.hashString("parachute_shoot_multi_3");
        public static final int shootGun1Id = PlatformService.hashString("parachute_shoot_gun_1");
        public static final int shootGun2Id = PlatformService.hashString("parachute_shoot_gun_2");
        public static final int shootGun3Id = PlatformService.hashString("parachute_shoot_gun_3");

        public static final int grenadeThrowId = PlatformService.hashString("parachute_grenadeThrow");
        public static final int bazookaId = PlatformService.hashString("parachute_bazooka");
        public static final int heavyId = PlatformService.hashString("parachute_heavy");
        public static final int knifeId = PlatformService.hashString("parachute_knife");
        public static final int multiId = PlatformService.hashString("parachute_multi");
        public static final int gunId = PlatformService.hashString("parachute_gun");
        public static final int grenadeId = PlatformService.hashString("parachute_grenade");

        public static final int bombManFlyId = PlatformService.hashString("parachute_bombMan_fly");
        public static final int bombManPlantingId = PlatformService.hashString("parachute_bombMan_planting");
        public static final int bombManPlantStartId = PlatformService.hashString("parachute_bombMan_plantStart");
        /**
         * die_parachute_shock is shared with FAT_GUY, BIG_GUY and SMALL_GUY, so this equals their
         * dieParachuteShockId fields.
         */
        public static final int dieParachuteShockId = PlatformService.hashString("die_parachute_shock");

        /**
         * die_jet equals the dieJetId of FAT_GUY, BIG_GUY and SMALL_GUY; die_jet_shock_land,
         * die_jet_land and die_jet_fire appear only in this group.
         */
        public static final int dieJetId = PlatformService.hashString("die_jet");
        public static final int dieJetShockLandId = PlatformService.hashString("die_jet_shock_land");
        public static final int dieJetLandId = PlatformService.hashString("die_jet_land");
        public static final int dieJetFireId = PlatformService.hashString("die_jet_fire");
    }

    public static class PARACHUTE {
        /**
         * Manual starts with a capital while auto and fly do not; flyId equals the other fly ids
         * such as AERIAL_AI.flyId.
         */
        public static final int manualId = PlatformService.hashString("Manual");
        public static final int autoId = PlatformService.hashString("auto");
        public static final int flyId = PlatformService.hashString("fly");
    }

    public static class MOTHER_BOT {

        /**
         * The underscored names _shoot, _destroyed, _hurt, _flip and the four ride names equal the
         * same-named fields in SUBMARINE_2 and SUBMARINE_3; brake and brake2 have no underscore.
         */
        public static final int shootId = PlatformService.hashString("_shoot");
        public static final int destroyedId = PlatformService.hashString("_destroyed");
        public static final int standId = PlatformService.hashString("_stand");
        public static final int walkId = PlatformService.hashString("_walk");
        public static final int hurtId = PlatformService.hashString("_hurt");
        public static final int playerRideId = PlatformService.hashString("_playerRide");
        public static final int standToPlayerRideEnemyId = PlatformService.hashString("_standToPlayerRide_enemy");

        public static final int playerRideToStandId = PlatformService.hashString("_playerRideToStand");
        public static final int standToPlayerRideId = PlatformService.hashString("_standToPlayerRide");
        public static final int walkBackwardId = PlatformService.hashString("_walkBackward");
        public static final int flipId = PlatformService.hashString("_flip");
        public static final int brakeId = PlatformService.hashString("brake");
        public static final int brake2Id = PlatformService.hashString("brake2");
    }

    public static class ROBO_WITH_SHIELD {

        /**
         * defenceIdle, defenceOn and defenceOff form one set, and handStromp appears alone and
         * joined to stand_ and walk_, three names.
         */
        public static final int defenceIdleId = PlatformService.hashString("defenceIdle");
        public static final int defenceOffId = PlatformService.hashString("defenceOff");
        public static final int defenceOnId = PlatformService.hashString("defenceOn");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int shootId = PlatformService.hashString("shoot");
        public static final int standId = PlatformService.hashString("stand");

        public static final int standHandStrompId = PlatformService.hashString("stand_handStromp");
        public static final int handStrompId =PlatformService.hashString("handStromp");
        public static final int walkId =PlatformService.hashString("walk");
        public static final int walkHandStrompId = PlatformService.hashString("walk_handStromp");
    }

    public static class SMALL_BUG_BOT {
        /**
         * bot_1 has a walk name, and bot_2 has bot_2_jump plus start, loop and end forms of it,
         * four jump names.
         */
        public static final int bot1WalkId =PlatformService.hashString("bot_1_walk");
        public static final int bot2JumpId =PlatformService.hashString("bot_2_jump");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int bot2JumpStartId = PlatformService.hashString("bot_2_jump_start");

        public static final int bot2JumpLoopId = PlatformService.hashString("bot_2_jump_loop");
        public static final int bot2JumpEndId = PlatformService.hashString("bot_2_jump_end");
    }

    public static class SUBMARINE_3 {

        /**
         * Every string here also appears in SUBMARINE_2, so each id in this class equals the
         * same-named field there; only the class name tells them apart.
         */
        public static final int idleId = PlatformService.hashString("_idle");
        public static final int shootId = PlatformService.hashString("_shoot");
        public static final int destroyedId = PlatformService.hashString("_destroyed");
        public static final int standToPlayerRideEnemyId =PlatformService.hashString("_standToPlayerRide_enemy");
        public static final int playerRideId = PlatformService.hashString("_playerRide");
        public static final int hurtId = PlatformService.hashString("_hurt");
        public static final int playerRideToStandId = PlatformService.hashString("_playerRideToStand");
        public static final int standToPlayerRideId = PlatformService.hashString("_standToPlayerRide");
        public static final int flipId = PlatformService.hashString("_flip");
    }

    public static class SUBMARINE_2 {

        public static final int idleId = PlatformService.hashString("_idle");
        public static final int shootId = PlatformService.hashString("_shoot");
        public static final int destroyedId = PlatformService.hashString("_destroyed");
        public static final int standToPlayerRideEnemyId =PlatformService.hashString("_standToPlayerRide_enemy");
        public static final int playerRideId = PlatformService.hashString("_playerRide");
        public static final int hurtId = PlatformService.hashString("_hurt");
        public static final int playerRideToStandId = PlatformService.hashString("_playerRideToStand");
        public static final int standToPlayerRideId = PlatformService.hashString("_standToPlayerRide");
        public static final int flipId = PlatformService.hashString("_flip");
    }

    public static class SUBMARINE_1 {

        /**
         * Uses four of the nine underscored names of the other submarines, with the same values,
         * and declares no ride names.
         */
        public static final int idleId = PlatformService.hashString("_idle");
        public static final int shootId = PlatformService.hashString("_shoot");
        public static final int destroyedId = PlatformService.hashString("_destroyed");
        public static final int flipId = PlatformService.hashString("_flip");
    }

    public static class SEMI_BOSS_MOTHER_SPAWNER {
        /**
         * All three names are shared with other groups: fly, spwan and destroyed.
         */
        public static final int flyId =PlatformService.hashString("fly");
        public static final int spwanId = PlatformService.hashString("spwan");
        public static final int destroyedId = PlatformService.hashString("destroyed");
    }

    public static class FLYING_BOT_2 {

        /**
         * Three shared names, so each id equals the generic fly, shoot and destroyed ids, while
         * FLYING_BOT below hashes the b1_ prefixed flyIdle and shoot.
         */
        public static final int flyId = PlatformService.hashString("fly");
        public static final int shootId =PlatformService.hashString("shoot");
        public static final int destroyedId = PlatformService.hashString("destroyed");
    }

    public static class FLYING_BOT {

        public static final int b1FlyIdleId = PlatformService.hashString("b1_flyIdle");
        public static final int b1ShootId = PlatformService.hashString("b1_shoot");
        public static final int destroyedId = PlatformService.hashString("destroyed");
    }

    public static class WALL_TURRET {
        /**
         * The first three names carry a leading underscore and the last three do not, so standId
         * differs from stand2Id and destroyedId differs from destroyed2Id; stand2Id and
         * destroyed2Id equal the shared stand and destroyed ids.
         */
        public static final int standId = PlatformService.hashString("_stand");
        public static final int multiShootId =PlatformService.hashString("_multiShoot");
        public static final int destroyedId = PlatformService.hashString("_destroyed");
        public static final int stand2Id = PlatformService.hashString("stand");
        public static final int bigShootId =PlatformService.hashString("bigShoot");
        public static final int destroyed2Id = PlatformService.hashString("destroyed");
    }

    public static class HUMAN_BIKE {
        public static final int bikeId = PlatformService.hashString("bike");
        public static final int bikeDestroyedId = PlatformService.hashString("bikeDestroyed");
    }

    public static class HUMAN_TURRET {

        /**
         * Cannon and gun each have idle, shoot, shootOut and shootIn names plus die names; the
         * cannon's die names hash connonDie and connonDieBrutal as spelled.
         */
        public static final int cannonIdleId = PlatformService.hashString("cannonIdle");
        public static final int cannonShootId = PlatformService.hashString("cannonShoot");
        public static final int cannonShootOutId = PlatformService.hashString("cannonShootOut");
        public static final int cannonShootInId = PlatformService.hashString("cannonShootIn");
        public static final int connonDieId = PlatformService.hashString("connonDie");
        public static final int gunIdleId = PlatformService.hashString("gunIdle");
        public static final int gunShootId = PlatformService.hashString("gunShoot");

        public static final int gunShootOutId = PlatformService.hashString("gunShootOut");
        public static final int gunShootInId = PlatformService.hashString("gunShootIn");
        public static final int connonDieBrutalId = PlatformService.hashString("connonDieBrutal");
        public static final int gunDieId = PlatformService.hashString("gunDie");

    }

    public static class HUMAN_SWIMING {

        /**
         * swim_ names hold one weapon each, swim_idle_ names add an idle form, and
         * swim_idle_shoot_ names number the shots 1 to 3 for gun, heavy, multi and bazooka.
         */
        public static final int swimGunId = PlatformService.hashString("swim_gun");
        public static final int swimHeavyId = PlatformService.hashString("swim_heavy");
        public static final int swimKnifeId = PlatformService.hashString("swim_knife");
        public static final int swimMultiId = PlatformService.hashString("swim_multi");
        public static final int swimBazookaId = PlatformService.hashString("swim_bazooka");
        public static final int swimGrenadeId = PlatformService.hashString("swim_grenade");
        public static final int swimIdleHeavyId = PlatformService.hashString("swim_idle_heavy");
        public static final int swimIdleGunId = PlatformService.hashString("swim_idle_gun");
        public static final int swimIdleKnifeId = PlatformService.hashString("swim_idle_knife");
        public static final int swimIdleMultiId = PlatformService.hashString("swim_idle_multi");
        public static final int swimIdleBazookaId = PlatformService.hashString("swim_idle_bazooka");
        /**
         * Hashes swim_grenade, like swimGrenadeId, so both hold one value.
         */
        public static final int swimGrenade2Id = PlatformService.hashString("swim_grenade");

        public static final int swimIdleShootGun1Id = PlatformService.hashString("swim_idle_shoot_gun_1");
        public static final int swimIdleShootGun2Id = PlatformService.hashString("swim_idle_shoot_gun_2");
        public static final int swimIdleShootGun3Id = PlatformService.hashString("swim_idle_shoot_gun_3");

        public static final int swimIdleShootHeavy1Id = PlatformService.hashString("swim_idle_shoot_heavy_1");
        public static final int swimIdleShootHeavy2Id = PlatformService.hashString("swim_idle_shoot_heavy_2");
        public static final int swimIdleShootHeavy3Id = PlatformService.hashString("swim_idle_shoot_heavy_3");

        public static final int swimIdleShootMulti1Id = PlatformService.hashString("swim_idle_shoot_multi_1");
        public static final int swimIdleShootMulti2Id = PlatformService.hashString("swim_idle_shoot_multi_2");
        public static final int swimIdleShootMulti3Id = PlatformService.hashString("swim_idle_shoot_multi_3");

        public static final int swimIdleShootBazooka1Id = PlatformService.hashString("swim_idle_shoot_bazooka_1");
        public static final int swimIdleShootBazooka2Id = PlatformService.hashString("swim_idle_shoot_bazooka_2");
        public static final int swimIdleShootBazooka3Id = PlatformService.hashString("swim_idle_shoot_bazooka_3");

        /**
         * swimGrenadeThrowId, swimGrenadeThrow2Id and swimGrenadeThrow3Id all hash the same name
         * and share one value.
         */
        public static final int swimGrenadeThrowId = PlatformService.hashString("swim_grenadeThrow");
        public static final int swimGrenadeThrow2Id = PlatformService.hashString("swim_grenadeThrow");
        public static final int swimGrenadeThrow3Id = PlatformService.hashString("swim_grenadeThrow");

        public static final int swimIdleShootKnifeId = PlatformService.hashString("swim_idle_shoot_knife");
        /**
         * brutal_die reverses the word order of the die_brutal names in other groups, so it is a
         * different string and a different id.
         */
        public static final int dieSwimId = PlatformService.hashString("die_swim");
        public static final int brutalDieId = PlatformService.hashString("brutal_die");
    }

    public static class BIG_GUY {

        /**
         * Besides heavy and multi, declares a bazooka set of walk, stand and shoot_1 to shoot_3;
         * its death names equal FAT_GUY's wherever the strings agree, die_jet and die_brutal among
         * them.
         */
        public static final int dieJetId = PlatformService.hashString("die_jet");
        public static final int dieNormalId = PlatformService.hashString("die_normal");
        public static final int dieBrutalId = PlatformService.hashString("die_brutal");
        public static final int dieBrutal2Id = PlatformService.hashString("die_brutal2");
        public static final int dieBrutal3Id = PlatformService.hashString("die_brutal3");
        public static final int dieShockId = PlatformService.hashString("die_shock");
        public static final int dieShock1Id = PlatformService.hashString("die_shock1");
        public static final int dieShock2Id = PlatformService.hashString("die_shock2");
        public static final int dieParachuteShockId = PlatformService.hashString("die_parachute_shock");

        public static final int dieJetShockId = PlatformService.hashString("die_jet_shock");

        public static final int dieFireRunId =PlatformService.hashString("die_fireRun");
        public static final int dieFireId =PlatformService.hashString("die_fire");
        public static final int dieFire2Id =PlatformService.hashString("die_fire2");

        public static final int dieAwayId =PlatformService.hashString("die_away");
        public static final int dieSlowId =PlatformService.hashString("die_slow");
        public static final int hurtId =PlatformService.hashString("hurt");
        public static final int hurt2Id =PlatformService.hashString("hurt2");
        /**
         * Hashes hurt2, like hurt2Id, so the two hold one value.
         */
        public static final int hurt2bId =PlatformService.hashString("hurt2");
        public static final int standId =PlatformService.hashString("stand");
        public static final int walkHeavyId =PlatformService.hashString("walk_heavy");
        public static final int standHeavyId =PlatformService.hashString("stand_heavy");
        public static final int shootHeavy1Id =PlatformService.hashString("shoot_heavy_1");
        public static final int shootHeavy2Id =PlatformService.hashString("shoot_heavy_2");
        public static final int shootHeavy3Id =PlatformService.hashString("shoot_heavy_3");

        public static final int walkBazookaId =PlatformService.hashString("walk_bazooka");
        public static final int standBazookaId =PlatformService.hashString("stand_bazooka");

        public static final int shootBazooka1Id =PlatformService.hashString("shoot_bazooka_1");
        public static final int shootBazooka2Id =PlatformService.hashString("shoot_bazooka_2");
        public static final int shootBazooka3Id =PlatformService.hashString("shoot_bazooka_3");
        public static final int walkMultiId =PlatformService.hashString("walk_multi");
        public static final int standMultiId =PlatformService.hashString("stand_multi");
        public static final int shootMulti1Id =PlatformService.hashString("shoot_multi_1");
        public static final int shootMulti2Id =PlatformService.hashString("shoot_multi_2");
        public static final int shootMulti3Id =PlatformService.hashString("shoot_multi_3");

    }

    // #enemies constancts here
    public static class SMALL_TANK {
        /**
         * Ids are split by tank prefix T1 to T5. T1, T3 and T4 each have ten names, including four
         * ride names; T2 has four; T5 has eight, with machineGun start, plain and stop names.
         * destroyedId alone has no prefix.
         */
        public static final int t1RunForwardId = PlatformService.hashString("T1_runForward");
        public static final int t1RunBackwardId = PlatformService.hashString("T1_runBackward");
        public static final int t1StandId = PlatformService.hashString("T1_stand");
        public static final int t1ShootId = PlatformService.hashString("T1_shoot");
        public static final int t1HurtId = PlatformService.hashString("T1_hurt");
        public static final int t1StandToPlayerRideEnemyId = PlatformService.hashString("T1_standToPlayerRide_enemy");

        public static final int t1PlayerRideId = PlatformService.hashString("T1_playerRide");
        public static final int t1PlayerRideToStandId = PlatformService.hashString("T1_playerRideToStand");
        public static final int t1StandToPlayerRideId = PlatformService.hashString("T1_standToPlayerRide");
        public static final int t1FlipId = PlatformService.hashString("T1_flip");

        public static final int t2RunForwardId = PlatformService.hashString("T2_runForward");
        public static final int t2StandId = PlatformService.hashString("T2_stand");
        public static final int t2ShootId = PlatformService.hashString("T2_shoot");
        public static final int t2FlipId = PlatformService.hashString("T2_flip");

        public static final int t3RunForwardId = PlatformService.hashString("T3_runForward");
        public static final int t3RunBackwardId = PlatformService.hashString("T3_runBackward");
        public static final int t3StandId = PlatformService.hashString("T3_stand");
        public static final int t3ShootId = PlatformService.hashString("T3_shoot");
        public static final int t3HurtId = PlatformService.hashString("T3_hurt");
        public static final int t3PlayerRideId = PlatformService.hashString("T3_playerRide");
        public static final int t3StandToPlayerRideEnemyId = PlatformService.hashString("T3_standToPlayerRide_enemy");
        public static final int t3PlayerRideToStandId = PlatformService.hashString("T3_playerRideToStand");
        public static final int t3StandToPlayerRideId = PlatformService.hashString("T3_standToPlayerRide");
        public static final int t3FlipId = PlatformService.hashString("T3_flip");

        public static final int t4RunForwardId = PlatformService.hashString("T4_runForward");
        public static final int t4RunBackwardId = PlatformService.hashString("T4_runBackward");
        public static final int t4StandId = PlatformService.hashString("T4_stand");
        public static final int t4HurtId = PlatformService.hashString("T4_hurt");
        public static final int t4ShootId = PlatformService.hashString("T4_shoot");
        public static final int t4PlayerRideId = PlatformService.hashString("T4_playerRide");
        public static final int t4StandToPlayerRideEnemyId = PlatformService.hashString("T4_standToPlayerRide_enemy");
        public static final int t4PlayerRideToStandId = PlatformService.hashString("T4_playerRideToStand");
        public static final int t4StandToPlayerRideId = PlatformService.hashString("T4_standToPlayerRide");
        public static final int t4FlipId = PlatformService.hashString("T4_flip");

        public static final int t5RunForwardId = PlatformService.hashString("T5_runForward");
        public static final int t5StandId = PlatformService.hashString("T5_stand");
        public static final int t5ShootMachineGunStartId = PlatformService.hashString("T5_shoot_machineGun_start");
        public static final int t5ShootMachineGunId = PlatformService.hashString("T5_shoot_machineGun");
        public static final int t5ShootMachineGunStopId = PlatformService.hashString("T5_shoot_machineGun_stop");
        public static final int t5ShootChaserId = PlatformService.hashString("T5_shoot_chaser");
        public static final int t5FlipId = PlatformService.hashString("T5_flip");
        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int t5ShootAirTargetId = PlatformService.hashString("T5_shoot_airTarget");
    }

    public static class CAM_SHAKE {

        /**
         * Six shake names: Small, Tiny, VeryTiny, VeryVeryTiny, Medium and PlayerHurt, each hashed
         * with the camShake prefix as written.
         */
        public static final int camShakeSmallId = PlatformService.hashString("camShakeSmall");
        public static final int camShakePlayerHurtId = PlatformService.hashString("camShakePlayerHurt");
        public static final int camShakeTinyId = PlatformService.hashString("camShakeTiny");
        public static final int camShakeVeryTinyId = PlatformService.hashString("camShakeVeryTiny");
        public static final int camShakeVeryVeryTinyId = PlatformService.hashString("camShakeVeryVeryTiny");
        public static final int camShakeMediumId = PlatformService.hashString("camShakeMedium");
    }

    public static class SMALL_GUY {

        /**
         * dieId, die2Id and die3Id all hash die and hold one value; the weapon sets cover gun,
         * knife, heavy, multi, shield with gun and shield with knife.
         */
        public static final int dieId = PlatformService.hashString("die");
        public static final int dieJetId = PlatformService.hashString("die_jet");
        public static final int die2Id = PlatformService.hashString("die");
        public static final int dieShockId = PlatformService.hashString("die_shock");
        public static final int dieShock1Id = PlatformService.hashString("die_shock1");
        public static final int dieShock2Id = PlatformService.hashString("die_shock2");
        public static final int dieParachuteShockId = PlatformService.hashString("die_parachute_shock");
        public static final int dieJetShockId = PlatformService.hashString("die_jet_shock");
        public static final int dieFireId = PlatformService.hashString("die_fire");
        public static final int dieFire2Id =PlatformService.hashString("die_fire2");
        /**
         * die_fire_run is spelled with an underscore, while FAT_GUY and BIG_GUY hash die_fireRun,
         * so this dieFireRunId differs from theirs.
         */
        public static final int dieFireRunId =PlatformService.hashString("die_fire_run");

        public static final int die3Id = PlatformService.hashString("die");

        public static final int hurtId = PlatformService.hashString("hurt");
        public static final int hurt2Id = PlatformService.hashString("hurt2");
         /**
          * hurt3 appears only here, while hurt and hurt2 above equal BIG_GUY.hurtId and
          * BIG_GUY.hurt2Id.
          */
         public static final int hurt3Id =PlatformService.hashString("hurt3");
        public static final int walkId =PlatformService.hashString("walk");
        public static final int grenadeThrowId = PlatformService.hashString("grenadeThrow");
        public static final int standId =PlatformService.hashString("stand");
        public static final int standKnifeId = PlatformService.hashString("stand_knife");
        public static final int standSitShootId = PlatformService.hashString("stand_sit_shoot");

        public static final int walkShieldGunId = PlatformService.hashString("walk_shield_gun");
        public static final int standShieldGunId = PlatformService.hashString("stand_shield_Gun");
        public static final int hurtShieldId = PlatformService.hashString("hurt_shield");
        /**
         * The name contains a space, and hashString receives it with the space.
         */
        public static final int standShieldBulletTouchId = PlatformService.hashString("stand_shield_bullet touch");
        public static final int shootShieldGun1Id = PlatformService.hashString("shoot_shield_gun_1");
        public static final int shootShieldGun2Id = PlatformService.hashString("shoot_shield_gun_2");
        public static final int shootShieldGun3Id = PlatformService.hashString("shoot_shield_gun_3");
        public static final int shootGun1Id = PlatformService.hashString("shoot_gun_1");
        public static final int shootGun2Id = PlatformService.hashString("shoot_gun_2");
        public static final int shootGun3Id = PlatformService.hashString("shoot_gun_3");
        public static final int standGunId = PlatformService.hashString("stand_gun");
        public static final int walkGunId = PlatformService.hashString("walk_gun");

        /**
         * walk_Knife and shoot_shield_Knife capitalize Knife while stand_knife and shoot_knife do
         * not, and stand_shield_kinfe is spelled as written; each field follows its own string.
         */
        public static final int walkKnifeId = PlatformService.hashString("walk_Knife");
        public static final int shootKnifeId =PlatformService.hashString("shoot_knife");
        public static final int walkHeavyId = PlatformService.hashString("walk_heavy");
        public static final int standHeavyId = PlatformService.hashString("stand_heavy");
        public static final int shootHeavy1Id = PlatformService.hashString("shoot_heavy_1");
        public  static final int shootHeavy2Id = PlatformService.hashString("shoot_heavy_2");
        public  static final int shootHeavy3Id = PlatformService.hashString("shoot_heavy_3");
        public static final int walkShieldKnifeId = PlatformService.hashString("walk_shield_knife");
        public static final int standShieldKinfeId = PlatformService.hashString("stand_shield_kinfe");
        public static final int shootShieldKnifeId = PlatformService.hashString("shoot_shield_Knife");
        public static final int shootMulti1Id = PlatformService.hashString("shoot_multi_1");
        public static final int shootMulti2Id = PlatformService.hashString("shoot_multi_2");
        public static final int shootMulti3Id = PlatformService.hashString("shoot_multi_3");
        public static final int dieBrutalId = PlatformService.hashString("die_brutal");
        public static final int dieBrutal2Id = PlatformService.hashString("die_brutal2");
        public static final int dieBrutal3Id = PlatformService.hashString("die_brutal3");

    }

    public static class WATCH {
        public static final int playerId = PlatformService.hashString("player");
        public static final int smallGuyId = PlatformService.hashString("smallGuy");
    }

    public static class HUD_WAVE_COUNT{
        /**
         * Four labels, _wave_small, _next_wave, _wave complete and _wave, each appear bare and
         * with _in and _out, twelve ids. The space inside _wave complete is part of the text, and
         * none of these equal BulletState's wave_small, which lacks the leading underscore.
         */
        public static final int waveSmallId = PlatformService.hashString("_wave_small");
        public static final int waveInSmallId = PlatformService.hashString("_wave_in_small");
        public static final int waveOutSmallId =PlatformService.hashString("_wave_out_small");

        public static final int nextWaveId =PlatformService.hashString("_next_wave" );
        public static final int nextWaveInId =PlatformService.hashString("_next_wave_in" );
        public static final int nextWaveOutId =PlatformService.hashString("_next_wave_out" );

        public static final int waveCompleteId =PlatformService.hashString("_wave complete");
        public static final int waveCompleteInId =PlatformService.hashString("_wave complete_in" );
        public static final int waveCompleteOutId =PlatformService.hashString("_wave complete_out" );
        public static final int waveId =PlatformService.hashString("_wave");
        public static final int waveInId =PlatformService.hashString("_wave_in");

        public static final int waveOutId =PlatformService.hashString("_wave_out");


    }

    public static class RUNNING_BOMB{
        /**
         * run and run1 are different names, and dieId equals the shared die ids.
         */
        public static final int run1Id = PlatformService.hashString("run1");
        public static final int runId = PlatformService.hashString("run");
        public static final int dieId = PlatformService.hashString("die");
    }

    public static class PLAYER_CONFIG
    {

    }

    public static class GUI_VIEW_INITIAL_SETTINGS {

        /**
         * The only return statement gives null, so every screen id gets null here.
         */
        public static String getNoCinematic(int screenId){
            if(Constants.isNeverActive(screenId)){

            }

            return null;
        }

        /**
         * Returns a comma-separated command string whose steps have the form action>target, or
         * null. For SCREEN_MAIN_MENU (508) that is six playCinematic steps. When isNeverActive
         * reports the screen, ViewGunAndGadgetSelect.swapPending picks one of two four-step
         * strings, each ending in a custom> step. Any other id, including 0 from
         * getScreenIdForName, gets null.
         */
        public static String getCinematicForScreen(int screenId) {
            // Starts at null, so an id matching neither branch returns null unchanged.
            String s = null;
            if (com.taltavik.newgameproject.Constants.isNeverActive(screenId)) {
               // swapPending is a static field of another class, read at call time, so two calls
               // for the same id can return different strings.
               if(ViewGunAndGadgetSelect.swapPending) {
                   s = "playCinematic>Cinematic_Node.007,"
                           + "playCinematic>Cinematic_Node.003,"
                           + "playCinematic>Cinematic_Node.004,"
                           + "custom>showAllBackPanel";
               }else {
                   s = "playCinematic>Cinematic_Node.005,"
                           + "playCinematic>Cinematic_Node.001,"
                           + "playCinematic>Cinematic_Node.008,"
                           + "custom>triggerGUIEvent";
               }
            } else if (screenId == GUIScreenID.SCREEN_MAIN_MENU) {
                // All parts are string literals, so the compiler joins them into one constant. No
                // comma follows the last step, so splitting on commas yields exactly six steps
                // with no empty element at the end.
                s = "playCinematic>s_Cinematic_Node.003,"
                    + "playCinematic>s_Cinematic_Node.001,"
                    + "playCinematic>s_Cinematic_Node.007,"
                    + "playCinematic>s_Cinematic_Node.018,"
                    + "playCinematic>s_Cinematic_Node.020,"
                    + "playCinematic>characterAnim_Cinematic_Node.027";
            }

            return s;
        }

        /**
         * Maps a screen id to its cinematic node names and builds a new array on every call, so a
         * caller may change its copy without affecting later results. Ids without a case,
         * including 524, 525 and 0, leave the switch and reach the null at the end.
         */
        public static String[] getCinematicNodes(int screenId) {

            switch (screenId) {
                // The four shop ids fall through to one shared return, the same four ids that
                // isShopScreen accepts.
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_MAIN_SHOP:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_GOLD_PURCHASE:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_CASH_PURCHASE:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SHOP:
                    // The trailing comma after the last name is allowed in an array initializer
                    // and adds no element, so this array has three entries.
                    return new String[]
                            {
                                    "Cinematic_Node.003",
                                    "Cinematic_Node",
                                    "Cinematic_Node.017",
                            };
                // Each crate variant returns a single chest_ node: rare gives .004, legendary
                // .005, plain .017 and common .001.
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_RARE:
                    return new String[]{"chest_Cinematic_Node.004"};
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_LEGENDARY:
                    return new String[]{"chest_Cinematic_Node.005"};
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SELECT_CRATE:
                    return new String[]{"chest_Cinematic_Node.017"};
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_COMMON:
                    return new String[]{"chest_Cinematic_Node.001"};
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_LEVEL_SELECT:
                    return new String[]{"levelSelectGUI_Cinematic_Node.017"};
                // These main menu nodes, menu_Cinematic_Node.003 and
                // characterAnim_Cinematic_Node.003, are not the ones named in
                // getCinematicForScreen's main menu string, which uses s_ nodes and
                // characterAnim_Cinematic_Node.027.
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_MAIN_MENU:
                    return new String[]{
                            "menu_Cinematic_Node.003",
                            "characterAnim_Cinematic_Node.003",
                    };
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_CONTROL_MAPPING:
                    return new String[]{
                            "cm_Cinematic_Node",
                            "cm_Cinematic_Node.007",
                    };
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SURVIVAL:
                    return new String[]{"survivalOptionPanel_Cinematic_Node.001"};
                // Character selection returns two unprefixed names; Cinematic_Node also appears in
                // the shop list above.
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_CHARACTER_SELECTION:
                    return new String[]{"Cinematic_Node",
                            "Cinematic_Node.004"};

            }

            return null;
        }
        /**
         * Maps a screen id to a new array of map paths, with a case for each of the fifteen ids
         * declared in GUIScreenID; only ids outside that set, such as 500 or 0 from
         * getScreenIdForName, reach the null at the end.
         */
        public static String[] getMapFiles(int screenId) {

            switch (screenId) {
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_MAIN_SHOP:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_GOLD_PURCHASE:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_CASH_PURCHASE:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SHOP:
                    // Each entry is a path followed by |GUI. The shop list and the crate list
                    // below share Settings and TopPanel in the first two places and differ only in
                    // the third.
                    return new String[]
                            {
                                    "maps/GUI/Settings/Settings.map|GUI",
                                    "maps/GUI/TopPanel/TopPanel.map|GUI",
                                    "maps/GUI/IAPPurchaseScreen/IAPPurchaseScreen.map|GUI",
                            };
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SELECT_CRATE:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_COMMON:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_LEGENDARY:
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SELECT_CRATE_WITH_RARE:
                    return new String[]{"maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI",
                            "maps/GUI/chestScreen/chestScreen.map|GUI",
                    };
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_LEVEL_SELECT:
                    // Five entries, with levelSelectGUI first and Settings and TopPanel after it;
                    // the last, levelSelect.map, has no |GUI suffix, unlike the four before it.
                    return new String[]{"maps/GUI/LevelSelectGUI/levelSelectGUI.map|GUI",
                            "maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI",
                            "maps/GUI/loadOutPanel/loadOutPanel.map|GUI",
                            "maps/GUI/LevelSelectScreen/levelSelect.map"
                    };
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_CHARACTER_SELECTION:
                    // Three entries; the trailing comma inside the braces adds no element.
                    return new String[]{
                            "maps/GUI/CharacterSelect/CharacterSelect.map|GUI",
                            "maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI",};
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_MAIN_MENU:
                    // Four entries, the main screen map first and characterAnimation last.
                    return new String[]{"maps/GUI/MainScreen/MainScreen.map|GUI",
                            "maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI",
                            "maps/GUI/characterAnimation/characterAnimation.map|GUI"};
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_CONTROL_MAPPING:
                    return new String[]{"maps/GUI/controlsMapping/controlsMapping.map|GUI"};
                // The demo screen's single path has no |GUI suffix, like the last level select
                // entry above.
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_DEMO_FOR_UPGRADE:
                    return new String[]{"maps/GUI/gunTryMap/gunTryMap.map"};
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_OPEN_CRATE:
                    return new String[]{"maps/GUI/openCrate/openCrate.map|GUI"};
                case com.taltavik.newgameproject.Constants.GUIScreenID.SCREEN_SURVIVAL:
                    // Survival lists loadOutPanel first, a map it shares with level select, then
                    // Settings, its own option panel and TopPanel.
                    return new String[]{
                            "maps/GUI/loadOutPanel/loadOutPanel.map|GUI",
                            "maps/GUI/Settings/Settings.map|GUI",
                            "maps/GUI/survivalOptionPanel/survivalOptionPanel.map|GUI",
                            "maps/GUI/TopPanel/TopPanel.map|GUI",
                    };

            }

            return null;
        }

    }

    public static class GUI_PALLETTE_ANIM {
        /**
         * These four ids are static but not final, so any class can reassign them;
         * idleAnimIdPalette starts equal to Constants.idleAnimId because both hash idle.
         */
        public static int entryAnimId = PlatformService.hashString("entry");

        public static int clickedAnimId =PlatformService.hashString("clicked");

        public static int idleAnimIdPalette = PlatformService.hashString("idle");

        public static int exitAnimId =PlatformService.hashString("exit");
    }
    public static class PlayerDrone {

        /**
         * Three drones, machineGun, heavy and healer, each have fly and shoot names, and the
         * healer adds a second shoot name; destroyedId, destroyed2Id and destroyed3Id all hash
         * destroyed and hold one value.
         */
        public static final int machineGunDroneFlyId = PlatformService.hashString("machineGunDroneFly");
        public static final int machineGunDroneShootId =PlatformService.hashString("machineGunDroneShoot");
        public static final int destroyedId = PlatformService.hashString("destroyed");

        public static final int heavyDroneFlyId = PlatformService.hashString("heavyDroneFly");
        public static final int heavyDroneShootId =PlatformService.hashString("heavyDroneShoot");
        public static final int destroyed2Id = PlatformService.hashString("destroyed");

        public static final int healerDroneFlyId = PlatformService.hashString("healerDroneFly");
        public static final int healerDroneShootId = PlatformService.hashString("healerDroneShoot");
        public static final int healerDroneShoot2Id = PlatformService.hashString("healerDroneShoot2");
        public static final int destroyed3Id = PlatformService.hashString("destroyed");
    }

    public static class DROP_POD {

        public static final int disapearId = PlatformService.hashString("disapear");
        public static final int landId =PlatformService.hashString("land");
        public static final int inAirId = PlatformService.hashString("inAir");
    }

    public static class AIR_STRIKER {
        public static final int flyId =PlatformService.hashString("fly");
    }

    public static class SHOW_HP_BAR
    {
        public static final int smallId = PlatformService.hashString("small");
        public static final int bigId =PlatformService.hashString("big");
        public static final int bigLeftId =PlatformService.hashString("bigLeft");
        public static final int onAwakeId = PlatformService.hashString("onAwake");
    }

    public static class BOMB {
        /**
         * blink and blink_loop are distinct names; destroyed and idle are shared, so destroyedId
         * and idleId equal the generic ids, while bombDefused belongs to this group alone.
         */
        public static final int blinkId =PlatformService.hashString("blink");
        public static final int blinkLoopId =PlatformService.hashString("blink_loop");

        public static final int destroyedId = PlatformService.hashString("destroyed");
        public static final int idleId =PlatformService.hashString("idle");
        public static final int bombDefusedId = PlatformService.hashString("bombDefused");
    }

    public static class SNIPER_MARKER
    {

    }

    public static class SlowMotion
    {

    }

    public static class ParticleEffect {

    }


    public static class  Analytics{
        public static class PARAMETER {
            /**
             * Declared as Object though it holds the string current_boss, so code needing String
             * methods must cast it; being final, it always refers to that one literal.
             */
            public static final Object currentBossParam = "current_boss";
        }
    }

    public static class CollapsingPlatform {
        /**
         * Five platform letters, a, b, c, d and f, each have a bare, a _break, a _landing and a
         * _respawn name, twenty ids in all.
         */
        public static final int aBreakId = PlatformService.hashString("a_break");
        public static final int aId = PlatformService.hashString("a");
        public static final int aLandingId = PlatformService.hashString("a_landing");
        public static final int aRespawnId = PlatformService.hashString("a_respawn");

        public static final int bBreakId = PlatformService.hashString("b_break");
        public static final int bId = PlatformService.hashString("b");
        public static final int bLandingId = PlatformService.hashString("b_landing");
        public static final int bRespawnId = PlatformService.hashString("b_respawn");

        public static final int cBreakId = PlatformService.hashString("c_break");
        public static final int cId = PlatformService.hashString("c");
        public static final int cLandingId = PlatformService.hashString("c_landing");
        public static final int cRespawnId = PlatformService.hashString("c_respawn");

        public static final int dBreakId = PlatformService.hashString("d_break");
        public static final int dId = PlatformService.hashString("d");
        public static final int dLandingId = PlatformService.hashString("d_landing");
        public static final int dRespawnId = PlatformService.hashString("d_respawn");

        public static final int fBreakId = PlatformService.hashString("f_break");
        public static final int fId = PlatformService.hashString("f");
        public static final int fLandingId = PlatformService.hashString("f_landing");
        public static final int fRespawnId = PlatformService.hashString("f_respawn");
    }

    public static class Input
    {

    }

    public static class SOUND {
        /**
         * The sound ids hash path-like names under audio/gui/appreciation, one per word; the
         * slashes are ordinary characters of the hashed text.
         */
        public static final int awesomeId = PlatformService.hashString("audio/gui/appreciation/awesome");
        public static final int epicId = PlatformService.hashString("audio/gui/appreciation/epic");
        public static final int flawlessId = PlatformService.hashString("audio/gui/appreciation/flawless");
        public static final int perfectId = PlatformService.hashString("audio/gui/appreciation/perfect");

        public static final int incredibleId = PlatformService.hashString("audio/gui/appreciation/incredible");
        public static final int welldoneId = PlatformService.hashString("audio/gui/appreciation/welldone");

        /**
         * A plain literal rather than a hash, and not final, so other code can replace it at run
         * time.
         */
        public static int defaultSoundId = 333;

    }

    public static class ConfigConstants {

    }

    public static class BulletState {
        /**
         * Bullet names are hashed verbatim, including dots such as airStrike1.1, a hyphen in
         * machineGun-bullet and a space in mother tank_bullet. Field names drop such characters,
         * so the string, not the field name, decides each id.
         */
        public static final int enemyChaserId =PlatformService.hashString("enemyChaser");
        public static final int enemyGrenadeId = PlatformService.hashString("enemyGrenade");
        public static final int enemyBullet02Id = PlatformService.hashString("enemyBullet02");
        public static final int energyBall110Id = PlatformService.hashString("energyBall110");
        public static final int cannonBallId = PlatformService.hashString("cannonBall");
        public static final int hoverBoardId = PlatformService.hashString("hoverBoard");
        /**
         * airStrike1.1 to airStrike1.3 and airStrike2.3 use dots, while airStrike2_CR uses an
         * underscore; each spelling is a separate input.
         */
        public static final int airStrike11Id =PlatformService.hashString("airStrike1.1");
        public static final int airStrike12Id =PlatformService.hashString("airStrike1.2");
        public static final int airStrike13Id =PlatformService.hashString("airStrike1.3");
        public static final int playerBouncingBulletIdleId =PlatformService.hashString("playerBouncingBullet_idle");
        public static final int playerBouncingBulletId =PlatformService.hashString("playerBouncingBullet");
        public static final int playerBouncingBulletIdleCrId = PlatformService.hashString("playerBouncingBullet_idle_CR");
        public static final int playerBouncingBulletCrId = PlatformService.hashString("playerBouncingBullet_CR");
        public static final int airStrikeLandId = PlatformService.hashString("airStrikeLand");
        public static final int airStrike2CrId = PlatformService.hashString("airStrike2_CR");
        public static final int targetLockId = PlatformService.hashString("targetLock");
        public static final int targetMarkerStartId = PlatformService.hashString("targetMarker_start");
        public static final int targetMarkerLoopId = PlatformService.hashString("targetMarker_loop");
        public static final int weakSpotId = PlatformService.hashString("weakSpot");
        public static final int weakSpotIdleId = PlatformService.hashString("weakSpotIdle");
        public static final int airStrike23Id =PlatformService.hashString("airStrike2.3");
        public static final int scifiBullet61Id =PlatformService.hashString("scifiBullet6_1");
        public static final int enemyBullet021Id = PlatformService.hashString("enemyBullet02.1");
        public static final int helicopter1BulletId = PlatformService.hashString("helicopter1_bullet");
        public static final int enemyGrenade4Id = PlatformService.hashString("enemyGrenade4");
        public static final int giantRoboFireBallId = PlatformService.hashString("giantRobo_fireBall");
        public static final int enemyGrenade2Id = PlatformService.hashString("enemyGrenade2");
        public static final int enemyGrenadeHelicopterId =PlatformService.hashString("enemyGrenadeHelicopter");
        public static final int enemyGrenade3Id = PlatformService.hashString("enemyGrenade3");
        public static final int scifiBullet19Id =PlatformService.hashString("scifiBullet19");
        public static final int rocket2Id = PlatformService.hashString("rocket2");
        public static final int wreakBallId = PlatformService.hashString("wreakBall");
        public static final int spikyBallId = PlatformService.hashString("spikyBall");
        public static final int playerMgDroneId = PlatformService.hashString("playerMgDrone");
        public static final int scifiBullet91Id =PlatformService.hashString("scifiBullet9_1");
        public static final int scifiBullet92Id =PlatformService.hashString("scifiBullet9_2");
        public static final int scifiBullet101Id =PlatformService.hashString("scifiBullet10.1");
        public static final int scifiBullet111Id =PlatformService.hashString("scifiBullet11_1");
        public static final int rocket3Id = PlatformService.hashString("rocket3");
        public static final int rocketT5Id = PlatformService.hashString("rocket_T5");
        public static final int rocket4Id = PlatformService.hashString("rocket4");
        public static final int rocket5Id = PlatformService.hashString("rocket5");
        public static final int rocket6Id = PlatformService.hashString("rocket6");
        public static final int rocket7Id = PlatformService.hashString("rocket7");
        public static final int rocket8Id = PlatformService.hashString("rocket8");
        public static final int rocket10Id = PlatformService.hashString("rocket10");
        public static final int rocket12Id = PlatformService.hashString("rocket12");
        public static final int rocket15Id = PlatformService.hashString("rocket15");
        public static final int rocket16Id = PlatformService.hashString("rocket16");
        public static final int ceComodoId = PlatformService.hashString("CE_comodo");
        public static final int humanTurretBulletId = PlatformService.hashString("humanTurret_bullet");
        public static final int submarine1BulletId = PlatformService.hashString("submarine1_bullet");
        public static final int submarine2BulletId = PlatformService.hashString("submarine2_bullet");
        public static final int scifiBullet21Id = PlatformService.hashString("scifiBullet21");
        public static final int playerMachineGun11Id =PlatformService.hashString("playerMachineGun11");
        public static final int motherTankBulletId = PlatformService.hashString("mother tank_bullet");
        public static final int rocket14Id = PlatformService.hashString("rocket14");

        public static final int rocket11NinjaId =PlatformService.hashString("rocket11_ninja");
        public static final int smallGuyEnemyBullet5Id = PlatformService.hashString("smallGuy_enemyBullet5");

        public static final int energyBall116Id = PlatformService.hashString("energyBall116");
        public static final int energyBall118Id = PlatformService.hashString("energyBall118");
        public static final int energyBall117Id = PlatformService.hashString("energyBall117");

        public static final int spaceGrabberBulletDropId =PlatformService.hashString("spaceGrabberBullet_drop");
        public static final int spaceGrabberBulletId = PlatformService.hashString("spaceGrabberBullet");


        public static final int shipBossBulletId = PlatformService.hashString("shipBoss_bullet");

        public static final int rocket8BazookaId =PlatformService.hashString("rocket8_bazooka" );
        public static final int machineGunBulletId =PlatformService.hashString("machineGun-bullet" );
        public static final int playerMachineGunId =PlatformService.hashString("playerMachineGun" );
        public static final int playerMachineGun3Id =PlatformService.hashString("playerMachineGun3" );
        public static final int droneMachineGunId =PlatformService.hashString("droneMachineGun" );
        public static final int playerMachineGunImpact3Id =PlatformService.hashString("playerMachineGun_impact3" );
        public static final int playerHammerGunBulletId =PlatformService.hashString("playerHammerGunBullet" );
        public static final int rocket16WaterId =PlatformService.hashString("rocket16_water" );

        /**
         * wave_small, wave_medium and wave_big have no leading underscore, so they differ from the
         * HUD_WAVE_COUNT ids.
         */
        public static final int waveSmallId =PlatformService.hashString("wave_small" );
        public static final int waveMediumId =PlatformService.hashString("wave_medium" );
        public static final int waveBigId =PlatformService.hashString("wave_big" );

    }

    public static class Bullet
    {

    }



    public class ButtonTypes {

    }



    public class GADGET_IDS {

    }

    public static class Gun {

        public static class Name {

        }

        public static class Type {

        }

        public static class Capacity {

        }

        public static class ID {

        }
    }

    public static class TUTORIAL {
        /**
         * start, loop and end form a generic sequence, and startId equals
         * WALL_MACHINE_BOSS.startWordId; the other names, such as tankEntry and gun_switching,
         * each appear only here.
         */
        public static final int startId = PlatformService.hashString("start");
        public static final int loopId = PlatformService.hashString("loop");
        public static final int endId =PlatformService.hashString("end");
        public static final int airStrikeId = PlatformService.hashString("airStrike");
        public static final int customControlId = PlatformService.hashString("customControl");
        public static final int gunSwitchingId =PlatformService.hashString("gun_switching");
        public static final int jumpToLowerPlatformId = PlatformService.hashString("jumpToLowerPlatform");
        public static final int switchActivationId = PlatformService.hashString("switchActivation");
        public static final int tankEntryId =PlatformService.hashString("tankEntry");
        public static final int tankExitId = PlatformService.hashString("tankExit");
        public static final int explosiveId = PlatformService.hashString("explosive");
        public static final int droneId =PlatformService.hashString("drone");

    }

    public static class EXPLOSIVE_OBJECT{
        public static final int idleId =PlatformService.hashString("idle");
        /**
         * blast and afterDie appear only in this group, while idleId equals the shared idle ids.
         */
        public static final int blastId =PlatformService.hashString("blast");

        public static final int afterDieId = PlatformService.hashString("afterDie");
    }

    /**
     * Eleven constants whose ordinal() values follow declaration order, from 0 for PLATFORM_CANDY
     * to 10 for PLATFORM_MUSHROOM; inserting or reordering a constant shifts the ordinals and the
     * order of values().
     */
    public enum PlatformType {
        PLATFORM_CANDY,
        PLATFORM_EGG,
        PLATFORM_FOREST,
        PLATFORM_PIRATE,
        PLATFORM_ISLAND,
        PLATFORM_RAFT,
        PLATFORM_WITCH,
        PLATFORM_DEAD,
        PLATFORM_SPEECH,
        PLATFORM_WILDWEST,
        PLATFORM_MUSHROOM
    }

}
