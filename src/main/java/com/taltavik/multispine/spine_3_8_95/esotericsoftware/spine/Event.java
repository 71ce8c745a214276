/*
 * Holds an event's data and time, both fixed at construction, along with changeable fields read
 * through short accessor methods. e sets the float field c that b returns, and toString gives the
 * name stored in the data's field a.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public class Event {
	public final EventData a;
	public final float g;
	public int b;
	public float c;
	public String d;
	public float e, f;

	public Event (float time, EventData data) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		this.g = time;
		this.a = data;
	}

	public EventData a () {
		return a;
	}

	public float b () {
		return c;
	}

	public int c () {
		return b;
	}

	public String d () {
		return d;
	}

	public void e(float validKey) {
		this.c = validKey;
	}
	/** The event name. */
	public String toString () {
		return a.a;
	}
}
