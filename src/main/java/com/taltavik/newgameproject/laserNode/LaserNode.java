/*
 * Drives pairs of laser emitters joined by a beam. A master node holds the LaserBeam and a
 * linkedNode, and its slave points back to it through parentNode. Once all objects exist,
 * onCreatedAllObjects links each slave to the nodes named in its belongsTo attribute, adds each
 * master's beam to the map and starts that master's trigger timer. On each update the master
 * alternates two timers, switching the beam's hitting state, animation and muzzle VFX, and
 * rebuilds the beam polygon from both positions. Damage is ignored while a node's beam is idle,
 * and destroying a node also destroys its linked node, its parent node and the beam.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class LaserNode extends Enemy {

    public boolean isVisible = true; //to set if the main image is rendered or not, rendered by defualt
    public boolean isAnimated = true; //to show laser glow or not? -> different animations
    public LaserNode linkedNode; //pointer to the other laser node
    public LaserBeam beam; //handles beam
    public float triggerTimerValue; //trigger timer for the beam
    public float laserDurationValue; //active time for beam
    public Timer triggerTimer, laserDurationTimer;
    public Bone emitterBone; //bone used to position muzzle vfx
    public AdditiveVFX muzzleVfx; //muzzle vfx for the laser shot
    /**
     * Shared by all nodes and loaded once. _deallocateStatic disposes it, and _initStatic drops it
     * so the next constructor reloads it.
     */
    public static ConfigrationAttributes config; //config file attributes
    public boolean isActivated; //set by a switch; stops the periodic beam toggling
    /**
     * Re-entry guard for _deallocateClass, needed because linked and parent nodes deallocate each
     * other.
     */
    public boolean isDeallocating = false;
    public LaserNode parentNode; //node this one belongs to.
    /**
     * Set by destroyNode; stops path following in updateBody.
     */
    public boolean isDestroyed = false;

    public VFXData explosionVfxData;
    /**
     * The config must be read before the initial animation and timers are chosen, because
     * isAnimated and both timer lengths come from it. The node is made untargetable first and
     * targetable only at the end, and HP starts at the configured maxHP.
     */
    public LaserNode(EntityMapInfo entityMapInfo) {
        super(337, entityMapInfo);

        targetable = false;

        BitmapCacher.loadLaserNode();
        animation = new SkeletonAnimation(this, BitmapCacher.laserNodeSkeleton);

        collision = new CollisionAABB(this);
        collision.setLayer("enemyLayer");

        loadConfig();
        readConfigAttributes();

        if(isAnimated) {
            // Animated nodes rest on the slave animation; non-animated ones stay on the
            // anticipation animation through the whole cycle.
            animation.setAnimation(Constants.LASER.slaveId, false, -1);
        }else {
            animation.setAnimation(Constants.LASER.masterAnticipationId, false, -1);
        }

        currentHP = maxHP;

        triggerTimer = new Timer(triggerTimerValue);
        laserDurationTimer = new Timer(laserDurationValue);

        rotation = Utility.normalizeAngle(rotation);

        emitterBone = animation.skeleton.skeleton.findBone("B");

        isActivated = false;
        targetable = true;
    }



    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/laserNode.csv");
    }

    private void readConfigAttributes() {
        // Each value comes from the map entity's attributes when present, otherwise from the
        // shared config. For example, an HP attribute of "50" gives maxHP 50.
        maxHP = entityMapInfo.attributes.containsKey("HP") ? Float.parseFloat(entityMapInfo.attributes.get("HP")) : config.hp;
        damage = entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat(entityMapInfo.attributes.get("damage")) : config.damage;
        movementSpeed = entityMapInfo.attributes.containsKey("movespeed") ? Float.parseFloat(entityMapInfo.attributes.get("movespeed")) : config.speed;
        // Boolean.parseBoolean yields false for anything other than a case-insensitive "true",
        // including a missing value.
        isVisible = Boolean.parseBoolean(entityMapInfo.attributes.containsKey("isVisible") ? entityMapInfo.attributes.get("isVisible") : config.attributes.get("isVisible"));
        // Both timer values pass through Integer.parseInt, so they must be whole numbers; a
        // decimal or missing value throws NumberFormatException.
        triggerTimerValue = Integer.parseInt(entityMapInfo.attributes.containsKey("triggerTimer") ? entityMapInfo.attributes.get("triggerTimer") : config.attributes.get("triggerTimer"));
        laserDurationValue = Integer.parseInt(entityMapInfo.attributes.containsKey("laserDurationTimer") ? entityMapInfo.attributes.get("laserDurationTimer") : config.attributes.get("laserDurationTimer"));
        isAnimated = Boolean.parseBoolean(entityMapInfo.attributes.containsKey("isAnimated") ? entityMapInfo.attributes.get("isAnimated") : config.attributes.get("isAnimated"));

        // Falls back to inAirExplosionBIG when neither the map nor the config names an explosion
        // VFX.
        explosionVfxData = VFXData.parseSpec(entityMapInfo.attributes.containsKey("explosionVFX") ? entityMapInfo.attributes.get("explosionVFX") : config.attributes.getOrDefault("explosionVFX", "inAirExplosionBIG"));
    }

    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
    }

    public static  void _initStatic(){
        config = null;
    }

    @Override
    public void onObjectCollided(GameObject gameObject) {

    }

    //updating beam coordinates. This will allow us to create a custom polygon beam shape for custom beam collision
    private void updateBeamGeometry(){
        // theta is the angle in degrees of the line between the two nodes. (dx, dy) = thickness
        // times (sin, cos) gives an offset perpendicular to that line, so the polygon is a band
        // twice the thickness wide.
        float theta = Utility.atanDegrees((position.y - linkedNode.position.y)/(position.x-linkedNode.position.x));

        float thickness = 8;

        float dx = (thickness * Utility.sinDegrees(theta));
        float dy = (thickness * Utility.cosDegrees(theta));

        //relative position factored in by subtracting respective position coordinates
        float xr = (linkedNode.position.x)-(this.position.x);//the x coordinate of the end point of the beam relative to this node (the start point).
        float yr = (linkedNode.position.y)-(this.position.y);

        // Vertices are relative to this node's position, so the start corners sit around (0,0) and
        // the end corners around (xr, yr).
        float x0 = this.position.x - position.x;//start point X
        float x1 = this.position.x - position.x;//start point x2
        float x2 = xr;//end point X
        float x3 = xr;//end point X2

        float y0 = this.position.y-position.y;
        float y1 = this.position.y-position.y;
        float y2 = yr;
        float y3 = yr;

        // For nodes 100 apart horizontally, theta is 0, dx is 0 and dy is 8. The corners are then
        // (0,8), (0,-8), (100,-8) and (100,8), in that winding order.
        float[][] vertices = new float[4][2];

        //first vertices
        vertices[0][0] = x0-dx;
        vertices[0][1] = y0+dy;

        //second vertices
        vertices[1][0] = x1+dx;
        vertices[1][1] = y1-dy;

        //third vertices
        vertices[2][0] = x2+dx;
        vertices[2][1] = y2-dy;

        //fourth vertices
        vertices[3][0] = x3-dx;
        vertices[3][1] = y3+dy;

        //updating the vertices to the beam of the laser.
        beam.setPolygonVertices(new float[]{position.x, position.y}, vertices);
        beam.setEndpoints(position, linkedNode.position);
    }

    @Override
    public void onBulletHit(GameObject gameObject) {

    }


    @Override
    public void paintBody(PolygonSpriteBatch polyBatch, Point cameraOffset) {

        if(isVisible) EnemyUtils.drawEnemy(this, polyBatch, cameraOffset);
        collision.debugDraw(polyBatch, cameraOffset);
    }

    //prevent damage if isHitting is false
    @Override
    public void applyDamage(Entity s, float damage){
        // Only a node whose beam exists and is idle is shielded; when beam is null the damage goes
        // through.
        if(beam != null && !beam.isHitting()) return;
        flashOnHit(s);

        currentHP -=damage;

        if(currentHP<=0){
            // Reaching zero HP tears down both ends and any parent, not just this node.
            destroyLinkedNodes();
        }
    }


    @Override
    public void updateBody() {
        // Skipped during cinematics, when updateAfterCinematicTimeLineUpdate moves the node
        // instead.
        if(parentBone != null && !isCinematicPlaying) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if(!isDestroyed && pathWay!=null) {
            followPath(); //update the node's position
        }

        //face away from the parent node if there is one
        if(parentNode != null){
            // A slave faces the opposite way to its master, turned 180 degrees from it.
            rotation = parentNode.rotation + 180;
        }else if(linkedNode != null) {
            //rotation based on the linked node
            rotation = (float) Utility.angleBetweenPoints(position, linkedNode.position) - 90;
        }

        //update the linked node depending on the node's state/time-cycle
        if(linkedNode != null) {

            // advance is evaluated before the isActivated check, so the timers keep running after
            // a switch activates the node; only the beam toggling is suppressed. The two timers
            // hand over to each other, which gives an on phase of laserDurationValue and an off
            // phase of triggerTimerValue.
            if (triggerTimer.advance(deltaTime) && !isActivated) {
                if (isAnimated) {
                    animation.setAnimation(Constants.LASER.masterId, true, -1);

                    //initialise the muzzle vfx for laser shooting
                    muzzleVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_LASER_MUZZLE, emitterBone.getWorldX(), emitterBone.getWorldY(), false, -1,
                            rotation + 90, 0.31f, this);
                } else {
                    animation.setAnimation(Constants.LASER.masterAnticipationId, true, -1);
                }

                beam.setHitting(true);
                laserDurationTimer.start();
                triggerTimer.stop();
            }

            if (laserDurationTimer.advance(deltaTime) && !isActivated) {
                if (muzzleVfx != null) {
                    muzzleVfx.animation.setState(1);
                }

                if (isAnimated) {
                    animation.setAnimation(Constants.LASER.slaveId, true, -1);
                } else {
                    animation.setAnimation(Constants.LASER.masterAnticipationId, true, -1);
                }

                beam.setHitting(false);
                laserDurationTimer.stop();
                triggerTimer.start();
            }
            //update beam coordinates.
            updateBeamGeometry();
        }

        //update animations
        animation.update();
        // Bounds are updated after the animation so they match the current pose.
        collision.updateBounds();
    }

    //applying destroy to both the nodes
    public final void destroyLinkedNodes(){
        // destroyNode returns early once a node is marked for removal, so mutual calls stop. Only
        // direct neighbours are reached, because destroyNode does not call back into this method.
        destroyNode();

        //link to linkedNode
        if(linkedNode!=null){
            linkedNode.destroyNode();
        }

        //link to parent Node belongs to
        if(parentNode!=null){
            parentNode.destroyNode();
        }

    }

    public final void linkToBelongsTo(){
        // belongsTo holds comma-separated entity names, and each named node becomes a master of
        // this one. With several names, parentNode ends up pointing at the last one linked.
        String beloningNodeId = entityMapInfo.attributes.get("belongsTo");
        String[] ids = Utility.splitString(beloningNodeId, ",");

        for (String id: ids){
            LaserNode node = (LaserNode) PolygonMap.entitiesByName.get(id);
            // A master takes only one slave; a second one is logged and skipped.
            if(node.linkedNode == null){
                node.linkedNode = this;
                this.parentNode =  node;


                animation.setAnimation(Constants.LASER.masterAnticipationId, false, -1);
                // The beam is drawn one below the lower draw order of the two nodes, so it sits
                // behind both. For example, orders 5 and 3 give the beam 2.
                float x = Math.min(node.drawOrder, node.linkedNode.drawOrder);
                node.beam.setDrawOrder(x-1); //draw the beam behind the node
                // The beam is sustained only when both nodes are visible.
                node.beam.setSustained(node.isVisible && node.linkedNode.isVisible);

                //add the beam to polymap to be managed.
                PolygonMap.getInstance().addEntity(node.beam);
                // Geometry is computed right away so the beam has valid vertices before its first
                // update, and then the master's trigger timer starts the cycle.
                node.updateBeamGeometry();
                node.triggerTimer.start();
            }else {
                GameError.logError("Only One slave Allowed for node = "+name);
            }
        }
    }

    //destroy this single node
    public final void destroyNode(){
        // Marking for removal first makes repeated or mutual destroy calls return here.
        if(shouldRemove()) return;
        setRemove(true);

        //spawn custom explosion vfx
        VFXData.spawn(explosionVfxData, position.x, position.y, false, 1, 0, 1, false, this, false, null);

        //destroy muzzle vfx
        if(muzzleVfx != null){
            muzzleVfx.removeAdditiveVFX();
        }

        //destory the beam.
        if(beam != null){
            beam.setRemove(true);
        }

        isDestroyed = true;
        breakFromParent();
    }


    @Override
    public void _deallocateClass() {
        if(isDeallocating) return;
        isDeallocating = true;

        // Deallocation cascades to both neighbours, and each node's isDeallocating flag stops the
        // recursion coming back here.
        if(linkedNode!=  null) linkedNode._deallocateClass();
        linkedNode = null;

        if(parentNode != null) parentNode._deallocateClass();
        parentNode = null;

        if(beam != null) beam._deallocateClass();
        beam = null;

        if(triggerTimer != null) triggerTimer.clearDead();
        triggerTimer = null;

        if(laserDurationTimer != null) laserDurationTimer.clearDead();
        laserDurationTimer = null;

        emitterBone = null;

        if(muzzleVfx != null) muzzleVfx._deallocateClass();
        muzzleVfx = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Linking waits until all objects exist, because it looks nodes up by name in the map.
        if(entityMapInfo.attributes.get("belongsTo") != null){
            linkToBelongsTo();
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV, String name, float movementSpeed) {
        if(name.equals("activate")){
            isActivated = true; //this will prevent the contionous switching around of enabling/disabling of the beam periodically

            // For the activate switch, the movementSpeed argument acts as a flag: 1 turns the beam
            // on and any other value turns it off. The periodic cycle no longer changes it
            // afterwards.
            if(movementSpeed == 1){
                if(beam != null){
                    beam.setHitting(true);
                }
            }else{
                if(beam != null){
                    beam.setHitting(false);
                }
            }
        }else if(name.equals("movespeed")){
            this.movementSpeed = movementSpeed;
        }else if(name.equals("destroy")){
            destroyLinkedNodes();
        }
    }

    @Override
    public void updateFromParent(float rotationSpeed, float srcRotationSpeed, float desRotationSpeed, float srcWeight, float desWeight) {

        // The first two arguments are added to x and y. The position is then replaced by a
        // weighted blend with the parent's position, since adding the difference sets it equal to
        // the blend.
        saveOldParameters();
        //change the current co-ordinates for this node which will start rotating based on the parent's position
        this.position.x += rotationSpeed;
        this.position.y += srcRotationSpeed;

        //getting the current handle's x and y coordinates
        float x = Utility.blendX(parent.position.x, parent.position.y, this.position.x, this.position.y, srcWeight, desWeight);
        float y = Utility.blendY(parent.position.x, parent.position.y, this.position.x, this.position.y, srcWeight, desWeight);

        this.position.x +=(x-this.position.x);
        this.position.y +=(y-this.position.y);

        // The spatial grid cell is refreshed only when a map instance exists and gameObject is
        // set.
        if(PolygonMap.getInstance() != null && gameObject != null){
            PolygonMap.getInstance().spatialGrid.updateCell(this);
        }

        updateChildren();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] values, final Cinematic cinematic) {
        // Cinematic events switch the beam directly without setting isActivated.
        if(eventName.equals("activate")){
            if(beam != null) beam.setHitting(true);
        }else if(eventName.equals("deactivate")){
            if(beam != null) beam.setHitting(false);
        }
    }

    //updating laser node while cinematic timeline is playing.
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // During a cinematic the node follows its bone without the isCinematicPlaying check.
        // Rotation comes only from the linked node, with no parent-node branch, and the timer
        // cycle does not run here.
        if(parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if(linkedNode != null) {
            updateBeamGeometry();

            rotation = (float) Utility.angleBetweenPoints(position, linkedNode.position) - 90;
        }

        updateTintTimers();
        animation.update();
        collision.updateBounds();

        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }


    @Override
    public void onStateComplete(int playStateId) {
    }

    @Override
    public void updateObjectBounds(){
        super.updateObjectBounds();
    }
}
