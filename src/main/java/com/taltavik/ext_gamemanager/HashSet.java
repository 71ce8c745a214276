/*
 * Wraps a java.util.HashSet in a public field, next to a frozen flag.
 */
package com.taltavik.ext_gamemanager;

public class HashSet<T> {
	public java.util.HashSet real = new java.util.HashSet<>();
	public boolean frozen = false;
}
