package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Utility;

class FileDownloader$3 implements Runnable
{
    public FileDownloader downloader;
    public ArrayList parts;

    @Override
    public void run()
    {
        try
        {
            while (true)
            {
                int progress = 0;
                // The parts' progress values are summed first and then divided by the connection
                // count, so the integer average reaches 100 when every part is done.
                for (int i = 0; i < this.downloader.connections; i++)
                {
                    progress += ((DownloadPart) this.parts.get(i)).progress;
                }
                progress /= this.downloader.connections;
                // The lambda needs an effectively final copy of the progress count.
                final int finalProgress = progress;
                // The dialog is updated on the main thread, while this loop polls once a second on
                // a worker thread.
                Utility.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AndroidProgressDialogBox.getInstance().setProgress(finalProgress);
                    }
                });
                System.out.println("Setting progress of AAndroid progress dialog " + progress);
                // Ends at 99 so rounding loss cannot keep the loop running forever.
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
