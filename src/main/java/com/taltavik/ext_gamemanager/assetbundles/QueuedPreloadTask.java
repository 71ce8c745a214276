/*
 * Runs background bundle preloads one at a time through AssetsBundleManager.pendingTasks. Each run
 * wraps a synchronous preload in a runnable and appends it, starting it on a new thread only when
 * the queue was empty. When a preload ends, the render thread removes it and starts the next
 * queued one.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;

class QueuedPreloadTask implements Runnable {
    public String bundleName;

    @Override
    public void run() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!AssetsBundleManager.isPreloaded(QueuedPreloadTask.this.bundleName)) {
                        AssetsBundleManager.preloadBundleSync(QueuedPreloadTask.this.bundleName, true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // self keeps this runnable so that the render thread removes exactly this entry
                // from the queue.
                final Runnable self = this;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        AssetsBundleManager.pendingTasks.remove(self);
                        if (AssetsBundleManager.pendingTasks.size() > 0) {
                            new Thread((Runnable) AssetsBundleManager.pendingTasks.get(0)).start();
                        }
                    }
                });
            }
        };
        if (AssetsBundleManager.pendingTasks.size() == 0) {
            AssetsBundleManager.pendingTasks.add(runnable);
            new Thread(runnable).start();
            return;
        }
        AssetsBundleManager.pendingTasks.add(runnable);
    }
}
