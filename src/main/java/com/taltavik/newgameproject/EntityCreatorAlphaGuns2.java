/*
 * Builds game entities while a polygon map loads, acting as the map's creator callback. Each
 * object record arrives as an attribute dictionary, is parsed into an EntityMapInfo, and is
 * dispatched mostly by case-insensitive substrings of its name, or by its type, to a concrete
 * constructor. Game objects pass from the public createGameObject into getGameObject, which either
 * returns a new entity for the private createGameObject to register, or registers the entity
 * itself and returns null. GUI records go through createGUIEntity and getGUIEntity, and custom
 * records such as camera nodes, level-select areas, sounds and cinematics go through
 * createCustomObject. Registration uses the static helpers at the top to add entities to the map's
 * entity list, name table and collision list, and onEntityCreatedEvent later swaps decoration
 * polygons marked as moving for a DecorationPolygonMoving.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GlobalObject;
import com.taltavik.gamemanager.HelpText;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.SlowMoDrawOrder;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.sound.SoundNode;
import com.taltavik.gamemanager.spawnpoints.SafePoint;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.menu.DailyPackDisplay;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.newgameproject.menu.GlobalGUIAction;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.MenuLootCrateDisplay;
import com.taltavik.newgameproject.menu.MenuSkillDisplay;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarNonUpgradable;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonPurchaseAndUnlock;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonUpgrades;
import com.taltavik.newgameproject.menu.multiStateButtons.UpgradeConfirmationButton;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.HoverBoard;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class EntityCreatorAlphaGuns2 implements PolygonMapEntityCreator {

    int randomno = 0;

    /**
     * Puts the object into the map's collision list; unlike addToList, this adds the entity itself
     * rather than its gameObject field.
     */
    public static void addElementCollisionList(PolygonMap map, GameObject object) {
        map.gameObjects.add(object);
    }

    /**
     * A null name still adds the entity to entityList but leaves it out of entitiesByName, so it
     * cannot be looked up by name.
     */
    public static void addElementEntityList(PolygonMap map, Entity object, String name) {
        map.entityList.add(object);
        if (name != null) {
            map.entitiesByName.put(name, object);
        }

    }

    /**
     * The bullet goes into the given manager's collidable entities. The name goes into
     * PolygonMap.entitiesByName reached through the class, which the language allows only for a
     * static field, so it is the same table that map.entitiesByName reaches elsewhere.
     */
    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet object, String name) {
        manager.getCollidableEntities().add(object);
        if (name != null) {
            PolygonMap.entitiesByName.put(name, object);
        }

    }

    /**
     * This is the full registration for returned game objects, GUI entities and switches. The name
     * is put without the null check of addElementEntityList, and the collision list receives the
     * entity's gameObject field, which is skipped when null.
     */
    public static void addToList(PolygonMap map, Entity object, String name, DictionaryKeyValue<String, String> atributes2) {

        map.entitiesByName.put(name, object);
        map.entityList.add(object);

        if (object.gameObject != null)
            map.gameObjects.add(object.gameObject);

    }

    /**
     * Adds the bullet to the singleton manager's active bullets rather than to a manager passed
     * in; the map is used only for the optional name entry.
     */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet object, String name) {
        CustomBulletManager.getInstance().getActiveBullets().add(object);
        if (name != null)
            map.entitiesByName.put(name, object);

    }

    /**
     * The cast to GameObject throws ClassCastException for an entity that is not a GameObject, so
     * only entities that are both may be passed.
     */
    public static void addtoEntityAndCollisionList(PolygonMap map, Entity object, String name) {
        addElementEntityList(map, object, name);
        addElementCollisionList(map, (GameObject) object);
    }

    /**
     * Performs the same steps as addtoEntityAndCollisionList.
     */
    public static void addtoEntityAndCollisionListForWave(PolygonMap map, Entity object, String name) {
        addElementEntityList(map, object, name);
        addElementCollisionList(map, (GameObject) object);
    }

    /**
     * Only names containing enemyCustomAnim, in any case, yield an enemy. It is built by the
     * PolygonMap singleton from the raw attributes rather than by the map argument, then created
     * and added to map.enemies, where the cast requires an Enemy. Any other enemy-named record
     * returns null, which getGameObject passes on, so nothing is registered for it.
     */
    private Entity createEnemyObject(PolygonMap map, EntityMapInfo entityMapInfo) {
        Entity enemy = null;
        if (entityMapInfo.name.toUpperCase().contains("enemyCustomAnim".toUpperCase())) {
            enemy = PolygonMap.getInstance().createEnemyCustomAnimation(entityMapInfo.rawAttributes);
        }

        if (enemy != null) {
            enemy.create();
            map.enemies.add((Enemy) enemy);
            return enemy;
        }
        return null;
    }


    /**
     * Registers the switch before onCreate runs, so it is already in the lists and name table at
     * that point. Both the custom-object path and the game-object path build switches here, and
     * createGameObject skips Switch_v2 results so the switch is not registered twice.
     */
    private Entity createSwitch(PolygonMap map, EntityMapInfo info){
        Switch_v2 switchobj = new Switch_v2(info);

        // A switch that belongs to a wave is also indexed by name in gameObjectsByName, pointing
        // at its gameObject field.
        if(switchobj.entityMapInfo.attributes.containsKey("parentWave")){
            addToList(map, switchobj, info.name, info.attributes);
            map.gameObjectsByName.put(switchobj.entityMapInfo.name,switchobj.gameObject);
        }else {
            addToList(map, switchobj, info.name, info.attributes);
        }
        switchobj.onCreate();
        return switchobj;
    }


    /**
     * Chooses a GUI class by case-insensitive substrings of type. It returns null when nothing
     * matches or when the multi-state subType is unknown, and the caller then registers and
     * creates whatever it returns.
     */
    private Entity getGUIEntity(PolygonMap map, EntityMapInfo info, String type) {
        GUIEntity guiEntity = null;

        // Stores the folder of the map file, so mapPath ui/shop/map.txt gives mapDataPath ui/shop.
        // The mapPath must contain a slash, because lastIndexOf returns -1 otherwise and
        // substring(0, -1) throws.
        info.attributes.put("mapDataPath", info.mapPath.substring(0, info.mapPath.lastIndexOf("/")));

        // This check must come before the plain GUI_Button check because GUI_BUTTON is also a
        // substring of GUI_BUTTON_ANIMATED; swapping the two would build every animated button as
        // a normal one.
        if (type.toUpperCase().contains("GUI_Button_Animated".toUpperCase())) {
            SkeletonResources skeletonData = PolygonMap.getInstance().getSkeletonResources(info.attachedSpinePath, info.mapPath);

            // A shopCategory attribute, whatever its value, turns the animated button into a
            // ShopCategoriesButton.
            if (info.attributes.containsKey("shopCategory")) {
                guiEntity = new ShopCategoriesButton(skeletonData, info, 2, 1006);
            } else {
                guiEntity = new GUIButtonAnimated(skeletonData, info, 2, 1006);
            }

        } else if (type.toUpperCase().contains("GUI_Button".toUpperCase())) {
            guiEntity = new GUIButtonNormal(info, 1, 1001);

        } else if (type.toUpperCase().contains("GUI_Toggle_Button".toUpperCase())) {
            guiEntity = new GUIButtonToggle(info, 1, 1002);

        } else if (type.toUpperCase().contains("GUI_Text")) {
            // Text entities are not created here
        } else if (type.toUpperCase().contains("GUI_MultiStateButton".toUpperCase())) {

            String subType = null;
            // Without a subType the generic multi-state button is built. An unrecognised subType
            // leaves guiEntity null, so no entity is created for the record.
            subType = info.attributes.getOrDefault("subType", null);
            if (subType == null) {
                guiEntity = new GUIButtonMultiState(info, 1, 1005);
            } else if (subType.equals("upgrades")) {
                guiEntity = new GUIButtonUpgrades(info, 1, 1003);
            } else if (subType.equals("confirmationButton")) {
                guiEntity = new UpgradeConfirmationButton(info, 1, 1004);
            } else if (subType.equals("purchaseAndUnlock")) {
                guiEntity = new GUIButtonPurchaseAndUnlock(info, 1, 1004);
            } else if (subType.equals("equip")) {
                guiEntity = new EquipButton(info, 1, 1008);
            }
        } else if (type.toUpperCase().contains("GUI_Button_Animated")) {

        } else if (type.toUpperCase().contains("GUI_Toggle_Button_Animated")) {

        } else if (type.toUpperCase().contains("GUI_Bar".toUpperCase())) {
            // The texture count picks the bar kind: three or fewer textures give a non-upgradable
            // bar, and four or more give an upgradable one.
            if (info.textures.length <= 3) {
                guiEntity = new GUIDataBarNonUpgradable(info);
            } else {
                guiEntity = new GUIDataBarUpgradable(info);
            }
        }
        return guiEntity;
    }

    /**
     * Replaces a decoration polygon with a DecorationPolygonMoving that carries its geometry, then
     * configures motion from string attributes with these defaults: startAngle 0, destinationAngle
     * 360, speed 0, pathType loop, stopTimer 0 and stopDivisions 1. A malformed number makes
     * Float.parseFloat or Integer.parseInt throw NumberFormatException.
     */
    private void loadMovingDecoPoly(PolygonMap map, DecorationPolygon entity) {

        String startAngle = entity.entityMapInfo.attributes.getOrDefault("startAngle", "0");
        String targetAngle = entity.entityMapInfo.attributes.getOrDefault("destinationAngle", "360");
        // angularVelocity defaults to 0 when the attribute is absent.
        String angularVelocity = entity.entityMapInfo.attributes.getOrDefault("angularVelocity", "0");
        // rotationType has no default, and its absence later clears the rotation range.
        String rotationType = entity.entityMapInfo.attributes.get("rotationType");
        String movementSpeed = entity.entityMapInfo.attributes.getOrDefault("speed", "0");
        String pathType = entity.entityMapInfo.attributes.getOrDefault("pathType", "loop");
        String timerStr = entity.entityMapInfo.attributes.getOrDefault("stopTimer", "0");
        String stopDivStr = entity.entityMapInfo.attributes.getOrDefault("stopDivisions", "1");

        DecorationPolygonMoving movingDecoPoly = new DecorationPolygonMoving(entity.entityMapInfo);

        movingDecoPoly.name = entity.name;
        // position is shared by reference with the original entity, while initialPosition gets
        // copies of x and y so it keeps the start point when the shared position changes.
        movingDecoPoly.position = entity.position;
        movingDecoPoly.initialPosition.x = entity.position.x;
        movingDecoPoly.initialPosition.y = entity.position.y;
        movingDecoPoly.setLastPosition(entity.position.x, entity.position.y);
        movingDecoPoly.bounds = entity.bounds;
        movingDecoPoly.faces = entity.faces;
        movingDecoPoly.parallaxFactor = entity.parallaxFactor;
        movingDecoPoly.rotation = entity.rotation;
        // lockX and lockY are set only by the exact lowercase value true, whereas
        // dontRotateWithParent takes effect whenever the key is present, whatever its value.
        movingDecoPoly.lockX = entity.entityMapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        if(entity.entityMapInfo.attributes.containsKey("dontRotateWithParent")){
            movingDecoPoly.ignoreParentRotation = true;
        }
        movingDecoPoly.lockY = entity.entityMapInfo.attributes.getOrDefault("lockY", "false").equals("true");

        // staticX and staticY are the map-file keys that make the polygon ignore the parent's
        // movement on each axis.
        movingDecoPoly.ignoreParentX = entity.entityMapInfo.attributes.getOrDefault("staticX", "false").equals("true");
        movingDecoPoly.ignoreParentY = entity.entityMapInfo.attributes.getOrDefault("staticY", "false").equals("true");

        movingDecoPoly.left = entity.left;
        movingDecoPoly.right = entity.right;
        movingDecoPoly.bottom = entity.bottom;
        movingDecoPoly.top = entity.top;

        //Replace the entity with its moving version

        map.entityList.remove(entity);
        // The original entity is removed from entityList and its name entry is overwritten, so
        // later lookups by name find only the moving version.
        map.entityList.add(movingDecoPoly);
        map.entitiesByName.put(movingDecoPoly.name, movingDecoPoly);
        movingDecoPoly.setParentName(entity.entityMapInfo.attributes);
        movingDecoPoly.setRotationRange(Float.parseFloat(startAngle), Float.parseFloat(targetAngle), Float.parseFloat(angularVelocity));
        movingDecoPoly.setSweepTimer(Integer.parseInt(timerStr));
        int samplingFactor = Integer.parseInt(stopDivStr);
        // angleCycle is the swept range split into stopDivisions steps, read after
        // setRotationRange. For example, a difference of 90 between sweepAngle and angleBound with
        // stopDivisions 3 gives 30. The division is done in float, so stopDivisions 0 yields
        // infinity, or NaN when the difference is zero, rather than an exception.
        movingDecoPoly.angleCycle = (float) Math.abs(movingDecoPoly.sweepAngle - movingDecoPoly.angleBound) / samplingFactor;
        movingDecoPoly.setMovementSpeed(Float.parseFloat(movementSpeed));

        // pingPong maps to path offset 1 and once maps to 2; loop, or any other value, leaves
        // setPathOffset uncalled.
        if (pathType.equalsIgnoreCase("pingPong")) {
            movingDecoPoly.setPathOffset(1);
        } else if (pathType.equalsIgnoreCase("once")) {
            movingDecoPoly.setPathOffset(2);
        }
        // Recognised rotation types map to modes as follows: once 2, pingPong 1, loop 3 and path
        // 4. An unknown value keeps the range set above and makes no mode call.
        if (rotationType != null) {
            if (rotationType.equalsIgnoreCase("once"))
                movingDecoPoly.setRotationMode(2);
            else if (rotationType.equalsIgnoreCase("pingPong"))
                movingDecoPoly.setRotationMode(1);
            else if (rotationType.equalsIgnoreCase("loop"))
                movingDecoPoly.setRotationMode(3);
            else if (rotationType.equalsIgnoreCase("path"))
                movingDecoPoly.setRotationMode(4);

        } else {
            // With no rotationType, the range set earlier is reset to zero, so the angle
            // attributes matter only when rotationType is present; angleCycle was already computed
            // from the earlier range.
            movingDecoPoly.setRotationRange(0, 0, 0);
        }


        map.entitiesByName.put(movingDecoPoly.name, movingDecoPoly);
        // create runs last so that it works on the fully configured motion and parent settings.
        movingDecoPoly.create();
    }

    /**
     * Dispatches custom records in a fixed order in which the first match wins, checking name
     * substrings first and then type. A record that matches nothing is dropped without error.
     */
    @Override
    public void createCustomObject(PolygonMap map, DictionaryKeyValue atts, String type) {
        EntityMapInfo info = new EntityMapInfo();
        info.loadBasic(map, atts);

        // The name is upper-cased once here and compared against upper-cased keys, which makes
        // every name check case-insensitive.
        String upperCaseName = info.name.toUpperCase();
        String name = info.name;
        //load object as per object name
        if (upperCaseName.contains("cameraBound".toUpperCase()))
            return;
            // Testing custom polygon convex
        else if(upperCaseName.contains("testConvex".toUpperCase())){
            String vertexStr = (String) atts.get("vertices");
            // Vertices and edges arrive as tuple lists such as (0,0),(1,0),(1,1); splitting on ),(
            // yields one string per tuple, and each string is parsed into a float row.
            String unindexedVertex[] = Utility.splitSafe(vertexStr, "),(");
            float[][] points = Utility.parseFloatMatrix(unindexedVertex);

            String edgeStr = (String) atts.get("edges");
            String unindexedEdge[] = Utility.splitSafe(edgeStr, "),(");
            float[][] edges = Utility.parseFloatMatrix(unindexedEdge);

            // The hull is ordered with the edge list, and a non-zero winding result is taken as
            // convex.
            boolean isConvex = Utility.polygonWinding(Utility.orderHullVertices(points, edges)) != 0;
            return;
        }
            // Level Animation Node
        else if(upperCaseName.contains("levelAnimation".toUpperCase())){
            float[] loadedBounds = Utility.parseFloatArray((String)atts.get("scale"));
            return;
        }
            // Level Select Area
        else if (upperCaseName.contains("levelSelectArea".toUpperCase())) {
            // bounds are offsets from the record position in the order left, bottom, right, top.
            // For example, bounds (-50,-20,50,20) at position (100,200) give left 50, right 150,
            // bottom 180 and top 220.
            float[] areaBounds = Utility.parseFloatArray((String)atts.get("bounds"));
            float left = areaBounds[0] + info.position[0];
            float right = areaBounds[2] + info.position[0];
            float bottom = areaBounds[1] + info.position[1];
            float top = areaBounds[3] + info.position[1];
            // levelID is required, because Integer.parseInt throws NumberFormatException when it
            // is missing or not an integer.
            int levelID = Integer.parseInt(info.attributes.get("levelID"));

            LevelSelectArea area = new LevelSelectArea(info, levelID, left, right, bottom, top);

            LevelSelectScreen.levelAreas.add(area);
            // Unlike other records, the area is registered under the upper-cased name, so lookups
            // must use that form.
            map.entitiesByName.put(upperCaseName,area);
            return;
        }
        else if(info.type.equalsIgnoreCase( "CAMNODE" )) {
            // TeleportNode and LevelSelectNode names get dedicated camera nodes, and any other
            // CAMNODE becomes an ordinary camera node built from the raw attributes.
            if(upperCaseName.contains("TeleportNode".toUpperCase()))
                CameraController.addTeleportNode(info.position, atts);
            else if(upperCaseName.contains("LevelSelectNode".toUpperCase())) {
                CameraController.addLevelSelectNode(info.position, atts);
            } else
                CameraController.addCamNode(info.position, atts);
        }
        else if(info.type.equalsIgnoreCase( "CAMRECT" )) {
            CameraController.addCameraRect(info.position, atts);

        }
        else if(upperCaseName.contains("Switch".toUpperCase()))
            createSwitch(map, info);
        else if(Utility.equalsIgnoreCase2(type,"soundNode"))
            EntityCreatorAlphaGuns2.addElementEntityList(map,new SoundNode(info),name);
        else if (Utility.equalsIgnoreCase2(type,"musicNode"))
            EntityCreatorAlphaGuns2.addElementEntityList(map,new MusicNode(info),name);
        else  if(type.equalsIgnoreCase("cinematicNode") || upperCaseName.contains("Animation_Node".toUpperCase())  || upperCaseName.contains("Cinematic_Node".toUpperCase())){
            // Cinematics are matched by the type cinematicNode or by Animation_Node or
            // Cinematic_Node in the name. They are registered with CinematicManager and in the
            // name table, but are not added to entityList.
            Cinematic cinematic = new Cinematic(name,info.position,info.bounds,(DictionaryKeyValue) info.attributes,map,info);
            CinematicManager.register(cinematic);
            map.entitiesByName.put(name,cinematic);
        }

    }

    @Override
    public void createGUIEntity(PolygonMap map, DictionaryKeyValue attributes, String type) {

        EntityMapInfo info = new EntityMapInfo();
        // The spine-aware loader is chosen only when type equals GUI_BUTTON_ANIMATED exactly, in
        // upper case, while getGUIEntity matches by substring in any case.
        if (type.equals("GUI_Button_Animated".toUpperCase())) {
            info.loadSpine(map, attributes);
        } else {
            info.loadBasic(map, attributes);
        }
        Entity guiEntity = getGUIEntity(map, info, type);

        // Buttons go into buttonList as well as into the normal entity lists; a null result fails
        // both checks, so nothing is registered.
        if (guiEntity instanceof GUIButtonAbstract) {
            GUIButtonAbstract button = (GUIButtonAbstract) guiEntity;
            map.buttonList.add(button);
        }

        if (guiEntity != null) {
            // Registration comes before create, so the entity can already be found by name while
            // it is being created.
            addToList(map, guiEntity, info.name, info.attributes);
            guiEntity.create();
        }
    }

    @Override
    public void createGameObject(PolygonMap polygonMap, DictionaryKeyValue attributes) {
        EntityMapInfo info = new EntityMapInfo();
        info.loadBasic(polygonMap, attributes);

        // Records flagged for low-end devices are skipped entirely, including self-registering
        // kinds such as the player and waves.
        if (info.lowEndDevice) return;
        createGameObject(polygonMap, info);
    }

    /**
     * Builds the same attribute dictionary a map file supplies and feeds it through
     * createGameObject, so the name alone picks the object kind and the low-end check still
     * applies. For example, x 10.0 and y 20.5 give the position (10.0,20.5,15).
     */
    public void createGameObjectOnRuntime(PolygonMap map, String name, float x, float y) {
        String positionString = x + "," + y + ",15";

        DictionaryKeyValue<String, String> atributes = new DictionaryKeyValue<>();
        atributes.put("name", name);
        atributes.put("rotation", "(0,0,0");
        atributes.put("bounds", "(-30,-30,30,30)");
        atributes.put("scale", "(1,1,1");
        // A name ending in .csv is also loaded as a key-value resource and flattened to key=value
        // pairs joined by semicolons, such as hp=3;speed=2 once the trailing semicolon is trimmed.
        // The file needs at least one entry, because an empty result makes substring(0, -1) throw.
        if(name.endsWith(".csv")){
            DictionaryKeyValue<String,String> dict = LoadResources.loadKeyValues(name);
            Iterator<String> iterator = dict.keyIterator();
            String resultString = "";
            while(iterator.advance()){
                String key = (String) iterator.getCurrent();
                String value = dict.get(key);
                resultString+=key+"="+value+";";
            }
            atributes.put("attributes",resultString.substring(0,resultString.length()-1) );
        }else {
            atributes.put("attributes","");
        }
        atributes.put("position", "(" + positionString + ")");
        atributes.put("type", "gameObject");

        createGameObject(map, atributes);
    }


    /**
     * Returns a new entity for the caller to register, or null when nothing matches. It also
     * returns null when the branch has already handled the entity itself, as the player, wave
     * manager, waves, spawn points, parachutes and object spawners do. Branches are tested in
     * order and the first substring match wins, so more specific names such as waveCounter and
     * Wave_Manager sit above broader ones such as wave.
     */
    public Entity getGameObject(PolygonMap map, EntityMapInfo info) {
        Entity object = null;

        if (info.name.toUpperCase().contains("EmptyObject".toUpperCase())) {
            object = new EmptyObject(info);
        } else if (info.name.toUpperCase().contains("BulletSpawner".toUpperCase())) {
            object = new BulletSpawner(info);
        } else if (info.name.toUpperCase().contains("checkPoint".toUpperCase())) {
            object = new Checkpoint(info);
        } else if (info.name.toUpperCase().contains("dailyPackDisplay".toUpperCase())) {
            object = new DailyPackDisplay(info);
        } else if (info.name.toUpperCase().contains("menuLootCrateDisplay".toUpperCase())) {
            object = new MenuLootCrateDisplay(info);
        } else if (info.name.toUpperCase().contains("smallHealthBar".toUpperCase())) {
            object = new SmallHealthBar(info);
        } else if (info.name.toUpperCase().contains("skillDisplayObject".toUpperCase())) {
            object = new MenuSkillDisplay(info);
        } else if (info.name.toUpperCase().contains("sideMissionSpot".toUpperCase())) {
            // Side mission spots are also collected by the level select screen, then returned for
            // normal registration.
            object = new SideMissionSpots(info);
            object.name = info.name;
            LevelSelectScreen.sideMissionSpots.add(object);
        } else if(info.name.toUpperCase().contains("SpawnPointPlayer".toUpperCase())) {
            // This check comes before the player branch, whose spawnPoint exclusion also keeps
            // such names out of that branch.
            object = new SafePoint(info);
        }
        else if(info.name.toUpperCase().contains("scrollObjectParent".toUpperCase())) {
            object = new ScrollingButtonParent(info);
        }
        else if(info.name.toUpperCase().contains("guiGlobalAction".toUpperCase())) {
            object = new GlobalGUIAction(info);
        }
        else if(info.name.toUpperCase().contains("CustomVFX".toUpperCase())) {
            object = new CustomVFX(info);
        }
        else if(info.name.toUpperCase().contains("DamagingObject".toUpperCase())) {
            // This check comes before Enemy, so a name like EnemyDamagingObject becomes a damaging
            // object rather than an enemy.
            object = new EnemyDamagingObject(info);
        }
        else if (info.name.toUpperCase().contains("Enemy".toUpperCase())) {
            // A non-null enemy is returned, so it ends up both in map.enemies, via
            // createEnemyObject, and in the entity lists, via createGameObject.
            object = createEnemyObject(map, info);

        } else if (info.name.toUpperCase().contains("player".toUpperCase())
        && !info.name.toUpperCase().contains("spawnPoint".toUpperCase()) )  {
            Debug.logInfo("player found");
            // Maps whose first file path contains playerGuns create no player here.
            if(map.mapFilePaths[0].contains("playerGuns"))
                return null;
            Player player = new Player(info);
            player.create();

            player.reset();

            player.applyMapSettings(info, true);

            player.initDrawOrder();


            player.setDrawLayer(1);
            Entity temp = player.slowMoVisuals;
            // The slow-motion visuals go into the PolygonMap singleton under a random numeric
            // suffix, so repeated loads use differing names unless the random values collide. They
            // are registered before the player itself.
            addElementEntityList(PolygonMap.getInstance(),temp,"slowMoVisuals." + PlatformService.randomInt());
            // The player becomes reachable through playerQuery and playerEntity and is registered
            // in both the entity and collision lists, so object stays null and createGameObject
            // adds nothing more.
            ViewGameplay.playerQuery.addPlayer(player, player.playerIndex);
            ViewGameplay.playerEntity = player;
            addtoEntityAndCollisionList(map, player, info.name);

            ControllerManager.setControllerListener(player, player.playerIndex);

            // The tutorial branch runs only on the first launch, at level index 0, with
            // skin1Equipped; every other case plays the entry animation.
            if(GameManager.launchCount == 1 && LevelInfo.getCurrentLevel().getIndex() == 0 && GameData.skin1Equipped)
            {
                // Tutorial animation
                ViewGameplay.playerQuery.getPlayer().animation.skeleton.setAnimation(PlatformService.hashString("tutorial"), false);


                // Activate the laser spawners for the tutorial
                ArrayList<Entity> children = ViewGameplay.playerQuery.getPlayer().childrenList;

                if(children != null) {
                    for (Iterator<Entity> it = children.iterator(); it.advance(); ) {
                        Entity child = (Entity) it.getCurrent();

                        // Children with ID 353 are cast to BulletSpawner, which throws
                        // ClassCastException if such a child has another type. Each one is
                        // activated only while its spawn timer runs, no laser booster is active
                        // and it is attached to a parent bone.
                        if (child != null && child.ID == 353) {
                            BulletSpawner bulletSpawner = (BulletSpawner) child;

                            if (bulletSpawner.spawnTimer.isRunning()
                                    && !LaserBooster.laserActive
                                    && bulletSpawner.parentBone != null)
                                bulletSpawner.activate();
                        }
                    }
                }
            }
            else  ViewGameplay.playerQuery.getPlayer().animation.skeleton.setAnimation(PlatformService.hashString("entry"), false);
            // Update the player animation
            ViewGameplay.playerQuery.getPlayer().animation.update();
            ViewGameplay.playerQuery.getPlayer().animation.update();
            ViewGameplay.playerQuery.getPlayer().animation.update();
            ViewGameplay.playerQuery.getPlayer().animation.update();

        } else if (info.name.toUpperCase().contains("Wave_Manager".toUpperCase())) {

            // The wave manager is created, then listed and added directly to gameObjects, leaving
            // object null.
            WaveManager waveManager = new WaveManager(info);
            waveManager.create();

            addElementEntityList(map,waveManager,info.name);
            map.gameObjects.add(waveManager);
        } else if (info.name.toUpperCase().contains("AdditiveObjectManager".toUpperCase())) {
            return new AdditiveObjectManager(info);
        }else if (info.name.toUpperCase().contains("FormationAttack".toUpperCase())) {
            // When Game.ignoreRewards is set, this branch returns nothing of its own and falls
            // through to return null.
            if(!Game.ignoreRewards)
            return new FormationAttack(info);
        } else if (info.name.toUpperCase().contains("GlobalObject".toUpperCase())) {
            // GlobalObject.getInstance supplies the object, which is then registered like any
            // other returned entity.
            return GlobalObject.getInstance(info);
        }else if (info.name.toUpperCase().contains("directionPointer".toUpperCase())) {
            return  new DirectionPointer(info);
        }
        else if (info.name.toUpperCase().contains("bombSite".toUpperCase())) {
            return  new BombSite(info);
        }
        else if (info.name.toUpperCase().contains("slowMoDrawOrder".toUpperCase())) {
            return  new SlowMoDrawOrder(info);
        }
        else if (info.name.toUpperCase().contains("waveCounter".toUpperCase())) {
            // Skipped so it is not treated as a wave
        }
        else if(info.name.toUpperCase().contains("wave".toUpperCase())) {
            // Waves are indexed only in wavesByName, not in entityList or gameObjects.
            Wave wave = new Wave(info);
            map.wavesByName.put(info.name, wave);
        } else if (info.name.toUpperCase().contains("SpawnPoint".toUpperCase()) && !info.name.toUpperCase().contains("player".toUpperCase())) {

            // Spawn points not tied to the player are listed and indexed in overlayObjectsByName.
            WaveManagerSpawnPoint spawnPoint = new WaveManagerSpawnPoint(info);

            addElementEntityList(map, spawnPoint, info.name);
            map.overlayObjectsByName.put(info.name, spawnPoint);
        } else if (PowerUps.isPowerUpVariant(info.name)) {
            return  new PowerUps(info);
        }
        else if (info.name.toUpperCase().contains("SimpleObject".toUpperCase())) {
            return  new SimpleObject(info);
        }
        else if (info.name.toUpperCase().contains("TutorialMessage".toUpperCase())) {
            return  new TutorialMessage(info);
        }
        else if (info.name.toUpperCase().contains("CameraObject".toUpperCase())) {
            return  new CameraObject(info);
        }
        else if (info.name.toUpperCase().contains("HoverBoard".toUpperCase())) {
            return new HoverBoard(info);
        }
        else if (info.name.toUpperCase().contains("HelpText".toUpperCase())) {
            return new HelpText(info);
        }
        else if (info.name.toUpperCase().contains("SniperMarkerCreator".toUpperCase())) {
            return  new SniperMarkerCreator(info);
        }
        else if (info.name.toUpperCase().contains("SniperMarkerSingle".toUpperCase())) {
            return  new SniperMarker(2, info);
        }
        else if (info.name.toUpperCase().contains("RewardBasket".toUpperCase())) {
              return new RewardBasket(113,info);
        }
        else if (info.name.toUpperCase().contains("ExplosiveObject".toUpperCase())) {
            return new ExplosiveObject(421,info);
        }
        else if(info.name.toUpperCase().contains("DecorationTruck".toUpperCase())){
            return new DecorationTruck(info);
        }
        else if(info.name.toUpperCase().contains("Switch".toUpperCase())){
            // Switches reach this point only when no earlier branch matched. createSwitch
            // registers them, and createGameObject then skips them.
            return createSwitch(map, info);
        }
        else if(info.name.toUpperCase().contains("CameraAutoScroll".toUpperCase())) {
            return new CameraAutoScroll(info);
        }
        else if(info.name.toUpperCase().contains("BubbleGenerator".toUpperCase())) {
            return new BubbleGenerator(info);
        }
        else if(info.name.toUpperCase().contains("parachute".toUpperCase())) {
            // Parachutes register themselves in the same way as the wave manager and leave object
            // null.
            Parachute parachute = new Parachute(info);

            addElementEntityList(map,parachute,info.name);
            map.gameObjects.add(parachute);
        }
        else if (info.name.toUpperCase().contains("ObjectSpawner".toUpperCase()))
        {
            ObjectSpawner object2 = new ObjectSpawner(info);

            // The spawner is listed and added to gameObjects without a name entry.
            map.entityList.add(object2);
            map.gameObjects.add((GameObject) object2);
        }
        else if (info.name.toUpperCase().contains("TutorialPanel".toUpperCase())) {
            return new TutorialPanel(info);

        }
        return object;
    }
    /**
     * Decoration polygons whose subType is moving, in any case, are swapped for a moving version;
     * all other entities pass through unchanged.
     */
    @Override
    public void onEntityCreatedEvent(PolygonMap polyMap, Entity entity) {
        if (entity instanceof DecorationPolygon) {
            DecorationPolygon deco = (DecorationPolygon) entity;
            String decoType = deco.entityMapInfo.attributes.get("subType");
            if (decoType != null && decoType.equalsIgnoreCase("moving")) {
                loadMovingDecoPoly(polyMap, deco);

            }

        }
    }

    @Override
    public void onColliderCreatedEvent(CollisionPoly collider, DictionaryKeyValue atributes) {

    }


    /**
     * Registers whatever getGameObject returned. An entity with a parentWave attribute is only
     * named in entitiesByName and gameObjectsByName and is kept out of entityList, while every
     * other non-null, non-switch entity gets full registration through addToList.
     */
    private void createGameObject(PolygonMap map, EntityMapInfo info) {

        Entity object = getGameObject(map, info);
        // createSwitch has already registered the switch.
        if (object == null || object instanceof Switch_v2) return;
        if(object.entityMapInfo.attributes.containsKey("parentWave")){
            map.entitiesByName.put(object.entityMapInfo.name, object);
            map.gameObjectsByName.put(object.entityMapInfo.name,object.gameObject);
        }else {
            addToList(map,object,info.name,info.attributes);
        }
    }
}
