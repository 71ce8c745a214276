/*
 * Callbacks for a sign-in: progress values, the user's info with a texture, and completion with
 * success and freshness flags.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;

public interface SignInListener {
    void onProgress(float progress);

    void onUserInfo(HashMap userInfo, Texture texture);

    void onComplete(boolean wasSuccessful, boolean isFresh);
}
