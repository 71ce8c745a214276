/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.taltavik.multispine.ri_spine;

public class AnimationRI {
}
