/*
 * Loads the bitmaps for a player's HUD panel and places every layout point as a fraction of the
 * background bitmap's size, so the layout scales with that image. The constructor computes the
 * points in dependency order, and createDotPositions builds on the enemy death box position.
 * setRideIcon swaps currentIcon for a bitmap looked up by ride id in iconsByRideId, and resetIcon
 * switches back to defaultIcon. releaseResources and deallocate both dispose the bitmaps,
 * including every value in iconsByRideId, and null the fields, so setRideIcon must not be called
 * after either one.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDPlayerInfo {

    public Bitmap background;
    public Bitmap defaultIcon;
    public Bitmap currentIcon;
    /**
     * Set from the caller's argument by setRideIcon, and cleared by resetIcon.
     */
    public boolean rideIconFlipped;
    public boolean rideIconShown;
    /**
     * Set to true while releaseResources runs, so a call made during the release returns at once.
     */
    public boolean disposed = false;

    public Bitmap lifeBar;
    public Bitmap secondaryIcon;
    public Bitmap enemyDeathBoxBackground;
    public Bitmap enemyDeathBoxFill;
    public Bitmap enemyDeathBoxFrame;


    public GameFont font;
    public Point lifeOffset;
    public Point bottomLeftPosition;
    public final Point iconSize = new Point(133, 92);
    public Point multiplierPosition;
    public Point scorePosition;
    public Point lifeCenter;
    public Point enemyDeathBoxPosition;
    /**
     * Five points, all with the same y, built by createDotPositions.
     */
    public Point[] dotPositions;


    public static int count = 0;
    public Point ridePosition;
    public Bitmap rideHealthBarBackground;
    public Bitmap rideHealthBarFill;
    public Point comboBarPosition;
    public Bitmap comboBarFill;
    public Point lifeBarPosition;
    public Point comboBarInset;

    public Bitmap rideHealthBarBlueFrame;

    /**
     * Maps a ride id to a Bitmap. Both release methods dispose every value stored here.
     */
    public DictionaryKeyValue iconsByRideId;

    public HUDPlayerInfo() {
        background = new Bitmap("Images/GUI/GamePlayView/HUD/bg.png");
        lifeBar = new Bitmap("Images/GUI/GamePlayView/HUD/life.png");
        enemyDeathBoxBackground = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxBG.png");
        enemyDeathBoxFill = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFill.png");
        enemyDeathBoxFrame = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFrame.png");
        comboBarFill = new Bitmap("Images/GUI/GamePlayView/HUD/comboBarFill.png");
        rideHealthBarBackground = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBG.png");
        rideHealthBarFill = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarFill.png");
        rideHealthBarBlueFrame = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBlueFrame.png");
        // The font is shared from HUDManager. Neither release method disposes it, and deallocate
        // only drops the reference.
        font = HUDManager.boosterFont;
        lifeOffset = new Point(5f, 0f);
        // Example: with a 400x200 background, this is (0, 130), and the enemy death box below
        // lands at (238, 108).
        bottomLeftPosition = new Point(0f, background.getHeight() * 0.65f);
        enemyDeathBoxPosition = new Point(background.getWidth() * 0.595f, background.getHeight() * 0.54f);
        ridePosition = new Point(background.getWidth() * 0.18f, background.getHeight() * 0.71f);
        // Uses ridePosition.y, so ridePosition must already be set. With the 400x200 example, this
        // is (192, 153).
        comboBarPosition = new Point(background.getWidth() * 0.48f, ridePosition.y + 11);
        // The inset point sits 3 units left of and above the combo bar's origin.
        comboBarInset = new Point(comboBarPosition.x - 3, comboBarPosition.y - 3);
        // With lifeOffset at (5, 0), this gives (5, 7).
        lifeBarPosition = new Point(lifeOffset.x, lifeOffset.y + 7f);
        // This call must follow the assignments of enemyDeathBoxPosition and
        // enemyDeathBoxBackground, because it reads both.
        createDotPositions();
        scorePosition = new Point(background.getWidth() * 0.75f, background.getHeight() * 0.36f);
        multiplierPosition = new Point(background.getWidth() * 0.75f, background.getHeight() * 0.5f);
        // lifeCenter is the middle of the life bar drawn from bottomLeftPosition. For a 100x20
        // life bar at (0, 130), it is (50, 140).
        lifeCenter = new Point(bottomLeftPosition.x + lifeBar.getWidth() * 0.5f, bottomLeftPosition.y + lifeBar.getHeight() * 0.5f);

        //RideId -> Icon
        iconsByRideId = new DictionaryKeyValue();

    }

    public static void initStatic() {

    }

    public static void resetCount() {
        count = 0;
    }

    public void releaseResources() {
        // The flag is set before any dispose, so a re-entrant call does nothing.
        if (disposed) return;
        disposed = true;

        if (background != null) {
            background.dispose();
        }
        background = null;
        if (defaultIcon != null) {
            defaultIcon.dispose();
        }
        defaultIcon = null;
        if (currentIcon != null) {
            currentIcon.dispose();
        }
        currentIcon = null;
        if(lifeBar != null) {
            lifeBar.dispose();
        }
        lifeBar = null;
        if (secondaryIcon != null) {
            secondaryIcon.dispose();
        }
        secondaryIcon = null;
        if(enemyDeathBoxBackground != null) {
            enemyDeathBoxBackground.dispose();
        }
        enemyDeathBoxBackground = null;
        if(enemyDeathBoxFill != null) {
            enemyDeathBoxFill.dispose();
        }
        enemyDeathBoxFill = null;
        if(enemyDeathBoxFrame != null) {
            enemyDeathBoxFrame.dispose();
        }
        enemyDeathBoxFrame = null;
        if(rideHealthBarBackground != null) {
            rideHealthBarBackground.dispose();
        }
        rideHealthBarBackground = null;
        if(rideHealthBarBlueFrame != null) {
            rideHealthBarBlueFrame.dispose();
        }
        rideHealthBarBlueFrame = null;
        if(comboBarFill != null) {
            comboBarFill.dispose();
        }
        comboBarFill = null;
        // Each value is null-checked before dispose, and the map is cleared before the reference
        // is dropped.
        if (iconsByRideId != null) {
            Iterator itr = iconsByRideId.keyIterator();
            while (itr.advance()) {
                if(iconsByRideId.get(itr.getCurrent()) != null) {
                    ((Bitmap) iconsByRideId.get(itr.getCurrent())).dispose();
                }
            }
            iconsByRideId.clear();
        }
        iconsByRideId = null;
        if(enemyDeathBoxPosition != null) {
            enemyDeathBoxPosition.dispose();
        }
        enemyDeathBoxPosition = null;
        if(lifeOffset != null) {
            lifeOffset.dispose();
        }
        lifeOffset = null;
        if(lifeBarPosition != null) {
            lifeBarPosition.dispose();
        }
        lifeBarPosition = null;
        if(bottomLeftPosition != null) {
            bottomLeftPosition.dispose();
        }
        bottomLeftPosition = null;
        if(scorePosition != null) {
            scorePosition.dispose();
        }
        scorePosition = null;
        if(multiplierPosition != null) {
            multiplierPosition.dispose();
        }
        multiplierPosition = null;
        if(lifeCenter != null) {
            lifeCenter.dispose();
        }
        lifeCenter = null;
        // dotPositions only loses its reference here; its points are not disposed.
        dotPositions = null;
        if(ridePosition != null) {
            ridePosition.dispose();
        }
        ridePosition = null;
        if(rideHealthBarFill != null) {
            rideHealthBarFill.dispose();
        }
        rideHealthBarFill = null;
        if(comboBarPosition != null) {
            comboBarPosition.dispose();
        }
        comboBarPosition = null;
        if(comboBarInset != null) {
            comboBarInset.dispose();
        }
        comboBarInset = null;

        disposed = false;
    }

    public void resetIcon() {
        // The ride icon is only unreferenced here, not disposed, so it stays available in
        // iconsByRideId for a later setRideIcon.
        currentIcon = defaultIcon;
        rideIconShown = false;
        rideIconFlipped = false;
    }

    public void deallocate() {
        // These fields are dereferenced without null checks, so this method needs them still
        // loaded, that is, not after releaseResources or an earlier deallocate.
        background.dispose();
        if (defaultIcon != null) defaultIcon.dispose();
        if (currentIcon != null) currentIcon.dispose();
        lifeBar.dispose();
        if (secondaryIcon != null) {
            secondaryIcon.dispose();
        }

        enemyDeathBoxBackground.dispose();
        enemyDeathBoxFill.dispose();
        enemyDeathBoxFrame.dispose();
        rideHealthBarBackground.dispose();
        rideHealthBarBlueFrame.dispose();
        comboBarFill.dispose();
        rideHealthBarFill.dispose();

       // Any exception in the loop, such as a null value, stops the loop quietly. The remaining
       // entries and the clear are then skipped, and the nulling below still runs.
       try {
           if (iconsByRideId != null) {
               Iterator itr = iconsByRideId.keyIterator();
               while (itr.advance()) {
                   ((Bitmap) iconsByRideId.get(itr.getCurrent())).dispose();
                   itr.remove();
               }
               iconsByRideId.clear();

           }
       }
       catch (Exception ignored){}

        background = null;
        defaultIcon = null;
        currentIcon = null;
        lifeBar = null;
        secondaryIcon = null;
        enemyDeathBoxBackground = null;
        enemyDeathBoxFill = null;
        enemyDeathBoxFrame = null;
        rideHealthBarBackground = null;
        rideHealthBarBlueFrame = null;
        comboBarFill = null;
        iconsByRideId = null;

        font = null;
        lifeOffset = null;
        bottomLeftPosition = null;

        rideHealthBarFill = null;
        scorePosition = null;
        multiplierPosition = null;

        lifeCenter = null;
    }

    public final void createDotPositions() {
        dotPositions = new Point[5];
        // The dots start at the centre of the death box background and step 15 units right.
        // Example: a box at (238, 108) with a 40x20 background gives dots at x 258, 273, 288, 303
        // and 318, all at y 118.
        float dotXPosition = enemyDeathBoxPosition.x + enemyDeathBoxBackground.getWidth() / 2;
        float dotYPosition = enemyDeathBoxPosition.y + enemyDeathBoxBackground.getHeight() / 2;
        for (int i = 0; i < dotPositions.length; i++) {
            dotPositions[i] = new Point();
            dotPositions[i].x = dotXPosition + 15 * i;
            dotPositions[i].y = dotYPosition;
        }
    }


    public void setRideIcon(int rideId, boolean flipped) {
        // Only a ride id already in iconsByRideId changes the icon state.
        if(iconsByRideId.containsKey(rideId)) {
            currentIcon = (Bitmap) iconsByRideId.get(rideId);
            rideIconShown = true;
            rideIconFlipped = flipped;
        }
        else {
            // On a missing id, this logs at level 2 and leaves currentIcon and both flags
            // unchanged.
            Debug.logWithLevel("COULD NOT FIND ICON FOR RIDE: " + rideId, (short) 2);
        }
    }
}
