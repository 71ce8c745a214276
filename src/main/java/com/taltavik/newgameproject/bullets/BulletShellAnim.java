/*
 * Declares an empty class in the bullets package, with no members.
 */
package com.taltavik.newgameproject.bullets;

public class BulletShellAnim {
}
