/*
 * Decides whether a TimelineFX decoration that moves with a parent, a path, a wave or a cinematic
 * timeline still needs updating. It keeps the effect active if any of these is in the region, or
 * if its own bounds are.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Wave;

public class DecorationTimelineFXMoving extends DecorationTimelineFX {
    public DecorationTimelineFXMoving(EntityMapInfo e) {
        super(e);
        ID = 99915;
    }

    @Override
    public boolean shouldUpdateObject(Rect region) {
        Wave parentWave = this.parentWave;
        // Any effect that belongs to a wave is always updated, with no region test.
        if (parentWave != null) return true;

        Entity parent = this.parent;
        // The parent must be non-null because it is dereferenced; an ID of -1 counts as having no
        // parent in view.
        boolean isParentEntityInCamera = parent.ID == -1? false:parent.shouldUpdateObject(region);
        // The ternary applies to the whole OR, so the path is tested only when the parent is not
        // in view and a pathway exists. When the parent is in view this value is false, but the
        // result is already true.
        boolean isPathInCamera = isParentEntityInCamera || pathWay == null ? false : isPathInMap(region);
        EntityTimeLineManager timeLineManager = this.currentEntityTimeLineManager;
        boolean isTimelineInCamera = timeLineManager != null && timeLineManager.cinematic.shouldUpdateObject(region);

        return isParentEntityInCamera || isPathInCamera || isTimelineInCamera || areObjectBoundsInsideRect(region);
    }
}
