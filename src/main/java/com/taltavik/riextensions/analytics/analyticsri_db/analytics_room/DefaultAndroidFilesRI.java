package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.badlogic.gdx.backends.android.DefaultAndroidFiles;

import java.io.File;

/**
 * libGDX's Android files built from a plain context, for code that runs while no libGDX
 * application exists (workers); getFileHandle(path) gives the app-local file.
 */
public class DefaultAndroidFilesRI extends DefaultAndroidFiles {

    public DefaultAndroidFilesRI(AssetManager assets, ContextWrapper contextWrapper, boolean useExternalFiles) {
        super(assets, contextWrapper, useExternalFiles);
    }

    public AndroidFileHandleRI getFileHandle(String path) {
        return new AndroidFileHandleRI(new File(localpath, path));
    }
}
