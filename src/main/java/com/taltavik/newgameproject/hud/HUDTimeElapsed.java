/*
 * Draws a timer label centred on a point. With the two-argument constructor it shows elapsed time;
 * with the three-argument one it counts down from timeLimit. Both read the running time from
 * ScoreManager on each call. If the font fails to load, it stays null and draw will throw.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Time;

import java.io.IOException;

public class HUDTimeElapsed {

    public GameFont font;
    public Point position;

    /**
     * timeLimit is only set by the three-argument constructor and stays 0 otherwise.
     */
    public int timeLimit;
    public boolean isCountdown;
    public boolean disposed = false;

    public HUDTimeElapsed(float x, float y) {

        try {
            font = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        position = new Point(x, y);

    }

    public void releaseResources() {
        if (disposed) return;
        // The flag is set first, so a re-entrant call during the release returns at once.
        disposed = true;

        if(font != null) {
            font.dispose();
        }
        font = null;

        if(position != null) {
            position.dispose();
        }
        position = null;


        disposed = false;
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {

        if (isCountdown) {
            // The label width is measured and halved, so the text is centred horizontally on
            // position.x.
            font.drawSnapped("Time Remaining - " + Time.formatMinSec(timeLimit - ScoreManager.getElapsedTime()), polygonSpriteBatch, (position.x) - font.measureWidth("Time Remaining - " + Time.formatMinSec(timeLimit - ScoreManager.getElapsedTime())) / 2, position.y);
        } else {
            font.drawSnapped("Time Elapsed - " + Time.formatMinSec(ScoreManager.getElapsedTime()), polygonSpriteBatch, (position.x) - font.measureWidth("Time Elapsed - " + Time.formatMinSec(ScoreManager.getElapsedTime())) / 2, position.y);
        }

    }

    public boolean isTimeUp() {
        // When timeLimit is left at 0, this returns true whenever the elapsed time is 0 or more.
        return timeLimit - ScoreManager.getElapsedTime() <= 0;
    }

    /**
     * Unlike releaseResources, this disposes only the font and keeps position.
     */
    public void deallocate() {
        if(font != null) {
            font.dispose();
        }
        font = null;
    }

    public HUDTimeElapsed(float x, float y, int timeLimit) {
        this.timeLimit = timeLimit;
        isCountdown = true;
        try {
            font = new GameFont("fonts/hudFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        position = new Point(x, y);

    }

}
