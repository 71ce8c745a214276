package com.taltavik.newgameproject;

class FileDownloader$1 implements Runnable
{
    public DownloadPart part;

    @Override
    public void run()
    {
        try
        {
            this.part.download();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Status 3 marks this part as failed, so a download error does not kill the thread.
            this.part.status = 3;
        }
    }
}
