/*
 * Singleton map entity for level-wide behaviour: its paint draws the particle effects, and it
 * turns switch events into camera, warning-screen and enemy settings. getInstance builds it from
 * the given map info, or from default info named after the class, which it then registers in the
 * map's entity list. Numeric switch events set the draw order and the current camera node's
 * offsets, lerp and scale limit. String events choose camera nodes and targets, toggle trap and
 * scroll locks, set the scroll function and start shakes. _deallocateClass clears the singleton,
 * so the next getInstance builds a new one.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.NodeConfiguration;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class GlobalObject extends Entity {
    /**
     * Shared instance; null until getInstance first runs and again after _deallocateClass.
     */
    public static GlobalObject instance;

    public GlobalObject(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    public static GlobalObject getInstance(EntityMapInfo e) {
        if (instance == null) {
            if (e == null) {
                // Only this default path adds the new object to the map's entity list.
                e = new EntityMapInfo();
                e.reset();
                e.name = GlobalObject.class.getSimpleName();
                instance = new GlobalObject(e);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), instance, instance.name, e.attributes);
            } else {
                instance = new GlobalObject(e);
            }
        }
        return instance;
    }

    @Override
    public void update() {

    }


    @Override
    public void animationEvent(int event, float position, String stateName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, float arg) {
        switch (event) {
            case "drawOrder":
                // drawOrder also becomes position.z, so depth and draw order hold the same value.
                position.z = drawOrder = arg;
                break;
        }
        CamNode currentNode = CameraController.getCurrentNode();
        if (currentNode != null) {
            if(event.equalsIgnoreCase("offsetX")){
                // Both activeConfiguration and configuration of the current node are written, so
                // the two stay in agreement.
                currentNode.activeConfiguration.offsetX = currentNode.configuration.offsetX = arg;
            } else if(event.equalsIgnoreCase("offsetY")){
                currentNode.activeConfiguration.offsetY = currentNode.configuration.offsetY = arg;
            } else if(event.equalsIgnoreCase("lerp")){
                currentNode.activeConfiguration.lerp = currentNode.configuration.lerp = arg;
            } else if(event.equalsIgnoreCase("scaleMax")){
                currentNode.activeConfiguration.scaleMax = currentNode.configuration.scaleMax = arg;
            }
        }
        if (event.contains("showWarning")) {
            // Everything after the first 22 characters of the event name is looked up as an entity
            // name; that switch becomes the warning screen's switch once the error screen is
            // shown.
            String substring = event.substring(22);
            Switch_v2 veto = (Switch_v2) PolygonMap.entitiesByName.get(substring);
            ViewGameplay.switchScreen(ViewGameplay.errorScreen);
            ScreenWarning.warningSwitch = veto;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, String arg) {
        CamNode currentNode = CameraController.getCurrentNode();
        if (currentNode != null) {
            // "setCamNode" and "set" both make the named node follow the current node; an unknown
            // name is ignored.
            if (event.equalsIgnoreCase("setCamNode") || event.equalsIgnoreCase("set")) {
                CamNode node = CameraController.findNodeByName(arg);
                if (node != null) {
                    node.followNode(CameraController.getCurrentNode());
                }
            } else if (event.equalsIgnoreCase("setTargetObject")) {
                Entity targetEntity = null;
                targetEntity = (Entity) PolygonMap.entitiesByName.get(arg);
                // "Player" is resolved through the player query and overrides the name-map lookup;
                // an unknown name passes null as the target.
                if (arg.equals("Player")) {
                    targetEntity = ViewGameplay.playerQuery.getPlayer();
                }
                CameraController.setTargetEntity(targetEntity);
            } else if (event.equalsIgnoreCase("isTrapPlayerX")) {
                currentNode.activeConfiguration.isTrapPlayerX = currentNode.configuration.isTrapPlayerX =arg.equalsIgnoreCase("true");
            } else if (event.equalsIgnoreCase("isTrapPlayerY")) {
                currentNode.activeConfiguration.isTrapPlayerY = currentNode.configuration.isTrapPlayerY = arg.equalsIgnoreCase("true");
            } else if (event.equalsIgnoreCase("lockScrollX")) {
                // Scroll locks are stored as bytes: 1 for "true" and -1 for anything else.
                currentNode.activeConfiguration.lockScrollX = currentNode.configuration.lockScrollX = (byte) (arg.equalsIgnoreCase("true") ? 1 : -1);
            } else if (event.equalsIgnoreCase("lockScrollY")) {
                currentNode.activeConfiguration.lockScrollY = currentNode.configuration.lockScrollY = (byte) (arg.equalsIgnoreCase("true") ? 1 : -1);
            } else if (event.equalsIgnoreCase("scrollFunction")) {
                // The index of the first mode name that matches arg, ignoring case, becomes the
                // scroll function; an unmatched name leaves the setting unchanged.
                for (int i = 0; i < CamNode.scrollModeNames.length; i++) {
                    if (arg.equalsIgnoreCase(CamNode.scrollModeNames[i])) {
                        currentNode.activeConfiguration.scrollFunction = currentNode.configuration.scrollFunction = i;
                        break;
                    }
                }
            }else if (event.equalsIgnoreCase("spineShake")) {
                applySpineShake(arg, currentNode);
            }else if (event.equalsIgnoreCase("shake")) {
                // arg holds three numbers joined by "-": for example, "0.5-3-0.2" passes 500, 3.0
                // and 200, because the first and third numbers are multiplied by 1000 and
                // truncated.
                String[] split = Utility.splitString(arg, "-");
                CameraController.playEffect((int)(Float.parseFloat(split[0])*1000), Float.parseFloat(split[1]), (int)(Float.parseFloat(split[2])*1000));
            }
            else if (event.equalsIgnoreCase("vibrate")) {
                String[] split = Utility.splitString(arg, "-");
                Game.reportProgressFromStrings(split);
            }
        }
        // These checks also run when there is no current camera node.
        if (event.contains("showWarning")) {
            String substring = event.substring(22);
            Switch_v2 veto = (Switch_v2) PolygonMap.entitiesByName.get(substring);
            ViewGameplay.switchScreen(ViewGameplay.errorScreen);
            ScreenWarning.warningSwitch = veto;
        } else if(event.contains("enemyBlink")){
            // Any arg other than "true", in any case, disables the enemy death timer.
            Enemy.setDeathTimerEnabled(Boolean.parseBoolean(arg));
        }
    }

    public final void applySpineShake(String arg, CamNode currentNode) {
        // arg is a name, optionally followed by "*" and a loop count: "hit*3" hashes "hit" and
        // loops 3 times, and a bare name loops once. In debug mode, the node name and arg are
        // passed along as a label.
        String[] split1 = arg.split("\\*");
        int hash = PlatformService.hashString(split1[0]);
        int loopCount = 1;
        if(split1.length != 1) {
            loopCount = Integer.parseInt(split1[1]);
        }
        CameraController.showText(hash, loopCount, Debug.topLevelDebug ? currentNode.nodeName + " " + arg : null);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        ParticleEffectManager.drawAll(polygonSpriteBatch, offset);
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void _deallocateClass() {
        // The singleton is cleared before the base teardown runs.
        instance = null;
        super._deallocateClass();
    }
}
