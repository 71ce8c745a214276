/*
 * Holds a non-null name in the final field a, which toString returns, plus further public fields
 * that the constructor leaves at their default values.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public class EventData {
	public final String a;
	public int b;
	public float c;
	public String d;
	public String e;
	public float f, g;

	public EventData (String name) {
		if (name == null) throw new IllegalArgumentException("name cannot be null.");
		this.a = name;
	}

	/** The event name. */
	public String toString () {
		return a;
	}
}
