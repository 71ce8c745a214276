/*
 * Runnable that reopens the store through MockStoreManager.reopenStore when run.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

class ReopenStoreRunnable implements Runnable {
    @Override
    public void run() {
        MockStoreManager.reopenStore();
    }
}
