package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/**
 * A file handle on an app-private file that works without a libGDX context (for workers): it
 * names the file by its absolute path.
 */
public class AndroidFileHandleRI extends FileHandle {

    public AndroidFileHandleRI(File file) {
        super(file, Files.FileType.Absolute);
    }
}
