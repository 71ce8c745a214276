/*
 * Turns triggers into rule-driven events: each rule parsed from the actorAttributes string sends
 * an on or off value or action string to a named actor entity. The constructor only records map
 * position, rotation and attributes; onCreate parses rules and settings and builds the skeleton or
 * polygon collision; once all objects exist, onCreatedAllObjects resolves each rule's actor by
 * name, links watched switches or a reward basket, and forces every rule into its off state.
 * Triggers come from collisions, external event IDs, switch and cinematic events, damage, a
 * deactivation timer and AND/OR conditions over other switches, and each ends in activate or
 * applyDeactivation. The integer codes that parseSettings stores in activationType and
 * deactivationType decide which triggers take effect.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

/**
 * The object ID 9992 is passed to the base constructor and written again in initializeState, so a
 * reset keeps it.
 */
public class Switch_v2 extends GameObject {
    public boolean isDeallocated = false;
    /**
     * When true, activate and applyDeactivation both return before changing anything, so the
     * switch stays in its current on or off state.
     */
    public boolean isDisabled = false;

    /**
     * One entry per '|'-separated segment of actorAttributes; each rule's actor stays unset until
     * linkEntities runs.
     */
    public SwitchRule_v2[] rules;
    /**
     * -1, the parseSettings default, means unlimited; with 2, activate works twice and then
     * returns early until resetGameObject clears activationCount.
     */
    public int maxActivations;
    /**
     * Rule index drawn by the last random activation; the next deactivation fires only that rule's
     * off side.
     */
    public int selectedRuleIndex;
    public boolean randomRule;
    /**
     * Type 2 builds a CollisionBlender and gets no skeleton animation here; only type 1 plays the
     * lever transition animations that carry sound.
     */
    public int animationType; //1 lights, 2 no animation (blender collision), 3 lever
    /**
     * Codes from parseSettings: 1 collision enter (default), 2 player action, 3 reward basket
     * (also forced by linkBelongsTo), 6 other switch, 7 automatic on awake, 8 button, 9 every
     * frame while colliding.
     */
    public int activationType;
    /**
     * Codes from parseSettings: 4 collision exit (default), 1 collision enter, 2 player action, 3
     * timer, 5 never, 6 other switch, 7 on sleep, 8 button.
     */
    public int deactivationType;

    /**
     * Created only for the timer code; activate starts it and updateTimer deactivates the switch
     * when it elapses.
     */
    public Timer deactivationTimer;
    public boolean isActive;
    /**
     * Entity named by checkCollisionWith; when present, update retests overlap with it every
     * frame.
     */
    public Entity collisionTarget;
    public String collisionTargetName;
    public boolean isColliding; //refers to is still colliding with other object
    /**
     * Latched by triggerFromCollision so one overlap runs processActivation only once;
     * processPendingCollision clears it after contact ends.
     */
    public boolean hasPendingCollision;
    /**
     * Spawn point and the third rotation component, taken as zOrder; initializeState moves a
     * parentless switch back to startX and startY.
     */
    public float startX, startY, zOrder;

    /**
     * Blocks collision, continuous, player-action and damage triggers, but activate itself does
     * not check it, so event 604 and cinematic activation still work.
     */
    public boolean ignoreCollisions;
    public DictionaryKeyValue attributes;
    /**
     * Polygon points passed to the CollisionBlender when animationType is 2.
     */
    public float[] blendPoints;
    /**
     * Set at the end of linkEntities, after its forced deactivation has already run, so it
     * swallows the sound of the next playSwitchSound call.
     */
    public boolean skipNextSound;
    public boolean affectedByEnemies;
    public boolean applyGravity;

    /**
     * Switches listed in belongsTo when a logicCondition attribute exists; update reads their
     * isActive flags each frame.
     */
    public ArrayList linkedSwitches;

    public enum logicConditions {
        AND,
        OR,
        NA
    }

    /**
     * NA leaves update's logic switch with no matching case, so no linked-switch activation
     * happens.
     */
    public logicConditions logicCondition = logicConditions.NA;

    public int activationCount;
    /**
     * Built in onCreatedAllObjects over the rule indices; its next() value picks the rule for a
     * random activation.
     */
    public NumberPool randomPool;

    /**
     * Only stores spawn data here; parsing and collision setup wait for onCreate, which runs
     * initializeState.
     */
    public Switch_v2(EntityMapInfo mapInfo) {
        super(9992, mapInfo);
        initParams(mapInfo.position[0], mapInfo.position[1], mapInfo.rotation[2], mapInfo.attributes, mapInfo.bounds);
    }

