/*
 * Advances and draws two lists of message panels each frame. addMessage only appends to
 * scrollingPanels. For those panels, update moves them by their velocity or fades them once they
 * have travelled far enough. For scalingPanels, update eases scale toward targetScale in the first
 * second and toward zero in the last second. In both lists, update counts each call as one 60 fps
 * frame and drops a panel when its time runs out. draw centres each message horizontally on its
 * position.
 */
package com.taltavik.DynamicPanels.ui;

import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.Debug;

import e.b.a.u.s.e_2;

public class MessageQueueDynamicPanel {
   public ArrayList<MessageDynamicPanel> scrollingPanels = new ArrayList<>();
   public ArrayList<MessageDynamicPanel> scalingPanels = new ArrayList<>();

   public void addMessage(GameFont font, String text, int duration, Point position, Point velocity, int red, int green, int blue, float scale, boolean movesToTarget, float arrivalThreshold, boolean flag) {
      // The panel constructor takes no font, so it is attached here; draw stops when a panel has
      // none.
      MessageDynamicPanel panel = new MessageDynamicPanel(text, duration, position, velocity, red, green, blue, scale, movesToTarget, arrivalThreshold);
      panel.font = font;
      this.scrollingPanels.add(panel);
   }

   public void draw(e_2 batch) {
      for (int i = 0; i < this.scrollingPanels.size(); i++) {
         MessageDynamicPanel panel = this.scrollingPanels.get(i);
         GameFont gameFont = panel.font;
         if (gameFont == null) {
            Debug.print("Warning!!! MessageDynamicPanelFont is not set in MessageDynamicPanelQueue.cs", Debug.LEVEL_WARNING);
            // Returning here ends the whole draw pass, so no panel after this one is drawn this
            // frame.
            return;
         }
         float width = gameFont.getStringWidth(panel.text) * panel.scale;
         if (panel.isFading) {
            // Alpha falls with the fraction of the fade already elapsed, for example fadeStartTime
            // 1000 and timeLeft 500 give 255 - 0.5 * 255 = 127.5, drawn as 127.
            panel.alpha = 255.0f - ((float) (panel.fadeStartTime - panel.timeLeft) / panel.fadeStartTime) * 255.0f;
         } else {
            panel.alpha = 255.0f;
         }
         GameFont panelFont = panel.font;
         String str = panel.text;
         Point point = panel.position;
         // x is moved left by half the scaled string width and y up by half a line height, so the
         // text is centred on position.
         panelFont.drawString(str, batch, (int) (point.x - (width / 2.0f)), (int) point.y - (panelFont.getLineHeight() / 2.0f), panel.red, panel.green, panel.blue, (int) panel.alpha, panel.scale);
      }
      for (int i = 0; i < this.scalingPanels.size(); i++) {
         MessageDynamicPanel panel = this.scalingPanels.get(i);
         GameFont gameFont = panel.font;
         if (gameFont == null) {
            Debug.print("Warning!!! MessageDynamicPanelFont is not set in MessageDynamicPanelQueue.cs", Debug.LEVEL_WARNING);
            return;
         }
         float width = gameFont.getStringWidth(panel.text);
         float f = panel.scale;
         GameFont panelFont = panel.font;
         String str = panel.text;
         Point point = panel.position;
         // Scaling panels are always drawn fully opaque and are only centred horizontally, using
         // the width at the current scale.
         panelFont.drawString(str, batch, (int) (point.x - (((width * f) / 2.0f))), (int) point.y, panel.red, panel.green, panel.blue, 255, f);
      }
   }

   public void update() {
      for (int i = 0; i < this.scrollingPanels.size(); i++) {
         MessageDynamicPanel panel = this.scrollingPanels.get(i);
         if (panel.movesToTarget) {
            // A target-moving panel climbs only vertically until it is arrivalThreshold away from
            // its start, then starts fading once, recording the current timeLeft as the fade
            // origin.
            if (Math.abs(panel.position.y - panel.startPosition.y) < panel.arrivalThreshold) {
               Point point = panel.position;
               point.y += panel.velocity.y;
            } else if (!panel.isFading) {
               panel.isFading = true;
               panel.fadeStartTime = panel.timeLeft;
            }
         } else {
            Point position = panel.position;
            position.x += panel.velocity.x;
            position.y += panel.velocity.y;
         }
         int timeLeft = panel.timeLeft;
         // one frame at 60 fps, in milliseconds
         float frameTime = 16.666666f;
         // The int cast truncates, so 1000 becomes 983, an effective 17 ms per call for
         // whole-number times.
         panel.timeLeft = (int) (timeLeft - frameTime);
         if (panel.timeLeft <= 0) {
            this.scrollingPanels.remove(panel);
         }
      }
      for (int i = 0; i < this.scalingPanels.size(); i++) {
         MessageDynamicPanel panel = this.scalingPanels.get(i);
         panel.timeLeft = (int) (panel.timeLeft - 16.666666f);
         if (panel.timeLeft <= 0) {
            this.scalingPanels.remove(panel);
         } else if (panel.timeLeft >= panel.totalDuration - 1000) {
            panel.scale = GameManagerUtility.lerp(panel.scale, panel.targetScale, 0.1f);
         } else if (panel.timeLeft <= 1000) {
            panel.scale = GameManagerUtility.lerpToZero(panel.scale, 0.05f);
         }
      }
   }
}
