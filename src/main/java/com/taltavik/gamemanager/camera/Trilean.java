/*
 * Declares an empty class with no fields or methods.
 */
package com.taltavik.gamemanager.camera;

public class Trilean {
}
