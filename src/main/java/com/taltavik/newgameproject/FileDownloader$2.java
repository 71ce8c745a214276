package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

class FileDownloader$2 implements Runnable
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
                for (int i = 0; i < this.downloader.connections; i++)
                {
                    progress += ((DownloadPart) this.parts.get(i)).progress;
                }
                progress /= this.downloader.connections;
                if (this.downloader.progressBar != null)
                {
                    this.downloader.progressBar.setValue(progress);
                    this.downloader.progressBar.setString(progress + " %");
                }
                // Stops at 99 rather than 100 because of that rounding loss.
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
