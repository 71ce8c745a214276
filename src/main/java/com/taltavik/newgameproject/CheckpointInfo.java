/*
 * Respawn data: the point to return to, the switch names to activate and the music name to resume.
 */
package com.taltavik.newgameproject;

public class CheckpointInfo
{

    public String [] switchesToActivate;
    public float x;
    public float y;
    public String music;

    public CheckpointInfo(String[] switchesToActivate, float x, float y) {
        this.switchesToActivate = switchesToActivate;
        this.x = x;
        this.y = y;
    }

    public String getMusic() {
        return music;
    }

    public String[] getSwitchesToActivate() {
        return switchesToActivate;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    /**
     * Copies the position and shares the same switch array; music is left null for the caller to
     * set.
     */
    public CheckpointInfo(CheckpointInfo src) {
        this.switchesToActivate = src.switchesToActivate;
        this.x = src.x;
        this.y = src.y;
    }
}
