/*
 * Holds shared static scratch math objects, a vector, quaternion, point and two matrices, which
 * any caller may overwrite between uses.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class Utility3D {

	public static Vector3 tempVector = new Vector3();
	public static Quaternion tempQuaternion = new Quaternion();
	public static Point tempPoint = new Point();
	public static Matrix4 tempMatrix = new Matrix4();
	public static Matrix4 tempMatrix2 = new Matrix4();
}
