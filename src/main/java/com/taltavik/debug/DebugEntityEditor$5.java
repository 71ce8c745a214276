package com.taltavik.debug;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

import java.io.File;

class DebugEntityEditor$5 implements Runnable {
    public String directory;
    public DebugEntityEditor editor;

    @Override
    public void run() {
        // wait until the exported skeleton image appears
        while (!new File(this.directory + "/skeleton.png").exists()) {
            PlatformService.sleepThread(500);
        }
        // Names the copy after the previous frame index, e.g. frameIndex 3 gives "2_ref.png".
        CloudSyncUtils.copyFile(new File(this.directory + "/skeleton.png"), new File(this.directory + "/" + (this.editor.frameIndex - 1) + "_ref.png"));
        PlatformService.sleepThread(1000);
        DebugEntityEditor.openFiles(new String[]{this.directory + "/" + (this.editor.frameIndex - 1) + "_ref.png"});
    }
}
