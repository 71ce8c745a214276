/*
 * Runs a tappable side-mission marker on the level-select map, drawn as a Spine skeleton whose
 * animation and mission data follow the entity's game mode. The constructor reads the map entity's
 * bounds, area and mode, picks a random survival map for two of the modes, and decides visibility.
 * While visible, containsPoint gates onTapped. A tap either shows an out-of-energy dialog or
 * starts the launch cinematics and resets the loadout buttons. update, paint and the selection and
 * alpha hooks all work on the shared skeleton and the hide flag.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SideMissionSpots extends LevelSelectArea {

    /**
     * Hashed animation names; the constructor plays one of these three, chosen by game mode.
     */
    public static final int SHIELD_ID = PlatformService.hashString("Shield");
    public static final int SKULL_ID = PlatformService.hashString("Skull");
    public static final int CLOCK_ID = PlatformService.hashString("clock");
    public GameMode gameMode;
    public String mapPath;
    public SpineSkeleton skeleton;
    public boolean disposing = false;
    public String skinPath;
    public SideMissionSpots(EntityMapInfo e) {
        super(2409,e);
        BitmapCacher.loadSideMission();
        // Entity bounds are relative to its position, so adding the position gives world edges;
        // e.g. bounds[0] = -20 at x = 300 gives left = 280.
        left = e.bounds[0] + e.position[0];
        bottom = e.bounds[1] + e.position[1];
        right = e.bounds[2] + e.position[0];
        top = e.bounds[3] + e.position[1];
        this.entityMapInfo = e;
        drawOrder = e.position[2];
        area = AreaInfo.getArea(Integer.parseInt(e.attributes.get("area")));
        gameMode = LevelInfo.getGameModeById(Integer.parseInt(e.attributes.get("gameMode")));
        // Only modes 1006 and 1007 get a randomly picked survival skin and map; other modes leave
        // skinPath and mapPath null.
        if(gameMode.modeId == 1006 || gameMode.modeId == 1007){
            int randomInt = PlatformService.randomIntInRange(1, 6);
            switch (randomInt) {

                case 1:
                    skinPath = "maps/survival/1-1_skin";
                    mapPath = "maps/survival/1-1_skin/1-1_skin";
                    break;
                case 2:
                    skinPath = "maps/survival/3-1_skin";
                    mapPath = "maps/survival/3-1_skin/3-1_skin";
                    break;
                case 3:
                    skinPath = "maps/survival/4-1_skin";
                    mapPath = "maps/survival/4-1_skin/4-1_skin";
                    break;
                case 4:
                    skinPath = "maps/survival/4-2_skin";
                    mapPath = "maps/survival/4-2_skin/4-2_skin";
                    break;
                case 5:
                    skinPath = "maps/survival/5-1_skin";
                    mapPath = "maps/survival/5-1_skin/5-1_skin";
                    break;
            }
            // Areas up to 3 take the basic map and later areas the cyborg one; e.g. case 2 in area
            // 2 gives maps/survival/3-1_skin/3-1_skin_basic.map.
            if (area.areaId <=3)
                mapPath+="_basic.map";
            else
                mapPath+="_cyborg.map";

        }

        skeleton = new SpineSkeleton(this, BitmapCacher.sideMissionSkeleton);
        // Each of the three modes loads its own mission info, which the hide check below reads
        // through missionInfo.requiredLevel.
        if (gameMode.modeId == 1005) {
            skeleton.playAnimation(SKULL_ID, -1);
            this.loadMissionInfo(MISSION_SKULL_KEY);

        } else if (gameMode.modeId == 1007) {
            skeleton.playAnimation(CLOCK_ID, -1);
            this.loadMissionInfo(MISSION_CLOCK_KEY);

        } else if (gameMode.modeId == 1006) {
            skeleton.playAnimation(SHIELD_ID, -1);
            this.loadMissionInfo(MISSION_SHIELD_KEY);
        }



        // The spot is hidden when its required level is not unlocked or the whole area is locked
        // (allLevelsComplete() answers true when none of the area's levels is unlocked).
        if(!area.isLevelUnlocked(missionInfo.requiredLevel) ||area.allLevelsComplete())hide = true;
        // The spot also stays hidden until mission 4 of area 1 has been completed.
        if(!LevelInfo.findLevelById(LevelInfo.getLevelIndexByAreaMission(1, 4)).isCompleted())hide = true;


        // The skeleton sits at the entity's x, lifted by half the bounds height; e.g. bottom 0 and
        // top 80 lift it by 40.
        skeleton.skeleton.setPosition(e.position[0], e.position[1]+Math.abs(bottom-top)/2);
        position.x = e.position[0];
        position.y = e.position[1];
        position.z = e.position[2];
        skeleton.update();
        skeleton.update();
        skeleton.update();
        // hide is set here after the checks above, so a new spot starts hidden; containsPoint and
        // paint both return early while it is set.
        hide = true;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        if(hide)return false;
        // Edges are exclusive, and the top is extended by 100 so taps slightly above the box still
        // count.
        return (x > left
                && x < right
                && y > bottom
                && y < top + 100);
    }

    @Override
    public void onTapped(int pointerId, int x, int y) {

        // Area selection, mission selection and game mode are set before the stamina check, so
        // they hold even when the launch is refused.
        AreaInfo.selectedLevelArea = this;
        missionInfo.select();
        LevelInfo.selectGameModeByName(gameMode.modeName);
        // Without enough stamina the dialog's close button is attached to the first subview of the
        // current view, the upper-panel cinematic is started, and a failure there is printed
        // rather than thrown before the early return.
        if(!PlayerProfile.hasStamina(missionInfo.staminaCost)){
            String title = "Out of Energy!";
            String text = "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.";
            String clearAllrecordsBtn = "Recharge";
            PlatformService.showDialogWithButton(title, text, clearAllrecordsBtn);
            ((DialogBoxView) (GameManager.currentView.getSubViews().get(0))).attachCloseButton();
            Cinematic ndc = (Cinematic) PolygonMap.entitiesByName.get("upperPanel_Cinematic_Node.013");
            try {
                ndc.activate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoundManager.playSoundSimple(152, false);
            return;
        }
        SoundManager.playSoundSimple(157, false);
        // With enough stamina, two named cinematics play, then the two GUNS entities are unhidden,
        // all against the current PolygonMap instance.
        ButtonAction playCinematic = ButtonAction.create("playCinematic","s_Cinematic_Node.050", null);
        ButtonAction playCinematic2 = ButtonAction.create("playCinematic","s_Cinematic_Node.008", null);
        ButtonAction[] buttonAction2 = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null);
        playCinematic.perform(PolygonMap.getInstance(), null);
        playCinematic2.perform(PolygonMap.getInstance(), null);
        AreaInfo.selectedLevelArea = this;
        missionInfo.select();
        for(int i=0;i<buttonAction2.length;i++){
            buttonAction2[i].perform(PolygonMap.getInstance(), null);
        }
        // All six toggle buttons are looked up by map name and reload their settings; a missing
        // entry or one that is not a GUIButtonToggle throws here.
        GUIButtonToggle b1 = ((GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.002"));
        GUIButtonToggle b2 = ((GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.016"));
        GUIButtonToggle b3 = ((GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.003"));
        GUIButtonToggle b4 = ((GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.004"));
        GUIButtonToggle b5 = ((GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.014"));
        GUIButtonToggle b6 = ((GUIButtonToggle) PolygonMap.entitiesByName.get("s_GUI_Button.011"));
        b1.reloadSettings();
        b2.reloadSettings();
        b3.reloadSettings();
        b4.reloadSettings();
        b5.reloadSettings();
        b6.reloadSettings();
        ((GUIButtonNormal)PolygonMap.entitiesByName.get("s_GUI_Button.001")).lockedByCondition = false;
    }

    @Override
    public void update() {
        // Children are hidden again on every frame while the spot is hidden or premium is
        // unlocked. The skeleton is still updated in that case.
        if(hide || Game.premiumUnlocked) {
            if(childrenList!=null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    childrenList.get(i).hide = true;
                }
            }
        }
        skeleton.update();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (hide)return;

        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, skeleton.skeleton, cameraOffset);

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        try {
            if (childrenList == null) return;
            for (int i = 0; i < childrenList.size(); i++) {
                // Only when ads are not initialized, data-bar and decoration children lose their
                // hideCondition attribute and their hideConditions. Each step catches and prints
                // its own exception, so one failing child does not stop the loop.
                if (childrenList.get(i) instanceof GUIDataBarAbstract && Game.adsInitialized == false) {

                    try {
                        try {
                            childrenList.get(i).entityMapInfo.attributes.remove("hideCondition");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ((GUIDataBarAbstract) childrenList.get(i)).hideConditions = null;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (childrenList.get(i) instanceof DecorationImage && Game.adsInitialized == false) {

                    try {
                        try {
                            childrenList.get(i).entityMapInfo.attributes.remove("hideCondition");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ((DecorationImage) childrenList.get(i)).hideConditions = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void _deallocateClass() {

        // disposing blocks a nested call while the skeleton and the superclass are torn down. It
        // is cleared afterwards, so a later call runs again.
        if(disposing)return;
        disposing=true;
        if(skeleton!=null)skeleton.dispose();
        skeleton = null;
        gameMode = null;
        super._deallocateClass();
        disposing=false;
    }

    @Override
    public float getWidth() {
        float width = 0;

        // Without a boundingbox slot or attachment the size is 0.
        if (skeleton.skeleton.findSlot("boundingbox") == null || skeleton.skeleton.getAttachment("boundingbox", "boundingbox") == null)
            return width;

        // Vertices come as x,y pairs and width is the spread of the odd-indexed values, truncated
        // to int; e.g. {0,0, 50,0, 50,30, 0,30} gives 30 - 0 = 30.
        float[] points = ((BoundingBoxAttachment) skeleton.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();
        float max = points[1];
        float min = max;
        for (int i = 2; i < points.length - 1; i += 2) {
            if (points[i + 1] > max)
                max = points[i + 1];
            if (points[i + 1] < min)
                min = points[i + 1];
        }
        width = (int) (max - min);
        return width;
    }
    @Override
    public float getHeight() {

        float height = 0;

        if (skeleton.skeleton.findSlot("boundingbox") == null || skeleton.skeleton.getAttachment("boundingbox", "boundingbox") == null)
            return height;

        // Height uses the even-indexed values instead; the same vertices {0,0, 50,0, 50,30, 0,30}
        // give 50 - 0 = 50.
        float[] points = ((BoundingBoxAttachment) skeleton.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();
        float max = points[0];
        float min = max;
        for (int i = 2; i < points.length - 1; i += 2) {
            if (points[i] > max)
                max = points[i];
            if (points[i] < min)
                min = points[i];
        }
        height = (int) (max - min);

        return height;
    }

    @Override
    public void animationEvent(int trackIdx, float normalizedTime, String eventString) {

    }

    @Override
    public void animationStateComplete(int trackIdx) {

    }

    @Override
    public void setAlpha(float alpha){
        // Alpha is applied as a root-bone scale on top of the scale saved by setSelected; e.g.
        // alpha 0.5 with saved scale 1.2 gives 0.6.
        skeleton.skeleton.getRootBone().setScale(alpha* scale);
    }
    @Override

    public void setSelected(boolean val){
        // Selecting records the current root scale, and deselecting puts that recorded scale back.
        if(val)
            scale = skeleton.skeleton.getRootBone().getScaleX();
        else
            skeleton.skeleton.getRootBone().setScale(scale);
    }

    @Override
    public void delayedUpdate() {

    }


}
