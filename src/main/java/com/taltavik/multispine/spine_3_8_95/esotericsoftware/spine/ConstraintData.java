/*
 * Abstract base that holds a non-null name in field a, which toString returns, next to two further
 * public fields.
 */
package com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine;

public abstract class ConstraintData {
	public final String a;
	public int b;
    public boolean c;

	public ConstraintData (String name) {
		// Rejecting null here means toString never returns null.
		if (name == null) throw new IllegalArgumentException("name cannot be null.");
		this.a = name;
	}

	/** The constraint's name. */
	public String toString () {
		return a;
	}
}
