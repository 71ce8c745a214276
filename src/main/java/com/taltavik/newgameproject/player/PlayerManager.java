/*
 * Swaps the Player object that fills one player slot while keeping its place in the world.
 * TransferInfo records the outgoing player's map indices, position, state, drones and children in
 * saveState. One of three builders then makes the replacement: a ride built from an entity's enemy
 * data, a new Player from map info, or the earlier Player held in sourceEntity. restoreState
 * copies the saved values onto the replacement and hands control back. performTransfer picks the
 * path from transferState and resets the record afterwards; each builder pauses the player's
 * controller, and restoreState resumes it, so the steps must run in that order.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SlowMoVisuals;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerManager {
    /**
     * A single record is reused for every transfer, and reset returns it to its empty values after
     * each one.
     */
    public TransferInfo transferInfo = new TransferInfo();

    public static class TransferInfo
    {
        /**
         * Values of transferState that performTransfer dispatches on; the -1 left by reset matches
         * none of them.
         */
        public static final int TRANSFER_STATE_TARGET_ENTITY = 1;
        public static final int TRANSFER_STATE_PLAYER = 2;
        public static final int TRANSFER_STATE_MAPINFO = 3;

        public int savedState;
        public float savedDrawOrder;
        public boolean savedActive;
        public boolean savedVisibility;
        public Point savedPosition;
        public SlowMoVisuals slowMoVisuals;
        public int facingDirection;
        public Entity sourceEntity;
        public int transferType;
        public boolean wasHidden;
        public boolean wasLocked;
        public EntityMapInfo mapInfo;
        public Point spawnPosition;
        public int transferState;

        public ArrayList savedDrones;
        public Entity parent;
        public ArrayList children;
        public int playerId;
        public Player player;
        /**
         * Positions of the player in PolygonMap.entityList and gameObjects, taken in saveState.
         * They are used to remove the player and, on the entity path, to insert the replacement at
         * the same place.
         */
        public int entityIndex;
        public int collisionIndex;
        public DictionaryKeyValue controllerBindings;
        public boolean savedEnabled;
        public static int getTransferState(TransferInfo transferInfo) { return transferInfo.transferState; }
        public static int setTransferState(TransferInfo transferInfo, int transferState) { return (transferInfo.transferState = transferState); }
        public static int getEntityIndex(TransferInfo transferInfo) { return transferInfo.entityIndex; }
        public static int getCollisionIndex(TransferInfo transferInfo) { return transferInfo.collisionIndex; }

        /**
         * Clears the record to -1, false or null. playerId, parent and slowMoVisuals keep their
         * last values until the next saveState overwrites them.
         */
        public void reset()
        {
            this.entityIndex = -1;
            this.collisionIndex = -1;
            this.savedVisibility = false;
            this.savedActive = false;
            this.savedState = -1;
            this.savedPosition = null;
            this.savedDrawOrder = -1;
            this.facingDirection = -1;
            sourceEntity = null;
            this.transferType = -1;
            this.wasHidden = false;
            this.wasLocked = false;
            this.mapInfo = null;
            this.spawnPosition = null;
            this.transferState = -1;
            this.savedDrones = null;
            this.children = null;
            this.player = null;
            this.controllerBindings = null;
            this.savedEnabled = false;
        }

        /**
         * Builds the ride for the enemy in sourceEntity and puts it in the player's slot.
         * saveState must run first, because this removes the old player by the saved indices. The
         * ride isn't added to the lists here; swapToNewPlayer inserts it.
         */
        public Player recreatePlayerFromEntity()
        {
            PolygonMap polyMap = PolygonMap.getInstance();

            // unregister.
            {
                polyMap.removeFromCells(player);

                polyMap.entityList.removeAt(entityIndex);
                polyMap.gameObjects.removeAt(collisionIndex);
            }

            // This local player is the new ride, while this.player is still the one being
            // replaced.
            Player player;

            facingDirection = sourceEntity.enemy.facingDirection;

            // Create currentRide.
            // The ride's type is the enemy's rideId (its map ID is the generic enemy ID).
            int rideType = sourceEntity.enemy.rideId;
            BulletData b = sourceEntity.enemy.bulletData;
            EntityMapInfo entityMapInfo = sourceEntity.enemy.entityMapInfo;
            // Tank ride types get a PlayerTank, which also takes the enemy's map info and tutorial
            // flag. Submarine types get a PlayerSubmarine, and any other type becomes a
            // PlayerAircraft.
            if(PlayerTank.isTankType(rideType))
            {
                player = new  PlayerTank(rideType,facingDirection,b,entityMapInfo);
                player.showTutorial = sourceEntity.enemy.showTutorial;
            }
            else if(PlayerSubmarine.isSubmarineType(rideType))
                player = new  PlayerSubmarine(rideType,facingDirection,b);
            else
                player = new PlayerAircraft(rideType,facingDirection,b);

            ViewGameplay.playerQuery.removePlayer(this.player);
            // The new ride takes the slot index of the old player.
            ViewGameplay.playerQuery.addPlayer(player, this.player.playerIndex);

            player.setScale(sourceEntity.getScaleX());
            // Input stays paused until restoreState sets the new listener and resumes.
            ControllerManager.pauseController(player.playerIndex);

            Entity entity = CameraController.getTargetEntity();
            if(entity instanceof Player)
            {
                Player p1 = (Player) entity;
                // Retargets the camera only when it was following the player being replaced; it
                // compares against the old UID and passes the new ride.
                if (entity.UID == this.player.UID) {
                    CameraController.setTargetEntity(player);
                }
            }
            return player;
        }

        /**
         * Same slot hand-over for a fresh Player built from mapInfo, but it doesn't touch
         * PolygonMap; restoreAndSpawnPlayer adds the new player to the lists. Map settings are
         * applied only when mapInfo is present.
         */
        public Player createPlayerFromMapInfo()
        {
            Player player = new Player(mapInfo);

            ViewGameplay.playerQuery.removePlayer(this.player);
            ViewGameplay.playerQuery.addPlayer(player, this.player.playerIndex);

            if(mapInfo!=null)
                player.applyMapSettings(mapInfo,false);
            ControllerManager.pauseController(player.playerIndex);

            Entity entity = CameraController.getTargetEntity();
            if(entity instanceof Player)
            {
                Player p1 = (Player) entity;
                if (entity.UID == this.player.UID) {
                    CameraController.setTargetEntity(player);
                }
            }
            return player;

        }

        /**
         * Must run while player still holds the outgoing Player and that Player is still in
         * PolygonMap's lists. The position is copied into a new Point and the child list into a
         * new ArrayList. Drones are listed into savedDrones before detachDrones, so restoreState
         * can give them to the replacement. When childrenList is null, children keeps its previous
         * value.
         */
        public void saveState()
        {
            playerId = player.playerIndex;
            entityIndex = PolygonMap.getInstance().entityList.indexOf(player);
            collisionIndex = PolygonMap.getInstance().gameObjects.indexOf(player);

            savedVisibility = player.getVisibility();
            savedActive = player.isActiveState();
            savedState = player.currentState;
            savedEnabled = player.enabled;
            savedDrawOrder = player.drawOrder;
            slowMoVisuals = player.slowMoVisuals;
            savedPosition = new Point(player.position);
            facingDirection = player.facingDirection;

            savedDrones = new ArrayList();
            parent = player.parent;

            if(player.childrenList!=null)
                children = new ArrayList(player.childrenList);

            for( int i = 0 ; i < player.drones.size() ;  i++)
            {
                Drone drone = (Drone) player.drones.get(i);
                savedDrones.add(drone);
            }
            player.detachDrones();
        }

        /**
         * Returns to the Player kept in sourceEntity, which must be a Player. The current player
         * is removed from the map and the slot, and the earlier one takes its index; it isn't
         * re-added to PolygonMap's lists here.
         */
        public Player restorePlayer()
        {
            facingDirection = sourceEntity.gameObject.facingDirection;
            PolygonMap polyMap = PolygonMap.getInstance();
            // unregister.
            {
                polyMap.removeFromCells(player);

                polyMap.entityList.removeAt(entityIndex);
                polyMap.gameObjects.removeAt(collisionIndex);
            }
            Player parent = (Player) sourceEntity;
            ViewGameplay.playerQuery.removePlayer(player);
            ViewGameplay.playerQuery.addPlayer(parent, player.playerIndex);
            ControllerManager.pauseController(parent.playerIndex);
            return parent;
        }

        /**
         * Copies the saved values onto the new player, with a non-null spawnPosition overriding
         * the saved position. savedDrones and slowMoVisuals must be set, so saveState has to run
         * first, and drones already on the player aren't added twice. Setting the listener and
         * resuming the controller ends the pause started while swapping.
         */
        public void restoreState(Player player)
        {
            player.playerIndex = playerId;
            player.drawOrder = savedDrawOrder;
            if(spawnPosition == null)
                player.position.set(savedPosition);
            else
                player.position.set(spawnPosition);
            player.facingDirection = facingDirection;
            player.setVisibility(savedVisibility);
            player.setActiveState(savedActive);
            player.gameObject = player;
            player.currentState = savedState;
            player.parent = parent;
            if(children!=null)
                player.addChildren(children);

            for( int i = 0 ; i < savedDrones.size() ; i++ )
            {
                Drone drone = (Drone) savedDrones.get(i);
                drone.setPlayer(player);
                if(!player.drones.contains(drone))
                    player.addDrone(drone);
            }

            player.slowMoVisuals = slowMoVisuals;
            player.slowMoVisuals.setTarget(player);
            player.enabled = savedEnabled;
            ControllerManager.setControllerListener(player,player.playerIndex);
            ControllerManager.resume();

        }
    }

    public TransferInfo getTransferInfo() {
        return transferInfo;
    }

    public static TransferInfo getTransferInfoOf(PlayerManager playerManager) {
        return playerManager.transferInfo;
    }

    public boolean transferActive = false;
    public void beginTransfer(Player player)
    {
        TransferInfo.setTransferState(transferInfo, TransferInfo.TRANSFER_STATE_MAPINFO);
        transferInfo.player = player;
    }


    /**
     * Keeps the record while transferActive is set; otherwise it drops the reference to it.
     */
    public void endTransfer()
    {
        if(transferActive)
            return;
        transferInfo = null;
        transferActive = false;
    }

    /**
     * Each path resets the record after it runs, so a second call without a new beginTransfer does
     * nothing.
     */
    public void performTransfer()
    {
        switch (TransferInfo.getTransferState(transferInfo))
        {
            case TransferInfo.TRANSFER_STATE_MAPINFO:
                restoreAndSpawnPlayer();
                transferInfo.reset();
                break;

            case TransferInfo.TRANSFER_STATE_PLAYER:
                restoreExistingPlayer();
                transferInfo.reset();
                break;

            case TransferInfo.TRANSFER_STATE_TARGET_ENTITY:
                swapToNewPlayer();
                transferInfo.reset();
                break;
        }
    }

    /**
     * onTransfer is called on the outgoing player before the replacement exists, and again on the
     * new player after it joins the entity and collision lists. Animation and bounds are updated
     * first, so the new player enters the lists at its restored position.
     */
    public final void restoreAndSpawnPlayer()
    {
        transferInfo.saveState();
        transferInfo.player.onTransfer(transferInfo);
        Player player = transferInfo.createPlayerFromMapInfo();
        transferInfo.restoreState(player);

        player.animation.update();
        player.collision.updateBounds();
        player.resetInputState();

        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), player, null);
        player.onTransfer(transferInfo);

    }

    /**
     * Both the outgoing and the restored player have their transfer state reset, and onRestored
     * runs after animation and bounds are updated.
     */
    public void restoreExistingPlayer()
    {
        transferInfo.player.resetTransferState();
        transferInfo.saveState();

        Player player = transferInfo.restorePlayer();
        transferInfo.restoreState(player);


        player.resetTransferState();
        player.animation.update();
        player.collision.updateBounds();
        player.onRestored();

    }

    /**
     * sourceEntity is marked for removal first, because its enemy becomes the new ride. The ride
     * is inserted at the saved entity and collision indices, keeping the old player's place in
     * draw and collision order.
     */
    public void swapToNewPlayer()
    {
        transferInfo.sourceEntity.setRemove(true);
        transferInfo.player.resetTransferState();
        transferInfo.saveState();

        Player player = transferInfo.recreatePlayerFromEntity();
        transferInfo.restoreState(player);

        player.resetTransferState();
        // The saved controller bindings become the new player's switches to activate on animation
        // events.
        player.switchesToActivateOnAnimEvent = transferInfo.controllerBindings;

        player.animation.update();
        player.collision.updateBounds();

        PolygonMap.getInstance().entityList.insertAt(TransferInfo.getEntityIndex(transferInfo), player);
        PolygonMap.getInstance().gameObjects.insert(TransferInfo.getCollisionIndex(transferInfo), player);
    }
}
