package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.platform.ArrayList;

/**
 * The players of the running level, in the order of their playerIndex. ViewGameplay keeps one
 * instance; entity code asks it for the player instead of holding one.
 */
public class PlayerQuery {
    public ArrayList<Player> players = new ArrayList<Player>();
    public boolean locked;
    public boolean trapPlayerX, trapPlayerY;
    public boolean standby;

    /**
     * The primary player: the one with the lowest index, or null before the level made one.
     */
    public Player getPlayer() {
        return players.size() > 0 ? players.get(0) : null;
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    /**
     * The living player closest to the point; falls back to the primary player when all are dead.
     */
    public Player getNearestPlayer(Point point) {
        Player nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player == null || player.isDead())
                continue;
            float d = Utility.distanceBetween(point, player.position);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        return nearest != null ? nearest : getPlayer();
    }

    /**
     * Gives the player the index and keeps the list ordered by index; a player already holding
     * that index is replaced.
     */
    public void addPlayer(Player player, int index) {
        player.playerIndex = index;
        int at = 0;
        while (at < players.size()) {
            Player other = players.get(at);
            if (other.playerIndex == index) {
                players.removeAt(at);
                break;
            }
            if (other.playerIndex > index)
                break;
            at++;
        }
        players.insert(at, player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public boolean isPlayer(Entity entity) {
        return entity != null && players.contains(entity);
    }

    /**
     * A shielded player makes bullets burst on it without taking their damage.
     */
    public boolean isShielded(Entity entity) {
        return isPlayer(entity) && ((Player) entity).isInvincible();
    }

    public boolean canBeHit(Entity entity) {
        return isPlayer(entity) && ((Player) entity).canBeHit();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player != null) {
                player.movementLocked = locked;
                if (locked)
                    player.resetInputState();
            }
        }
    }

    public void setTrapPlayerX(boolean trap) {
        trapPlayerX = trap;
    }

    public void setTrapPlayerY(boolean trap) {
        trapPlayerY = trap;
    }

    public void teleportTo(Point point) {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player != null)
                player.placeAt(point.x, point.y);
        }
    }

    public void sendEvent(int type, Entity source) {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player != null)
                player.onExternalEvent(type, source);
        }
    }

    /**
     * After a loadout change in the menu: the player takes the equipped guns again.
     */
    public void refresh() {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player != null)
                PlayerInventory.applyLoadout(player);
        }
    }

    public void resetInput() {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player != null) {
                player.resetInputState();
                ControllerManager.resetController(player.playerIndex);
            }
        }
    }

    public void resetPlayers() {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player != null) {
                player.velocity.x = 0;
                player.velocity.y = 0;
                player.targetPosition.x = player.position.x;
                player.targetPosition.y = player.position.y;
            }
        }
    }

    public void resetCamera() {
        CameraController.setTargetEntity(getPlayer());
    }

    /**
     * Boosters ride along as the player's children; after a teleport they are put back on it.
     */
    public void resetBoosters() {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player == null || player.childrenList == null)
                continue;
            for (int j = 0; j < player.childrenList.size(); j++) {
                Entity child = player.childrenList.get(j);
                if (child instanceof BoosterParent)
                    child.position.setXY(player.position.x, player.position.y);
            }
        }
    }

    /**
     * Re-evaluates each player's state, e.g. after the camera's scroll locks changed.
     */
    public void updateAllStates() {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player != null && player.stateManager != null)
                player.stateManager.advanceState();
        }
    }

    /**
     * Players shown in a menu are drawn as GUI entities.
     */
    public void setGUIPlayerState() {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player != null)
                player.isGUIEntity = true;
        }
    }

    public void hideHud() {
        ControllerManager.paused = true;
    }

    public void showHud() {
        ControllerManager.resume();
    }

    public void enterStandby() {
        standby = true;
        setLocked(true);
    }

    public void exitStandby() {
        standby = false;
        setLocked(false);
    }

    public void deallocate() {
        if (players != null)
            players.clear();
        players = null;
    }
}
