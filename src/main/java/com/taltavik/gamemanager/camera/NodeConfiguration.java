/*
 * Holds one camera node's settings, parsed from a string key/value map, with -999 marking any
 * numeric field that was not given. Camera scales are stored inverted, and the two lock flags use
 * 1, -1 and 0 for true, false and not set. mergeFrom copies another configuration onto this one,
 * and sentinel-guarded fields only overwrite when the source actually set them. That lets one
 * working configuration take on each entered node's settings. The copy constructor falls back to
 * fixed defaults and map-wide limits when copying throws a NullPointerException, for example when
 * given null.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class NodeConfiguration {

    public CamNode camNode;
    public Point camPosition;
    public float camScale;
    /**
     * Stored as the reciprocal of the configured value, so a configured 2 is held as 0.5.
     */
    public float scaleMax;//-999 indicates an unset value
    public boolean isTrapPlayerX;
    public boolean isTrapPlayerY;
    /**
     * 1 means "true", -1 means any other given value and 0 means the key was absent. mergeFrom
     * relies on 0 meaning "leave unchanged".
     */
    public byte lockScrollX;
    public byte lockScrollY;
    public int scrollFunction;
    public float lerp;
    public float offsetX;
    public float offsetY;
    /**
     * Overwritten in the constructor with KILL_PLAYER_UNSET_VALUE or the parsed value.
     */
    public int killPlayerWhenOutOfScreen = -999;
    public float hardLimitLeft;
    public float hardLimitRight;
    public float hardLimitTop;
    public float hardLimitBottom;
    /**
     * Re-entrancy guard for deallocate, set only while it runs.
     */
    public boolean isDeallocating = false;

    static final int KILL_PLAYER_UNSET_VALUE = -999;
    public boolean ignoreLimits;
    public int maxActivation;
    public int lockDelayFrames;
    public boolean isBonusArea;
    public boolean isBossArea;
    public boolean continueMusic;
    public SecretLevelTimer timer;
    public boolean keepAlive;

    /**
     * Loads node configs from dictionary
     */
    public NodeConfiguration(DictionaryKeyValue camMap, DictionaryKeyValue kv, Point mapSize) {
        //Set zoom scaleMax
        if (kv.containsKey("scaleMax")) {
            // Float.parseFloat throws NumberFormatException on a non-numeric value. The error is
            // only logged for values below 1, and the value is still used.
            scaleMax = Float.parseFloat((String) kv.get("scaleMax"));
            if (scaleMax < 1) {
                GameError.logError("Scale max cannot be less than 1 for " + (String) camMap.get("name"));
            }
            // Inverted to match camScale, so "2" becomes 0.5 and drawDebugLines inverts it back
            // for display.
            scaleMax = 1 / scaleMax;
        } else {
            scaleMax = -999;
        }

        if (kv.containsKey("lockScrollX")) {
            // Only the exact lowercase "true" gives 1, and "True" or "yes" give -1.
            lockScrollX = ((String) kv.get("lockScrollX")).equals("true") ? (byte) 1 : -1;
        } else {
            lockScrollX = 0;
        }
        if (kv.containsKey("lockScrollY")) {
            lockScrollY = ((String) kv.get("lockScrollY")).equals("true") ? (byte) 1 : -1;
        } else {
            lockScrollY = 0;
        }
        if (kv.containsKey("isTrapPlayerX")) {
            isTrapPlayerX = ((String) kv.get("isTrapPlayerX")).equals("true");
        }
        if (kv.containsKey("isTrapPlayerY")) {
            // Unlike isTrapPlayerX this comparison ignores case, so "TRUE" also counts as true.
            isTrapPlayerY = ((String) kv.get("isTrapPlayerY")).equalsIgnoreCase("true");

        }
        //Set scroll function
        String func = (String) kv.get("scrollFunction");
        scrollFunction = -999;
        if (func != null) {
            // The value becomes the matching index in CamNode.scrollModeNames, compared without
            // regard to case. drawDebugLines indexes the same array with it.
            for (int i = 0; i < CamNode.scrollModeNames.length; i++) {
                if (func.equalsIgnoreCase(CamNode.scrollModeNames[i])) {
                    scrollFunction = i;
                    break;
                }
            }
            // An unknown name is logged and leaves the -999 sentinel, so mergeFrom keeps the
            // existing function.
            if (scrollFunction == -999) {
                GameError.logError("Unrecognized scrollFunction " + func + " for " + (String) camMap.get("name"));
            }
        }

        //Set lerp value
        if (kv.containsKey("lerp")) {
            lerp = Float.parseFloat((String) kv.get("lerp"));
        } else {
            lerp = -999;
        }

        // A missing offset becomes -999, the same sentinel used elsewhere, which mergeFrom and
        // drawDebugLines skip.
        offsetX = Float.parseFloat((String) kv.getOrDefault("offsetX", "-999"));
        offsetY = Float.parseFloat((String) kv.getOrDefault("offsetY", "-999"));

        ignoreLimits = Boolean.parseBoolean((String) kv.getOrDefault("ignoreLimits", "false"));
        if (ignoreLimits) {
            // Uses the PolygonMap singleton's bounds, so the map must be loaded before a node with
            // ignoreLimits=true is built.
            applyMapLimits();
        } else {
            hardLimitTop = Float.parseFloat((String) kv.getOrDefault("hardLimit_top", "-999"));
            hardLimitLeft = Float.parseFloat((String) kv.getOrDefault("hardLimit_left", "-999"));
            hardLimitBottom = Float.parseFloat((String) kv.getOrDefault("hardLimit_bottom", "-999"));
            hardLimitRight = Float.parseFloat((String) kv.getOrDefault("hardLimit_right", "-999"));
            //Limits are given as distances from the passed point
            if (hardLimitTop != -999) {
                // Top and left are subtracted from the passed point and bottom and right are
                // added. For mapSize (1000, 500), hardLimit_top 200 gives 300 and hardLimit_bottom
                // 200 gives 700. A configured -999 is indistinguishable from "unset" and is left
                // as is.
                hardLimitTop = -hardLimitTop + mapSize.y;
            }
            if (hardLimitBottom != -999) {
                hardLimitBottom = hardLimitBottom + mapSize.y;
            }
            if (hardLimitRight != -999) {
                hardLimitRight = hardLimitRight + mapSize.x;
            }
            if (hardLimitLeft != -999) {
                hardLimitLeft = -hardLimitLeft + mapSize.x;
            }
        }

        if (kv.containsKey("scale")) {
            camScale = Float.parseFloat((String) kv.get("scale"));
            // For example, "scale" 2 gives camScale 0.5. A "scale" of 0 gives Infinity with no
            // error.
            camScale = 1 / camScale;//Scale is the inverse of camScale
        } else {
            camScale = -999;
        }

        if (kv.containsKey("maxActivation")) {
            // Parsed as a float and truncated, so "2.7" yields 2.
            maxActivation = (int) Float.parseFloat((String) kv.get("maxActivation"));
        } else {
            maxActivation = -999;
        }
        if (lockScrollX == 1 || lockScrollY == 1) {
            if (kv.containsKey("lockDelay")) {
                // lockDelay is in seconds, converted at 60 frames per second, so 1.5 gives 90
                // frames.
                lockDelayFrames = (int) (Float.parseFloat((String) kv.get("lockDelay")) * 60);
            } else {
                lockDelayFrames = 0;
            }
        } else {
            lockDelayFrames = 0;//for x,y not locked, lockDelay has no significance
        }
        if (kv.containsKey("killPlayerWhenOutOfScreen")) {
            killPlayerWhenOutOfScreen = Integer.parseInt((String) kv.get("killPlayerWhenOutOfScreen"));
        } else {
            killPlayerWhenOutOfScreen = KILL_PLAYER_UNSET_VALUE;
        }
        // These three flags and keepAlive depend only on whether the key exists, so
        // "isBonusArea=false" still sets true.
        isBonusArea = kv.containsKey("isBonusArea");
        isBossArea = kv.containsKey("isBossArea");
        continueMusic = kv.containsKey("continueMusic");
        if (kv.containsKey("timer")) {
            int time = Integer.parseInt((String) kv.get("timer"));
            // The timer value is passed to SecretLevelTimer as an int, which treats it as
            // milliseconds when painting.
            timer = new SecretLevelTimer(time);
        } else {
            timer = null;
        }
        keepAlive = kv.containsKey("keepAlive");


    }

    /**
     * Disposes the owned point, node and timer and nulls them so the config holds no references.
     * The flag stops a nested call from disposing twice, and it is cleared at the end so a later
     * call runs again.
     */
    public void deallocate() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (camPosition != null) {
            camPosition.dispose();
        }
        camPosition = null;
        if (camNode != null) {
            camNode.dispose();
        }
        camNode = null;
        if (timer != null) {
            timer._deallocateClass();
        }
        timer = null;

        isDeallocating = false;
    }

    /**
     * merges this configuration with another
     */
    public void mergeFrom(NodeConfiguration newConfig) {
        if (newConfig == null) {
            GameError.logError("newConfig is null");
        }
        if (newConfig.camPosition != null) {
            camPosition.x = newConfig.camPosition.x;
            camPosition.y = newConfig.camPosition.y;
            camPosition.z = newConfig.camPosition.z;
        }
        // camScale is merged before scaleMax on purpose: an unset scaleMax on the incoming config
        // falls back to the just-merged camScale, which pins the zoom limit to the current scale.
        if (newConfig.camScale != -999) {
            camScale = newConfig.camScale;
        }
        if (newConfig.scaleMax == -999) {
            scaleMax = camScale;
        } else {
            scaleMax = newConfig.scaleMax;
        }
        //Trilean types(Possible values are true, false and not set)
        if (newConfig.lockScrollX != 0) {
            lockScrollX = newConfig.lockScrollX;
        }
        if (newConfig.lockScrollY != 0) {
            lockScrollY = newConfig.lockScrollY;
        }
        if (newConfig.scrollFunction != -999) {
            scrollFunction = newConfig.scrollFunction;
        }
        if (newConfig.lerp != -999) {
            lerp = newConfig.lerp;
        }
        if (newConfig.offsetX != -999) {
            offsetX = newConfig.offsetX;
        }
        if (newConfig.offsetY != -999) {
            offsetY = newConfig.offsetY;
        }
        // The fields from here on are copied unconditionally, sentinels included, so an incoming
        // -999 maxActivation or hard limit replaces a set one. The timer, keepAlive and
        // ignoreLimits fields are not merged.
        isTrapPlayerX = newConfig.isTrapPlayerX;
        isTrapPlayerY = newConfig.isTrapPlayerY;
        lockDelayFrames = newConfig.lockDelayFrames;
        maxActivation = newConfig.maxActivation;

        killPlayerWhenOutOfScreen = newConfig.killPlayerWhenOutOfScreen;
        isBonusArea = newConfig.isBonusArea;
        isBossArea = newConfig.isBossArea;
        continueMusic = newConfig.continueMusic;

        camNode = newConfig.camNode;
        hardLimitTop = newConfig.hardLimitTop;
        hardLimitBottom = newConfig.hardLimitBottom;
        hardLimitRight = newConfig.hardLimitRight;
        hardLimitLeft = newConfig.hardLimitLeft;
    }

    /**
     * Draws the configuration parameters on the Nodes on screen.
     */

    public void drawDebug(PolygonSpriteBatch g, Point levelOffset, Point pos) {
        drawDebugLines(g, levelOffset, pos, 255, 0, 0, 255);
    }

    /**
     * Stacks one text line per shown field, each 12.5 units below the previous one at text scale
     * 0.5, starting at pos shifted by levelOffset. Fields holding their unset sentinel are
     * skipped, while the two trap flags are always drawn.
     */
    public void drawDebugLines(PolygonSpriteBatch g, Point levelOffset, Point pos, int r, int gr, int b, int opacity) {
        int linesDrawn = 0;
        if (camPosition != null) {
            Bitmap.drawTextScaledColored(g, "camPosition: " + camPosition, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }

        if (camScale != -999) {
            // Inverted back, so the text shows the value as written in the config rather than the
            // stored reciprocal.
            Bitmap.drawTextScaledColored(g, "camScale: " + 1f / camScale, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }
        if (scaleMax != -999) {
            Bitmap.drawTextScaledColored(g, "scaleMax: " + 1f / scaleMax, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }

        Bitmap.drawTextScaledColored(g, "isTrapPlayerX: " + isTrapPlayerX, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
        linesDrawn++;
        Bitmap.drawTextScaledColored(g, "isTrapPlayerY: " + isTrapPlayerY, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
        linesDrawn++;

        if (lockScrollX != 0) {
            Bitmap.drawTextScaledColored(g, "lockX: " + (lockScrollX == 1 ? "TRUE" : "FALSE"), pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }

        if (lockScrollY != 0) {
            Bitmap.drawTextScaledColored(g, "lockY: " + (lockScrollY == 1 ? "TRUE" : "FALSE"), pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }

        if (scrollFunction != -999) {
            Bitmap.drawTextScaledColored(g, "scrollFunction: " + CamNode.scrollModeNames[scrollFunction], pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }

        if (lerp != -999) {
            Bitmap.drawTextScaledColored(g, "lerp: " + lerp, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }
        if (offsetX != -999) {
            Bitmap.drawTextScaledColored(g, "camOffsetX: " + offsetX, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }
        if (offsetY != -999) {
            Bitmap.drawTextScaledColored(g, "camOffsetY: " + offsetY, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }
        if (maxActivation != -999) {
            Bitmap.drawTextScaledColored(g, "maxActivation: " + maxActivation, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }
        if (killPlayerWhenOutOfScreen != NodeConfiguration.KILL_PLAYER_UNSET_VALUE) {
            Bitmap.drawTextScaledColored(g, "killPlayerWhenOutOfScreen: " + killPlayerWhenOutOfScreen, pos.x - levelOffset.x, pos.y - levelOffset.y + linesDrawn * 12.5f, r, gr, b, opacity, 0.5f);
            linesDrawn++;
        }
    }

    /**
     * Sets hard limits for the camera as per the map limits
     */
    public void applyMapLimits() {
        // Replaces all four hard limits with absolute map edges, unlike the constructor's offsets
        // from the passed point.
        Rect mapBounds = PolygonMap.getInstance().getMapBounds();
        hardLimitTop = mapBounds.getTop();
        hardLimitLeft = mapBounds.getLeft();
        hardLimitBottom = mapBounds.getBottom();
        hardLimitRight = mapBounds.getRight();
    }

    @Override
    public String toString() {
        // The lock fields are cast to int so the tri-state byte prints as 1, -1 or 0.
        return "camPosition:" + camPosition +
                "\ncamScale:" + camScale +
                "\nscaleMax:" + scaleMax +
                "\nisTrapPlayerX:" + isTrapPlayerX +
                "\nisTrapPlayerY:" + isTrapPlayerY +
                "\nlockX:" + (int) lockScrollX +
                "\nlockY:" + (int) lockScrollY +
                "\nscrollFunction:" + scrollFunction +
                "\nlerp:" + lerp +
                "\ncamOffsetX:" + offsetX +
                "\ncamOffsetY:" + offsetY;

    }

    //copy constructor
    public NodeConfiguration(NodeConfiguration another) {
        try {
            // Any NullPointerException in this block, for example from a null another, abandons
            // the copy and switches to the defaults below. Fields assigned before the throw are
            // overwritten there. camNode, timer and the flag fields are not copied in either path.
            camPosition = new Point(another.camPosition);
            camScale = another.camScale;
            scaleMax = another.scaleMax;
            isTrapPlayerX = another.isTrapPlayerX;
            isTrapPlayerY = another.isTrapPlayerY;
            lockScrollX = another.lockScrollX;
            lockScrollY = another.lockScrollY;
            scrollFunction = another.scrollFunction;
            lerp = another.lerp;
            offsetX = another.offsetX;
            offsetY = another.offsetY;
            killPlayerWhenOutOfScreen = another.killPlayerWhenOutOfScreen;
            hardLimitLeft = another.hardLimitLeft;
            hardLimitRight = another.hardLimitRight;
            hardLimitTop = another.hardLimitTop;
            hardLimitBottom = another.hardLimitBottom;
        } catch (NullPointerException npe) {
            Debug.logInfo("SETTING CAMNODE DEFAULT VALUES BECAUSE OF NULLPOINTER EXCEPTION");
            // Needs ViewGameplay.playerQuery to have a player, because the default camera starts
            // at that player's position.
            camPosition = new Point(ViewGameplay.playerQuery.getPlayer().position);
            camScale = 1f;
            scaleMax = 1f;
            isTrapPlayerX = false;
            isTrapPlayerY = false;
            lockScrollX = -1;
            lockScrollY = -1;
            scrollFunction = 1;
            lerp = 0.1f;
            offsetX = 0.5f;
            offsetY = 0.7f;
            killPlayerWhenOutOfScreen = KILL_PLAYER_UNSET_VALUE;
            // The default limits cover the whole map, as with ignoreLimits.
            applyMapLimits();
        }
    }
}
