/*
 * Flies a rising airstrike booster across the screen and damages what it overlaps. It starts at
 * the horizontal centre of the camera, 550 units below the bottom edge. Each frame
 * updateObjectBounds subtracts the configured Y velocity, which moves it up. A 0.25-second timer
 * scatters random blast effects around it while it rises. Objects with ID 432 that are alive and
 * not immune take 50 damage once per pass. The static hitObjects list remembers them, so their
 * once-per-pass flag can be cleared when the booster leaves through the top of the camera.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class AirstrikeBooster extends BoosterParent
{
    /**
     * Static, so one list is shared by every airstrike. onCollision adds each damaged object, and
     * update clears the collidedWithAirstrike flag on every listed object once the booster is
     * off-screen.
     */
    public static ArrayList hitObjects=new ArrayList();
    public Timer blastTimer;
    public String[] blastPaths;
    public AirstrikeBooster(int gameObjectID, EntityMapInfo entityMapInfo) {
        super(gameObjectID, entityMapInfo);
        initialize();
    }
    @Override
    public void activate() {
        HUDManager.enablePowerUp("airstrike");
        setRemove(true);
        ViewGameplay.getInstance().resetBoosterOverlay();
    }

    public void initialize()
    {
        // The booster config supplies defaults for any value the map attributes lack.
        ConfigrationAttributes ca = BitmapCacher.boosterConfig;
        this.animation = new SkeletonAnimation(this, BitmapCacher.airStrikeSkeleton);
        animation.skeleton.setAnimation(PlatformService.hashString("idle"), true);

        this.collision = new CollisionAABB(this);
        this.collision.aabb.shrinkPercentX = 0;
        this.collision.aabb.shrinkPercentY = 0;
        this.collision.setLayer("playerLayer");

        this.animation.update();
        this.animation.update();

        // Uses the map attribute if present, otherwise the config value. If neither has the key,
        // Float.parseFloat receives null and throws.
        this.velocity.y = Float.parseFloat(entityMapInfo.attributes.getOrDefault("AirStrikeVelocityY", ca.attributes.get("AirStrikeVelocityY")));
            this.position.x = CameraController.getCenterX();
        // Y grows downward here, because top is y minus half the height. So this places the
        // booster below the visible area, and subtracting a positive velocity.y moves it up.
        this.position.y = CameraController.getBottom()+550f;
        // Five above the player's draw order, so the booster is painted over the player.
        this.drawOrder = ViewGameplay.playerQuery.getPlayer().drawOrder+5;

        // Each time this timer fires in update, one blast effect spawns.
        blastTimer=new Timer(0.25f);
        blastTimer.start();
        blastPaths = new String[]{"/Images/Sprites/smallBlast/smallBlast1/", "/Images/Sprites/smallBlast/smallBlast2/",
        "/Images/Sprites/medium/medium1/", "/Images/Sprites/medium/medium2/"};

        // Frames are loaded up front because update spawns effects by the hash of these same
        // paths.
        for (int i=0;i<blastPaths.length;i++)
        {
            SpriteVFX.loadFrames(blastPaths[i]);

        }
    }

    @Override
    public void animationEvent(int i, float v, String s) {
       
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        // IDs 100, 610 and 9992 are ignored. Any other ID is printed, and only ID 432 can take
        // damage.
        switch (collider.ID)
        {
            case 100:
            case 610:
            case 9992:
                break;
            default:
                System.out.println( collider.ID + "\t" + collider.name );
                if(collider.ID==432) {
                    if(collider.currentHP>0 && !collider.isImmune)
                    {
                        // The flag stops repeat damage on later frames while the overlap
                        // continues. It stays set until the booster leaves the top of the screen.
                        if(collider.collidedWithAirstrike==false) {
                            ((EnemyCustomAnim) collider).applyDamage(collider, 50);
                            collider.collidedWithAirstrike=true;
                            hitObjects.add(collider);
                        }
                    }
                }
                break;
        }
        // Always returns false.
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int stateId) {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Re-enables the airstrike power-up in the HUD when the object is destroyed.
        HUDManager.enablePowerUp("airstrike");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Only queues itself. The actual drawing happens later, in paintFromCache.
        PolygonMap.getInstance().cachedEntities.add(this);
    }

    @Override
    public void paintFromCache(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, this.animation.skeleton.skeleton, cameraPoint);
        if (Debug.topLevelDebug) {
            this.collision.debugDraw(polygonSpriteBatch, cameraPoint);
        }
    }

    @Override
    public void update() {
        this.animation.update();

        this.collision.updateBounds();

        // Removal happens when the bottom edge passes above the camera top. For example, with top
        // 0 and height 200, the booster is removed once y is below -100.
        if(position.y+ collision.getHeight()/2<CameraController.getTop())
        {
            setRemove(true);
            ViewGameplay.getInstance().resetBoosterOverlay();
            for (int i=0;i<hitObjects.size();i++)
            {
                ((GameObject)hitObjects.get(i)).collidedWithAirstrike=false;
            }
        }

        if(blastTimer.advanceFrame())
        {
            // Picks one of the four blast paths at random. X is offset by -500 to 500. Subtracting
            // a value from -400 to -200 puts the blast 200 to 400 units below the booster, at a
            // random scale of 1 to 2, drawn just behind it with drawOrder-1.
            SpriteVFX.spawn(PlatformService.hashString(blastPaths[PlatformService.randomIntBelow(blastPaths.length)]),position.x+PlatformService.randomIntInRange(-500,500),position.y-PlatformService.randomIntInRange(-400,-200), false, 2, 0, PlatformService.randomFloat(1f,2f), false, 1f,1f,1f,1f,null,this,500,drawOrder-1);
        }
    }

    @Override
    public void updateObjectBounds()
    {
        this.animation.update();

        // Movement happens here rather than in update. The bounds are then rebuilt around the new
        // position from the collision size.
        this.position.y-=velocity.y;
        this.left = this.position.x - this.collision.getWidth() / 2.0f;
        this.right = this.position.x + this.collision.getWidth() / 2.0f;
        this.top = this.position.y - this.collision.getHeight() / 2.0f;
        this.bottom = this.position.y + this.collision.getHeight() / 2.0f;

    }


}
