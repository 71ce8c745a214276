/*
 * Runs a map-placed tutorial popup. One of four trigger paths sets triggered: a switch event, a
 * cinematic event, a player request or a player collision. activate then centers the panel and its
 * TutorialScene on the camera, publishes both to ScreenTutorial and switches to the loading
 * overlay. Each activation raises a count kept per instance, in the static session table or in
 * Storage; once it reaches the map maximum, further triggers are refused. When the scene stops
 * playing, update plays the end animation, and its completion clears triggered, restores the
 * screen and removes the panel if its maximum was reached.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

/**
 * Map object that shows a tutorial scene with its heading text once it is activated
 * by a switch, a cinematic, the player or a collision.
 * How often it may be activated is counted per level, per session or for the lifetime of the install.
 */
public class TutorialPanel extends GameObject {
    //region Fields
    public static DictionaryKeyValue sessionCounts = new DictionaryKeyValue();
    /**
     * For session and lifetime count types this starts from the stored value, so a new panel with
     * the same scene name resumes the earlier count.
     */
    public int activationCount;
    /**
     * Holds CHECK_LEVEL, CHECK_SESSION or CHECK_LIFETIME, as set by setActivationCountType.
     */
    public int activationCountType; // level | session | lifetime
    public int activationMaxCount;
    public int activationType; // switch | cinematic | player | collision
    /**
     * canActivate refuses while this is running. update stops it when it finishes and restarts it
     * after each scene ends.
     */
    public Timer delayTimer;
    public DecorationImage decoration;
    public Bone headingBone;
    public String helpText;
    public int textScale;
    public float textWidth;
    public TutorialScene scene;
    public String sceneName;
    /**
     * Set by the trigger handlers and required by activate. While true, paint draws and
     * shouldUpdateObject keeps the panel updating.
     */
    public boolean triggered;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean disposed = false;

    //endregion

    public TutorialPanel(EntityMapInfo mapInfo) {
        super(429, mapInfo);
        // The skeleton and font must be loaded before initialize builds the animation and measures
        // the help text with them.
        BitmapCacher.loadTutorialPanel();
        BitmapCacher.loadFont();
        initialize();
    }

    private void readMapProperties() {
        // Types are lowercased, so matching ignores case. Unknown values fall back to collision
        // and level.
        String activationType = entityMapInfo.attributes.getOrDefault("activationType", "collision").toLowerCase();
        setActivationType(activationType);
        activationMaxCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("activationMaxCount", "1"));
        // sceneName must be set before setActivationCountType, which builds the session and
        // lifetime lookup keys from it.
        sceneName = entityMapInfo.attributes.getOrDefault("sceneName", "airStrike");
        String activationCountType = entityMapInfo.attributes.getOrDefault("activationCountType", "level").toLowerCase();
        setActivationCountType(activationCountType);
        helpText = ViewHelp.toDisplayName(sceneName);
        textScale = 2;
        // Width is measured at scale 1 and multiplied by textScale. For example, a measured 50
        // gives 100, and drawHelpText centers the text with half of that.
        textWidth = BitmapCacher.whiteFont.measureWidth(helpText) * textScale;
        headingBone = animation.skeleton.skeleton.findBone("headingBone");

