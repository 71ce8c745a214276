/*
 * An invisible hazard that harms whatever touches it. Its box comes from the map bounds and its
 * collision sits on the environmentalDamage layer. HP, damage and the hit effect come from map
 * attributes, with a shared CSV config as the fallback. When something hits it, onBulletHit sends
 * external event 10 to the hitter. For human enemies and players it also spawns the configured
 * effect when the hitter actually lost health. Damage dealt to it is never subtracted; type 2
 * attackers instead get event 12 back.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyDamagingObject extends Enemy {
    /**
     * Shared by all instances. The first loadConfig loads it and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes sharedConfig;
    public int vfxId;
    public boolean deallocating =false;

    public static void _deallocateStatic()
    {
        if(sharedConfig !=null)	sharedConfig.dispose();
        // Set to null after disposal so the next loadConfig reads the CSV again.
        sharedConfig = null;
    }

    public EnemyDamagingObject(EntityMapInfo e_mapInfo){
        super(351,e_mapInfo);
        rotation =e_mapInfo.rotation[0];
        facingDirection = Utility.signOf(e_mapInfo.scale[0]);
        isSpecialFlag = true;
        setBoundsFromInfo(e_mapInfo);
        // Loads the config before initialize, so HP, damage and vfxId are set before the collision
        // is built.
        loadConfig();
        applyAttributes(e_mapInfo.attributes);
        initialize();
        // Runs after initialize, so the box is placed again once the collision exists.
        updateObjectBounds();
        doesShockDamage = false;
        targetable = false;
    }

    private void setBoundsFromInfo(EntityMapInfo info) {
        Point bounds = this.position;
        float offsetX = info.bounds[0];
        float offsetY = info.bounds[1];
        left = bounds.x + offsetX;
        right = bounds.x + info.bounds[2];
        top = bounds.y + offsetY;
        bottom = bounds.y + info.bounds[3];
    }

    private void setupCollision() {
        collision = new CollisionBlender(this, entityMapInfo.bounds);
        collision.setLayer("environmentalDamage");
    }


    @Override
    public void applyDamage(Entity firedBy, float damage){
        // Own HP never drops here; only attackers of type 2 receive event 12 in return.
        if(firedBy.type == 2)
            firedBy.onExternalEvent(12, this);
    }

    @Override
    public void updateBody() {
        collision.updateBounds();

    }

    @Override
    public void initSpawnChildren() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 self, String triggeredEvent, float eventValue) {
        if (triggeredEvent.equalsIgnoreCase("remove")) {
            // An event value of 1 marks the object for removal, and any other value clears the
            // mark.
            setRemove(eventValue == 1);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        Bitmap.drawLineSegment(polygonSpriteBatch, left - point.x, top - point.y, left - point.x, bottom - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, left - point.x, top - point.y, right - point.x, top - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, left - point.x, bottom - point.y, right - point.x, bottom - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, right - point.x, bottom - point.y, right - point.x, top - point.y, 3, 255, 0, 255, 255);
    }

    @Override
    public void paintBody(PolygonSpriteBatch arg0, Point point){
        collision.debugDraw(arg0, point);
    }

    @Override
    public void updateObjectBounds() {
        setBoundsFromInfo(entityMapInfo);
    }
    private void applyAttributes(DictionaryKeyValue attributes) {
    }
    @Override
    public void onBulletHit(GameObject bullet){
        // Hitters at zero HP or below are ignored.
        if(bullet.currentHP > 0)
        {
            // The ID 100 branch casts the hitter to Player, so any object with ID 100 must be a
            // Player or the cast throws.
            if(bullet.enemy != null && bullet.enemy.isHuman)
            {damageWithVfx(bullet);}

            else if(bullet.ID == 100)
            {
                // A player gets damage and the effect only while canBeHit is true; otherwise
                // nothing is sent.
                if(((Player)bullet).canBeHit())
                    damageWithVfx(bullet);
            }
            else
                sendDamageEvent(bullet);
        }
    }

    public final void damageWithVfx(GameObject bullet) {
        // Health is read before the event and compared after it. Example: 50 falling to 40 spawns
        // the effect, while 50 staying at 50 spawns none.
        float prevHealth = bullet.currentHP;
        sendDamageEvent(bullet);
        if(prevHealth > bullet.currentHP)
        {
            Entity vfx = VFX.createVFX(vfxId, bullet.position, false, 1, rotation, getScaleX(),  facingDirection == -1, this);
            if(vfx != null)
                vfx.drawOrder = bullet.drawOrder + 1;
        }
    }

    public final void sendDamageEvent(GameObject bullet) {
        bullet.onExternalEvent(10,this);
    }

    public void loadConfig(){
        if(sharedConfig == null){
            // Only the first instance reads the CSV; later instances reuse it.
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/DamagingObject.csv");
        }

        // Map attributes override the config. A missing one takes the config number, turned into a
        // string and parsed back.
        currentHP = maxHP = Float.parseFloat(entityMapInfo.attributes.getOrDefault("HP", sharedConfig.hp+""));
        damage = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damage", sharedConfig.damage+""));
        // The animationName comes from the map attributes first and from the config second, and
        // its hash selects the effect.
        vfxId = PlatformService.hashString(getAttribute("animationName"));
    }
    @Override
    public void _deallocateClass() {
        if(deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public String getAttribute(String name){
        // Returns the map attribute when present, else the config value, which may be null.
        return entityMapInfo.attributes.getOrDefault(name, sharedConfig.attributes.get(name));
    }
    @Override
    public void onCinematicEvent(String eventID, String[] eventPayload, Cinematic aniEvent) {

    }

    public void initialize() {
        animation = new Animation() {
            @Override
            public void update() {
            }

            @Override
            public void setAnimation(int animToBePlayed, boolean overwrite, int startFromFrameNo) {
            }

            @Override
            public void setFrame(int frame) {
            }

            @Override
            public int getFrameHeight() {
                return (int) (bottom-top);
            }

            @Override
            public int getFrameWidth() {
                return (int)(right-left);
            }

            @Override
            public void setState(int state) {
            }

            @Override
            public void deallocate() {
            }
        };
        // The collision is built from entityMapInfo.bounds after the stub animation is in place.
        setupCollision();
    }

    @Override
    public void onStateComplete(int state) {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

    }
}
