/*
 * Records per-frame draw data for text and Spine skeletons into pooled containers, serializes,
 * gzips and Base64-encodes them into text files under recorderData, and schedules WorkManager
 * uploads of those files. initDefaults resets counters and creates the worker thread, while
 * initialize sizes the container pools against a memory budget and registers lifecycle tracking.
 * Recording calls take containers from the pools and key them in the shared containers map, and
 * focus, ad, back-key and activity events are mapped to frame counts in the device meta container.
 * saveData, queued through flushAsync on a single compress thread, writes the map to a buffered or
 * indexed file and, for a new set, returns containers to their pools. Upload scheduling runs on a
 * separate single-thread executor and is delayed by the time since the last upload.
 */
package com.taltavik.riextensions.recorder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.common.util.concurrent.ListenableFuture;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.LoadResources;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.compression.GzipUtils;
import com.taltavik.riextensions.recorder.dataContainers.BitmapDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.CameraDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.GameFontDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.MetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.RecorderDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.SpineDataContainer;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.recorder.workers.RecordingUploadWorker;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RIGamePlayRecorder {
    public static boolean debugLogging = true;
    public static int launchCountAtStart = 0;
    /**
     * An adStartTime of 0 means no ad is open, so markAdEnd ignores calls until markAdStart has
     * set it.
     */
    public static long adStartTime, adStartFrame;
    /**
     * Zero in these fields means no focus loss is pending; onFocusChanged sets them on loss and
     * resets them after logging the duration on regain.
     */
    public static long focusStartTime, focusStartFrame;
    /**
     * dataIndex counts the container sets saved this session and picks the buffered or indexed
     * write path in saveData; fileIndex is the number placed in the indexed file name.
     */
    public static int dataIndex = 1, fileIndex = 1; //(start from 1)
    /**
     * Compressed byte totals kept by saveData for new container sets: bufferedBytes for the whole
     * session, indexedBytes only for the current indexed file.
     */
    public static long bufferedBytes, indexedBytes;
    /**
     * Both are single-threaded, so saves run one at a time in queue order, and upload scheduling
     * and file cleanup run one at a time on the other thread.
     */
    public static ExecutorService compressExecutor, workerExecutor;
    /**
     * Active containers keyed as "text#n", "Skeleton#n" or "metaData#" plus the user id; saveData
     * serializes every entry in key order.
     */
    public static DictionaryKeyValueConcurrent containers;
    /**
     * counters hold the next id for each kind of container; eventCounters count recorded frames
     * per skeleton recorder id.
     */
    public static DictionaryKeyValueTyped counters, eventCounters;
    /**
     * Pools of idle containers filled by initialize; recording removes from them and
     * saveData(true) adds them back.
     */
    public static ArrayList spineContainers;
    public static ArrayList bitmapContainers;
    public static ArrayList decoPolyContainers;
    public static ArrayList fontContainers;
    public static CameraDataContainer cameraData;
    public static DeviceMetaDataContainer deviceMeta;
    public static MetaDataContainer  fontsMeta,skeletonPathsMeta,bitmapPathsMeta;
    public static boolean disabled, hasError; //disabled is set when initialization fails with an Error
    /**
     * frameIndex counts recording calls, not rendered frames; paintOrder is compared with
     * RecorderConfig.paintOrderNormal to produce the 0/1 flag in recorded keys.
     */
    public static int frameIndex, paintOrder;
    public static long frameBase,frameCount, lastEventTime, recordingStartTime;
    public static boolean metaWritten, paused, pendingReset, recorderReady,metaStored, metaRecorded,skipRecording;
    /**
     * nextUploadTime of -1 means no delayed upload is pending; lastUploadTime is read from Storage
     * in initDefaults.
     */
    public static long nextUploadTime, lastUploadTime;
    public static AppLifeCycleEventsTracker lifeCycleTracker;
    public static ArrayList recordedSessions;
    public static DictionaryKeyValueTyped pendingUploads;
    /**
     * Deletes recorder files of sessions older than the last maxHistorySessions launches, on the
     * worker thread; a value of 0 or less keeps all files.
     */
    public static void cleanupOldFiles() {
        try {
            // Creating the worker thread here also resets all counters through initDefaults.
            if (workerExecutor == null) initDefaults();
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if(RecorderConfig.maxHistorySessions>0){
                        // For example, launch count 10 with maxHistorySessions 3 gives 7, so files
                        // of sessions 0 to 6 are deleted and 7 to 10 are kept.
                        int maxHistorySessions  = getLaunchCount() - RecorderConfig.maxHistorySessions;
                        FileHandle[] files = sortFiles(Gdx.files.local("recorderData").list());
                        for (int i = 0; i < files.length; i++) {
                            FileHandle fz = files[i];
                            // Names follow country-date-session-index-kind-version.txt, so field 2
                            // is the launch count of the session that wrote the file.
                            String[] namesz = fz.name().split("-");
                            int sessionID = Integer.parseInt(namesz[2]);
                            if (sessionID < maxHistorySessions) {
                                Gdx.files.local(fz.path()).delete();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels every queued upload job tagged RECORDER_WORKER, leaving a running one to finish; a
     * failed cancel of one job does not stop the others.
     */
    public static void cancelAllWorkers() {
        try {
            System.out.println("<<WORKER>> Cancelling All Workers");
            ListenableFuture<List<WorkInfo>> futureList = WorkManager.getInstance((Context) ExtensionManager.activityContext).getWorkInfosByTag("RECORDER_WORKER");
            // Blocks the calling thread until WorkManager returns the job list.
            List<WorkInfo> list = futureList.get();
            for (int i = 0; i < list.size(); i++) {
                try {
                    if (list.get(i).getState() != WorkInfo.State.RUNNING)
                        WorkManager.getInstance((Context) ExtensionManager.activityContext).cancelWorkById(list.get(i).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Serializes the three meta containers and all active containers into one gzipped, Base64 line
     * and writes it to this session's buffered or indexed file; isNewContainer also retires the
     * current container set.
     */
    public static void saveData(boolean isNewContainer) {
        try {
            String tempCountry = ExtensionManager.countryCode;
            // A missing country code becomes "NA" so the file name keeps its first field.
            if (tempCountry == null || tempCountry.equals("")) tempCountry = "NA";



            SimpleDateFormat datePathFormatter = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            // Formats the session start time in UTC, so every file of one session carries the same
            // date field even if the save happens on a later day.
            datePathFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            String datePath = datePathFormatter.format(new Date(RIAnalyticsAgent.getSessionStartTime()));
            long startTime = System.currentTimeMillis();

            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bytes);

            // The order matters to any reader of the file: fonts, skeleton paths and bitmap paths
            // first, then the containers.
            fontsMeta.serializeLinear(objectOutputStream);
            skeletonPathsMeta.serializeLinear(objectOutputStream);
            bitmapPathsMeta.serializeLinear(objectOutputStream);

            Object[] keys = containers.keys();
            for (int i = 0; i < keys.length; i++) {
                try {
                    // A container that fails to serialize is skipped and the rest are still
                    // written.
                    RecorderDataContainer container = getContainer((String) keys[i]);
                    container.serializeLinear(objectOutputStream);


                    // Containers go back to their type's pool here, before the map is cleared
                    // below, so later recording calls can reuse them.
                    if(isNewContainer) {
                        if (container instanceof BitmapDataContainer)
                            bitmapContainers.add((BitmapDataContainer) container);
                        else if (container instanceof SpineDataContainer)
                            spineContainers.add((SpineDataContainer) container);
                        else if (container instanceof GameFontDataContainer)
                            fontContainers.add((GameFontDataContainer) container);
                        else if (container instanceof DecoPolyDataContainer) {
                            decoPolyContainers.add((DecoPolyDataContainer) container);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            //determine the data compression
            byte[] uncompressedData = bytes.toByteArray();
            long uncompressed = uncompressedData.length;

            //Now compress
            byte[] data = GzipUtils.compress(uncompressedData);


            //File sizes
            long compressed = data.length;
            // Ratio of compressed to raw size; 2,000 of 10,000 bytes gives 0.2, logged below as an
            // 80% reduction.
            float reductionRaw = compressed / (1.0f * uncompressed);


            //encoding
            String base64EncodedData = encodeBase64(data);

            if (isNewContainer) {
                // Clearing the map drops every active key, including the device meta entry, so the
                // next recording call takes a fresh pooled container.
                containers.clear(); //Force reset since new container added
                bufferedBytes += compressed;
                indexedBytes += compressed;

                //if we have pushed a lot of data, then the next set will go in as indexed
                if (indexedBytes >= RecorderConfig.maxRecorderBytesPerFile) {
                    indexedBytes=compressed; //this data is now remaining
                    fileIndex++;
                }
            }

            //reset the meta data while the session is still under its byte limit
            if(bufferedBytes< RecorderConfig.maxRecordingBytesPerSession && isNewContainer) {
                fontsMeta.clear();
                skeletonPathsMeta.clear();
                bitmapPathsMeta.clear();

                // metaRecorded must be false before initMetaData, which returns early while it is
                // true.
                cameraData = null;
                metaRecorded = false;
                initMetaData();
            }


            long compressDuration = System.currentTimeMillis() - startTime;
            if (debugLogging)
                System.out.println("Duration To Compress = "+compressDuration + " Total Size in Bytes->Uncompressed:" + uncompressed + ",Compressed:" + compressed + ",Reduction:" + (100.0f - reductionRaw * 100.0f) + "%" );

            String fileName = "";


            String countryID = tempCountry;
            String dateID = datePath;
            String sessionID = getLaunchCount() + "";
            String container = "-buffered";
            // Desktop builds use "0.0", which becomes "0_0" after the dot replacement.
            String version = Gdx.app.getType()== Application.ApplicationType.Desktop? "0.0" : Utility.getAppVersionName();
            version = version.replace(".","_");

            fileName = countryID + "-" + dateID + "-" + sessionID + "-";
            // A buffered path looks like recorderData/NA-<date>-12-0-buffered-1_4.txt; index 0
            // makes sortFiles and cleanupOldFiles read it like the indexed files.
            String bufferedPath = "recorderData" + "/" + fileName + "0" + container + "-" + version + ".txt";




            String indexedC = "-indexed";
            String indexedPath = "recorderData" + "/" + fileName + fileIndex + indexedC + "-" + version + ".txt";


            // After the first set, an ordinary save overwrites the buffered file with the current
            // state of the still-open container set.
            if(!isNewContainer && dataIndex != 1) {
                if(debugLogging)
                    System.out.println("Writing To Buffered Container :" + dataIndex);
                LoadResources.writeFile(bufferedPath, base64EncodedData);
            } else {
                // When a set is retired after the first one, its data is added to the indexed file
                // (flag true) and the buffered copy is emptied so the same data is not kept twice.
                if(dataIndex > 1){
                    if(debugLogging)
                        System.out.println("Container Reset: indexing buffered container:" + dataIndex);

                    LoadResources.writeToFile(indexedPath, base64EncodedData+"\n",true);

                    LoadResources.writeFile(bufferedPath, "");
                }else{
                    if(debugLogging)
                        System.out.println("Writing To Buffered Container :" + dataIndex);

                    // For the first set (dataIndex 1) every save goes to the indexed file with the
                    // flag false, the first write of the session's indexed file.
                    LoadResources.writeToFile(indexedPath, base64EncodedData+"\n",false);
                }


                if(isNewContainer){
                    //new container will be generated
                    if(debugLogging)
                        System.out.println("Container Reset DataIndex :" + dataIndex);

                    // Only a retired set advances dataIndex, which moves later ordinary saves onto
                    // the buffered path.
                    dataIndex++;
                }

            }

            try {
                objectOutputStream.close();
            }catch (Exception e){

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * NO_WRAP keeps the Base64 text on one line, so each save in an indexed file is exactly one
     * newline-terminated line; an empty string is returned when neither branch encodes.
     */
    public static String encodeBase64(byte[] data){
        if (PlatformService.isAndroidPlatform()) {
            return Base64.encodeToString(data,Base64.NO_WRAP);
        } else if (PlatformService.isDesktop()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return java.util.Base64.getEncoder().encodeToString(data);
            }
        }
        return "";
    }
    /**
     * Sets up recording state, sizes the container pools and registers lifecycle tracking; only
     * after this is recorderReady true and compressExecutor available to flushAsync.
     */
    public static void initialize() {
        try {
            // Pending upload jobs from an earlier run are cancelled before new ones can be queued.
            cancelAllWorkers();
            compressExecutor = Executors.newSingleThreadExecutor();

            frameIndex = 0;
            recordingStartTime = -1;
            metaRecorded = false;
            paused = false;
            pendingReset = false;
            metaStored = false;
            lastEventTime = -1;
            recordedSessions = new ArrayList();

            containers = new DictionaryKeyValueConcurrent();
            counters = new DictionaryKeyValueTyped();
            eventCounters = new DictionaryKeyValueTyped();

            spineContainers = new ArrayList();
            bitmapContainers = new ArrayList();
            decoPolyContainers = new ArrayList();
            fontContainers = new ArrayList();


            //create dummy container to generate byte size information
            int entriesTemp = RecorderConfig.maxQueuedEvents;
            MetaDataContainer tempFontsMeta = new MetaDataContainer(entriesTemp,"fonts");
            MetaDataContainer tempSkeletonPathsMeta = new MetaDataContainer(entriesTemp,"skeletonPaths");
            MetaDataContainer tempBitmapPathsMeta = new MetaDataContainer(entriesTemp,"bitmapPaths");
            // Sizes of empty meta containers at full capacity, used as the fixed part of the
            // memory estimate.
            long metaLength = (long) tempFontsMeta.serialize().length + tempSkeletonPathsMeta.serialize().length + tempBitmapPathsMeta.serialize().length;

            //record base sizes
            long spineBaseLen  = new SpineDataContainer(1).serialize().length;
            long bitmapBaseLen = new BitmapDataContainer(1).serialize().length;
            long fontBaseLen  = new GameFontDataContainer(1).serialize().length;
            long decoPolyBaseLen  = new DecoPolyDataContainer(1).serialize().length;

            //record delta
            long spineDiffLen  = new SpineDataContainer(2).serialize().length-spineBaseLen;
            long bitmapDiffLen = new BitmapDataContainer(2).serialize().length-bitmapBaseLen;
            long fontDiffLen  = new GameFontDataContainer(2).serialize().length-fontBaseLen;
            long decoPolyDiffLen = new DecoPolyDataContainer(2).serialize().length-decoPolyBaseLen;

            //create the meta data containers used for recording
            fontsMeta = new MetaDataContainer(entriesTemp,"fonts");
            skeletonPathsMeta = new MetaDataContainer(entriesTemp,"skeletonPaths");
            bitmapPathsMeta = new MetaDataContainer(entriesTemp,"bitmapPaths");

            // The loop limit uses the largest of the skeleton, bitmap and font maxima; the deco
            // poly maximum is not part of it.
            int maxContainers = maxOf(RecorderConfig.maxSkeleton, RecorderConfig.maxBitmaps, RecorderConfig.maxFonts);

            //fill the container pools until the estimated memory exceeds the limit
            long containerMemory = metaLength;
            int count = 0;
            long estimatedMemory;

            while (true) {
                estimatedMemory = metaLength + containerMemory;

                // For example, maxSkeleton 3, maxBitmaps 5 and maxFonts 2 give a limit of 5;
                // without the memory limit the body runs for counts 0 to 5, giving 3 spine, 5
                // bitmap and 2 font containers.
                if(estimatedMemory>RecorderConfig.maxMemoryBufferBytes || count>maxContainers) {
                    break;
                }


                if(count<RecorderConfig.maxSkeleton) {
                    spineContainers.add(new SpineDataContainer());
                }
                if(count<RecorderConfig.maxBitmaps) {
                    bitmapContainers.add(new BitmapDataContainer());
                }
                if(count<RecorderConfig.maxFonts) {
                    fontContainers.add(new GameFontDataContainer());
                }
                if(count<RecorderConfig.maxDecopolyMoving) {
                    decoPolyContainers.add(new DecoPolyDataContainer());
                }

                count++;

                // Each type adds one base size plus its per-frame cost times
                // recordingBufferFrames-1 frames times its pool size.
                containerMemory = spineBaseLen +  (RecorderConfig.recordingBufferFrames-1)*spineDiffLen * spineContainers.size() +
                                                    (bitmapBaseLen + (RecorderConfig.recordingBufferFrames-1)*bitmapDiffLen * bitmapContainers.size())  +
                                                    (fontBaseLen + (RecorderConfig.recordingBufferFrames-1)*fontDiffLen * fontContainers.size())  +
                                                    ((RecorderConfig.recordingBufferFrames-1)*decoPolyDiffLen*decoPolyContainers.size() + decoPolyBaseLen);
            }

            if(debugLogging)
                System.out.println("MEMORY " + estimatedMemory);


            // Set before the lifecycle tracker is built, so a failure after this point still
            // leaves recording enabled.
            recorderReady = true;
            lifeCycleTracker=new AppLifeCycleEventsTracker((Context)ExtensionManager.activityContext);
            ExtensionManager.lifeCycleListeners.add(lifeCycleTracker);
            ((Activity)ExtensionManager.activityContext).getApplication().registerActivityLifecycleCallbacks(lifeCycleTracker);

        } catch (Error e) {
            disabled = true;
        }
    }
    /**
     * Resets counters, upload state and the worker thread; it is also run lazily when the worker
     * thread is missing.
     */
    public static void initDefaults() {
        frameIndex =0 ;
        adStartFrame=adStartTime=0;
        paintOrder =0;
        frameCount=frameBase=0;
        lastEventTime=0;
        dataIndex = 1;
        fileIndex = 1;
        bufferedBytes = 0;
        indexedBytes = 0;
        disabled = false;
        hasError = false;
        // Stores the launch count seen at start, while file names read the current count through
        // getLaunchCount.
        launchCountAtStart = getLaunchCount();
        workerExecutor = Executors.newSingleThreadExecutor();
        metaStored = false;
        paused = false;
        pendingReset = false;
        metaRecorded = false;
        metaWritten = false;
        recorderReady = false;
        nextUploadTime=-1;
        pendingUploads=new DictionaryKeyValueTyped();
        // Defaults to -1, so a first upload check finds a very large elapsed time and uploads
        // soon.
        lastUploadTime= Long.parseLong(Storage.getValue("recorder_lastUploadTime", "-1"));



        focusStartFrame=focusStartTime=adStartFrame=adStartTime=0;

    }
    /**
     * Maps the current frame count, cast to int, to the activity name in the device meta.
     */
    public static void recordActivity(String activityName) {
        if (!recorderReady) return;
          deviceMeta.frameCountVsActivityMapping.put((int) frameCount, activityName);
    }
    /**
     * Not gated on recorderReady, so an ad started before initialization is still timed by
     * markAdEnd.
     */
    public static void markAdStart() {
        adStartTime = System.currentTimeMillis();
        adStartFrame = frameCount;
    }
    /**
     * Marks a back key press at the current frame count with an empty value.
     */
    public static void recordBackKey() {
        if (!recorderReady) return;
        deviceMeta.frameCountVsBackKeyMapping.put((int) frameCount, "");
    }
    /**
     * Logs any pending focus-loss duration, flushes, and removes the lifecycle tracker from the
     * application.
     */
    public static void shutdown() {
        try {
            if (!recorderReady) return;

            //record Focus Loss Duration
            if (focusStartFrame != 0 && focusStartTime != 0) {
                long endTime = System.currentTimeMillis();
                long duration = endTime - focusStartTime;
                deviceMeta.focusDurationMapping.put((int) focusStartFrame, duration);
            }

            //flush all events to filesystem
            if (RecorderConfig.syncFlushOnFocusLoss)
                flushAsync(false, System.currentTimeMillis());
            else
                flushSync(false);
            if(lifeCycleTracker!=null)
                ((Activity)ExtensionManager.activityContext).getApplication().unregisterActivityLifecycleCallbacks(lifeCycleTracker);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Times focus losses by frame and, once the recorder is ready, logs the foreground state and
     * reason and flushes on loss.
     */
    public static void onFocusChanged(boolean hasFocus, String reason) {

        //record Focus Loss Duration
        //The duration starts from frame of focus loss and frame of focus regain
        if (!hasFocus) {
            // Stores the frame and time of the loss; the duration is only known when focus
            // returns.
            focusStartFrame = frameCount;
            focusStartTime = System.currentTimeMillis();
        } else if (focusStartFrame != 0 && focusStartTime != 0) {
            long endTime = System.currentTimeMillis();
            long duration = endTime - focusStartTime;
            deviceMeta.focusDurationMapping.put((int) focusStartFrame, duration );
            focusStartFrame = 0;
            focusStartTime = 0;
        }

        try {
            System.out.println("Focus Changed " + hasFocus + " Reason " + reason);

            //Ensure init proceedure is complete
            if (!recorderReady) return;

            deviceMeta.frameCountVsFocusMapping.put((int) frameCount, ExtensionManager.isInForeground + ":" + reason);

            //flush all events to filesystem on focus loss
            if (!hasFocus) {
                if (RecorderConfig.syncFlushOnFocusLoss)
                    flushAsync(false,System.currentTimeMillis());
                else
                    flushSync(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both tasks go onto the same single worker thread, so upload scheduling is queued before the
     * file cleanup.
     */
    public static void flushNow() {
        flushSync(true);
        cleanupOldFiles();
    }
    /**
     * An unmatched end is ignored; the duration is keyed by the frame where the ad started.
     */
    public static void markAdEnd() {

        if (!recorderReady || adStartTime == 0) return;
        long endTime = System.currentTimeMillis();
        long duration = endTime - adStartTime;
        deviceMeta.adDurationMapping.put((int) adStartFrame, duration);

        adStartTime = 0;
        adStartFrame = 0;
    }
    /**
     * Returns the largest argument, or Integer.MIN_VALUE when called with none.
     */
    public static int maxOf(int... n) {
        int maxZ = Integer.MIN_VALUE;
        for (int i : n) {
            if (i >= maxZ) {
                maxZ = i;
            }
        }
        return maxZ;
    }
    /**
     * Creates the device meta container for a new recording period and adds it to the map so
     * saveData writes it with the other containers.
     */
    public static void initMetaData() {
        if (disabled) return;
        // Returns early while metaRecorded is true; saveData clears it before calling here so
        // each new set of containers gets device meta again.
        if (metaRecorded) return;

        metaWritten = true;
        metaStored=false;
        recordingStartTime = System.currentTimeMillis();

        if (!metaRecorded) {

            // Screen height, width and app version code; desktop builds store "NA" as the version.
            deviceMeta = new DeviceMetaDataContainer(Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.app.getType() == Application.ApplicationType.Desktop ? "NA" : Utility.getAppVersionCode());
            // Keyed by the user id, so one device meta entry exists per recorded set.
            containers.put("metaData#" + ExtensionGDX.gameClient.getUserId(), deviceMeta);
        }
        metaRecorded = true;
    }
    /**
     * Called once by each recordText and recordSkeleton call that passes their first checks, even
     * if the call records nothing afterwards.
     */
    static public void incrementFrame(){
        frameIndex++;
    }
    /**
     * Returns a sorted copy of the recorder files; names that fail to parse are logged and
     * compared as equal.
     */
    public static FileHandle[] sortFiles(FileHandle[] input) {
        ArrayList<FileHandle> arrayList = new ArrayList<FileHandle>();
        for (int i = 0; i < input.length; i++) {
            arrayList.add(input[i]);
        }
        try {
            //newest session first; within a session the buffered file first, then higher file index first
            Collections.sort(arrayList.list, new Comparator<Object>() {
                @Override
                public int compare(Object one, Object two) {
                    try {
                        FileHandle fileHandleOne = (FileHandle) one;
                        FileHandle fileHandleTwo = (FileHandle) two;

                        String[] bufferedNamesz = fileHandleOne.name().split("-");
                        String[] namesz = fileHandleTwo.name().split("-");


                        // Field 2 is the session launch count and field 3 the file index; 0 marks
                        // the buffered file.
                        int fileIndexOne = Integer.parseInt(bufferedNamesz[2]);
                        int fileIndexTwo = Integer.parseInt(namesz[2]);

                        int dataIndexOne = Integer.parseInt(bufferedNamesz[3]);
                        int dataIndexTwo = Integer.parseInt(namesz[3]);

                        // A higher session number sorts first; for example, session 12 comes
                        // before session 11.
                        if(fileIndexOne!=fileIndexTwo){
                            if(fileIndexOne<fileIndexTwo)
                                return 1;
                            else
                                return -1;
                        }


                        // Field length-2 holds the kind, "buffered" or "indexed", since the
                        // version and extension form the last field.
                        if(bufferedNamesz[bufferedNamesz.length-2].contains("buffered")){
                            return -1;
                        } else if(namesz[namesz.length-2].contains("buffered")){
                            return 1;
                        } else{
                            if(dataIndexOne>dataIndexTwo)
                                return -1;
                            else if(dataIndexOne<dataIndexTwo)
                                return 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        FileHandle[] temp = new FileHandle[arrayList.size()];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = arrayList.get(i);
        }
        return temp;
    }
    /**
     * Builds the request parameters from the post params and queues an upload job with the given
     * delay, file index and session.
     */
    public static void scheduleWorker(String logMessage, int delayMsUpload,int indexedFileNamed,int sessionTaken){
            System.out.println(logMessage);
            String uploadUrl = RecorderConfig.uploadUrl;
            String data =  Utility.encodeParams(Utility.getPostParamsWithFlag(false));
            enqueueUpload(delayMsUpload, uploadUrl, data,  RecorderConfig.maxUploadBytes, indexedFileNamed,sessionTaken);
    }

    /**
     * Queues a save and then upload scheduling on the compress thread, so saves never run in
     * parallel; it needs initialize to have created compressExecutor.
     */
    public static void flushAsync(final boolean onlyRecorderData,final long startTime) {
        compressExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveData(onlyRecorderData);
                flushSync(false);
                if(onlyRecorderData && debugLogging)
                    System.out.println("Down Time: "+ (System.currentTimeMillis()-startTime));
            }
        });
    }
    /**
     * Delays the upload until uploadTimeThresholdSeconds have passed since lastUploadTime, or
     * queues it at once when they have.
     */
    public static void scheduleUploadByThreshold(boolean onlyRecorderData ) {
        long threshold = RecorderConfig.uploadTimeThresholdSeconds;
        long secondsLapsedSinceFirstSession= TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        // For example, a threshold of 3600 with 600 seconds elapsed gives a 3000 second wait; a
        // negative elapsed time counts as the full threshold, so the wait is 0 and the upload is
        // queued at once.
        long waitSec = threshold - ((secondsLapsedSinceFirstSession< 0) ? RecorderConfig.uploadTimeThresholdSeconds : secondsLapsedSinceFirstSession);
        if (waitSec > 0) {

            // Only the first delayed call queues a job, with one extra second of delay; later
            // calls before the threshold only move nextUploadTime.
            if(nextUploadTime==-1) {
                long schedulingTime = waitSec + 1;
                scheduleWorker("<<RecordingWorker>> Scheduling Worker Since post restricted by threshold," + schedulingTime, (int) schedulingTime * 1000, fileIndex, getLaunchCount());
            }
            nextUploadTime=System.currentTimeMillis()+ TimeUnit.SECONDS.toMillis(waitSec);

        } else {
            nextUploadTime=-1;
            scheduleWorker("<<RecordingWorker>> Scheduling Reliable Worker, Threshold exceeded",100, fileIndex,getLaunchCount());
        }
    }
    /**
     * Schedules an upload on the worker thread and saves no data; desktop builds skip scheduling.
     */
    public static void flushSync(final boolean onlyRecorderData) {
        try {
            if (workerExecutor == null) {
                initDefaults();
            }
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                            scheduleUploadByThreshold(onlyRecorderData);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Queues one network-constrained upload job that carries the target url, request params, byte
     * limit, file index and launch count as input data.
     */
    public static void enqueueUpload(int delayMs, String serverUrl,String requestParams,long maxUploadBytes, int recorderFileIndex, int launchCount) {

        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(RecordingUploadWorker.class)
                            .setInputData(
                                    new Data.Builder()
                                            .putString("url",serverUrl)
                                            .putInt("recorderFileIndex",recorderFileIndex)
                                            .putInt("launchCount",launchCount)
                                            .putString("requestParams",requestParams)
                                            .putLong("max_upload_bytes",maxUploadBytes)
                                            .build()
                            )
                            .addTag("RECORDER_WORKER")
                            .setConstraints(constraints)
                            .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                            .build();

            // Unique work with REPLACE means a new request replaces any pending job of that name,
            // so at most one upload job is queued.
            WorkManager
                    .getInstance((Context) ExtensionManager.activityContext)
                    .enqueueUniqueWork("RECORDER_WORKER", ExistingWorkPolicy.REPLACE,workRequest);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    public static int getLaunchCount() {
        return ExtensionManager.launchCount;
    }
    /**
     * Returns null for a key with no active container, which makes the recording methods take one
     * from a pool.
     */
    public static RecorderDataContainer getContainer(String key) {
        return (RecorderDataContainer) containers.get(key);

    }
    /**
     * Records a text draw into a pooled font container, only after initMetaData has run and only
     * for positions inside a margin around the screen.
     */
    public static void recordText(String text, float x, float y, float s, int originalScaleFont) {

        if (!metaRecorded) return;

        incrementFrame();
        // s cancels out, so scale is originalScaleFont / Bitmap.font.scale; for example 2 / 0.5
        // with s 1.5 gives scale 4 and a recorded size of 6.
        float scale = ((originalScaleFont * s) / (Bitmap.font.scale * s));


        // Text up to 200 units off the left or top edge and up to 1.77 times the screen size is
        // kept; anything further is dropped after frameIndex has advanced.
        float minX = -200;
        float minY = -200;
        float maxX = ExtensionGDX.gameClient.getScreenWidth() * 1.77f;
        float maxY = ExtensionGDX.gameClient.getScreenHeight() * 1.77f;

        if (!(x >= minX && x <= maxX && y >= minY && y <= maxY)) return;


        // The suffix ":1" marks a paint order other than paintOrderNormal, ":0" the normal order.
        text += ":" + (paintOrder != RecorderConfig.paintOrderNormal ? 1 : 0);
        // The counter advances on every recorded call, so each call gets a new key and a new
        // pooled container; once the pool is empty nothing is recorded until saveData(true)
        // returns containers.
        int skeletonId = (Integer) counters.getOrDefault("text", 0);
        String skeletonKey = "text#" + skeletonId;
        GameFontDataContainer skeletonDataVals = (GameFontDataContainer) getContainer(skeletonKey);

        //no container for this key yet: take one from the pool
        if (skeletonDataVals == null && fontContainers.size() > 0) {
            skeletonDataVals = (GameFontDataContainer) fontContainers.get(0);
            containers.put(skeletonKey, skeletonDataVals);
            fontContainers.remove(skeletonDataVals);

            // The container's name is the text plus its id, and it starts at the current frame
            // count.
            skeletonDataVals.initialize(text + skeletonId, frameCount);
        }

        //record the frame into container
        if (skeletonDataVals != null) {
            counters.put("text", skeletonId + 1);
            skeletonDataVals.record(frameCount, fontsMeta,text, x, y, s * scale, frameIndex);
        }
    }
    /**
     * Records one Spine skeleton draw into a pooled container, skipped when recording is switched
     * off, meta is not yet recorded, or the skeleton has no resources or events.
     */
    public static void recordSkeleton(SpineSkeletonRI spineSkeletonRI) {

        if(skipRecording) return;

        if (spineSkeletonRI == null || !metaRecorded) return;

        if (spineSkeletonRI.resources == null) {
            return;
        }

        incrementFrame();
        int tempPaintOrder = paintOrder != RecorderConfig.paintOrderNormal ? 1 : 0;
        // Skeletons sharing a skeleton path, atlas path and paint order share this id and its
        // event counter.
        String recorderID = spineSkeletonRI.resources.path + ":" + spineSkeletonRI.resources.atlasPath + ":" + tempPaintOrder;
        int skeletonID = (Integer) counters.getOrDefault("Skeleton", 0);
        String skeletonKey = "Skeleton#" + skeletonID;
        int eventCount = spineSkeletonRI.getEventCount();
        // frameIndex has already advanced, so a skeleton without events still moves the index.
        if (eventCount == 0) return;

        BoneRI root = spineSkeletonRI.skeletonRI.getRootBone();
        float x = spineSkeletonRI.skeletonRI.getX();
        float y = spineSkeletonRI.skeletonRI.getY();
        float scaleX = root.getScaleX();
        float scaleY = root.getScaleY();
        float rotation = root.getRotation();
        boolean flipX = spineSkeletonRI.skeletonRI.isFlipped();
        float duration = spineSkeletonRI.getDuration();
        SpineDataContainer skeletonDataVals = (SpineDataContainer) getContainer(skeletonKey);


        //no container for this key yet: take one from the pool
        if (skeletonDataVals == null && spineContainers.size() > 0) {
            skeletonDataVals = (SpineDataContainer) spineContainers.get(0);
            containers.put(skeletonKey, skeletonDataVals);
            spineContainers.remove(skeletonDataVals);

            skeletonDataVals.initialize(recorderID + skeletonID, frameCount);
        }

        //record the frame into container
        if (skeletonDataVals != null) {
            // As with text, every recorded call takes a new key, so each draw uses its own pooled
            // container.
            counters.put("Skeleton", skeletonID + 1);
            // Counts how many times this skeleton id has been recorded; the first recorded draw
            // stores 1.
            int eventIndex = (Integer) eventCounters.getOrDefault(recorderID, 0);
            eventCounters.put(recorderID, ++eventIndex);

            // The frame index is cast to short, so values above 32767 wrap to negative numbers.
            skeletonDataVals.record(frameCount, recorderID, eventIndex, skeletonPathsMeta,
                    x, y,
                    scaleX, scaleY,
                    rotation,
                    eventCount, flipX,
                    duration,
                    (short) frameIndex);
        }

    }

}
