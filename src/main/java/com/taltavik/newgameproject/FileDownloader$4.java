package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;

class FileDownloader$4 implements Runnable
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
                // Reads the downloader's own parts list, which must hold at least as many entries
                // as there are connections.
                for (int i = 0; i < this.downloader.connections; i++)
                {
                    progress += ((DownloadPart) this.downloader.parts.get(i)).progress;
                }
                progress /= this.downloader.connections;
                if (this.downloader.progressBar != null)
                {
                    this.downloader.progressBar.setValue(progress);
                    this.downloader.progressBar.setString(progress + " %");
                }
                // Stops at 99 because integer division can keep the total from reaching 100.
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
