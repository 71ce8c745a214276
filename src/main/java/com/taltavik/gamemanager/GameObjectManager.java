/*
 * Static holder for the list of live game objects and the message queue. disposeAll tears down
 * every non-null object and releases the queue, while clearAll only drops both references.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

public class GameObjectManager {
    public static ArrayList gameObjects;
    public static MessageQueue messageQueue;

    public static void disposeAll() {
        if (gameObjects != null) {
            for (int i = 0; i < gameObjects.size(); i++) {
                if (gameObjects.get(i) != null) {
                    ((GameObject) gameObjects.get(i))._deallocateClass();
                }
            }
            gameObjects.clear();
        }
        gameObjects = null;
        MessageQueue messageQueue2 = messageQueue;
        if (messageQueue2 != null) {
            messageQueue2.release();
        }
        messageQueue = null;
    }

    public static void clearAll() {
        gameObjects = null;
        messageQueue = null;
    }

    public void deallocate() {
        // This instance method empties the shared static list and queue, and expects both to be
        // non-null.
        gameObjects.clear();
        messageQueue.messages.clear();
        messageQueue = null;
    }
}
