/*
 * Callback contract for entity events, additions and removals.
 */
package com.taltavik.gamemanager;

public interface EntityLifecycleListener {

    void onEntityEvent(int eventType, Entity entity, Object[] data);

    void onEntityAdded(Entity entity);

    void onEntityRemoved(Entity entity);
}
