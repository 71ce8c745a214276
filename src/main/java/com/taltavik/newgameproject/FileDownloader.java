/*
 * Helpers for a download split into parts: a connection count clamped with bounds 1 and 10, a
 * shared list of DownloadPart objects, and Runnable jobs. PartDownloadTask runs one part's
 * download and sets that part's state to 3 when it throws. Four pollers read the first connections
 * parts once a second and average their progress. They show it either on a Swing JProgressBar or
 * on the Android progress dialog, stopping when the average reaches 99 or any part has state 3.
 * ProgressDialogHider closes that dialog. Each job is wired through public fields that must be set
 * before run.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;

import javax.swing.JProgressBar;

public class FileDownloader
{

    public final long chunkSize = 512000L;

    /**
     * instance variables
     */
    public int connections = 1;
    /**
     * Read by ProgressBarUpdater and ProgressDialogUpdater as DownloadPart entries 0 to
     * connections-1, so it needs at least that many entries.
     */
    public ArrayList parts ;
    /**
     * Optional: the bar updaters skip the display while it is null but keep polling.
     */
    public JProgressBar progressBar;

    public FileDownloader(int numOfConnections)
    {
        // Clamped with bounds 1 and 10; every poller divides by this count, so it must stay at
        // least 1.
        this.connections = (int)Utility.clamp(1,10,numOfConnections);
    }







    /**
     * Runs one part's download; part must be set before run. Any exception is printed and sets the
     * part's state to 3, which each poller reads as a failed part and stops on.
     */
    static class PartDownloadTask implements Runnable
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
                this.part.state = 3;
            }
        }
    }

    /**
     * Same loop as ProgressBarUpdater, but it reads its own parts list; downloader still supplies
     * the connection count and the bar.
     */
    static class PartListProgressBarUpdater implements Runnable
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
                    boolean failed = false;
                    for (int i = 0; i < this.downloader.connections; i++)
                    {
                        progress += ((DownloadPart) this.parts.get(i)).progress;
                        // One part in state 3 makes failed true for this pass, and |= keeps it
                        // true once set.
                        failed |= ((DownloadPart) this.parts.get(i)).state == 3;
                    }
                    // Integer average: 3 parts at 100, 100 and 98 sum to 298, which divided by 3
                    // gives 99 and ends the loop below.
                    progress /= this.downloader.connections;
                    if (this.downloader.progressBar != null)
                    {
                        this.downloader.progressBar.setValue(progress);
                        this.downloader.progressBar.setString(progress + " %");
                    }
                    // Stops at 99 rather than 100, or once a part has failed and can no longer
                    // advance.
                    if (progress >= 99 || failed)
                    {
                        return;
                    }
                    // Waits a second between passes; any exception thrown in the loop is printed
                    // and ends the job.
                    PlatformService.sleepThread(1000);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Dialog variant of PartListProgressBarUpdater: same averaging over its own parts list, but
     * the value goes to the Android progress dialog.
     */
    static class PartListProgressDialogUpdater implements Runnable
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
                    boolean failed = false;
                    // The parts' progress values are summed first and then divided by the connection
                    // count, so the integer average reaches 100 when every part is done.
                    for (int i = 0; i < this.downloader.connections; i++)
                    {
                        progress += ((DownloadPart) this.parts.get(i)).progress;
                        failed |= ((DownloadPart) this.parts.get(i)).state == 3;
                    }
                    progress /= this.downloader.connections;
                    // progress is reassigned by /=, so the anonymous Runnable cannot capture it;
                    // this final copy carries the current pass's value to the main thread.
                    final int finalProgress = progress;
                    // The dialog is updated only from the main thread; this thread posts the
                    // change there.
                    com.taltavik.riextensions.utilities.Utility.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AndroidProgressDialogBox.getInstance().setProgress(finalProgress);
                        }
                    });
                    System.out.println("Setting progress of AAndroid progress dialog " + progress);
                    // Ends at 99, or once a part has failed, so the loop cannot run forever.
                    if (progress >= 99 || failed)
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

    /**
     * Reads downloader.parts directly, so that list must be assigned before this job runs.
     */
    static class ProgressBarUpdater implements Runnable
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
                    boolean failed = false;
                    for (int i = 0; i < this.downloader.connections; i++)
                    {
                        progress += ((DownloadPart) this.downloader.parts.get(i)).progress;
                        failed |= ((DownloadPart) this.downloader.parts.get(i)).state == 3;
                    }
                    progress /= this.downloader.connections;
                    if (this.downloader.progressBar != null)
                    {
                        this.downloader.progressBar.setValue(progress);
                        this.downloader.progressBar.setString(progress + " %");
                    }
                    // Stops at 99 because integer division can keep the total from reaching 100, or
                    // once a part has failed.
                    if (progress >= 99 || failed)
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

    /**
     * Dialog counterpart of ProgressBarUpdater: it reads downloader.parts and logs each value
     * through Debug.
     */
    static class ProgressDialogUpdater implements Runnable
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
                    boolean failed = false;
                    for (int i = 0; i < this.downloader.connections; i++)
                    {
                        progress += ((DownloadPart) this.downloader.parts.get(i)).progress;
                        failed |= ((DownloadPart) this.downloader.parts.get(i)).state == 3;

                    }
                    progress /= this.downloader.connections;
                    final int finalProgress = progress;
                    com.taltavik.riextensions.utilities.Utility.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AndroidProgressDialogBox.getInstance().setProgress(finalProgress);
                        }
                    });
                    Debug.logInfo("Setting progress of AAndroid progress dialog " + progress);
                    // Ends at 99, since the averaged integer progress may never reach 100, or once a
                    // part has failed.
                    if (progress >= 99 || failed)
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

    /**
     * Hides the Android progress dialog; isBackground is used only in the analytics event logged
     * when hiding throws.
     */
    static class ProgressDialogHider implements Runnable
    {
        public boolean isBackground;

        @Override
        public void run()
        {
            try
            {
                AndroidProgressDialogBox.hideProgress();
            }
            catch (Exception ex)
            {
                // The failure is reported to analytics with the isBackground flag before its stack
                // trace is printed.
                DictionaryKeyValue dkv = new DictionaryKeyValue();
                dkv.put("isBackground", this.isBackground);
                AnalyticsManager.logEvent("DissmissException", dkv, false);
                ex.printStackTrace();
            }
        }
    }
}
