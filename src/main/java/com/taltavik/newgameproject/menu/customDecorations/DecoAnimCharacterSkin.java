/*
 * Animated decoration that shows the player's current character skin instead of the skeleton it
 * was configured with. initSkeleton swaps in the cached skin resources keyed by the player id and
 * builds the Spine skeleton from them, keeping the configured path. It always starts the fixed
 * heavyGunStand animation, and it updates and counts as inside the camera on every frame.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DecoAnimCharacterSkin extends DecorationAnimation {
    public DecoAnimCharacterSkin(SkeletonResources rm, EntityMapInfo eme) {
        super(rm, eme);
    }

    @Override
    public void initSkeleton(SkeletonResources rm) {
        // Must run before the skeleton is built, because the build reads atlas and data from the
        // swapped-in resources; the rm argument only supplies the path.
        loadSkinResources();
        animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources.atlas, skeletonResources.skeletonData));
        animation.skeleton.skeletonPath = rm.path;
    }

    @Override
    public void setAnimationByName(SkeletonResources rm, EntityMapInfo eme) {
        // Ignores the animation named in the map entry and always starts heavyGunStand.
        animation.setAnimation(PlatformService.hashString("heavyGunStand"), false, -1);
    }

    // Uses the skeleton resources of the player's current skin.
    public void loadSkinResources() {
        skeletonResources = (SkeletonResources) GUIData.skeletonCache.get(PlayerProfile.getPlayerId());
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point pOffset) {
        super.paint(polyBatch, pOffset);
    }

    @Override
    public boolean shouldUpdateObject(Rect gameCam) {
        // Always true, so the skin keeps updating even outside the camera rect.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect gameCam) {
        return true;
    }
}
