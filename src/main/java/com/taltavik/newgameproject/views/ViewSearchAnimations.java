/*
 * Builds, once at construction, a console report of which Spine skeleton animations in one asset
 * group are referenced by the game and which are not. The constructor loads the group's animations
 * into animations. It then gathers referenced names into uniqueNames from three sources: attribute
 * values of entities placed in the levels, config-file names that equal a loaded animation name,
 * and the quoted names in a block of hash-constant text chosen by mode. Finally it prints the
 * sorted referenced names, then every loaded animation whose name was not referenced. The steps
 * share these lists, so their order matters.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import java.io.IOException;
import java.util.Arrays;

/**
 * A GameView that draws nothing and takes no input; its whole job is done by the constructor's
 * chain of collect and print calls.
 */
public class ViewSearchAnimations extends GameView {

    public FileHandle[] fileHandles;
    /**
     * Paths of every non-directory entry found under Configs/GameObjects/, each built by joining
     * the parent path and the entry name; filled by collectConfigFilesFrom and then read in order
     * by collectConfigFiles.
     */
    public ArrayList configFiles;
    /**
     * Distinct names taken from the second ';'-separated field of config lines; a name here counts
     * as a reference only when collectMatchedNames finds a loaded animation with exactly that
     * name.
     */
    public ArrayList csvAnimationNames;
    /**
     * libGDX Array of Spine Animation objects loaded for the current mode; every match and the
     * unused report compare against their getName() values, and duplicates are kept as loaded.
     */
    public Array animations;
    /**
     * Referenced names, kept distinct by a contains check before each add; filled in three passes
     * (level entities, config matches, hash text) and printed sorted at the end. Names from the
     * hash text go in without any check against animations.
     */
    public ArrayList uniqueNames;
    /**
     * All scanning runs in the constructor, and instance field initializers run before the
     * constructor body, so the value that counts is this initializer; assigning mode on a built
     * view redoes nothing. Any value other than 1 to 3 loads the pause screen skeleton, uses empty
     * hash text and prints no type label.
     */
    public int mode = 1;
    /**
     * Re-entry guard for clearSubViews, true only while that method is clearing.
     */
    public boolean disposing = false;

    /*
     1 for Additive Animations
     2 for Bullet Animations
     3 for VFX Animations
     */

    public ViewSearchAnimations() {
        viewId = 520;
        configFiles = new ArrayList();
        csvAnimationNames = new ArrayList();
        animations = new Array();
        uniqueNames = new ArrayList();

        // addSkeletonAnimations must run before addLevelAnimations and collectMatchedNames, since
        // both compare names against animations and would add nothing to an empty list;
        // collectConfigFiles must likewise run before collectMatchedNames, which reads
        // csvAnimationNames.
        collectConfigFiles();
        addSkeletonAnimations();
        addLevelAnimations();
        // Each banner is printed after the step above it, so it labels what was just gathered, not
        // what follows.
        System.out.println("--------------Map Animations Added--------------");
        collectMatchedNames();
        System.out.println("--------------CSV Animations Added--------------");
        collectCsvNames();
        System.out.println("--------------Class Animations Added--------------");
        // The type label comes out just after the third banner; for a mode outside 1 to 3 nothing
        // is printed at this point.
        printAnimationType();
        System.out.println("--------------Final Animation List--------------");
        // The sorted referenced names appear between the last two banners, and the unused list
        // follows the final one.
        printSortedNames();
        System.out.println("--------------Final Unused Animation List--------------");
        printUnusedAnimations();
    }

