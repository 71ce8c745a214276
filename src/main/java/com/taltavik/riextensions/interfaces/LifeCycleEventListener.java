package com.taltavik.riextensions.interfaces;

/**
 * Activity, bundle and intent arguments are typed Object, so implementers must cast them.
 */
public interface LifeCycleEventListener {
    void onCreate(Object savedInstanceState);
    void onResume(Object activity);
    void onActivityResult(int requestCode, int resultCode, Object data);
    void onPause(Object activity);
    /**
     * isForegrounding is true when the app comes to the foreground; state holds a free-form label.
     */
    void onStatusChanged(boolean isForegrounding,String state);
    void onDestroy(Object activity);
    void onStart();
    void onStop();

    /**
     * The back key was pressed; listeners that don't handle it ignore it.
     */
    default void onBackKey(Object keyStroke) {
    }
}
