/*
 * Holds one floating text message: text, colour, scale, remaining time, position and velocity.
 * MessageQueue moves and ages it each frame. init does not set totalTime or targetScale, which
 * MessageQueue's fading branch reads.
 */
package com.taltavik.gamemanager;

public class Message {
    public int timeLeft;
    public Point velocity;
    public int red;
    public int green;
    public int blue;
    public boolean busy = false;


    /**
     * Disposes the two points this message created. busy stops a nested call from disposing them
     * again.
     */
    public void release() {
        if (busy) {
            return;
        }
        busy = true;
        if (position != null) {
            position.dispose();
        }
        position = null;
        if (velocity != null) {
            velocity.dispose();
        }
        velocity = null;
        busy = false;
    }
    public float scale;
    public Message(String text, int timeLeft, Point position, Point velocity, int red, int green, int blue, float scale) {
        init(text, timeLeft, position, velocity, red, green, blue, scale);
    }

    public final void init(String text, int timeLeft, Point position, Point velocity, int red, int green, int blue, float scale) {
        this.text = text;
        this.timeLeft = timeLeft;
        // Wraps the arguments in new Point objects, so release disposes these and not the caller's
        // points.
        this.position = new Point(position);
        this.velocity = new Point(velocity);
        this.blue = blue;
        this.green = green;
        this.red = red;
        this.scale = scale;
    }
    public Point position;
    public String text;
    public int totalTime;
    public float targetScale;
}
