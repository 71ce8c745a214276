package com.taltavik.riextensions.recording;

import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

/**
 * Worker that zips one file, deletes the original, uploads the zip, and deletes the zip after a
 * successful upload.
 */
public class RecordingManager$3 implements Runnable {
    public File file;

    public RecordingManager$3() {
    }

    @Override
    public void run() {
        if (this.file != null && this.file.exists()) {
            boolean success = Utility.zipFile(this.file.getPath(), this.file.getPath() + ".zip");
            if (success) {
                // The original is removed once zipping succeeds, even if the upload then fails;
                // the .zip stays on disk.
                this.file.delete();
                if (Utility.uploadFile("https://recordings.example/DynamicConfiguration/GameplayRecording/record_upload.php", this.file.getPath() + ".zip")) {
                    File filetoDelete = new File(this.file.getPath() + ".zip");
                    if (filetoDelete.exists()) {
                        filetoDelete.delete();
                    }
                }
            }
        }
    }
}
