/*
 * Holds the mutable state of one floating text message: its text, font, colour, scale, alpha,
 * position, velocity and a countdown in milliseconds. The constructor only delegates to
 * initialize, which builds new Point objects from the given position and velocity and sets both
 * position and startPosition from the same input. MessageQueueDynamicPanel then reads and changes
 * these public fields directly each frame to move, fade, scale and expire the message.
 */
package com.taltavik.DynamicPanels.ui;

import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

public class MessageDynamicPanel {
   public String text;
   public int timeLeft;
   public Point position;
   public Point startPosition;
   public Point velocity;
   public float scale;
   public float targetScale;
   public float spacing;
   public int totalDuration;
   public boolean isFading;
   public boolean movesToTarget;
   public float alpha;
   public int fadeStartTime;
   public float arrivalThreshold;
   public GameFont font;
   public int red;
   public int green;
   public int blue;

   public MessageDynamicPanel(String text, int duration, Point position, Point velocity, int red, int green, int blue, float scale, boolean movesToTarget, float arrivalThreshold) {
      initialize(text, duration, position, velocity, red, green, blue, scale, movesToTarget, arrivalThreshold);
   }

   public final void initialize(String text, int duration, Point position, Point velocity, int red, int green, int blue, float scale, boolean movesToTarget, float arrivalThreshold) {
      this.text = text;
      // timeLeft and totalDuration both start at duration; only timeLeft counts down, so scaling
      // panels compare the two to find the first and last second.
      this.timeLeft = duration;
      this.position = new Point(position);
      this.startPosition = new Point(position);
      this.velocity = new Point(velocity);
      this.blue = blue;
      this.green = green;
      this.red = red;
      this.scale = scale;
      // Alpha starts fully opaque on a 0 to 255 scale and is cast to int when drawn.
      this.alpha = 255.0f;
      this.movesToTarget = movesToTarget;
      this.arrivalThreshold = arrivalThreshold;
      this.spacing = this.spacing;
      this.totalDuration = duration;
   }
}
