/*
 * Records gameplay as numbered PNG frames and turns them into a video, and takes single
 * screenshots, driven by pointer buttons 162 and 163. Starting a recording creates a timestamped
 * directory, sets the static recording state and a thread pool, and passes an ffmpeg audio-capture
 * command to the platform. Each renderUI call while recording then draws a pointer icon, flushes
 * the batch and queues a half-scale capture on the pool. Stopping sends "q" to the audio handle,
 * waits for pending saves and passes an ffmpeg command that joins the frames and any audio.mp3
 * into an mp4.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DebugScreenRecorder extends DebugView {

    public static DebugScreenRecorder instance;
    /**
     * Maximum seconds waitForSaves blocks for pending frame saves.
     */
    public static long awaitSeconds;

    /**
     * Handle returned by platform.loadObject for the audio command; passed to saveObject with "q"
     * when recording stops.
     */
    public Object ffmpegProcess = null;
    /**
     * Pool that saves captured frames; waitForSaves shuts it down, so a new one is created on
     * every start and every five minutes.
     */
    public static ExecutorService saveExecutor;
    public static int threadCount;

    public static int frameCounter;
    public static boolean recording;
    public static long recordingStartTime;

    /**
     * The values land in static fields, so each construction changes them for every caller.
     */
    public DebugScreenRecorder(int threadCount, int pAwaitSeconds) {
        DebugScreenRecorder.threadCount = threadCount;
        awaitSeconds = pAwaitSeconds;
        pointerBitmap = new Bitmap("/donotdelete/pointer.png");
    }

    /**
     * Captures at full scale and saves on the calling thread instead of the pool.
     */
    public static void saveScreenshot(String fileName) {
        Screenshot cap = new Screenshot(fileName);
        cap.captureScaled(0, 0, GameGDX.instance.width, GameGDX.instance.height, 1);
        cap.savePng(true);
    }

    public static void encodeVideo() {
        // Waiting first lets every queued frame reach disk before the encoder reads them.
        waitForSaves();
        String fpath = DebugScreenRecorder.class.getClassLoader().getResource("").getPath();
        // The ffmpeg path comes from the classpath root: the first character is dropped and
        // everything from the last "desktop" on is replaced, so "/C:/game/desktop/build/" becomes
        // "C:/game/tools/ffmpeg/bin/ffmpeg".
        String fp = fpath.substring(1, fpath.lastIndexOf("desktop")) + "tools/ffmpeg/bin/ffmpeg";
        String pattern = "\"" + DebugScreenRecorder.outputDirectory + "%d.png\"";
        // The video is named after the directory without its trailing slash, so frames in "out/"
        // produce "out.mp4".
        String video = "\"" + DebugScreenRecorder.outputDirectory.substring(0, DebugScreenRecorder.outputDirectory.length() - 1) + ".mp4\"";
        File file = new File(DebugScreenRecorder.outputDirectory + "audio.mp3");
        // Audio is merged only when the capture wrote audio.mp3; both commands read frames at 30
        // fps, output 60, round the size down to even dimensions and flip the image vertically.
        if (file.getAbsoluteFile().exists()) {
            GameGDX.instance.platform.loadObject("\"" + fp + "\" -framerate 30 -i " + pattern + " -i \"" + DebugScreenRecorder.outputDirectory + "audio.mp3\" -c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\" " + video);
        } else {
            GameGDX.instance.platform.loadObject("\"" + fp + "\" -framerate 30 -i " + pattern + " -c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\" " + video);
        }
    }

    /**
     * Default recorder: two save threads and a 60-second wait.
     */
    public static DebugScreenRecorder getInstance() {
        if (instance == null) {
            instance = new DebugScreenRecorder(2, 1 * 60);
        }
        return instance;
    }

    public static boolean isRecording() {
        return recording;
    }

    public static Bitmap pointerBitmap;

    public static void captureFrame() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");

        // Frame names are consecutive integers from 0, matching the %d.png pattern encodeVideo
        // passes to ffmpeg.
        String fileName = outputDirectory + frameCounter++ + ".png";
        Screenshot cap = new Screenshot(fileName);
        cap.captureScaled(0, 0, GameGDX.instance.width, GameGDX.instance.height, 0.5f);
        saveExecutor.execute(cap);

        // After five minutes of recording the render thread blocks until pending saves finish, at
        // most awaitSeconds, then starts a fresh pool and a new five-minute window.
        if (PlatformService.getCurrentTime() - recordingStartTime > 5 * 60 * 1000) {
            waitForSaves();
            saveExecutor = Executors.newFixedThreadPool(threadCount);
            recordingStartTime = PlatformService.getCurrentTime();
        }
    }

    public static String outputDirectory;

    static public void startRecording(String directory) {
        if (recording) {
            Debug.logWithLevel("Already recording video!!!", (short) 2);
            return;
        }

        // A trailing slash is added so frame and audio names can be appended directly.
        if (!directory.endsWith("/"))
            directory += "/";

        frameCounter = 0;
        outputDirectory = directory;
        saveExecutor = Executors.newFixedThreadPool(threadCount);
        recording = true;
        recordingStartTime = PlatformService.getCurrentTime();
    }

    static public void stopRecording() {
        if (!recording) {
            Debug.logWithLevel("Not recording video!!!", (short) 2);
            return;
        }
        // The flag is cleared before encoding so renderUI stops queuing frames on a pool that
        // waitForSaves shuts down.
        recording = false;
        encodeVideo();
    }

    public static void waitForSaves() {
        // shutdown lets already queued saves finish; if the wait times out the method returns
        // without cancelling them, and only an interrupt cancels them via shutdownNow.
        saveExecutor.shutdown();
        try {
            saveExecutor.awaitTermination(awaitSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            saveExecutor.shutdownNow();
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void updateGame() {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (recording) {
            // The pointer is drawn only when the batch is between begin and end, and the flush
            // pushes batched drawing to the framebuffer before the capture reads it.
            if (polygonSpriteBatch.isDrawing()) {
                Bitmap.drawBitmap(polygonSpriteBatch, pointerBitmap, Gdx.input.getX(), Gdx.input.getY());
            }
            polygonSpriteBatch.flush();
            captureFrame();
        }
    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float delta) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void onTouchDown(int pX, int pY, int pID) {

    }

    @Override
    public void onTouchDragged(int pX, int pY, int pID) {

    }

    @Override
    public void onTouchUp(int pX, int pY, int pID) {

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void onTextInput(int id, String msg) {

    }

    @Override
    public void onCommand(int id, int argc, String[] argv) {

    }

    @Override
    public void onBegin(String id) {

    }

    @Override
    public void onEnd(String id) {

    }

    @Override
    public void clearSubViews() {
        // Drops the reference to the audio handle only; recording state is left alone.
        ffmpegProcess = null;
    }

    @Override
    public void onNamedEvent(String name) {

    }

    @Override
    public void onNamedAction(String name) {

    }

    @Override
    public void onPointerDown(int button, int keyState) {

    }

    @Override
    public void onPointerUp(int button, int keyState) {

    }

    @Override
    public void onPointerMoved(int button, int keyState) {
        // key 163 saves a screenshot and lists drawn entities
        if (button == 163) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
            // Screenshots go to Desktop/debug under the user's home, named by the current time,
            // with backslashes turned into forward slashes.
            String prefix = System.getProperty("user.home").replace("\\", "/") + "/Desktop/debug/";
            saveScreenshot(prefix + sdf.format(c.getTime()) + ".png");
            DebugScreenDisplay.flashScreen(0, 255, 0, 150, 200);
            DebugScreenDisplay.showToast("Screenshot Saved", 3000);


            // Then every dynamic entity in PolygonMap is logged with its index, followed by the
            // total.
            ArrayList polygonList = PolygonMap.getInstance().dynamicEntities;
            Debug.logMessage("Name Of All Entities Drawn on screen ", (short) 1, "\u001b[33m", "\u001b[0m");
            for (int i = 0; i < polygonList.size(); i++) {
                Debug.logMessage(i + " " + polygonList.get(i), (short) 1, "\u001b[33m", "\u001b[0m");
            }
            Debug.logMessage("Total number of entities drawn on screen " + polygonList.size(), (short) 1, "\u001b[33m", "\u001b[0m");

        }

        // key 162 starts or stops video recording
        if (button == 162) {
            // Top-level debug is switched on in both branches because showToast returns early and
            // renderUI skips the flash without it.
            if (isRecording()) {
                Debug.setTopLevelDebug(true);
                // The audio handle gets "q" before stopRecording, whose encoding step looks for
                // the audio.mp3 that capture writes.
                GameGDX.instance.platform.saveObject(ffmpegProcess, "q");
                DebugScreenRecorder.stopRecording();
                DebugScreenDisplay.flashScreen(255, 255, 255, 150, 200);
                DebugScreenDisplay.showToast("Saved Video", 6000);
            } else {
                Debug.setTopLevelDebug(true);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
                String path = (System.getProperty("user.home") + "/Desktop/debug/" + sdf.format(c.getTime()) + "/").replace("\\", "/");
                // The directory is created before frames or audio are written into it.
                new File(path).mkdirs();
                DebugScreenRecorder.startRecording(path);
                String fpath = DebugScreenRecorder.class.getClassLoader().getResource("").getPath();
                String fp = fpath.substring(1, fpath.lastIndexOf("desktop")) + "tools/ffmpeg/bin/ffmpeg";
                // Audio is recorded to audio.mp3 in the recording directory, the file encodeVideo
                // checks for.
                String cmd = fp + " -y -f dshow -i audio=\"Stereo Mix (Realtek High Definition Audio)\" \"" + path + "audio.mp3\"";
                ffmpegProcess = GameGDX.instance.platform.loadObject(cmd);
                PlatformService.sleepThread(1000);
                DebugScreenDisplay.showToast("Recording", 3000);
                DebugScreenDisplay.flashScreen(255, 0, 0, 150, 200);
            }
        }
    }

    @Override
    public void deallocate() {

    }
}
