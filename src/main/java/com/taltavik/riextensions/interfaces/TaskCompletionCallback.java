/*
 * Callback for an asynchronous task, reporting varargs results or error messages.
 */
package com.taltavik.riextensions.interfaces;

public interface TaskCompletionCallback {
    void onSuccess(String... params);
    void onFailure(String... errors);
}