        // delay time on map
        float delayTime = Float.parseFloat(entityMapInfo.attributes.getOrDefault("delayTime","0"));
        // A missing delayTime gives a zero-length timer.
        this.delayTimer = new Timer(delayTime);
    }

    //region Methods
    public static void _initStatic() {
        TutorialPanel.sessionCounts = new DictionaryKeyValue();
    }

    public boolean isMaxActivationReached() {
        // For example, with the default maximum of 1, a count of 0 allows activation, and the
        // first increment makes 1 >= 1 true.
        return this.activationCount >= this.activationMaxCount;
    }

    public final boolean canActivate() {
        return !this.delayTimer.isRunning() && !isMaxActivationReached();
    }

    public final void createScene() {
        this.scene = new TutorialScene(this.entityMapInfo);
        this.scene.drawOrder = this.drawOrder + 1.0f;
    }

    public boolean isSceneDone() {
        return this.scene.isFinished();
    }

    public final void drawHelpText(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Centers the text on the heading bone. The bone's world position is shifted by the draw
        // offset point, then by half the scaled width and half the line height.
        float x = this.headingBone.getWorldX() - point.x - this.textWidth / 2;
        float y = this.headingBone.getWorldY() - point.y - BitmapCacher.whiteFont.getLineHeight() / 2;
        BitmapCacher.whiteFont.drawWithColor(this.helpText, polygonSpriteBatch, x, y, 0, 255, 255, 255, this.textScale);
    }

    public final void incrementActivationCount() {
        switch (this.activationCountType) {
            case CHECK_LEVEL -> this.activationCount++;
            // Session counts are keyed by scene name in the static table, so panels with the same
            // scene share them until _initStatic replaces the table.
            case CHECK_SESSION -> TutorialPanel.sessionCounts.put(this.sceneName, ++this.activationCount);
            case CHECK_LIFETIME -> {
                String key = "AG2_TutorialActivationCount_" + this.sceneName;
                // The count is written as a string and read back with Integer.parseInt in
                // setActivationCountType.
                Storage.putString(key, "" + (++this.activationCount));
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // disposed is set during teardown so a nested call returns at once. It is cleared at the
        // end so a later call runs again.
        if (this.disposed) return;
        this.disposed = true;

        if (this.decoration != null) this.decoration._deallocateClass();
        this.decoration = null;

        if (this.delayTimer != null) this.delayTimer.clearDead();
        this.delayTimer = null;

        if (this.scene != null) this.scene._deallocateClass();
        this.scene = null;

        this.headingBone = null;
        super._deallocateClass();
        this.disposed = false;
    }

    public final void setActivationCountType(String activationCountType) {
        switch (activationCountType) {
            case "session" -> {
                this.activationCountType = CHECK_SESSION;
                // Loading stored values here makes activationCount reflect earlier activations for
                // session and lifetime types. Level counts start at zero.
                this.activationCount = (Integer) sessionCounts.getOrDefault(this.sceneName, 0);
            }
            case "lifetime" -> {
                this.activationCountType = CHECK_LIFETIME;
                String key = "AG2_TutorialActivationCount_" + this.sceneName;
                this.activationCount = Integer.parseInt(Storage.getString(key, "0"));
            }
            default -> this.activationCountType = CHECK_LEVEL;
        }
    }

    @Override
    public void animationStateComplete(int i) {
        // The start animation chains into the loop animation. Any other completion, such as the
        // end animation started in update, finishes the tutorial.
        if (i == Constants.TUTORIAL.startId) this.animation.setAnimation(Constants.TUTORIAL.loopId, false, -1);
            // Tutorial Scene has ended. remove TutorialPanel once it may not be activated again
        else {
            // Removing the panel only at the maximum lets a panel with a higher maximum be
            // triggered again once its delay timer ends.
            this.setRemove(isMaxActivationReached());
            this.triggered = false;
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A rect with index 1001 never counts the panel as inside it.
        if (rect.index == 1001) return false;
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void delayedUpdate() {
    }

    public final void setActivationType(String activationType) {
        switch (activationType) {
            case "switch" -> this.activationType = CHECK_SWITCH;
            case "player" -> this.activationType = CHECK_PLAYER;
            case "cinematic" -> this.activationType = CHECK_CINEMATIC;
            default -> this.activationType = CHECK_COLLISION;
        }
    }

    public final void activate() {
        // Each trigger handler assigns triggered before calling this, so a refused trigger returns
        // here with no effect.
        if (!this.triggered) return;
        this.position.setXY(CameraController.getCenterX(), CameraController.getCenterY());
        this.scene.position.setXY(this.position.x, this.position.y);
        this.scene.isPlaying = true;
        this.animation.setAnimation(Constants.TUTORIAL.startId, false, 1);
        // ScreenTutorial reads these references, and TutorialScene uses the panel reference to
        // decide its own removal.
        ScreenTutorial.tutorialPanel = this;
        ScreenTutorial.tutorialScene = this.scene;
        ViewGameplay.switchScreen(ViewGameplay.loadingOverlayScreen);
        // The count rises at activation, before the scene plays.
        incrementActivationCount();
    }

    public void tryActivateByPlayer() {
        // Player triggers are ignored while the panel is already triggered, so a repeated request
        // does not restart the tutorial.
        if (this.triggered) return;
        // triggered was false on entry, so for any activation type other than player it stays
        // false and activate does nothing.
        this.triggered = this.activationType == CHECK_PLAYER && canActivate();
        activate();
    }

    @Override
    public void deallocate() {
        this._deallocateClass();
    }

    public void tryActivateByCollision() {
        // Unlike onCollision, this path checks neither the activation type nor any other object.
        if (isSceneDone()) return;
        if (!this.triggered && canActivate()) {
            this.triggered = true;
            activate();
        }
    }

    @Override
    public void resetGameObject() {
    }

    public void initialize() {
        this.animation = new SkeletonAnimation(this, BitmapCacher.tutorialPanelSkeleton);
        this.collision = new CollisionAABB(this);
        this.collision.setLayer("switch");
        this.collision.aabb.setUniformScale(getScaleX());
        // readMapProperties needs the animation created above to find headingBone. createScene
        // runs last so the scene uses this panel's map info.
        readMapProperties();
        this.animation.update();
        this.collision.updateBounds();
        updateObjectBounds();
        createScene();
    }

    @Override
    public void onAwake() {
        // Registers the panel with the gameplay view while it is awake; onSleep clears the
        // registration.
        ViewGameplay.getInstance().tutorialPanel = this;
    }

    @Override
    public void onCinematicEvent(String eventName, String[] args, Cinematic cinematicInstance) {
        if (eventName.equalsIgnoreCase("activate")) {
            // The second argument must equal "1", so args needs at least two entries.
            this.triggered = this.activationType == CHECK_CINEMATIC && canActivate() && args[1].equals("1");
            activate();
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        if (isSceneDone()) return false;
        if (!this.triggered) {
            if (isSceneDone()) return false;
            // Only an object with ID 100 that playerQuery identifies as the player can trigger the
            // panel.
            this.triggered = this.activationType == CHECK_COLLISION && canActivate() && other.ID == 100 && ViewGameplay.playerQuery.isPlayer(other);
            activate();
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        String groupId = this.entityMapInfo.attributes.getOrDefault("belongsTo", "");
        // Runs after all objects exist so the entity named by belongsTo can be found. If no entity
        // has that name, decoration is null, which _deallocateClass allows.
        this.decoration = (DecorationImage) PolygonMap.entitiesByName.get(groupId);
    }

    @Override
    public void onSleep() {
        super.onSleep();
        ViewGameplay.getInstance().tutorialPanel = null;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float SwitchState) {
        //called on the objects when a switch they are linked to is changed
        if (eventName.equalsIgnoreCase("activate")) {
            if (isSceneDone()) return;
            // Only a switch state of exactly 1.0 triggers the panel.
            this.triggered = this.activationType == CHECK_SWITCH && canActivate() && SwitchState == 1.0f;
            activate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // isSceneDone returns the scene's isFinished.
        if (isSceneDone()) return;
        if (!this.triggered) return;
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, this.animation.skeleton.skeleton, point);
        drawHelpText(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        this.collision.debugDraw(polygonSpriteBatch, point);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // A triggered panel keeps updating even when it lies outside the rect.
        return this.triggered || super.shouldUpdateObject(rect);
    }

    @Override
    public void update() {

        if (!triggered) {
            // While idle, the delay timer counts down. Stopping it once it finishes lets
            // canActivate pass.
            if (delayTimer.advance(deltaTime)) {
                delayTimer.stop();
            }
            return;
        }

        // The scene clears isPlaying when it receives its end event. The panel then plays its end
        // animation and restarts the delay timer.
        if (this.scene != null && !this.scene.isPlaying) {
            this.animation.setAnimation(Constants.TUTORIAL.endId, false, 1);
            delayTimer.start();
        }

        // The object's scale is applied to the root bone before each animation update.
        this.animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        this.animation.update();
        this.collision.updateBounds();
    }

    //endregion

    //region Constants
    private static final int CHECK_SWITCH = 1;
    private static final int CHECK_COLLISION = 3;
    private static final int CHECK_PLAYER = 4;
    private static final int CHECK_CINEMATIC = 2;
    /**
     * Count types use values apart from the activation types, so the two fields never share a
     * value.
     */
    private static final int CHECK_LEVEL = 10;
    private static final int CHECK_SESSION = 20;
    private static final int CHECK_LIFETIME = 30;
    //endregion
}