    @Override
    public void onCreate() {
        initializeState();
    }

    /**
     * Adds 0.5 per call to vertical speed, capped at 8, then moves by speed times deltaTime; from
     * rest, three calls reach 1.5. It skips while isOnGround, which snapToGround recomputes right
     * after this call in update.
     */
    private void updateFalling() {
        if (isOnGround) return;

        velocity.y += 0.5f;
        if (velocity.y > 8.0f) velocity.y = 8.0f;
        position.y += velocity.y * deltaTime;
    }

    // Helper method: Initialize state to default.
    private void initializeState() {
        ID = 9992;

        // A switch carried by a parent, such as a boss it landed on, keeps its current position
        // instead of returning to the spawn point.
        if (parent.ID == -1) {
            position = new Point(startX, startY);
        }

        velocity = new Point();
        hasPendingCollision = false;
        isColliding = false;
        isOnGround = false;

        // Order matters: rules first, then settings, which choose animationType, HP and
        // affectedByEnemies, then visuals, which read those to build the collision and choose its
        // layer.
        parseRules(attributes);
        parseSettings(attributes, zOrder);
        initVisuals(attributes, blendPoints);

        gameObject = this;
    }

    /**
     * True when the player-action code 2 applies to the current state: activating while off or
     * deactivating while on.
     */
    public boolean shouldRespondToPlayerAction() {
        return (activationType == 2 && !isActive) || (deactivationType == 2 && isActive);
    }

    /**
     * Handles the collision-enter code 1: when both codes are 1 each contact toggles; otherwise
     * only the side whose code is 1 reacts, and only from the matching state.
     */
    public final void processActivation() {
        if (activationType == 1 && deactivationType == 1) {
            toggle();
        } else {
            if (activationType == 1 && !isActive) activate();
            if (deactivationType == 1 && isActive) deactivate();
        }
    }

