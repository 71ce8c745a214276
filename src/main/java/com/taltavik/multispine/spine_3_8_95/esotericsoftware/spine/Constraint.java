/*
 * Marks a constraint as an Updatable and declares no members of its own.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public interface Constraint extends Updatable {}
