/*
 * Tappable level marker on the level select map. Each instance covers a world-space rectangle,
 * looks up its Level and Area, and owns a MissionSpot that it adds to the PolygonMap entity list
 * and uses for sizing, scaling, pop-ups and tutorial drawing. Its spot state decides what taps and
 * play requests do: states 0 and 2 can enter a level, and other states only show the pop-up or
 * play a sound. Mission fields are filled from one entry of the area's missions, starting with the
 * default entry. One font is shared by all instances; the first constructor creates it and the
 * static deallocation hook releases it.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.Area;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import java.io.IOException;

public class LevelSelectArea extends Entity implements SelectableButton {

    /**
     * Spot state values; the constructor picks 0 for the last unlocked level, 2 for any other
     * unlocked level and 1 otherwise.
     */
    public static int STATE_NONE = 0;
    public static int STATE_AVAILABLE = 1;
    public static int STATE_LOCKED = 2;
    public static int STATE_DEFAULT = 3;
    /**
     * Indices into Area.missions of the three side missions, in the order of Area.challengeTypes:
     * boss (1005), time (1007), wave (1006). Index 3 (STATE_DEFAULT) is the regular levels' entry.
     */
    public static int MISSION_SKULL_KEY = 0;
    public static int MISSION_CLOCK_KEY = 1;
    public static int MISSION_SHIELD_KEY = 2;
    public MissionSpot missionSpot;
    public int spotState = 0;
    public Level level;
    public Area area;
    public Area.MissionInfo missionInfo;
    public int missionIconId;
    public float missionScore;
    public float missionTime;
    public float missionLimit;
    public float missionTarget;
    /**
     * Scale of the mission spot that setSelected(true) captures and setSelected(false) restores;
     * setAlpha multiplies it, so it stays 0 until a first selection.
     */
    public float scale;
    public boolean isDeallocating = false;


    /**
     * World-space bounds read by containsPoint; left must be below right and bottom below top for
     * any point to match.
     */
    public float left;
    public float right;
    public float bottom;
    public float top;

    /**
     * This constructor sets nothing, so missionSpot and level stay null and the bounds stay 0.
     */
    public LevelSelectArea(int id, EntityMapInfo info) {

    }

    /**
     * Shared by all instances; loaded lazily by the main constructor and kept until
     * _deallocateStatic.
     */
    public static GameFont areaFont;

    public static void _deallocateStatic() {
        if (areaFont != null) {
            areaFont.dispose();
        }
        areaFont = null;
    }

    /**
     * Only drops the reference without disposing it, so the next constructor loads a fresh font.
     */
    public static void _initStatic() {
        areaFont = null;
    }

    /**
     * Strict comparisons in world coordinates put a point exactly on an edge outside; with left 0
     * and right 10, x 0 and x 10 miss while x 5 hits.
     */
    public boolean containsPoint(float x, float y) {
        return (x > left && x < right && y > bottom && y < top);
    }

    public LevelSelectArea(EntityMapInfo e, int levelIndex, float left, float right, float bottom, float top) {

        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
        // A failing lookup is only printed, and level keeps its previous value.
        try {
            this.level = (Level) LevelInfo.levels.get(levelIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.entityMapInfo = e;
        // A failed load leaves the font null, so the next instance tries again.
        if (areaFont == null) {
            try {
                areaFont = new GameFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // The map info's rotation is reset to zero on all three axes before the spot is built from
        // it.
        e.rotation = new float[]{0, 0, 0};
        // Example: with the last unlocked index 4, area 4 gets state 0, an unlocked area 2 gets
        // state 2 and a locked area 6 gets state 1.
        if (levelIndex == LevelInfo.getLastUnlockedLevel()) {
            spotState = 0;
        } else if (this.level.isUnlocked()) {
            spotState = 2;
        } else {
            spotState = 1;
        }
        // The spot goes into the map's entity list, and this area keeps the reference for sizing,
        // scaling and deallocation.
        missionSpot = new MissionSpot(10, e, spotState, level);
        missionSpot.setLevelSelectArea(this);
        PolygonMap.getInstance().entityList.add(missionSpot);
        position = new Point(e.position[0], e.position[1]);
        // level.getArea() must hold a decimal integer, or Integer.parseInt throws
        // NumberFormatException.
        area = AreaInfo.getArea(Integer.parseInt(level.getArea()));
        // Starts on entry 3 of the area's missions, the regular-level entry; loadMissionInfo can
        // later switch to a side mission.
        loadMissionInfo(STATE_DEFAULT);
    }

    /**
     * missionIndex must be a valid index into area.missions, and the chosen wave index must be
     * valid for both info.waves and info.timers.
     */
    public void loadMissionInfo(int missionIndex) {
        Area.MissionInfo info = (Area.MissionInfo) area.missions.get(missionIndex);

        // -999 means a random wave is picked
        int waveIndex = info.selectedWave;
        if (waveIndex == -999) {
            // The random index is reused for the timer below, so the icon and the target always
            // come from the same wave.
            waveIndex = PlatformService.randomIntBelow(info.waves.length);
        }
        // The wave value is truncated to int to serve as the icon id.
        missionIconId = (int) info.waves[waveIndex];
        // The fields take their values across names: missionScore gets the XP multiplier,
        // missionTime the HP multiplier and missionLimit the cash multiplier.
        missionScore = info.xpMultiplier;
        missionTime = info.hpMultiplier;
        missionLimit = info.cashMultiplier;
        missionTarget = info.timers[waveIndex];
        missionInfo = info;
    }

    /**
     * Only states 0 and 2 can start a level, and only when the player has the level's required
     * stamina; otherwise a dialog or sound 152 is the only response.
     */
    public void playLevelEntry() {
        if (spotState == 0 || spotState == 2) {
            if (PlayerProfile.hasStamina(level.getStaminaRequired())) {
                // After the level starts, the menu switches to its pre-play layout: two cinematics
                // run, two gun entities are unhidden, a decoration polygon is shown and the
                // challenge, loot box, map and play buttons reload their settings.
                LevelInfo.startLevelById(level.getIndex());

                ButtonAction action1 = ButtonAction.create("playCinematic", "s_Cinematic_Node.050", null);
                ButtonAction action2 = ButtonAction.create("playCinematic", "s_Cinematic_Node.008", null);
                ButtonAction[] actions = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
                action1.perform(PolygonMap.getInstance(), null);
                action2.perform(PolygonMap.getInstance(), null);
                for (int i = 0; i < actions.length; i++) {
                    actions[i].perform(PolygonMap.getInstance(), null);
                }
                ((DecorationPolygon) PolygonMap.entitiesByName.get("levelSelectGUI_Deco_Polygon.005")).setVisible(true);
                // Each of these names must resolve in PolygonMap.entitiesByName to a
                // GUIButtonToggle, or the cast or the reloadSettings call throws.
                GUIButtonAbstract btnChallenge = (GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.002");
                GUIButtonAbstract btnLootBox = (GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.016");
                GUIButtonAbstract btnMap = (GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.003");
                GUIButtonAbstract btnPlay = (GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.004");
                btnChallenge.reloadSettings();
                btnLootBox.reloadSettings();
                btnMap.reloadSettings();
                ((GUIButtonNormal) PolygonMap.entitiesByName.get("s_GUI_Button.001")).lockedByCondition = false;
                btnPlay.reloadSettings();


            } else {
                // Dialog 2021 offers a single recharge button plus an attached close button.
                PlatformService.showSingleButtonDialog(2021, "Out of Energy!", "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.", "Recharge").attachCloseButton();
            }
        } else {
            SoundManager.playSoundSimple(152, false);

        }
    }

    /**
     * Always opens the mission spot pop-up and ignores the coordinates. For states 0 and 2 it
     * plays sound 157 when the level is unlocked and stamina suffices, else 152; state 1 gets the
     * pop-up with no sound.
     */
    public void onTapped(int pointerId, int x, int y) {
        missionSpot.showPopUp();
        if (spotState == 0 || spotState == 2) {
            if (level.unlocked && PlayerProfile.hasStamina(level.getStaminaRequired())) {
                SoundManager.playSoundSimple(157, false);
            } else {
                SoundManager.playSoundSimple(152, false);
            }
        }
    }




    @Override
    public void press() {

    }

    @Override
    public float getWidth() {
        return missionSpot.animation.getFrameWidth();
    }

    /**
     * Half the box height, e.g. bottom 100 and top 300 give 100; abs keeps it positive whichever
     * bound is larger.
     */
    @Override
    public float getTutorialHeightOffset() {
        return Math.abs(bottom-top)/2f;
    }



    /**
     * Half the box width, computed the same way.
     */
    @Override
    public float getTutorialWidthOffset() {
        return Math.abs(left-right)/2f;
    }

    @Override
    public float getHeight() {
        return missionSpot.animation.getFrameHeight();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Scales the spot's bones by alpha times the scale saved at selection, e.g. alpha 0.5 with
     * scale 2 gives 1.
     */
    @Override
    public void setAlpha(float alpha) {
        missionSpot.setBoneScale(alpha * scale);
    }

    /**
     * Selecting saves the spot's current X scale and deselecting writes it back, so a select and
     * deselect pair undoes any scaling done in between.
     */
    @Override
    public void setSelected(boolean isSelected) {
        if (isSelected) {
            scale = missionSpot.getScaleX();
        } else {
            missionSpot.setScale(scale);
        }
    }

    /**
     * Returns the inherited hide flag as it stands.
     */
    @Override
    public boolean isVisible() {
        return hide;
    }

    /**
     * Reports the z component of the position as the scale.
     */
    @Override
    public float getScale() {
        return position.z;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    /**
     * Acts as a tap at the area's world position; onTapped ignores the coordinates.
     */
    @Override
    public void release() {
        onTapped(0, (int) position.x, (int) position.y);
    }


    @Override
    public void onPressedEventForTutorial(int pointer, int screenX, int screenY) {
    }

    /**
     * Screen coordinates are converted to world space to match the world-space bounds; a hit also
     * marks the tutorial target as tapped, which needs GUIGameView.tutorial to be set.
     */
    @Override
    public void onReleasedEventForTutorial(int pointer, int screenX, int screenY) {
        if (containsPoint(Utility.screenToWorldX(screenX), Utility.screenToWorldY(screenY))) {
            onTapped(pointer, screenX, screenY);
            GUIGameView.tutorial.targetTapped = true;
        }
    }

    /**
     * Reports the world position converted to screen space, unlike the world-space bounds.
     */
    @Override
    public float getX() {
        return Utility.worldToScreenX(position.x);
    }

    @Override
    public float getY() {
        return Utility.worldToScreenY(position.y);
    }

    @Override
    public String toString() {
        return (level != null) ? level.toString().trim() : super.toString();
    }

    /**
     * The flag stops a re-entrant call during the spot's or the superclass's deallocation from
     * running twice; the spot is released before the entity itself.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (missionSpot != null) {
            missionSpot._deallocateClass();
        }
        missionSpot = null;
        super._deallocateClass();
        isDeallocating = false;
    }


    /**
     * Draws the area's screen coordinates as "x, y" text at its world position offset by the view
     * point.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        String text = getX() + ", " + getY();
        Bitmap.drawText(polygonSpriteBatch, text, position.x - point.x - 0, position.y - point.y - 0);

    }

    @Override
    public void update() {


    }

    @Override
    public void paintEntity(PolygonSpriteBatch g, Point point) {
        super.paintEntity(g, point);
    }

    @Override
    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch g, Point point) {
        // Draws the mission spot and then its tutorial painting.
        missionSpot.paint(g, point);
        missionSpot.paintForTutorialGUIOnPaint(g,point);
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventData) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }


}
