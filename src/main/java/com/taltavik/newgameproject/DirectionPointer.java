/*
 * Shows a skeleton arrow that plays "go_right" or "go_left" depending on its rotation. It is
 * visible only while activated, and after its configured number of cycles it hides for a
 * configured interval before replaying. Both constructors load the shared skeleton and the
 * per-class config, read the timing values, and start the animation. Switch events whose region
 * name contains "activate" turn it on or off. The animation-complete callback starts the hide
 * timer, and update unhides the arrow and replays once that timer elapses. The static
 * globallyActivated flag lets an active map-placed pointer suppress every pointer built from bare
 * coordinates.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DirectionPointer extends GameObject {
    /**
     * Names are hashed once so setAnimation can select by int id; playAnimation chooses between
     * these two.
     */
    public static int goRightAnimId = PlatformService.hashString("go_right");
    public static int goLeftAnimId = PlatformService.hashString("go_left");

    public static boolean globallyActivated; // set while a map-placed pointer is active; hides pointers created without map data

    public boolean activated;
    public boolean deallocating = false;

    /**
     * Counts the hidden gap between play rounds, started by animationStateComplete and stopped by
     * activate, deactivate or its own expiry.
     */
    public Timer timer;
    public int invisibleTime;
    /**
     * Rotation captured at construction; playAnimation always derives the drawn rotation from
     * this, so repeated calls never flip an already flipped angle.
     */
    public float baseRotation;
    public int cyclesToPlay;

    // config
    public static ConfigrationAttributes config;

    public static void loadConfig(){
        // Shared by all instances and read once; _deallocateStatic disposes it and _initStatic
        // drops it so the next construction reloads.
        if(config != null) return;

        config = new ConfigrationAttributes("Configs/GameObjects/directionPointer.csv");
    }

    private void loadAttributes(DictionaryKeyValue att){
        // Integer.parseInt throws NumberFormatException if the key is absent or not an integer.
        this.invisibleTime = Integer.parseInt(config.attributes.get("invisTime"));
        this.cyclesToPlay = Integer.parseInt(config.attributes.get("numberOfCyclesToPlay"));

        // Only map data can set activated; the coordinate constructor passes null, so those
        // pointers keep the default false.
        if(att != null) {
            this.activated = Boolean.parseBoolean((String) att.getOrDefault("activate", "false"));
        }
    }

    /**
     * Entity constructor
     * @param remoteEntityData data for initializing attributes
     */
    public DirectionPointer(EntityMapInfo remoteEntityData){
        super(340, remoteEntityData);
        BitmapCacher.loadDirection();
        loadConfig();
        loadAttributes(remoteEntityData.attributes);


        this.timer = new Timer(invisibleTime);
        this.animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton, true);
        // Taken before playAnimation overwrites rotation with its flipped value.
        this.baseRotation = rotation;
        playAnimation(true);
    }

    /**
     * GameObject constructor
     */
    public DirectionPointer (float x,float y,float z){
        super(340);
        this.position.setXYZ(x,y,z);
        // Draw order follows depth for pointers placed by coordinates.
        this.drawOrder = this.position.z;
        BitmapCacher.loadDirection();
        loadConfig();
        loadAttributes(null);

        this.timer = new Timer(invisibleTime);
        this.animation = new SkeletonAnimation(this, BitmapCacher.directionSkeleton, true);
        this.baseRotation = rotation;
        playAnimation(true);
    }

    public static void _deallocateStatic(){
        if(config != null) config.dispose();
        config = null;
    }

    public static void _initStatic(){
        config = null;
    }
    public void activate() {
        // Repeated activation is ignored, so an animation already playing is not restarted.
        if(isActivated()) return;

        this.activated = true;
        this.hide = false;
        playAnimation(true);
        // Stopping the timer keeps a pending hidden gap from hiding the freshly restarted
        // animation on the next update.
        timer.stop();
    }

    public void deactivate() {
        if(!isActivated()) return;

        this.activated = false;
        this.timer.stop();
        this.hide = true;
    }

    public boolean isActivated() {
        return this.activated;
   }

    /**
     * Selects go_right, then switches to go_left when the normalized angle lies strictly between
     * 90 and 270, turning by 180 so the art is not drawn upside down. For example, if
     * normalization leaves 200 as it is, go_left is chosen and 380 becomes 20 after the final
     * modulo; 90 and 270 stay go_right.
     */
    public final void playAnimation(boolean resetToFirstFrame) {
        animation.setAnimation(goRightAnimId, resetToFirstFrame, cyclesToPlay);

        rotation = baseRotation % 360;
        rotation = Utility.normalizeAngle(rotation);
        if(rotation > 90 && rotation < 270){
            animation.setAnimation(goLeftAnimId, resetToFirstFrame, cyclesToPlay);
            rotation = rotation + 180;
        }
        rotation = rotation % 360;


    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void update(){

        // Map-placed pointers raise the flag every frame while active; onSleep lowers it.
        if(entityMapInfo != null && this.activated) globallyActivated = true;

        // Coordinate-built pointers stay frozen while any map-placed one is active; paint applies
        // the same check.
        if(entityMapInfo == null && globallyActivated) return;

        if(!isActivated()) return;

        // Hidden for exactly as long as the gap timer runs.
        hide = timer.isRunning();

        // When the gap elapses, the arrow shows again and replays from the first frame.
        if(timer.advance(deltaTime)){
            hide = false;
            timer.stop();
            playAnimation(true);
        }

        if(!hide){
            // The root bone scale is reapplied every visible frame before the skeleton update.
            animation.skeleton.skeleton.getRootBone().setScale(BitmapCacher.directionPointerScale);
            this.animation.update();
        }
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard for the teardown; it is cleared at the end so a later call runs again.
        if(deallocating) return;
        deallocating = true;

        if(timer != null) timer.clearDead();
        timer = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationStateComplete(int index) {
        // Any completed animation starts the gap; the index is not checked.
        timer.start();
        hide = true;
    }

    @Override
    public void deallocate() {}

    @Override
    public void resetGameObject() {}

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void onSleep() {
        super.onSleep();

        // Only map-placed pointers clear the global flag, which matches the only ones that set it.
        if(entityMapInfo != null) globallyActivated = false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 onSwitch, String regionName, float value) {
        // Substring match, so any region name containing "activate" counts; any nonzero value
        // activates and zero deactivates.
        if (regionName.contains("activate")) {
            if (value != 0.0F) activate();
            else deactivate();
        }
    }

    @Override
    public void delayedUpdate() {}

    @Override
    public void animationEvent(int id, float trackIndex, String event) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch,Point point) {
        if(entityMapInfo == null && globallyActivated) return;

        if(!this.hide){
            SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, this.animation.skeleton.skeleton, point);
        }

    }

}
