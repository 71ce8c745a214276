/*
 * Callback carrying a permission request's code, permission names and grant results.
 */
package com.taltavik.riextensions.privacy;

public interface PermissionResultListener {
    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
