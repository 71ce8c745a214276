/*
 * Shows "RECHARGING..." while stamina is below max and "ENERGY FULL" otherwise. It also makes
 * visible only the matching one of two image panels. Both panels are found by name in PolygonMap
 * during onCreatedAllObjects, so update has to wait until after that call. This element's teardown
 * releases the panels.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

public class DecorationTextStaminaStatus extends DecorationText {
    public final String rechargingLabel = "RECHARGING...";
    public final String fullLabel = "ENERGY FULL";

    public DecorationImage rechargingPanel;
    public DecorationImage fullPanel;
    public boolean deallocating = false;

    public DecorationTextStaminaStatus(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    public String updateStatus() {

        // Called on every visible update. Both panels must have been found, because each one is
        // toggled without a null check.
        if (PlayerProfile.getStamina() < PlayerProfile.getMaxStamina()) {
            fullPanel.setVisible(false);
            rechargingPanel.setVisible(true);
            return "RECHARGING...";
        }

        fullPanel.setVisible(true);
        rechargingPanel.setVisible(false);
        return "ENERGY FULL";
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        // Each panel is released and its reference nulled before the base teardown; the flag stops
        // nested calls from repeating this.
        if (rechargingPanel != null)
            rechargingPanel._deallocateClass();
        rechargingPanel = null;

        if (fullPanel != null)
            fullPanel._deallocateClass();
        fullPanel = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // A name missing from the map leaves the matching panel field null.
        if (PolygonMap.entitiesByName.getOrDefault("upperPanel_recharging", null) != null)
            rechargingPanel = (DecorationImage) PolygonMap.entitiesByName.get("upperPanel_recharging");

        if (PolygonMap.entitiesByName.getOrDefault("upperPanel_energyFull", null) != null)
            fullPanel = (DecorationImage) PolygonMap.entitiesByName.get("upperPanel_energyFull");
    }

    @Override

    public void update() {
        if (hideUpdateAndPaint) return;

        // super.update() is not called, so each frame only the text and the panel visibility are
        // refreshed.
        this.text = updateStatus();
    }
}
