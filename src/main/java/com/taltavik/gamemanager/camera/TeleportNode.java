/*
 * Runs a camera node that moves the players to a fixed spawn point behind a door screen animation.
 * Entering the node merges its configuration into CameraController.debugNodeConfig, saves the
 * target's position and builds a new animation. Each update first ticks the animation and then
 * advances a four-step state through startTransition, teleportPlayers, finishTransition and
 * updateAfterTeleport. Each step waits for the animation to report a given state before moving on.
 * After the teleport the node can activate and ticks the optional SecretLevelTimer from its
 * configuration.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class TeleportNode extends CamNode {
    public boolean isDeallocating = false;
    public Point savedPosition;
    public Point spawnPoint;
    public ScreenAnim screenAnim;
    public Point debugPoint = new Point();
    /**
     * Holds one of the TRANSITION_STATE_* values. update dispatches on it and canActivate checks
     * it.
     */
    public byte state;
    public boolean isCurrentNode;
    public boolean isLoseShown = false;
    /**
     * Set in paintAnchor while the lose message is shown.
     */
    public float loseTimerMillis = 3000;

    public TeleportNode(String nodeName, Point coords, DictionaryKeyValue camMap, DictionaryKeyValue configKV) {
        super(nodeName, coords, camMap, configKV);
        ID = 9993;

        spawnPoint = new Point();
        spawnPoint.x = Float.parseFloat((String) configKV.get("spawnX"));
        // spawnX and spawnY are required, because Float.parseFloat throws on a missing or
        // non-numeric value. Y is negated, so spawnY 300 becomes -300.
        spawnPoint.y = Float.parseFloat((String) configKV.get("spawnY")) * -1;
    }

    public final void finishTransition() {
        //screen animation state 3: transition finished
        if (screenAnim.getState() == 3) {
            if (configuration.timer != null) {
                configuration.timer.start();
                configuration.timer.setShowingTimer(true);
            }
            state = TRANSITION_STATE_AFTER_TELEPORT;
            screenAnim.dispose();
            CameraController.notifyListeners();
        }
    }

    public final void startTransition() {
        // Waits for the animation to reach state 1 before the teleport step.
        if (screenAnim.getState() == 1) {
            state = TRANSITION_STATE_TELEPORT;
        }
    }

    public final void updateAfterTeleport() {
        super.update();
        if (configuration.timer != null) {
            configuration.timer.updateEntity();
            // The timer is stopped and hidden only when it has run out and no other screen is
            // active. Otherwise it keeps ticking past zero.
            if (configuration.timer.getRemainingTime() < 0 && ViewGameplay.activeScreen == null) {
                configuration.timer.stop();
                configuration.timer.setShowingTimer(false);

            }
        }
    }

    private static final int TRANSITION_STATE_NORMAL = 0;
    private static final int TRANSITION_STATE_TELEPORT = 1;
    private static final int TRANSITION_STATE_SHOW_ANCHOR = 2;
    private static final int TRANSITION_STATE_AFTER_TELEPORT = 3;

    public final void teleportPlayers() {
        // Each player's respawn state is reset before the group is moved, so old respawn data does
        // not carry into the new area.
        ArrayList players = ViewGameplay.playerQuery.getPlayers();
        for (int i = 0; i < players.size(); i++) {
            Respawner.resetForPlayer((Player) players.get(i));
        }
        screenAnim.setState(1);
        ViewGameplay.playerQuery.teleportTo(spawnPoint);
        ViewGameplay.playerQuery.resetPlayers();
        ViewGameplay.playerQuery.resetCamera();
        ViewGameplay.playerQuery.resetInput();
        ViewGameplay.playerQuery.resetBoosters();
        // If any of these is null the state stays TELEPORT, so the whole teleport runs again on
        // the next update.
        if (CameraController.cameraRect != null && CameraController.debugNodeConfig != null && configuration != null) {
            if (configuration.camPosition != null) {
                // camScale is stored inverted, so a config "scale" of 2 gives camScale 0.5 and a
                // camera rect twice the screen size.
                CameraController.cameraRect.setBounds(
                        configuration.camPosition.x,
                        configuration.camPosition.y,
                        GameManager.screenWidth / configuration.camScale,
                        GameManager.screenHeight / configuration.camScale
                );
            }
            CameraController.debugNodeConfig.camScale = configuration.camScale;
            zoomScale = configuration.camScale;
            screenAnim.setState(2);
            // Players go into standby when this node is the one referenced by the previous node's
            // configuration. Otherwise bonus and boss areas bring them out of standby.
            if (isCurrentNode) {
                ViewGameplay.playerQuery.enterStandby();
            } else if (configuration.isBonusArea) {
                ViewGameplay.playerQuery.exitStandby();
            } else if (configuration.isBossArea) {
                ViewGameplay.playerQuery.exitStandby();
            }
            state = TRANSITION_STATE_SHOW_ANCHOR;

        }


    }

    @Override
    public void dispose() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (savedPosition != null) {
            savedPosition.dispose();
        }
        savedPosition = null;
        if (spawnPoint != null) {
            spawnPoint.dispose();
        }
        spawnPoint = null;
        if (screenAnim != null) {
            screenAnim.reset();
        }
        screenAnim = null;
        if (debugPoint != null) {
            debugPoint.dispose();
        }
        debugPoint = null;
        super.dispose();
        isDeallocating = false;
    }

    @Override
    public void enter(CamNode currNode) {
        // Merging into the working config first means the camera takes this node's settings before
        // the transition starts.
        CameraController.debugNodeConfig.mergeFrom(configuration);
        savedPosition = new Point();
        savedPosition.x = CameraController.targetEntity.position.x;
        savedPosition.y = CameraController.targetEntity.position.y;
        state = TRANSITION_STATE_NORMAL;
        screenAnim = new ScreenAnimImageDoor();
        screenAnim.setState(0);
        // currNode must not be null, because its configuration is dereferenced here.
        isCurrentNode = this.equals(currNode.configuration.camNode);
        isLoseShown = false;
        CameraController.setCurrentNode(this);
        // A bonus area is limited to one activation, and its zoom-out limit is pinned to the
        // current camera scale.
        if (configuration.isBonusArea) {
            configuration.maxActivation = 1;
            CameraController.debugNodeConfig.scaleMax = CameraController.debugNodeConfig.camScale;
        }
        if (!configuration.continueMusic && LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.equals(1008)) {
            MusicManager.schedulePause(0.01f);
        }
        if (configuration.camPosition != null) {
            Rect cameraRectNew = new Rect(configuration.camPosition.x, configuration.camPosition.y, GameManager.screenWidth * configuration.camScale, GameManager.screenHeight * configuration.camScale);
            float boundsWidth = cameraRectNew.getWidth();
            float configOffsetX = configuration.offsetX;
        }
        offsetX = 0;
        updateCount += 1;
    }

    @Override
    public boolean canActivate() {
        // The camera can switch away from this node only after the teleport has finished.
        return state == TRANSITION_STATE_AFTER_TELEPORT;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point levelOffset) {
        // Debug view: the current node is filled green and other nodes grey, and the configuration
        // text is drawn from the bounds' top-left corner.
        if (CameraController.currentNode != null && CameraController.currentNode.equals(this)) {
            Bitmap.drawPixel(g, boundsRect.getX() - levelOffset.x, boundsRect.getY() - levelOffset.y, boundsRect.getWidth(), boundsRect.getHeight(), 0, 255, 0, 150);
        } else {
            Bitmap.drawPixel(g, boundsRect.getX() - levelOffset.x, boundsRect.getY() - levelOffset.y, boundsRect.getWidth(), boundsRect.getHeight(), 128, 128, 128, 100);
        }
        debugPoint.x = boundsRect.getLeft();
        debugPoint.y = boundsRect.getTop();
        configuration.drawDebug(g, levelOffset, debugPoint);
    }

    @Override
    public void paintAnchor(PolygonSpriteBatch g) {
        // The door animation is drawn first, then the timer and optional lose message over it.
        screenAnim.render(g);
        if (configuration.timer != null) {
            configuration.timer.paintOnGUI(g);
            if (isLoseShown) {
                Bitmap.drawTextScaledColored(g, "YOU LOSE!!!", 400, 240, 0xff, 0xff, 0xff, 0xff, 2);
                loseTimerMillis = -16.666f;
            }
        }
    }

    @Override
    public String toString() {
        return "" + super.toString();
    }


    @Override
    public void update() {
        // The animation is ticked before the state checks, so the same update can see its new
        // state.
        screenAnim.update();
        switch (state) {
            case TRANSITION_STATE_NORMAL:
                startTransition();
                break;
            case TRANSITION_STATE_TELEPORT:
                teleportPlayers();
                break;
            case TRANSITION_STATE_SHOW_ANCHOR:
                finishTransition();
                break;
            case TRANSITION_STATE_AFTER_TELEPORT:
                updateAfterTeleport();
                break;
        }
    }
}
