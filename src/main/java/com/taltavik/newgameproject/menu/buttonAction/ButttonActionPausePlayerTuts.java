/*
 * Pauses gameplay by flagging every player as paused, then making one pass over the map's entity
 * list. That pass removes bullets, enemies and entities with ID 422, and pauses and resets waves
 * reached through ID 9992 switches. Side pack buttons are then shown again. The button press and
 * the static pauseGameplay run the same steps.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class ButttonActionPausePlayerTuts extends ButtonAction {

    public ButttonActionPausePlayerTuts(String command) {

    }

    public boolean initialized = false;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {
        // Delegates to the static method so callers without an instance can pause the same way.
        pauseGameplay();
    }

    public static void pauseGameplay() {
        // Pause Player
        Iterator i = ViewGameplay.playerQuery.getPlayers().iterator();
        // The platform Iterator is stepped with advance() before each getCurrent() read.
        while (i.advance()) {
            Player player = ((Player) i.getCurrent());
            player.paused = true;
        }
        // Remove bullets, enemies and entities of type 422, and stop waves
        for (int n = 0; n < PolygonMap.getInstance().entityList.size(); n++) {
            Entity entity = (Entity) PolygonMap.getInstance().entityList.get(n);
            // Every entity has hideUpdateAndPaint cleared, including those flagged for removal
            // below. The loop re-reads the list size on each pass.
            entity.hideUpdateAndPaint = false;
            switch (entity.ID) {
                case 9992:
                    // The switch is fetched again by its own name, and its first rule's entity
                    // counts as the wave manager only when that entity's ID is 99998.
                    Switch_v2 TS = (Switch_v2) PolygonMap.entitiesByName.get(entity.name);
                    Entity WM = TS.rules[0].getEntity();
                    if (WM != null && WM.ID == 99998) {
                        ((WaveManager) WM).pauseWaves();
                        ((WaveManager) WM).resetWaves();
                    }
                    break;
                default:
                    if (entity.isBullet) {
                        entity.setRemove(true);
                    } else if (entity.isEnemy) {
                        // An active burn effect on an enemy is hidden and its particles stopped
                        // before the enemy is flagged for removal.
                        FireBurn fireBurn = ((Enemy) entity).fireBurn;
                        if (fireBurn != null && fireBurn.active) {
                            fireBurn.hide = true;
                            fireBurn.stopParticles();
                        }
                        entity.setRemove(true);
                    } else if (entity.ID == 422) {
                        entity.setRemove(true);
                    }
            }
        }
        SidePacksManager.setPackButtonsHidden(false);

    }
}
