package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Utility;

class FileDownloader$5 implements Runnable
{
    public FileDownloader downloader;

    @Override
    public void run()
    {
        try
        {
            while (true)
            {
                int progress = 0;
                for (int i = 0; i < this.downloader.connections; i++)
                {
                    progress += ((DownloadPart) this.downloader.parts.get(i)).progress;

                }
                progress /= this.downloader.connections;
                // Copied into a final local so the main-thread runnable can use it.
                final int finalProgress = progress;
                Utility.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AndroidProgressDialogBox.getInstance().setProgress(finalProgress);
                    }
                });
                Debug.logInfo("Setting progress of AAndroid progress dialog " + progress);
                // Ends at 99, since the averaged integer progress may never reach 100.
                if (progress >= 99)
                {
                    return;
                }
                PlatformService.sleepThread(1000);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
