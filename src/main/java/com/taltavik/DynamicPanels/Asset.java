/*
 * Describes one panel asset read from JSON and loads it synchronously as a skeleton resource, a
 * bitmap or a font, chosen by its type. load builds a Runnable that creates the resource and sets
 * the loaded or failed flag through onLoaded or onFailed. It runs that Runnable directly on the
 * main thread and otherwise passes it to i.a.t, then polls the flags every 16 ms. deallocate
 * disposes the resource that matches the type.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.riextensions.utilities.Debug;

import e.b.a.i;

import org.json.JSONObject;

public class Asset {
    public String path;
    public String type;
    public String id;
    /**
     * importScale is passed to the skeleton loader; scale is only stored here.
     */
    public float scale;
    public float importScale;
    /**
     * Set by the loading Runnable, which may run on another thread, and polled by the wait loop in
     * load.
     */
    public boolean loaded = false;
    public SkeletonResourcesRI skeleton;
    public Bitmap bitmap;
    public GameFont font;
    public boolean failed = false;

    /**
     * Both scales are stored in JSON as strings and default to 1 when absent. Errors are logged,
     * not thrown, so fields after the failing one stay unset; a missing type leaves it null, and
     * load then throws inside its switch and only logs.
     */
    public Asset(JSONObject data, Panel panel) {
        try {
            this.id = data.getString("id");
            this.type = data.getString("type");
            this.path = data.getString("path");
            this.importScale = (data.has("import_scale")) ? Float.parseFloat(data.getString("import_scale")) : 1;
            this.scale = (data.has("scale")) ? Float.parseFloat(data.getString("scale")) : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static helpers the load Runnables use to set the flags that load's wait loop polls.
     */
    public static void onLoaded(Asset asset) {
        asset.markLoaded();
    }

    public static void onFailed(Asset asset) {
        asset.markFailed();
    }

    public void load() {
        try {

            // Compared with ExtensionGDX.mainThreadId to decide whether the resource is created
            // right here or passed to i.a.t.
            boolean mainThread = Thread.currentThread().getId() == ExtensionGDX.mainThreadId;
            // loaded is reset so that the wait loop below watches this load rather than an earlier
            // one.
            loaded = false;
            switch (type) {
                case "skeleton": {
                    Runnable r = () -> {
                        try {
                            Debug.log("<<Loading>> asset " + id);
                            // Every occurrence of "skeleton" is removed from the path, so
                            // "hero/skeleton" loads from "hero/".
                            skeleton = new SkeletonResourcesRI(
                                    path.replace("skeleton", "")
                                    , importScale);
                            onLoaded(this);
                        } catch (Exception e) {
                            onFailed(this);
                            e.printStackTrace();
                        }
                    };

                    if (mainThread)
                        r.run();
                    else
                        i.a.t(r);
                    break;
                }
                case "bitmap": {

                    Runnable r = () -> {
                        // Bitmap creation has no try; success is judged by whether the bitmap got
                        // a texture.
                        bitmap = new Bitmap(path);
                        if (bitmap.texture != null)
                            onLoaded(this);
                        else
                            onFailed(this);

                    };

                    if (mainThread)
                        r.run();
                    else
                        i.a.t(r);
                    break;
                }
                case "font": {

                    Runnable r = () -> {
                        try {
                            font = new GameFont(path);
                            onLoaded(this);
                        } catch (Exception e) {
                            onFailed(this);
                            e.printStackTrace();
                        }
                    };

                    if (mainThread)
                        r.run();
                    else
                        i.a.t(r);
                    break;
                }
                // An unknown type is marked failed at once, so the wait loop exits immediately.
                default:
                    onFailed(this);
                    break;
            }

            System.out.println("Waiting to load " + id);
            // Block until the load either succeeds or fails
            while(!loaded && !failed){
                Thread.sleep(16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void markLoaded() {
        loaded = true;
    }

    public final void markFailed() {
        failed = true;
    }

    /**
     * Call only after a successful load of the same type: the matching field is null otherwise,
     * and dispose would throw NullPointerException. Unknown types release nothing.
     */
    public void deallocate() {
        switch (type) {
            case "skeleton": {
                skeleton.dispose();
                skeleton = null;
                break;
            }
            case "font": {
                font.dispose();
                font = null;
                break;
            }
            case "bitmap": {
                bitmap.dispose();
                bitmap = null;
                break;
            }
        }
    }
}