    /**
     * Called from processPendingCollision when a recorded contact has ended; only the
     * collision-exit code 4 reacts.
     */
    public final void checkCollisionExit() {
        if (deactivationType == 4) deactivate();
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // The sleep code 7 turns the switch off whenever it sleeps.
        if (deactivationType == 7) deactivate();
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchScript, String key, float val) {
        // Matching uses contains, so a key such as 'deactivate' also lands here; a nonzero value
        // activates and zero deactivates.
        if (key.contains("activate")) {
            if (val != 0) activate();
            else deactivate();
        } else if (key.contains("ignoreCollisions")) {
            // Only exactly 1 sets the flag; any other value clears it.
            ignoreCollisions = val == 1;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchScript, String key, String val) {
        if (key.contains("ignoreCollisions")) {
            // parseBoolean gives true only for 'true' in any letter case, so every other string
            // clears the flag.
            ignoreCollisions = Boolean.parseBoolean(val);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventFrameName) {}

    @Override
    public void animationStateComplete(int animID) {
        // When the plain on or off animation completes, switches to the matching idle animation.
        if (animID == Constants.onAnimId) {
            animation.setAnimation(Constants.leverOnIdleAnimId, false, -1);
        } else if (animID == Constants.offAnimId) {
            animation.setAnimation(Constants.leverOffIdleAnimId, false, -1);
        }
    }


    @Override
    public void onAwake() {
        // The automatic code 7 activates the switch each time it wakes while off.
        if (activationType == 7 && !isActive) activate();
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs after every map object exists, so the name lookups in linkEntities can succeed.
        linkEntities();

        // The pool holds each rule index once; three rules give 0, 1 and 2.
        int length = rules.length;
        Integer[] integers = new Integer[length];
        for (int i = 0; i < length; i++) {
            integers[i] = i;
        }
        randomPool = new NumberPool(integers);
    }

    @Override
    public void delayedUpdate() {
    }

    public void refreshCollision() {
        collision.updateBounds();
    }

    public final void updateTimer() {
        // Counts only while running; when advance reports the interval elapsed, the timer is
        // stopped and the switch turned off.
        if (deactivationTimer != null && deactivationTimer.isRunning()) {
            if (deactivationTimer.advance(deltaTime)) {
                deactivationTimer.stop();
                deactivate();
            }
        }
    }

    public void activate() {
        if (isDisabled) return;

        // With maxActivations 1, the first call raises activationCount to 1 and every later call
        // returns here.
        if (maxActivations != -1 && activationCount >= maxActivations) return;

        if (name.equals("Switch.010")){
            Debug.logInfo("asdadas");
        }
        if (name.equals("Switch.013")){
            Debug.logInfo("asdadas2");
        }
        if (name.equals("Switch.011")){
            Debug.logInfo("asdadas1");
        }
        if (name.equals("Switch.016")){
            Debug.logInfo("asdadas2");
        }

        if (name.equals("Switch.006")){
            Debug.logInfo("asdadas2");
        }

        // Counted before the rules fire, so a rule handler that re-enters activate sees the
        // updated count.
        activationCount++;

        if (animation != null) playActivateAnimation();
        // Each activation starts the timer, so a timer switch turns off timerSec seconds after
        // being turned on.
        if (deactivationTimer != null) deactivationTimer.start();

        // Non-random switches fire every rule's on side in array order; random ones fire one
        // pooled index and store it for the matching deactivation.
        if (!randomRule) {
            for (int i = 0; i < rules.length; i++) {
                applyActivateRule(rules[i]);
            }
        } else {
            selectedRuleIndex = (Integer) randomPool.next();
            applyActivateRule(rules[selectedRuleIndex]);
        }
        // Set only after all rules have fired, so handlers reached from those rules still see the
        // switch as off.
        isActive = true;
    }

    public final void playActivateAnimation() {
        // Type 1 plays the lever off-to-on transition and its sound; other types use the plain on
        // animation.
        if (animationType == 1) {
            animation.setAnimation(Constants.leverOffToOnAnimId, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(Constants.onAnimId, false, 1);
        }
    }

    public final void checkAutomaticActivation() {
        // Code 9 calls activate on every frame of contact, since activate has no isActive check;
        // maxActivations is the only cap.
        if (activationType == 9 && isColliding && !ignoreCollisions) {
            activate();
        }
    }

    public void deactivate() {
        // Normal path, not forced, so WaveManager actors also receive their off rules.
        applyDeactivation(false);
    }

    /**
     * force only skips actors that are WaveManager instances, which linkEntities relies on at
     * startup. There is no isActive or count check here, so repeated calls send the off rules
     * again.
     */
    public void applyDeactivation(boolean force) {
        if (isDisabled) return;

        Debug.logInfo("Switch Dectivate: " + this);

        if (animation != null) playDeactivateAnimation();

        if (!randomRule) {
            for (int i = 0; i < rules.length; i++) {
                applyDeactivateRule(rules[i], force);
            }
        } else {
            applyDeactivateRule(rules[selectedRuleIndex], force);
        }
        // Restores full HP, so a damage-triggered switch needs maxHP worth of hits again after
        // each deactivation.
        if (maxHP != 0) currentHP = maxHP;
        isActive = false;
    }

    public final void playDeactivateAnimation() {
        // Type 1 plays the lever on-to-off transition and its sound; other types use the plain off
        // animation.
        if (animationType == 1) {
            animation.setAnimation(Constants.leverOnToOffAnimId, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(Constants.offAnimId, false, 1);
        }
    }

    // Skips the sound once after linking, otherwise plays it for the lights animations.
    public final void playSwitchSound() {
        if (skipNextSound) {
            skipNextSound = false;
            return;
        }
        // Reads the animation the caller has just set, so sound 379 plays only for the two lever
        // transitions, which only animationType 1 selects.
        if (animation != null) {
            int currentAnim = animation.currentAnimation;
            if (currentAnim == Constants.leverOffToOnAnimId || currentAnim == Constants.leverOnToOffAnimId) {
                SoundManager.playSoundSimple(379, false);
            }
        }
    }

    public final void checkCollisionTarget() {
        // Clears old collision results, then retests overlap with this switch; no overlap clears
        // isColliding so processPendingCollision can run the exit on the next update.
        collisionTarget.clearCollisions();
        if (collisionTarget.isCollisionWith(collision)) {
            triggerFromCollision();
        } else {
            isColliding = false;
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        // A non-blender switch whose bottom edge reaches below an airborne boss's top lands on it:
        // speed zeroed, grounded, made the boss's child, and placed so its bottom sits 3 units
        // below the boss top. With boss top 100 and height 40, y becomes 83, putting the bottom at
        // 103.
        if (Constants.isBossObject(other.ID) && animationType != 2) {
            float switchBottom = position.y + collision.getHeight() / 2;
            if (switchBottom > other.collision.getMinY()
                    && !other.isOnGround) {

                velocity.y = 0;
                isOnGround = true;
                other.addChild(this);
                position.y = other.collision.getMinY() - collision.getHeight() / 2 + 3;
            }
        } else if (other.isEnemy) {
            triggerFromCollision();
        }
        // Always returns false, whichever branch ran.
        return false;
    }

    public final void triggerFromCollision() {
        // Only the first contact of an overlap runs processActivation, and only when collisions
        // are not ignored; later contacts just keep the flags set.
        if (!hasPendingCollision && !ignoreCollisions) {
            processActivation();
        }
        isColliding = true;
        hasPendingCollision = true;
    }

    public final void processPendingCollision() {
        // A recorded contact with isColliding now false marks the exit; exit handling respects
        // ignoreCollisions, but the pending flag is cleared either way.
        if (hasPendingCollision && !isColliding) {
            if (!ignoreCollisions) checkCollisionExit();
            hasPendingCollision = false;
        }
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cinematic) {
        if (eventName.equalsIgnoreCase("activate")) {
            activate();
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (eventName.equalsIgnoreCase("ignoreCollisions")) {
            // Reads the second parameter; '1' enables ignoring and anything else disables it.
            ignoreCollisions = params[1].equals("1");
        }
    }

    // Helper method: Link the actor entities of the rules, the belongsTo target and the collision target.
    public final void linkEntities() {
        // Each rule's actor is looked up by name; a missing actor is logged and stored as null.
        for (int i = 0; i < rules.length; i++) {
            String rule = rules[i].getName();

            Entity variable = findEntity(rule);
            if (variable == null) GameError.logError(name + " could not find actor: " + rule);
            rules[i].setEntity(variable);
        }

        String tree = (String) attributes.get("belongsTo");
        if (tree != null) {
            linkBelongsTo(tree);
        }

        if (attributes.containsKey("checkCollisionWith")) {
            collisionTargetName = (String) attributes.get("checkCollisionWith");
            collisionTarget = (Entity) PolygonMap.entitiesByName.get(collisionTargetName);
        }

        // The forced deactivation sends every non-WaveManager actor its off value, so the level
        // starts with the switch off.
        applyDeactivation(true);
        skipNextSound = true;
    }

    public final void linkBelongsTo(String belongsTo) {
        // With logicCondition, belongsTo is a comma list of switches watched by update; without
        // it, belongsTo names one entity, used only when its ID is 113, which is treated as a
        // RewardBasket.
        if (attributes.containsKey("logicCondition")) {
            // Names are not trimmed, so the list must be written without spaces around the commas.
            String[] linkedSwitchNames = belongsTo.split(",");
            linkedSwitches = new ArrayList();
            for (int i = 0; i < linkedSwitchNames.length; i++) {
                linkedSwitches.add((Switch_v2) PolygonMap.getInstance().entitiesByName.get(linkedSwitchNames[i]));
            }

            // Lower-cased first, so 'AND', 'And' and 'and' all match.
            String conditionStr = ((String) attributes.get("logicCondition")).toLowerCase();

            logicCondition = parseLogicCondition(conditionStr);

        } else {
            Entity basket = (Entity) PolygonMap.entitiesByName.get(belongsTo);
            if (basket != null) {
                if (basket.ID == 113) {
                    linkBasket((RewardBasket) basket);
                    // Overrides the parsed activationType with the reward-basket code 3.
                    activationType = 3;
                }
            }
        }
    }

    /**
     * Any string other than 'and' or 'or' gives NA, leaving update's logic inactive.
     */
    public final logicConditions parseLogicCondition(String conditionStr) {
        switch (conditionStr) {
            case "and":
                return logicConditions.AND;
            case "or":
                return logicConditions.OR;
        }
        return logicConditions.NA;
    }

    public final void linkBasket(RewardBasket reward) {
        reward.switchTrigger = this;
        for (int i = 0; i < rules.length; i++) {
            // The positionX on value becomes the basket anchor x; positionY is negated, so an on
            // value of 250 gives anchor y -250.
            if (rules[i].getAttribute().equalsIgnoreCase("positionX")) {
                reward.anchorPosition.x = rules[i].getOnValue();
            }
            if (rules[i].getAttribute().equalsIgnoreCase("positionY")) {
                reward.anchorPosition.y = -rules[i].getOnValue();
            }
        }
    }

    // Helper method: Parse rules from the actorAttributes property.
    // Split rules by '|' then by ',' to fill name, attribute, and offValue/onValue.
    public final void parseRules(DictionaryKeyValue attributes) {
        // Expected format is 'actor,attribute,off,on' segments joined by '|'; fields 0 to 3 are
        // read directly, so each segment needs at least four.
        String attributesStr = (String) attributes.get("actorAttributes");
        attributesStr = attributesStr.trim();

        // Split multiple rules using "|"
        String[] arrRules = Utility.splitSafe(attributesStr, "|");
        SwitchRule_v2[] tmpRules = new SwitchRule_v2[arrRules.length];
        // First, parse the rule segments
        String[][] ruleElements = new String[arrRules.length][];
        for (int i = 0; i < arrRules.length; i++) {
            ruleElements[i] = Utility.splitString(arrRules[i], ",");
            for (int j = 0; j < ruleElements[i].length; j++) {
                tmpRules[i] = new SwitchRule_v2();
                // 0:actor name, 1:attribute, 2:off value, 3:on value
                tmpRules[i].setName(ruleElements[i][0].trim());
                tmpRules[i].setAttribute(ruleElements[i][1].trim());

                String offStr = ruleElements[i][2].trim();
                String onStr = ruleElements[i][3].trim();

                try {
                    // DONT_CARE or '---' becomes -999, the value applyActivateRule and
                    // applyDeactivateRule treat as skip.
                    if (offStr.equalsIgnoreCase("DONT_CARE") || offStr.equalsIgnoreCase("---")) {
                        tmpRules[i].setOffValue(-999.0f);
                    } else {
                        tmpRules[i].setOffValue(Float.parseFloat(offStr));
                    }

                    if (onStr.equalsIgnoreCase("DONT_CARE") || onStr.equalsIgnoreCase("---")) {
                        tmpRules[i].setOnValue(-999.0f);
                    } else {
                        tmpRules[i].setOnValue(Float.parseFloat(onStr));
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric value lands here, and both sides are then stored as action
                    // strings, which the fire methods prefer over numbers. For 'Door,state,0,open'
                    // the off value 0 is already set, but the off action '0' is what gets sent.
                    if (offStr.equalsIgnoreCase("DONT_CARE") || offStr.equalsIgnoreCase("---")) {
                        tmpRules[i].setOffAction("---");
                    } else {
                        tmpRules[i].setOffAction(offStr);
                    }

                    if (onStr.equalsIgnoreCase("DONT_CARE") || onStr.equalsIgnoreCase("---")) {
                        tmpRules[i].setOnAction("---");
                    } else {
                        tmpRules[i].setOnAction(onStr);
                    }
                }
            }
        }
        rules = tmpRules;
    }

    @Override
    public void onExternalEvent(int eventID, Entity sender) {
        // 603 counts as a collision only without a target, 605 is a player action, 604 activates
        // directly, 608 is a button press and 10 applies damage from the sender.
        switch (eventID) {
            case 603:
                processAutomaticIfNoTarget();
                break;
            case 605:
                processPlayerAction();
                break;

            case 604:
                activate();
                break;

            case 608:
                processButton();
                break;
            case 10:
                takeDamage(sender);
                break;
        }
    }

    // Draw lines from this switch to each rule's actor, split at the midpoint.
    public void drawDebugLinks(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (rules == null) return;

        for (int i = 0; i < rules.length; i++) {
            Entity actor = rules[i].getEntity();
            // Returns from the whole method at the first GlobalObject actor, so rules after it
            // draw no link.
            if (actor instanceof GlobalObject) return;
            if (actor != null) {
                float midX = (actor.position.x + position.x) / 2;
                float midY = (actor.position.y + position.y) / 2;
                // Two width-3 segments split at the midpoint with different colour values, so the
                // half near the switch and the half near the actor can be told apart.
                Bitmap.drawLineSegment(spriteBatch, position.x - cameraPoint.x, position.y - cameraPoint.y, midX - cameraPoint.x, midY - cameraPoint.y, 3, 0x00, 0xFF, 0xFF, 0xFF);
                Bitmap.drawLineSegment(spriteBatch, midX - cameraPoint.x, midY - cameraPoint.y, actor.position.x - cameraPoint.x, actor.position.y - cameraPoint.y, 3, 0, 0x99, 0xFF, 0xFF);
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against reentry while teardown runs.
        // It is reset afterwards so the object can be deallocated again.
        if (isDeallocated) return;
        isDeallocated = true;

        rules = null;
        applyGravity = false;
        if (deactivationTimer != null) {
            // The timer gets clearDead before the reference is dropped, so it is released along
            // with the rest of the switch state.
            deactivationTimer.clearDead();
        }
        deactivationTimer = null;
        collisionTarget = null;
        attributes = null;
        blendPoints = null;

        super._deallocateClass();
        isDeallocated = false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        if (this.animation != null) SpineSkeleton.drawSkeletonAtPoint(spriteBatch, this.animation.skeleton.skeleton, cameraPoint);

        if (Debug.topLevelDebug) {
            // Only switches with HP show their current HP, and only under topLevelDebug.
            if (maxHP > 0) drawString(spriteBatch, "Switch HP: " + currentHP, 0, cameraPoint);
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        super.paintDebug(spriteBatch, cameraPoint);
        this.drawBounds(spriteBatch, cameraPoint);
        collision.debugDraw(spriteBatch, cameraPoint);

        // Adds an on or off label at a -50 offset on top of the base debug drawing and the
        // collision outline.
        String switchStatus = isActive ? "on " : "off ";
        drawString(spriteBatch, switchStatus, -50, cameraPoint);
    }


    // Helper method: Activate the switch once a player's hits bring its HP down to zero.
    @Override
    public void takeDamage(Entity attacker, float damage) {
        // Only attackers of type 1 count. With maxHP 3 and damage 2, the first hit leaves 1 and
        // the second reaches -1, is clamped to 0 and activates; further hits return early until
        // deactivation restores HP.
        if (ignoreCollisions) return;
        if (attacker.type == 1) {
            if (currentHP <= 0) return;

            currentHP -= damage;

            if (currentHP <= 0) {
                currentHP = 0;
                activate();
            }
        }
    }

    // Helper method: Toggle the switch state.
    public final void toggle() {
        if (isActive) deactivate();
        else activate();
    }

    /**
     * Names containing currentCam that are not on the map resolve to the GlobalObject singleton
     * instead of null.
     */
    public final Entity findEntity(String name) {
        Entity e = (Entity) PolygonMap.entitiesByName.get(name);
        if (e == null) {
            if (name.contains("currentCam")) {
                return GlobalObject.getInstance(null);
            }
        }
        return e;
    }

    public SwitchRule_v2[] getRules() {
        return rules;
    }

    public final void initParams(float startX, float startY, float zOrder, DictionaryKeyValue attributes, float[] blendPoints) {
        this.startX = startX;
        this.startY = startY;
        this.zOrder = zOrder;
        this.attributes = attributes;
        this.blendPoints = blendPoints;
    }

    public final void initVisuals(DictionaryKeyValue attributes, float[] blendPoints) {
        // Non-blender switches share the cached switch skeleton, take collision from its bounding
        // box, and start showing the off animation with the tint applied.
        if (animationType != 2) {
            BitmapCacher.loadSwitch();
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.switchSkeleton, true));
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

            playDeactivateAnimation();
            applyTint(attributes);
        } else {
            collision = new CollisionBlender(this, blendPoints);
        }

        // Layer precedence: switch_with_enemy for enemy-affected switches, then switch_with_bullet
        // for switches with HP, else switch.
        if (affectedByEnemies) {
            collision.setLayer("switch_with_enemy");
        } else {
            if (maxHP == 0) collision.setLayer("switch");
            else collision.setLayer("switch_with_bullet");
        }
        collision.updateBounds();
    }

    public final void applyTint(DictionaryKeyValue attributes) {
        float[] tintRed = null;
        // Without a tintColor attribute the tint is opaque white (1,1,1,1); otherwise the string
        // must yield at least four floats.
        if (attributes == null || attributes.get("tintColor") == null) {
            tintRed = new float[]{1, 1, 1, 1};
        } else {
            tintRed = Utility.parseFloatArray((String) attributes.get("tintColor"));
        }
        tintColor = new Color(tintRed[0], tintRed[1], tintRed[2], tintRed[3]);
        animation.skeleton.skeleton.setColor(tintColor);
    }

    public final void parseSettings(DictionaryKeyValue attributes, float zOrder) {
        // A missing or unknown string leaves code 1; 'lastWave' also keeps 1 but sets
        // ignoreCollisions.
        String acType = (String) attributes.getOrDefault("activationType", "collisionEnter");
        activationType = 1;
        if (acType.equals("collisionStay")) {
            activationType = 9;
        } else if (acType.equals("playerAction")) {
            activationType = 2;
        } else if (acType.equals("rewardBasket")) {
            activationType = 3;
        } else if (acType.equals("otherSwitch")) {
            activationType = 6;
        } else if (acType.equals("automatic")) {
            activationType = 7;
        } else if (acType.equals("button")) {
            activationType = 8;
        } else if (acType.equals("lastWave")) {
            ignoreCollisions = true;
        }

        String deacType = (String) attributes.getOrDefault("deactivationType", "collisionExit");

        deactivationType = 4;
        if (deacType.equals("collisionEnter")) {
            deactivationType = 1;
        } else if (deacType.equals("never")) {
            deactivationType = 5;
        } else if (deacType.equals("playerAction")) {
            deactivationType = 2;
        } else if (deacType.equals("timer")) {
            deactivationType = 3;
            // timerSec defaults to 1 second; a non-numeric value makes parseFloat throw.
            float time = Float.parseFloat((String) attributes.getOrDefault("timerSec", "1"));
            deactivationTimer = new Timer(time);
        } else if (deacType.equals("otherSwitch")) {
            deactivationType = 6;
        } else if (deacType.equals("automatic")) {
            deactivationType = 7;
        } else if (deacType.equals("button")) {
            deactivationType = 8;
        }

        // hp and isRandom come from entityMapInfo.attributes rather than the parameter; isRandom
        // takes effect by its presence alone, whatever its value.
        if (entityMapInfo.attributes.containsKey("hp")) {
            maxHP = Float.parseFloat(entityMapInfo.attributes.get("hp"));
            currentHP = maxHP;
        }
        if (entityMapInfo.attributes.containsKey("isRandom")) {
            randomRule = true;
        }

        // Reads the activationType attribute again: 'enemies' sets affectedByEnemies, and since it
        // matches no branch above, activationType stays 1.
        String affectedStr = ((String) attributes.getOrDefault("activationType", "collisionEnter"));
        if (affectedStr.equals("enemies")) {
            affectedByEnemies = true;
        }

        // A missing or unknown value gives type 2, the blender collision with no skeleton.
        String animTypeStr = (String) attributes.getOrDefault("animationType", "false");
        animationType = 2;
        if (animTypeStr.equals("lights")) {
            animationType = 1;
        } else if (animTypeStr.equals("lever")) {
            animationType = 3;
        }

        String gravity = (String) attributes.getOrDefault("applyGravity", "true");

        if (gravity.equals("true")) {
            applyGravity = true;
        }

        // Type 2 never falls, whatever applyGravity says.
        if (animationType == 2) applyGravity = false;

        // The key is maxActivation; the default -1 means unlimited, and parseInt throws on
        // non-integers.
        String maxActivationsStr = (String) attributes.getOrDefault("maxActivation", "-1");
        maxActivations = Integer.parseInt(maxActivationsStr);

        setParentName(attributes);
    }

    @Override
    public boolean removeWithParent() {
        // Returning false keeps the switch alive when a parent it landed on is removed.
        return false;
    }

    // Helper method: Fire an ON rule unless its on value is DONT_CARE
    public final void applyActivateRule(SwitchRule_v2 rule) {
        if (rule.getOnValue() == -999.0f) return;
        Entity actor = rule.getEntity();

        // When the actor has ID 100, the event goes to each player from playerQuery instead of the
        // actor itself.
        if (actor.ID == 100) {
            Iterator it = ViewGameplay.playerQuery.getPlayers().iterator();
            while (it.advance()) {
                Player player = (Player) it.getCurrent();
                fireActivateEvent(rule, player);
            }
        } else {
            fireActivateEvent(rule, actor);
        }
    }

    public final void fireActivateEvent(SwitchRule_v2 rule, Entity actor) {
        // Without an action string the numeric on value is sent; an action of '---' sends nothing.
        if (rule.getOnAction() == null) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getOnValue());
        } else {
            if (!rule.getOnAction().equalsIgnoreCase("---")) {
                actor.entitySwitchEvent(this, rule.getAttribute(), rule.getOnAction());
            }
        }
    }

    // Helper method: Fire an OFF rule unless its off value is DONT_CARE
    public final void applyDeactivateRule(SwitchRule_v2 rule, boolean force) {
        if (rule.getOffValue() == -999.0f) return;

        Entity actor = rule.getEntity();
        // Forced deactivation leaves WaveManager actors untouched.
        if (force && actor instanceof WaveManager) return;

        if (actor.ID == 100) {
            Iterator it = ViewGameplay.playerQuery.getPlayers().iterator();
            while (it.advance()) {
                Player player = (Player) it.getCurrent();
                fireRuleEvent(rule, player);
            }
        } else {
            fireRuleEvent(rule, actor);
        }
    }

    public final void fireRuleEvent(SwitchRule_v2 rule, Entity actor) {
        // Without an action string the numeric off value is sent; an action of '---' sends
        // nothing.
        if (rule.getOffAction() == null) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getOffValue());
        } else {
            if (!rule.getOffAction().equalsIgnoreCase("---")) {
                actor.entitySwitchEvent(this, rule.getAttribute(), rule.getOffAction());
            }
        }
    }

    // Helper method: Trigger a switch from an external event if no collision target is defined.
    public void processAutomaticIfNoTarget() {
        if (collisionTarget == null) {
            triggerFromCollision();
        }
    }

    // Helper method: Trigger a switch from a player action event.
    public final void processPlayerAction() {
        // ignoreCollisions blocks player actions as well as contacts.
        if (ignoreCollisions) return;

        if (!isActive && activationType == 2) {
            activate();
        } else if (isActive && deactivationType == 2) {
            deactivate();
        }
    }

    public final void processButton() {
        // The button code 8 works both ways: a press turns an off switch on or an on switch off,
        // depending on which side uses code 8.
        if (!isActive && activationType == 8) {
            activate();
        } else if (isActive && deactivationType == 8) {
            deactivate();
        }
    }

    @Override
    public void resetGameObject() {
        // Clears the count, rebuilds all parsed state and collision, then relinks, which forces a
        // deactivation again.
        activationCount = 0;
        initializeState();
        linkEntities();
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true, and only kept-alive switches are registered by name.
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "true"));

        if (keepAlive) {
            PolygonMap.getInstance().registerName(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Keeps updating off-screen while the timer runs, so timer deactivation is not delayed
        // until the camera returns.
        if (deactivationTimer != null && deactivationTimer.isRunning()) return true;
        return super.shouldUpdateObject(cameraRect);
    }


    @Override
    public void updateObjectBounds() {
        // Object bounds come from the collision extents; without a collision the old bounds stay.
        if (collision != null) {
            this.left = collision.getMinX();
            this.right = collision.getMaxX();
            this.top = collision.getMinY();
            this.bottom = collision.getMaxY();
        }
    }

    @Override
    public void update() {
        // Order: exit handling from the last frame, continuous activation, gravity and ground
        // snap, target test, timer, animation, bounds, children, then linked-switch logic.
        saveOldParameters();
        processPendingCollision();
        checkAutomaticActivation();

        if (applyGravity) {
            updateFalling();
            snapToGround();
        }

        if (collisionTarget != null) {
            checkCollisionTarget();
        } else {
            isColliding = false;
        }

        if (deactivationType == 3) updateTimer();

        if (this.animation != null) animation.setFrame(3);

        refreshCollision();
        updateChildren();
        // While the condition holds, activate runs once and again only after this switch turns off.
        switch (logicCondition) {
            case AND:

                // Every linked switch must be active; with three linked and one off, andVal is
                // false and nothing happens.
                boolean andVal = true;
                for (int i = 0; i < linkedSwitches.count(); i++) {
                    andVal = andVal && ((Switch_v2) linkedSwitches.get(i)).isActive;
                }
                if (andVal && !isActive) activate();
                break;
            case OR:
                boolean orVal = false;
                // Any one active linked switch is enough; neither branch ever deactivates this
                // switch.
                for (int i = 0; i < linkedSwitches.count(); i++) {
                    orVal = orVal || ((Switch_v2) linkedSwitches.get(i)).isActive;
                }

                if (orVal && !isActive) activate();

                break;
        }
    }

    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    public final void snapToGround() {
        // Grounded state is recomputed each call and set again only when a solid polygon lies one
        // unit below the bottom edge.
        isOnGround = false;

        // Passes the last polygon found below, and keeps it when nothing is found this time.
        CollisionPoly belowCollisionPoly1 = PolygonMap.getInstance().getPolygonAtPreferring(position.x, position.y + collision.getHeight() / 2 + 1, belowCollisionPoly);
        if (belowCollisionPoly1 != null) {
            belowCollisionPoly = belowCollisionPoly1;
        }


        if (belowCollisionPoly1 != null && !belowCollisionPoly1.hurtNoCollisionCollider) {
            float[] collisionPolyPoints = belowCollisionPoly1.getYRange(position.x);
            // Takes the polygon's y crossing at this x closest to the current y and rests the
            // bottom edge on it; crossings 200 and 420 with y 380 and height 40 pick 420 and set y
            // to 400.
            int polyIndex = Utility.closestIndex(collisionPolyPoints, position.y);
            float groundY = collisionPolyPoints[polyIndex];
            position.y = groundY - collision.getHeight() / 2;
            isOnGround = true;
        }
    }
}