    /**
     * No setup is needed here because everything was computed in the constructor; this and the
     * other render, update and input overrides are empty.
     */
    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polyBatch, float alpha) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polyBatch) {

    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int screenX, int screenY, int pointer) {

    }

    @Override
    public void onTouchDragged(int screenX, int screenY, int pointer) {

    }

    @Override
    public void onTouchUp(int screenX, int screenY, int pointer) {

    }

    @Override
    public void onTextInput(int senderID, String message) {

    }

    /**
     * Nothing is released here; the lists are dropped in clearSubViews, which deallocate calls.
     */
    @Override
    public void unloadResources() {

    }

    /**
     * Runs clearSubViews before DeallocateStatic.deallocateAll, so this view's own lists are
     * dropped before the shared static release.
     */
    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    /**
     * Walks the whole tree first, then reads each collected path in the order found;
     * readConfigFile adds only to csvAnimationNames, so configFiles.size() stays fixed during the
     * loop.
     */
    public final void collectConfigFiles() {
        collectConfigFilesFrom("Configs/GameObjects/");
        for (int i = 0; i < configFiles.size(); i++) {
            readConfigFile((String) configFiles.get(i));
        }
    }

    /**
     * Depth-first walk: a path whose handle reports a directory is listed and each entry is
     * visited in turn, while any other path is recorded as a config file. Example: from
     * Configs/GameObjects/ an entry enemies becomes Configs/GameObjects/enemies/ and is walked,
     * while a.csv becomes Configs/GameObjects/a.csv and is added by the next call.
     */
    private void collectConfigFilesFrom(String path) {
        FileHandle file = new FileHandle(path);
        if (file.isDirectory()) {
                String[] files = LoadResources.listFiles(path);
                for (int i = 0; i < files.length; i++) {
                    // An entry name without a dot gets a trailing slash so its own children join
                    // onto it as a proper path; a name with a dot is joined as is.
                    if (files[i].contains(".")) {
                        files[i] = path + files[i];
                    } else files[i] = path + files[i] + "/";
                    collectConfigFilesFrom(files[i]);
                }
        } else {
            configFiles.add(path);
        }
    }

    /**
     * Compares every loaded animation name with every config name and adds a config name to
     * uniqueNames only when some animation has exactly that name, case included. Example: config
     * names rocket2 and foo against animations rocket2 and rocket3 add only rocket2.
     */
    public final void collectMatchedNames() {
        for (int i = 0; i < animations.size; i++) {
            for (int j = 0; j < csvAnimationNames.size(); j++) {
                String animString = ((Animation) animations.get(i)).getName();
                String csvString = (String) csvAnimationNames.get(j);

                // The contains check keeps uniqueNames distinct, so a name already added from a
                // level entity is not added a second time.
                if (animString.equals(csvString) && !uniqueNames.contains(csvString)) {
                    uniqueNames.add(csvString);
                }
            }
        }
    }

    /**
     * Pulls one name from each ';'-separated piece of the mode's hash text, taking the text
     * between its first and last double quote. Example: the piece newline, tab, public static
     * final int DASH = PlatformService.getHashCode("dash") yields dash, and the whitespace and
     * constant name are dropped. Every name found is added, whether or not a loaded animation
     * carries it.
     */
    public final void collectCsvNames() {
        String modeData = getModeData();
        String[] dataSplit = Utility.splitString(modeData, ";");
        for (int i = 0; i < dataSplit.length; i++) {
            String value = dataSplit[i];

            // indexOf plus one starts just after the opening quote and lastIndexOf stops before
            // the closing one; dataSplit[i] still holds the same text as value here. Names with
            // spaces or dots, such as impact21.1 or mother tank_impact6, are kept whole.
            value = value.substring(value.indexOf("\"") + 1, dataSplit[i].lastIndexOf("\""));
            // The piece is replaced by its bare name so the check and add below use the extracted
            // name.
            dataSplit[i] = value;

            if (!uniqueNames.contains(dataSplit[i])) {
                uniqueNames.add(dataSplit[i]);
            }
        }
    }


    /**
     * Starts each level after the first entry of LevelInfo.levels in turn and records every entity
     * attribute value that equals a loaded animation name.
     */
    public final void addLevelAnimations() {

        // Static configs, gameplay assets and the three VFX pools are set up once, before any
        // level is started.
        ViewGameplay.loadStaticConfigs();

        BitmapCacher.loadGameplayAssets();
        VFX.initVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        FireVFX.initFireVFXPool();
        // The index starts at 1, so the level stored at position 0 is never started or scanned.
        for (int i = 1; i < LevelInfo.levels.size(); i++) {


            // Player, GUI and VFX assets are loaded again on every pass, always ahead of starting
            // that pass's level.
            BitmapCacher.loadPlayerAirSkeleton();
            BitmapCacher.loadGuiAssets();
            BitmapCacher.loadPlayerSkeleton();
            BitmapCacher.loadVfx(false);
            // A new SkeletonResources for the direction skeleton is stored in the static
            // BitmapCacher field each pass, replacing the previous one.
            BitmapCacher.directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", 0.5f);
            // The level is started by its own getIndex() value, not by the loop position i.
            LevelInfo.startLevelById(((Level) LevelInfo.levels.get(i)).getIndex());

            ViewGameplay.loadLevelEntities();
            // Entities are reached through the name keys of PolygonMap.entitiesByName after
            // loadLevelEntities; the cast assumes every value there is an Entity.
            Iterator itr = PolygonMap.entitiesByName.keyIterator();
            while (itr.advance()) {
                Entity e = (Entity) PolygonMap.entitiesByName.get(itr.getCurrent());
                // Entities without map info, and those whose info has no attribute map, have
                // nothing to compare and are skipped.
                if (e.entityMapInfo == null) continue;
                if (e.entityMapInfo.attributes != null) {
                    Object o[] = e.entityMapInfo.attributes.values();
                    for (int j = 0; j < o.length; j++) {
                        // Every attribute value is cast to String, so the attribute maps scanned
                        // here must hold only String values or the cast throws ClassCastException.
                        String val = (String) o[j];
                        // An attribute counts only when it equals a loaded animation name exactly;
                        // any other value is ignored, and the contains check stops a name from
                        // being added twice.
                        for (int k = 0; k < animations.size; k++) {
                            if (((Animation) animations.get(k)).getName().equals(val) && !uniqueNames.contains(val)) {
                                uniqueNames.add(val);
                            }

                        }
                    }
                }
            }
        }
    }


    /**
     * Owner Entity for the SkeletonAnimation objects built in addSkeletonAnimations, with every
     * callback doing nothing. Because it is an instance field initializer, it is assigned before
     * the constructor body runs, so it is already set when the constructor calls
     * addSkeletonAnimations.
     */
    public Entity emptyEntity = new Entity() {
        @Override
        public void update() {

        }


        @Override
        public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {

        }

        @Override
        public void delayedUpdate() {

        }

        // Animation events and completions from the loaded skeletons are ignored; only the
        // animation list in the skeleton data is used.
        @Override
        public void animationEvent(int id, float l, String eventName) {

        }

        @Override
        public void animationStateComplete(int animId) {

        }

        @Override
        public void resetEntity() {

        }
    };

    /**
     * Wraps the skeleton from the folder chosen by mode in a SkeletonAnimation owned by
     * emptyEntity and appends every Animation of its skeleton data to animations. Mode 2 loads two
     * folders, so enemy and player bullet animations end up in one list.
     */
    public final void addSkeletonAnimations() {

        // This local is the game manager's Animation type, not the Spine Animation imported at the
        // top; anim.skeleton.skeleton gives the object whose getData().getAnimations() returns the
        // Spine animations.
        com.taltavik.gamemanager.Animation anim;

        switch (mode) {

            case 1:
                anim = new SkeletonAnimation(emptyEntity, new SkeletonResources("Images/GameObjects/AdditiveVFX/", 0.25f));
                animations.addAll(anim.skeleton.skeleton.getData().getAnimations());
                break;

            case 2:
                anim = new SkeletonAnimation(emptyEntity, new SkeletonResources("Images/GameObjects/Bullets/enemyBullets/", 0.25f));
                animations.addAll(anim.skeleton.skeleton.getData().getAnimations());
                anim = new SkeletonAnimation(emptyEntity, new SkeletonResources("Images/GameObjects/Bullets/playerBullets/", 0.25f));
                animations.addAll(anim.skeleton.skeleton.getData().getAnimations());
                break;

            case 3:
                anim = new SkeletonAnimation(emptyEntity, new SkeletonResources("Images/GameObjects/VFX/", 0.25f));
                animations.addAll(anim.skeleton.skeleton.getData().getAnimations());
                break;

            default:
                // The pause screen skeleton is read from BitmapCacher only after loadPauseScreen
                // has been called.
                BitmapCacher.loadPauseScreen();
                anim = new SkeletonAnimation(emptyEntity, BitmapCacher.pauseScreenSkeleton);
                animations.addAll(anim.skeleton.skeleton.getData().getAnimations());
                break;
        }
    }

    @Override
    public void onCommand(int arg0, int arg1, String[] arg2) {

    }

    @Override
    public void onPointerDown(int x, int y) {
    }

    @Override
    public void onPointerUp(int x, int y) {
    }

    @Override
    public void onPointerMoved(int x, int y) {
    }

    @Override
    public void updateLogic() {

    }

    /**
     * Reads one config file and adds the names in the second ';'-separated field of each line to
     * csvAnimationNames, without repeats. A field with commas gives several names, and text after
     * // in the field is dropped. Example: rocket;rocket2,rocket3//old gives rocket2 and rocket3.
     */
    public final void readConfigFile(String path) {
        String readData = null;
        try {
            readData = LoadResources.readFileAsString(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Carriage returns are removed before splitting on newlines; otherwise a file with Windows
        // line endings would leave a \r on the last name of each line, and it would never match.
        readData = readData.replace("\r", "").trim();

        String[] data = Utility.splitSafe(readData, "\n");
        for (String line : data) {
            // Lines are not trimmed one by one, so only a line whose very first characters are //
            // is skipped.
            if (line.startsWith("//")) continue;

            String[] lineSplit = Utility.splitString(line, ";");
            // Lines without a ';' are ignored; the first field and any fields after the second are
            // never read.
            if (lineSplit.length > 1) {
                String names = lineSplit[1];
                // Only the text before the // is kept.
                if (names.contains("//")) {
                    String[] namesSplit = Utility.splitString(names, "//");
                    names = namesSplit[0];
                }
                if (names.contains(",")) {

                    String[] namesSplit = Utility.splitString(names, ",");
                    for (String c : namesSplit) {
                        if (!csvAnimationNames.contains(c)){
                            csvAnimationNames.add(c);
                        }
                    }
                } else {
                    if (!csvAnimationNames.contains(names)){
                        csvAnimationNames.add(names);
                    }
                }
            }

        }


    }

    /**
     * Picks the hash text for mode 1, 2 or 3; any other mode returns the empty string.
     */
    public final String getModeData() {
        String modeData = "";
        switch (mode) {

            case 1:
                modeData = getAdditiveHashes();
                break;
            case 2:
                modeData = getBulletHashes();
                break;
            case 3:
                modeData = getVfxHashes();
                break;
        }
        return modeData;
    }

    /**
     * Copies uniqueNames into an array and sorts it in String's natural order, which compares
     * UTF-16 code units. Uppercase sorts before lowercase, and digits compare one character at a
     * time, so energyBall10 prints before energyBall8. uniqueNames itself is left unsorted.
     */
    public final void printSortedNames() {

        String[] animationSorted = new String[uniqueNames.size()];
        for (int i = 0; i < uniqueNames.size(); i++) {
            animationSorted[i] = (String) uniqueNames.get(i);
        }

        Arrays.sort(animationSorted);
        for (String s:animationSorted){
            System.out.println(s);
        }
    }

    /**
     * Prints each loaded animation whose name is not in uniqueNames, in load order and unsorted; a
     * name carried by two loaded skeletons is printed once per copy.
     */
    public final void printUnusedAnimations() {

        for (int i = 0; i < animations.size; i++) {
            if (!uniqueNames.contains(((Animation) animations.get(i)).getName())) {
                System.out.println(((Animation) animations.get(i)).getName());
            }
        }

    }

    /**
     * Prints a label only for modes 1 to 3; other modes print nothing here.
     */
    public final void printAnimationType() {

        switch (mode) {

            case 1:
                System.out.println("Animation Type : additiveAnimation");
                break;
            case 2:
                System.out.println("Animation Type : bulletAnimation");
                break;
            case 3:
                System.out.println("Animation Type : vfxAnimation");
                break;
        }
    }

    /**
     * Java source text listing mode 1's names. collectCsvNames uses only the text between the
     * first and last quote of each ';'-terminated entry, so constant names, tabs and newlines have
     * no effect. Any name placed here is marked as referenced even if no loaded animation has it.
     */
    public final String getAdditiveHashes() {
        return    "public static final int WEAK_SPOT_1 = PlatformService.getHashCode(\"weakSpot1\");\n" +
                "\tpublic static final int BOSS_MUZZLE_3 = PlatformService.getHashCode(\"bossMuzzle3\");\n" +
                "\tpublic static final int BOSS_MUZZLE_6 = PlatformService.getHashCode(\"bossMuzzle6\");\n" +
                "\tpublic static final int BOSS_MUZZLE_7 = PlatformService.getHashCode(\"bossMuzzle7\");\n" +
                "\tpublic static final int BOSS_MUZZLE_8 = PlatformService.getHashCode(\"bossMuzzle8\");\n" +
                "\tpublic static final int BOSS_MUZZLE_RAY = PlatformService.getHashCode(\"bossMuzzleRay\");\n" +
                "\tpublic static final int BOSS_RAY_MUZZLE1_ORANGE = PlatformService.getHashCode(\"bossRayMuzzle1_orange\");\n" +
                "\tpublic static final int BOSS_RAY_MUZZLE1_PURPLE = PlatformService.getHashCode(\"bossRayMuzzle1_parpul\");\n" +
                "\tpublic static final int BOSS_RAY_MUZZLE2_ORANGE = PlatformService.getHashCode(\"bossRayMuzzle2_orange\");\n" +
                "\tpublic static final int BOSS_RAY_MUZZLE2_PURPLE = PlatformService.getHashCode(\"bossRayMuzzle2_parpul\");\n" +
                "\tpublic static final int DASH = PlatformService.getHashCode(\"dash\");\n" +
                "\tpublic static final int ENERGY_BALL_8 = PlatformService.getHashCode(\"energyBall8\");\n" +
                "\tpublic static final int ENERGY_BALL_9 = PlatformService.getHashCode(\"energyBall9\");\n" +
                "\tpublic static final int ENERGY_BALL_10 = PlatformService.getHashCode(\"energyBall10\");\n" +
                "\tpublic static final int ENERGY_BALL_11 = PlatformService.getHashCode(\"energyBall11\");\n" +
                "\tpublic static final int ENERGY_BALL_13 = PlatformService.getHashCode(\"energyBall13\");\n" +
                "\tpublic static final int ENERGY_BALL_14 = PlatformService.getHashCode(\"energyBall14\");\n" +
                "\tpublic static final int ENERGY_BALL_19 = PlatformService.getHashCode(\"energyBall19\");\n" +
                "\tpublic static final int ENERGY_BALL_26 = PlatformService.getHashCode(\"energyBall26\");\n" +
                "\tpublic static final int ENERGY_BALL_27 = PlatformService.getHashCode(\"energyBall27\");\n" +
                "\tpublic static final int ANT_TANK_ENERGY_BALL_1 = PlatformService.getHashCode(\"antTank_energyBall1\");\n" +
                "\tpublic static final int BUG_BOSS_ENERGY_BALL_12 = PlatformService.getHashCode(\"bugBoss_energyBall12\");\n" +
                "\tpublic static final int ENERGY_STORE_1 = PlatformService.getHashCode(\"energyStore1\");\n" +
                "\tpublic static final int ENERGY_STORE_2 = PlatformService.getHashCode(\"energyStore2\");\n" +
                "\tpublic static final int ENERGY_STORE_5 = PlatformService.getHashCode(\"energyStore5\");\n" +
                "\tpublic static final int FIRE_BALL_1 = PlatformService.getHashCode(\"fireBall1\");\n" +
                "\tpublic static final int IMPACT = PlatformService.getHashCode(\"impact\");\n" +
                "\tpublic static final int IMPACT_5 = PlatformService.getHashCode(\"impact5\");\n" +
                "\tpublic static final int KOMODO_LASER_IMPACT = PlatformService.getHashCode(\"komodo_laserImpact\");\n" +
                "\tpublic static final int IMPACT_21_1 = PlatformService.getHashCode(\"impact21.1\");\n" +
                "\tpublic static final int IMPACT_22 = PlatformService.getHashCode(\"impact22\");\n" +
                "\tpublic static final int IMPACT_23 = PlatformService.getHashCode(\"impact23\");\n" +
                "\tpublic static final int IMPACT_26_1 = PlatformService.getHashCode(\"impact26.1\");\n" +
                "\tpublic static final int IMPACT_26_2 = PlatformService.getHashCode(\"impact26.2\");\n" +
                "\tpublic static final int IMPACT_26_3 = PlatformService.getHashCode(\"impact26.3\");\n" +
                "\tpublic static final int IMPACT_32 = PlatformService.getHashCode(\"impact32\");\n" +
                "\tpublic static final int IMPACT_33_WALL_CRAWLER = PlatformService.getHashCode(\"impact33_wallCrawler\");\n" +
                "\tpublic static final int IMPACT_METAL_BODY = PlatformService.getHashCode(\"impact_metalBody\");\n" +
                "\tpublic static final int FLYINGBOT_1_IMPACT = PlatformService.getHashCode(\"flyingBot1-1_impact6\");\n" +
                "\tpublic static final int FLYINGBOT_2_IMPACT = PlatformService.getHashCode(\"flyingBot1-2_impact6\");\n" +
                "\tpublic static final int HELICOPTER_1_IMPACT = PlatformService.getHashCode(\"helicopter1_impact6\");\n" +
                "\tpublic static final int ROBOT_WITH_SHIELD_IMPACT_6 = PlatformService.getHashCode(\"robotWithShield_impact6\");\n" +
                "\tpublic static final int T5_MG_IMPACT_6 = PlatformService.getHashCode(\"t5_MG_impact6\");\n" +
                "\tpublic static final int WALL_TURRET_IMPACT_6 = PlatformService.getHashCode(\"wallTurret_impact6\");\n" +
                "\tpublic static final int WALL_TURRET_IMPACT_22 = PlatformService.getHashCode(\"wallTurret_impact22\");\n" +
                "\tpublic static final int HUMAN_TURRET_IMPACT_6 = PlatformService.getHashCode(\"humanTurret_impact6\");\n" +
                "\tpublic static final int SUBMARINE_1_IMPACT_6 = PlatformService.getHashCode(\"submarine1_impact6\");\n" +
                "\tpublic static final int SUBMARINE_2_IMPACT_6 = PlatformService.getHashCode(\"submarine2_impact6\");\n" +
                "\tpublic static final int ANT_TANK_IMPACT_6 = PlatformService.getHashCode(\"antTank_impact6\");\n" +
                "\tpublic static final int ANT_TANK_IMPACT_22 = PlatformService.getHashCode(\"antTank_impact22\");\n" +
                "\tpublic static final int ANT_TANK_MUZZLE_5 = PlatformService.getHashCode(\"antTank_muzzle5\");\n" +
                "\tpublic static final int BUG_BOSS_IMPACT_21 = PlatformService.getHashCode(\"bugBoss_impact21\");\n" +
                "\tpublic static final int DANCINGBOT_IMPACT_22 = PlatformService.getHashCode(\"dancingbot_impact22\");\n" +
                "\tpublic static final int CRAWLER_IMPACT_6 = PlatformService.getHashCode(\"crawler_impact6\");\n" +
                "\tpublic static final int MOTHERTANK_IMPACT6 = PlatformService.getHashCode(\"mother tank_impact6\");\n" +
                "\tpublic static final int JET_11 = PlatformService.getHashCode(\"jet11\");\n" +
                "\tpublic static final int MACHINE_GUN = PlatformService.getHashCode(\"machineGun\");\n" +
                "\tpublic static final int MUZZLE_14 = PlatformService.getHashCode(\"muzzle14\");\n" +
                "\tpublic static final int MUZZLE_16 = PlatformService.getHashCode(\"muzzle16\");\n" +
                "\tpublic static final int MUZZLE_23 = PlatformService.getHashCode(\"muzzle23\");\n" +
                "\tpublic static final int MUZZLE_24 = PlatformService.getHashCode(\"muzzle24\");\n" +
                "\tpublic static final int MUZZLE_25 = PlatformService.getHashCode(\"muzzle25\");\n" +
                "\tpublic static final int MUZZLE_26 = PlatformService.getHashCode(\"muzzle26\");\n" +
                "\tpublic static final int MOTHER_TANK_MUZZLE = PlatformService.getHashCode(\"motherTank_muzzle\");\n" +
                "\tpublic static final int TELEPORT = PlatformService.getHashCode(\"teleport\");\n" +
                "\tpublic static final int WEAK_SPOT_6 = PlatformService.getHashCode(\"weakSpot6\");\n" +
                "\tpublic static final int FORM_CHANGING = PlatformService.getHashCode(\"formChanging\");\n" +
                "\tpublic static final int FORM_CHANGING_1 = PlatformService.getHashCode(\"formChanging1\");\n" +
                "\tpublic static final int FORM_CHANGING_2 = PlatformService.getHashCode(\"formChanging2\");\n" +
                "\tpublic static final int FORM_CHANGING_3 = PlatformService.getHashCode(\"formChanging3\");\n" +
                "\tpublic static final int FORM_CHANGING_4 = PlatformService.getHashCode(\"formChanging4\");\n" +
                "\tpublic static final int ARROW_1 = PlatformService.getHashCode(\"arrow_1\");\n" +
                "\tpublic static final int ARROW_5 = PlatformService.getHashCode(\"arrow_5\");\n" +
                "\tpublic static final int ARROW_MULTI = PlatformService.getHashCode(\"arrow_multi\");\n" +
                "\tpublic static final int GROUND_RAY_1 = PlatformService.getHashCode(\"groundRay1\");\n" +
                "\tpublic static final int WAVE = PlatformService.getHashCode(\"wave\");\n" +
                "\tpublic static final int IMPACT_10 = PlatformService.getHashCode(\"impact10\");\n" +
                "\tpublic static final int PLAYER_POWER_UP = PlatformService.getHashCode(\"playerPowerUp\");\n" +
                "\tpublic static final int ZODIAC_BOSS_IMPACT = PlatformService.getHashCode(\"shipBoss_impact\");\n" +
                "\tpublic static final int ZODIAC_BOSS_MUZZLE = PlatformService.getHashCode(\"shipBoss_muzzle\");\n" +
                "\tpublic static final int DANCING_BOT_BOUNCE_IMPACT = PlatformService.getHashCode(\"dancingBot_BounceImpact\");\n" +
                "\tpublic static final int SCORPIO_ENERGY_STORE = PlatformService.getHashCode(\"scorpio_energyStore\");\n" +
                "\tpublic static final int BOSS_RAY_MUZZLE_1_PARPUL_IMPACT = PlatformService.getHashCode(\"bossRayMuzzle1_parpul_impact\");\n" +
                "\tpublic static final int POWER_UP_BREAK = PlatformService.getHashCode(\"_powerUpBrk\");\n" +
                "\tpublic static final int RANK_UP_BAR_EFFECT = PlatformService.getHashCode(\"rankUP_effect\");\n" +
                "\tpublic static final int AERIAL_AIIMPACT_22 = PlatformService.getHashCode(\"aerialAi_impact22\");\n" +
                "\tpublic static final int AERIAL_AI_BOSS_MUZZLE_5 = PlatformService.getHashCode(\"aerialAi_bossMuzzle5\");\n" +
                "\tpublic static final int HUMAN_MG_IMPACT_6 = PlatformService.getHashCode(\"humanMG_impact6\");\n" +
                "\tpublic static final int BOSS_BULLET = PlatformService.getHashCode(\"bossBullet\");";
    }

    /**
     * Mode 3 counterpart of getAdditiveHashes, read the same way: each ';'-terminated entry
     * contributes the text inside its quotes.
     */
    public final String getVfxHashes() {
        return    "public static final int BLOOD_BIG = PlatformService.getHashCode(\"blood_big\");\n" +
                "\tpublic static final int BLOOD_SPLASH_BIG = PlatformService.getHashCode(\"blood_splash_big\");\n" +
                "\tpublic static final int BULLET_HEAVY_GUN_1 = PlatformService.getHashCode(\"bullet_heavyGun_1\");\n" +
                "\tpublic static final int BULLET_HEAVY_GUN_2 = PlatformService.getHashCode(\"bullet_heavyGun_2\");\n" +
                "\tpublic static final int BULLET_HEAVY_GUN_3 = PlatformService.getHashCode(\"bullet_heavyGun_3\");\n" +
                "\tpublic static final int BULLET_HEAVY_GUN_4 = PlatformService.getHashCode(\"bullet_heavyGun_4\");\n" +
                "\tpublic static final int BULLET_MACHINE_GUN_1 = PlatformService.getHashCode(\"bullet_machineGun_1\");\n" +
                "\tpublic static final int BULLET_MACHINE_GUN_2 = PlatformService.getHashCode(\"bullet_machineGun_2\");\n" +
                "\tpublic static final int BULLET_MACHINE_GUN_3 = PlatformService.getHashCode(\"bullet_machineGun_3\");\n" +
                "\tpublic static final int BULLET_MACHINE_GUN_4 = PlatformService.getHashCode(\"bullet_machineGun_4\");\n" +
                "\tpublic static final int BULLET_PISTOL_GUN_1 = PlatformService.getHashCode(\"bullet_pistolGun_1\");\n" +
                "\tpublic static final int BULLET_PISTOL_GUN_2 = PlatformService.getHashCode(\"bullet_pistolGun_2\");\n" +
                "\tpublic static final int BULLET_PISTOL_GUN_3 = PlatformService.getHashCode(\"bullet_pistolGun_3\");\n" +
                "\tpublic static final int BULLET_PISTOL_GUN_4 = PlatformService.getHashCode(\"bullet_pistolGun_4\");\n" +
                "\tpublic static final int GRENADE = PlatformService.getHashCode(\"grenade\");\n" +
                "\tpublic static final int GROUND_EXPLOSION = PlatformService.getHashCode(\"groundExplosion\");\n" +
                "\tpublic static final int IN_AIR_EXPLOSION = PlatformService.getHashCode(\"inAirExplosionBIG\");\n" +
                "\tpublic static final int LAUNCHER_EXPLOSION = PlatformService.getHashCode(\"launcherExplosion\");\n" +
                "\tpublic static final int NORMAL_EXPLOSION_1 = PlatformService.getHashCode(\"normalExplosion1\");\n" +
                "\tpublic static final int SMALL_BLAST = PlatformService.getHashCode(\"smallBlast\");\n" +
                "\tpublic static final int SMOKEY = PlatformService.getHashCode(\"smokey\");\n" +
                "\tpublic static final int GRENADE_2 = PlatformService.getHashCode(\"grenade2\");\n" +
                "\tpublic static final int PLAYER_JUMP_STAND = PlatformService.getHashCode(\"playerJumpStand\");\n" +
                "\tpublic static final int PLAYER_JUMP_FORWARD = PlatformService.getHashCode(\"playerJumpForward\");\n" +
                "\tpublic static final int PLAYER_LAND = PlatformService.getHashCode(\"playerLand\");\n" +
                "\tpublic static final int POD_LAND = PlatformService.getHashCode(\"podLand\");\n" +
                "\tpublic static final int PLAYER_RUN_1 = PlatformService.getHashCode(\"playerRunParticle1\");\n" +
                "\tpublic static final int PLAYER_RUN_2 = PlatformService.getHashCode(\"playerRunParticle2\");\n" +
                "\tpublic static final int PLAYER_RUN_3 = PlatformService.getHashCode(\"playerRunParticle3\");\n" +
                "\tpublic static final int PLAYER_RUN_4 = PlatformService.getHashCode(\"playerRunParticle4\");\n" +
                "\tpublic static final int PLAYER_RUN_5 = PlatformService.getHashCode(\"playerRunParticle5\");\n" +
                "\tpublic static final int SMASHER_IMPACT = PlatformService.getHashCode(\"smasher_Impact\");\n" +
                "\tpublic static final int SMOKEY_1 = PlatformService.getHashCode(\"smokey1\");";
    }

    /**
     * Mode 2 list. Its entries are indented with two tabs instead of one, which changes nothing
     * because only the quoted text is kept.
     */
    public final String getBulletHashes() {
        return "public static final int ENEMY_CHASER = PlatformService.getHashCode(\"enemyChaser\");\n" +
                "\t\tpublic static final int ENEMY_GRENADE_ANIM = PlatformService.getHashCode(\"enemyGrenade\");\n" +
                "\t\tpublic static final int ENEMY_LASER_ANIM = PlatformService.getHashCode(\"enemyBullet02\");\n" +
                "\t\tpublic static final int ENEMY_ELECTROBALL_ANIM = PlatformService.getHashCode(\"enemyElectroBall\");\n" +
                "\t\tpublic static final int ENEMY_CANNON_BALL_ANIM = PlatformService.getHashCode(\"cannonBall\");\n" +
                "\t\tpublic static final int HOVER_BOARD = PlatformService.getHashCode(\"hoverBoard\");\n" +
                "\t\tpublic static final int AIRCRAFT_MISSILE_ANIM1 = PlatformService.getHashCode(\"airStrike1.1\");\n" +
                "\t\tpublic static final int AIRCRAFT_MISSILE_ANIM2 = PlatformService.getHashCode(\"airStrike1.2\");\n" +
                "\t\tpublic static final int AIRCRAFT_MISSILE_ANIM3 = PlatformService.getHashCode(\"airStrike1.3\");\n" +
                "\t\tpublic static final int BOUNCY_BULLET_IDLE_ANIM = PlatformService.getHashCode(\"playerBouncingBullet_idle\");\n" +
                "\t\tpublic static final int BOUNCY_BULLET_BOUNCE_ANIM = PlatformService.getHashCode(\"playerBouncingBullet\");\n" +
                "\t\tpublic static final int BOUNCY_BULLET_IDLE_ANIM_CRIT = PlatformService.getHashCode(\"playerBouncingBullet_idle_CR\");\n" +
                "\t\tpublic static final int BOUNCY_BULLET_BOUNCE_ANIM_CRIT = PlatformService.getHashCode(\"playerBouncingBullet_CR\");\n" +
                "\t\tpublic static final int AIR_STRIKE_BOMB = PlatformService.getHashCode(\"airStrike2\");\n" +
                "\t\tpublic static final int AIR_STRIKE_BOMB_CRIT = PlatformService.getHashCode(\"airStrike2_CR\");\n" +
                "\t\tpublic static final int TARGET_LOCK = PlatformService.getHashCode(\"targetLock\");\n" +
                "\t\tpublic static final int WEAK_SPOT_START = PlatformService.getHashCode(\"weakSpot\");\n" +
                "\t\tpublic static final int WEAK_SPOT_LOOP = PlatformService.getHashCode(\"weakSpotIdle\");\n" +
                "\t\tpublic static final int SNIPER_MARKER_MISSILE = PlatformService.getHashCode(\"airStrike2.3\");\n" +
                "\t\tpublic static final int SCIFI_BULLET_6_1 = PlatformService.getHashCode(\"scifiBullet6_1\");\n" +
                "\t\tpublic static final int ENEMY_BULLET_02_1 = PlatformService.getHashCode(\"enemyBullet02.1\");\n" +
                "\t\tpublic static final int HELICOPTER_1_BULLET = PlatformService.getHashCode(\"helicopter1_bullet\");\n" +
                "\t\tpublic static final int ENEMY_GRENADE_2 = PlatformService.getHashCode(\"enemyGrenade2\");\n" +
                "\t\tpublic static final int ENEMY_GRENADE_3 = PlatformService.getHashCode(\"enemyGrenade3\");\n" +
                "\t\tpublic static final int SCIFI_BULLET_19 = PlatformService.getHashCode(\"scifiBullet19\");\n" +
                "\t\tpublic static final int ROCKET_2 = PlatformService.getHashCode(\"rocket2\");\n" +
                "\t\tpublic static final int WREAK_BALL = PlatformService.getHashCode(\"wreakBall\");\n" +
                "\t\tpublic static final int SPIKY_BALL = PlatformService.getHashCode(\"spikyBall\");\n" +
                "\t\tpublic static final int SCIFI_BULLET_9_1 = PlatformService.getHashCode(\"scifiBullet9_1\");\n" +
                "\t\tpublic static final int SCIFI_BULLET_9_2 = PlatformService.getHashCode(\"scifiBullet9_2\");\n" +
                "\t\tpublic static final int SCIFI_BULLET_10_1 = PlatformService.getHashCode(\"scifiBullet10.1\");\n" +
                "\t\tpublic static final int SCIFI_BULLET_11_1 = PlatformService.getHashCode(\"scifiBullet11_1\");\n" +
                "\t\tpublic static final int ROCKET_3 = PlatformService.getHashCode(\"rocket3\");\n" +
                "\t\tpublic static final int ROCKET_4 = PlatformService.getHashCode(\"rocket4\");\n" +
                "\t\tpublic static final int ROCKET_5 = PlatformService.getHashCode(\"rocket5\");\n" +
                "\t\tpublic static final int ROCKET_6 = PlatformService.getHashCode(\"rocket6\");\n" +
                "\t\tpublic static final int ROCKET_8 = PlatformService.getHashCode(\"rocket8\");\n" +
                "\t\tpublic static final int ROCKET_10 = PlatformService.getHashCode(\"rocket10\");\n" +
                "\t\tpublic static final int ROCKET_12 = PlatformService.getHashCode(\"rocket12\");\n" +
                "\t\tpublic static final int ROCKET_15 = PlatformService.getHashCode(\"rocket15\");\n" +
                "\t\tpublic static final int ROCKET_16 = PlatformService.getHashCode(\"rocket16\");\n" +
                "\t\tpublic static final int HUMAN_TURRET_BULLET = PlatformService.getHashCode(\"humanTurret_bullet\");\n" +
                "\t\tpublic static final int SUBMARINE_1_BULLET = PlatformService.getHashCode(\"submarine1_bullet\");\n" +
                "\t\tpublic static final int SUBMARINE_2_BULLET = PlatformService.getHashCode(\"submarine2_bullet\");\n" +
                "\t\tpublic static final int SCIFI_BULLET_21 = PlatformService.getHashCode(\"scifiBullet21\");\n" +
                "\t\tpublic static final int MOTHERTANK_BULLET = PlatformService.getHashCode(\"mother tank_bullet\");\n" +
                "\t\tpublic static final int ROCKET_14 = PlatformService.getHashCode(\"rocket14\");\n" +
                "\t\tpublic static final int ROCKET_11_NINJA = PlatformService.getHashCode(\"rocket11_ninja\");\n" +
                "\t\tpublic static final int SMALL_GUY_ENEMY_BULLET_5 = PlatformService.getHashCode(\"smallGuy_enemyBullet5\");\n" +
                "\t\tpublic static final int SPACE_GRABBER_BULLET_DROP = PlatformService.getHashCode(\"spaceGrabberBullet_drop\");\n" +
                "\t\tpublic static final int SPACE_GRABBER_BULLET = PlatformService.getHashCode(\"spaceGrabberBullet\");\n" +
                "\t\tpublic static final int ZODIAC_BOSS_BULLET = PlatformService.getHashCode(\"shipBoss_bullet\");\n" +
                "\t\tpublic static final int ROCKET_8_BAZOOKA = PlatformService.getHashCode(\"rocket8_bazooka\");";
    }

    /**
     * Empties configFiles and csvAnimationNames before nulling them, and nulls animations and
     * fileHandles directly. Afterwards, any method that reads animations, configFiles or
     * csvAnimationNames throws NullPointerException if called on this instance.
     */
    @Override
    public void clearSubViews() {

        // Blocks a nested call while clearing is under way. The flag is reset at the end, so a
        // later call runs again, and that is harmless because the list clears check for null.
        if (disposing) return;
        disposing = true;
        animations = null;
        if (configFiles != null) configFiles.clear();
        configFiles = null;
        if (csvAnimationNames != null) csvAnimationNames.clear();
        csvAnimationNames = null;
        fileHandles = null;

        disposing = false;
    }

}
