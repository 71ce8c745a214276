/*
 * Provides the shared base for player drones. It covers construction with owner, position and
 * animation, registration with the player and the map lists, and the ammo readout painted near the
 * drone. It also holds facing helpers, config parsing and creation of death explosions from
 * config. Subclasses supply the animations and per-type behaviour. The constructor calls their
 * createAnimation before their field initializers run, so that method must not depend on subclass
 * fields.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public abstract class Drone extends GameObject {
    public DieExplosions dieExplosions;

    /**
     * Blocks re-entry into _deallocateClass while cleanup is under way.
     */
    public boolean deallocating = false;
    /**
     * There is one instance per drone, and subclasses refill it before each shot.
     */
    public BulletData bulletData;

    public Player player;
    public int maxAmmo;

    public int ammo;

    public Drone(Player p, int type, float x, float y){
        super(type); player = p; position = new Point(x,y);
        // createAnimation runs before subclass field initializers, so animation is ready by the
        // time subclass constructor bodies use it.
        createAnimation(); isDrone = true; velocity = new Point();
        bulletData = new BulletData();
    }

    public static void addDrone(Player player, Drone drone,String key) {
        player.addDrone(drone);
        // The drone is drawn one step above the player, so bullets at drawOrder - 1 get the
        // player's own draw order.
        drone.drawOrder = player.drawOrder +1;
        PolygonMap.getInstance().entityList.add(drone);
        PolygonMap.getInstance().gameObjects.add(drone);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), drone, key, null);
    }
    public abstract void playLoopAnimation();
    /**
     * The step scales with deltaTime, so dx acts as a speed.
     */
    public void moveX(float dx){position.x+=dx*deltaTime;}
    public abstract void playStandAnimation();
    public abstract void createAnimation();

    public void paintBody(PolygonSpriteBatch gSpriteBatch, Point cameraPos) {
        // The icon sits 30 left of the drone and 100 off it on y, vertically centred on py. The
        // count starts 5 units past the icon's right edge.
        float px=position.x-30,py = position.y-100;
        Bitmap.drawBitmap(gSpriteBatch,BitmapCacher.droneBulletBitmap,px-cameraPos.x, py-cameraPos.y-BitmapCacher.droneBulletBitmap.getHeight()/2);
        drawAmmoCount(gSpriteBatch, cameraPos, py, px + BitmapCacher.droneBulletBitmap.getWidth() + 5);
    }
    public void drawAmmoCount(PolygonSpriteBatch gSpriteBatch, Point cameraPos, float py, float px) {
        // Prints the number while ammo is above zero, and EMPTY at zero or below.
        HUDManager.boosterFont.drawWithColor(ammo>0?""+ammo:"EMPTY", gSpriteBatch,px-cameraPos.x, py-cameraPos.y-HUDManager.boosterFont.lineHeight/2-5,255,255,255,255,1.5f);
    }
    public void syncFacingWithPlayer() {facingDirection=player.facingDirection;}

    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;
        if(dieExplosions!=null)dieExplosions.deallocate(); dieExplosions = null;
        // Cleanup runs in order: explosions, then the owning player's own _deallocateClass, then
        // bulletData. Each reference is nulled even if it was already null.
        if(player!=null)player._deallocateClass();player = null;
        if(bulletData!=null)bulletData.deallocate(); bulletData = null;
        super._deallocateClass();
        deallocating = false;
    }
    /**
     * Equal x counts as right, so the result is -1 only when the target is strictly to the left.
     */
    public void faceTarget(Entity target) {facingDirection = target.position.x<position.x?-1:1;}
    public boolean isCameraLocked() { return CameraController.isLocked();}
    /**
     * Integer.parseInt throws NumberFormatException when the attribute is absent (null) or not
     * numeric.
     */
    public int readIntConfig(ConfigrationAttributes config, String attr) {return Integer.parseInt( config.attributes.get(attr));}
    public void createDieExplosions(ConfigrationAttributes config) {
        // Bones are read before the null check, so the animation must exist even when config is
        // null. With a null config, dieExplosions stays null.
        Array boneNames = animation.skeleton.skeleton.getBones();
        if (config == null)return;
        String expNames[] = new String[]{"smallBlast", "inAirExplosionBIG"};
        int explosions[] = null; int defaultExplosion = VFX.SMALL_BLAST;
        // A comma list from config replaces the two default names. For example, "a,b,c" yields
        // three hashed ids.
        if (config.explosionNames != null) expNames = Utility.splitString(config.explosionNames, ",");
        explosions = new int[expNames.length];
        for (int i = 0; i < explosions.length; i++) explosions[i] = PlatformService.hashString(expNames[i]);
        if (config.defaultExplosion != null) defaultExplosion = PlatformService.hashString(config.defaultExplosion);
        // A zero scale in config falls back to 0.2.
        float launchScale = config.explosionScale == 0 ? 0.2f : config.explosionScale;
        dieExplosions = new DieExplosions(this, explosions, defaultExplosion, launchScale, boneNames);
    }
    public void resetAmmo() {ammo = maxAmmo;}
    public void setPlayer(Player p) {player = p;}
    public void placeAt(float x,float y){position.x = x; position.y = y;}
}
