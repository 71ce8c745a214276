/*
 * Keeps two lists of Message objects, draws each one centred at its position with one font, and
 * ages them on each update. Moving messages shift by their velocity every frame. Fading messages
 * stay put and change their scale over time. A message leaves its list once timeLeft reaches zero.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;

public class MessageQueue {
    public ArrayList messages;
    public ArrayList fadingMessages;
    public GameFont font;
    public boolean busy = false;


    /**
     * Releases every message in both lists and then nulls the lists, so no other method may run
     * afterwards.
     */
    public void release() {
        if (busy) {
            return;
        }
        busy = true;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) != null) {
                    ((Message) (messages.get(i))).release();
                }
            }
            messages.clear();
        }
        messages = null;
        if (fadingMessages != null) {
            for (int i = 0; i < fadingMessages.size(); i++) {
                if (fadingMessages.get(i) != null) {
                    ((Message) (fadingMessages.get(i))).release();
                }
            }
            fadingMessages.clear();
        }
        fadingMessages = null;
        busy = false;
    }

    public MessageQueue() {
        messages = new ArrayList();
        fadingMessages = new ArrayList();
        // The font is taken at construction. If it is null, draw logs a warning at the first
        // message and draws nothing.
        font = Game.fontGroup2;
    }

    public void addMessage(String text, int timeLeft, Point position, Point velocity, int red, int green, int blue, float scale) {
        Message message = new Message(text, timeLeft, position, velocity, red, green, blue, scale);
        messages.add(message);
    }

    public void draw(PolygonSpriteBatch pb) {
        for (int i = 0; i < messages.size(); i++) {
            Message m = ((Message) (messages.get(i)));
            if (font != null) {

                float textWidth = font.measureWidth(m.text);
                // Subtracting half the scaled width centres the text: width 100 at scale 2 starts
                // 100 left of position.x.
                font.drawWithColor(m.text, pb, (int) (m.position.x - textWidth * m.scale / 2), (int) m.position.y, m.red, m.green, m.blue, 255, m.scale);
            } else {
                Debug.logWithLevel("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
        }

        for (int i = 0; i < fadingMessages.size(); i++) {
            Message m = ((Message) (fadingMessages.get(i)));
            if (font != null) {

                float textWidth = font.measureWidth(m.text);
                font.drawWithColor(m.text, pb, (int) (m.position.x - textWidth * m.scale / 2), (int) m.position.y, m.red, m.green, m.blue, 255, m.scale);
            } else {
                Debug.logWithLevel("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
        }
    }

    public void update() {
        for (int i = 0; i < messages.size(); i++) {
            Message m = ((Message) (messages.get(i)));
            m.position.x += m.velocity.x;
            m.position.y += m.velocity.y;
            // timeLeft is an int, so the compound assignment truncates. 1000 becomes 983, then
            // 966, about 17 per frame, and 10 becomes -6, which removes the message.
            m.timeLeft -= 16.666666f;
            if (m.timeLeft <= 0) {
                messages.remove(m);
            }
        }

        for (int i = 0; i < fadingMessages.size(); i++) {
            Message m = ((Message) (fadingMessages.get(i)));
            m.timeLeft -= 16.666666f;
            if (m.timeLeft <= 0) {
                fadingMessages.remove(m);
            } else if (m.timeLeft >= (m.totalTime - 1000)) {
                m.scale = Utility.lerp(m.scale, m.targetScale, 0.1f);

            } else if (m.timeLeft <= 1000) {
                m.scale = Utility.applyDeadZone(m.scale, 0.05f);
            }
        }
    }
}
