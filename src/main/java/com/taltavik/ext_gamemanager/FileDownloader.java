/*
 * Downloads one file as several parallel byte-range parts and joins them into the target file,
 * with an optional progress dialog. downloadFile sizes the ranges and builds one DownloadPart per
 * range, each with its own local temp file. It starts each part on its own thread and polls their
 * status every 50 ms until all finish or one fails. It then waits briefly for the temp files,
 * concatenates them in order into the base file and deletes them. showProgressDialog and
 * startProgressMonitor open the Android dialog and feed it from a polling thread; the static
 * progressDialogShown flag, cleared by hideProgressBar, stops a second dialog from opening.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Map;

public class FileDownloader {

    /**
     * Shared by every instance. It is set when showProgressDialog or startProgressMonitor opens a
     * dialog and cleared only by a non-silent hideProgressBar, so later show calls return early
     * while it is set.
     */
    public static boolean progressDialogShown;
    /**
     * Smallest range in bytes a part may get; downloadFile lowers partCount until each range
     * reaches it.
     */
    public final long minPartSize = 512000;
    /**
     * Number of ranges. downloadFile may lower it, and the lowered value stays for later calls on
     * this instance; every polling loop uses it to know how many entries of the part list to read.
     */
    public int partCount = 1;

    /**
     * Handed to each part as its params; null unless a caller sets it after construction.
     */
    public Map requestHeaders;
    /**
     * Copied into each part's usePost flag.
     */
    public boolean resumeEnabled;

    public FileDownloader(int downloadPartsVal){
        // The requested count is limited through GameManagerUtility.clamp with the bounds 1 and
        // 10.
        partCount = (int)GameManagerUtility.clamp(1f,10f,downloadPartsVal);
        requestHeaders=null;
    }

    /**
     * The third argument is logged under isForegroundToBackground, the second under isBackground.
     */
    public final void sendDownloadShownEvent(String bundleName, boolean isBackgroundDownload, boolean isForeground){
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put("isForegroundToBackground",isForeground);
        dict.put("bundle",bundleName);
        dict.put("isBackground",isBackgroundDownload);

        AnalyticsManager.logRIEvent("downloadShown", dict,false);
    }

    /**
     * Parts of the latest downloadFile call, in range order; startProgressMonitor reads this
     * field, so it stays null until a download has begun.
     */
    public ArrayList parts;
    /**
     * Total from the last pass of the wait loop: the sum of each part's percent divided by
     * partCount, so two parts at 50 and 100 give 25 + 50 = 75.
     */
    public int progress;
    /**
     * Given to every part built by the next downloadFile call.
     */
    public TimeOutChecker timeOutChecker;

    public boolean downloadFile(String bundleName,String rootUrl, FileHandle baseFile,long fileSize, boolean silent){
        try{

            // Too many parts for the size, so use as many minimum-size parts as fit, at least one.
            // Example: 1,200,000 bytes over 4 parts is 300,000 each, below 512,000, so partCount
            // becomes 1,200,000 / 512,000 = 2. A file under 512,000 bytes, an empty one included,
            // ends with one part.
            if(fileSize/partCount < minPartSize){
                partCount = (int) (fileSize/minPartSize);

                if(partCount==0){
                    partCount=1;
                }
            }

            // Integer division; the last part takes any remainder.
            long chunkSize =  fileSize/partCount;

            parts = new ArrayList();
            for(int i=0;i<partCount;i++){

                // Ranges are inclusive. Example: 1,100,001 bytes in 2 parts gives chunkSize
                // 550,000, so part 0 gets 0 to 549,999 and the last part gets 550,000 to
                // 1,100,000, taking the leftover byte. An empty file gives part 0 the range 0 to
                // -1.
                long fromRange = i*(chunkSize);
                long toRange = fileSize-1;

                if(i!=partCount-1) toRange = i*(chunkSize) + chunkSize-1;

                // Each part writes to a local file named after the base file's path plus .tmp and
                // its index; the same index order is used when joining.
                FileHandle baseFileNew = Gdx.files.local(baseFile.path()+".tmp"+i);
                DownloadPart part = new DownloadPart(rootUrl,baseFileNew,fromRange,toRange);
                part.usePost = resumeEnabled;
                part.params = requestHeaders;
                part.timeOutChecker = timeOutChecker;
                parts.add(part);

            }

            // Called before the part threads start; it returns at once when silent or when a
            // dialog is already shown.
            showProgressDialog(bundleName,silent,parts,fileSize);
            //start each part in seperate threads

            for(int i=0;i<partCount;i++){
                final DownloadPart part = (DownloadPart)parts.get(i);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Any exception from a part's download becomes status 3, which the
                            // wait loop treats as failure.
                            part.download();
                        }catch (Exception e){
                            e.printStackTrace();
                            part.status = 3;
                        }

                    }
                }).start();
            }


            //wait for to get over
            while(true){

                // Reset each pass so the field holds only the current total.
                progress = 0;
                //check complete status
                boolean completed=true;
                for(int i=0;i<partCount;i++){
                    DownloadPart part = (DownloadPart)parts.get(i);
                    progress += part.percent/partCount;

                    // Status 3 or 4 in any part ends the whole download with false, leaving the
                    // other part threads running. Only status 2 counts as finished, and this loop
                    // has no time limit of its own.
                    if(part.status==4 || part.status == 3){
                        hideProgressBar(silent);
                        return false;
                    }
                    //downloading
                    if(part.status != 2){
                        completed = false;
                    }

                }

                if(completed) break;

                // Status is checked again every 50 ms.
                PlatformService.sleepThread(50);
            }

            //all parts are completed
            //check if temp files are written, do not add more than 2 sec wait time for writing
            long totalWaitTime=0;
            // Waits in 16 ms steps until every temp file exists, giving up once more than 2000 ms
            // have passed. A file still missing then makes its read below throw, which the outer
            // catch turns into false.
            while(true){
                boolean allChunksAreWritten=true;
                for(int i=0;i<partCount;i++){
                    DownloadPart part = (DownloadPart)parts.get(i);
                    if(!part.file.exists()){
                        allChunksAreWritten=false;
                    }
                }

                if(allChunksAreWritten) break;
                if(totalWaitTime>2000) break;
                PlatformService.sleepThread(16);
                totalWaitTime += 16;
            }

            for(int i=0;i<partCount;i++){
                DownloadPart part = (DownloadPart)parts.get(i);
                if(i==0) {
                    // The first part overwrites whatever the base file held, and later parts are
                    // appended in index order, so the byte ranges are rebuilt in sequence. Each
                    // temp file is deleted right after it is copied.
                    baseFile.write(part.file.read(),false);
                }else{
                    baseFile.write(part.file.read(),true);
                }
                part.file.delete();
            }

            hideProgressBar(silent);
            if(!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] File successfully downloaded: " + rootUrl);

            return true;
        }catch (Exception e){
            // Any failure while splitting, waiting or joining hides the dialog and returns false;
            // temp files not yet copied stay on disk.
            e.printStackTrace();
            hideProgressBar(silent);
        }

        return false;
    }

    /**
     * A silent call does nothing, so it also leaves progressDialogShown unchanged. Otherwise it
     * clears the flag and, on Android only, hides the dialog on the main thread; the polling
     * threads stop on their own conditions.
     */
    public void hideProgressBar(boolean silent){
        if(silent){
            return;
        }
        progressDialogShown = false;
        if(!PlatformService.isDesktop()){
            if(PlatformService.isAndroidPlatform()){
                if(!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Hiding progress bar") ;
                Utility.runOnMainThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.hideProgress();
                    }
                }));

            }
        }
    }

    /**
     * Opens the progress dialog for a download already under way, reading the parts field set by
     * downloadFile. It differs from showProgressDialog in that source, in logging through Debug,
     * and in sending the event with isForegroundToBackground set to true.
     */
    public void startProgressMonitor(final String bundleName,boolean silent){

        if(silent){
            return;
        }
        // No download has been started on this instance yet.
        if(parts==null || parts.size()==0){
            return;
        }
        if(progressDialogShown) {
            return;
        }
        else {
            //Check if progress is greater than 99, being 99 is considered complete.
            int progressTemp = 0;
            for (int i = 0; i < partCount; i++) {
                progressTemp += ((DownloadPart) parts.get(i)).percent / partCount;
            }

            if(progressTemp >= 99) {
                return;
            } else {
                // isBackground is logged as false here, because a silent call has already
                // returned.
                sendDownloadShownEvent(bundleName,silent,true);
                progressDialogShown = true;
            }
        }
        try{
            // On desktop no dialog is drawn: the thread only polls once a second until progress
            // reaches 99, a part fails or all parts finish, and it changes no state.
            if(PlatformService.isDesktop()){

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            while(true){
                                int currentProgress = 0;
                                boolean anyFailed = false;
                                boolean allDone = true;

                                //check complete status
                                for(int i=0;i<partCount;i++){
                                    final DownloadPart part = (DownloadPart)parts.get(i);
                                    currentProgress += part.percent/ partCount;

                                    if(part.status==4 || part.status==3){
                                        anyFailed = true;
                                    }
                                    if(part.status != 2){
                                        allDone = false;
                                    }
                                }

                                if(currentProgress>=99 || anyFailed || allDone) break;

                                PlatformService.sleepThread(1000);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            else {
                // Platforms that are neither desktop nor Android get only the flag and the event,
                // with no dialog or thread.
                if(PlatformService.isAndroidPlatform()){
                    // The dialog is shown on the calling thread. The polling thread then posts
                    // each second's total to it on the main thread, copying the value into a final
                    // local for the posted runnable.
                    AndroidProgressDialogBox.showProgress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                while(true){
                                    int currentProgress = 0;
                                    boolean anyFailed = false;
                                    boolean allDone = true;
                                    //check complete status
                                    for(int i=0;i<partCount;i++){
                                        final DownloadPart part = (DownloadPart)parts.get(i);
                                        currentProgress += part.percent/ partCount;

                                        if(part.status==4 || part.status==3){
                                            anyFailed = true;
                                        }
                                        if(part.status != 2){
                                            allDone = false;
                                        }
                                    }

                                    final int progressValue = currentProgress;
                                    Utility.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AndroidProgressDialogBox.getInstance().setProgress(progressValue);
                                        }
                                    });
                                    Debug.log("Setting progress of AAndroid progress dialog "+currentProgress);

                                    // The check comes after the post, so the dialog's last value
                                    // is the total at the moment the loop ends.
                                    if(currentProgress>=99 || anyFailed || allDone) break;

                                    PlatformService.sleepThread(1000);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Follows the same check-and-show sequence as startProgressMonitor, but reads the part list
     * that downloadFile passes in and sends the event with isForegroundToBackground false. It
     * prints progress to standard output when ExtensionGDX.isDebug returns false; fileSize plays
     * no part.
     */
    public final void showProgressDialog(final String bundleName, boolean silent, final ArrayList partList, long fileSize){

        if(silent){
            return;
        }
        if(progressDialogShown)
            return;
        else {
            //Check if progress is greater than 99, being 99 is considered complete.
            int progressTemp = 0;
            for (int i = 0; i < partCount; i++) {
                progressTemp += ((DownloadPart) partList.get(i)).percent / partCount;
            }

            if(progressTemp >= 99) {
                return;
            } else {
                sendDownloadShownEvent(bundleName,silent,false);
                progressDialogShown = true;
            }

        }


        try{
            if(PlatformService.isDesktop()){

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            while(true){
                                int currentProgress = 0;
                                boolean anyFailed = false;
                                boolean allDone = true;

                                //check complete status
                                for(int i=0;i<partCount;i++){
                                    final DownloadPart part = (DownloadPart)partList.get(i);
                                    currentProgress += part.percent/ partCount;

                                    if(part.status==4 || part.status==3){
                                        anyFailed = true;
                                    }
                                    if(part.status != 2){
                                        allDone = false;
                                    }
                                }

                                if(currentProgress>=99 || anyFailed || allDone) break;

                                PlatformService.sleepThread(1000);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                if(PlatformService.isAndroidPlatform()){
                    AndroidProgressDialogBox.showProgress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                while(true){
                                    int currentProgress = 0;
                                    boolean anyFailed = false;
                                    boolean allDone = true;
                                    //check complete status
                                    for(int i=0;i<partCount;i++){
                                        final DownloadPart part = (DownloadPart)partList.get(i);
                                        currentProgress += part.percent/ partCount;

                                        if(part.status==4 || part.status==3){
                                            anyFailed = true;
                                        }
                                        if(part.status != 2){
                                            allDone = false;
                                        }
                                    }

                                    final int progressValue = currentProgress;
                                    Utility.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AndroidProgressDialogBox.getInstance().setProgress(progressValue);
                                        }
                                    });
                                    if(!ExtensionGDX.isDebug()) System.out.println("[ABM-E][CLD] Setting progress of AAndroid progress dialog "+currentProgress);

                                    if(currentProgress>=99 || anyFailed || allDone) break;

                                    PlatformService.sleepThread(1000);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
