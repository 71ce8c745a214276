/*
 * Holds the data of one switch rule: an entity, a name, an attribute, and an off and an on value,
 * each paired with an action string. Getters and setters expose these fields, and toString gives a
 * debug line. The triggered flag starts false, and nothing in this class reads or changes it.
 */
package com.taltavik.gamemanager;

public class SwitchRule_v2 {
    public Entity entity;
    public String name;
    public String attribute;
    public float offValue;
    public String offAction;
    public float onValue;
    public String onAction;
    public boolean triggered = false;

    public SwitchRule_v2() {

    }

    public Entity getEntity() {
        return entity;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getName() {
        return name;
    }

    public float getOffValue() {
        return offValue;
    }

    public String getOffAction() {
        return offAction;
    }

    public float getOnValue() {
        return onValue;
    }

    public String getOnAction() {
        return onAction;
    }

    public void setEntity(Entity entity1) {
        entity = entity1;
    }

    public void setAttribute(String attribute1) {
        attribute = attribute1;
    }

    public void setName(String name1) {
        name = name1;
    }

    public void setOffValue(float offValue1) {
        offValue = offValue1;
    }

    public void setOffAction(String offAction1) {
        offAction = offAction1;
    }

    public void setOnValue(float onValue1) {
        onValue = onValue1;
    }

    public void setOnAction(String onAction1) {
        onAction = onAction1;
    }

    @Override
    public String toString() {
        // Leaves out both action strings and triggered; the entity is shown through its own
        // toString, or as "null" when unset.
        return "name: " + name + ", attr: " + attribute + ", off: " + offValue + ", on: " + onValue + ", entity: " + entity;
    }
}
