/*
 * Callback contract that delivers a permission request's code, the requested permissions and their
 * grant results.
 */
package com.taltavik.riextensions;

public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
