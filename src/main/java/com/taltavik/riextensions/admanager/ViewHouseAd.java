/*
 * Shows a full-screen house ad built from a config dictionary and image and video files in a local
 * directory: a looping video, or a thumbnail until a video frame exists, with a play button and a
 * close button on top. The constructor registers the view and a lifecycle listener, then schedules
 * loadAd on the main thread, which runs _init to read the config, compute scale and positions,
 * load textures, start the video and report an impression. Each frame, updateView advances the
 * player and buttons, and renderView draws the video and then the buttons, rotated 90 degrees in
 * portrait. A touch-up on play, or on the video area when it is clickable, hands a click job to a
 * shared single-thread executor; the close button, key code 4 or isComplete call closeAd.
 * Analytics go through AnalyticsManager, and each server event is posted as JSON on its own new
 * thread.
 */
package com.taltavik.riextensions.admanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.video.VideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewHouseAd extends GameView implements LifeCycleEventListener {
    public int screenWidth;
    public int screenHeight;
    public int gameWidth;
    public int gameHeight;
    public boolean isPortrait;
    /**
     * Geometric mean of the game-to-default width and height ratios, applied to both buttons.
     */
    public float scale;
    public String eventUrl;
    public String storeUrl;
    public String spotName;
    public String campaignId;
    public String directoryPath;
    /**
     * Made current at the end of _init and cleared again in closeAd.
     */
    public Bitmap selectorBitmap;
    public Texture videoThumb;
    public GUIObject playButton;
    public GUIObject closeButton;
    public GUIObject videoArea;
    public VideoPlayer videoPlayer;
    public boolean isActive;
    public boolean isVideoClickable;
    /**
     * Set by handleClick before the click job runs, because trackEvent and postEvent read it there
     * for click events.
     */
    public String clickSource;
    /**
     * Raised by onCreate and cleared by updateView after it calls initVideoPlayer.
     */
    public boolean videoPaused;
    /**
     * Set when the close button is released, so later touch-ups are ignored.
     */
    public boolean closed;
    /**
     * Static, so every instance submits click jobs to one worker thread and they run one after
     * another.
     */
    public static ExecutorService executor;

    public ViewHouseAd(DictionaryKeyValue config) {
        super("ViewHouseAd", 14, config);
        this.active = true;
        // The executor is created only once, by the first instance, and is never replaced.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        ExtensionGDX.gameClient.onViewCreated();
        ExtensionManager.lifeCycleListeners.add(this);
        ExtensionGDX.runOnMainThread(() -> loadAd(config));
    }

    private void _init(DictionaryKeyValue config) throws JSONException, FileNotFoundException {
        this.screenWidth = Gdx.graphics.getWidth();
        this.screenHeight = Gdx.graphics.getHeight();
        this.gameWidth = ExtensionGDX.getScreenHeight();
        this.gameHeight = ExtensionGDX.getStatusCode();
        // Portrait when gameWidth is below gameHeight; this choice sets the default size, the
        // button placement and rotation, and the draw path.
        this.isPortrait = (this.gameWidth < this.gameHeight) ? true : false;
        double defaultWidth = 1280, defaultHeight = 720;
        if (this.isPortrait) {
            if (!Utility.getBuildType().equals("wearos")) {
                defaultWidth = 720;
                defaultHeight = 1280;
            } else {
                defaultWidth = 720;
            }
        } else if (Utility.getBuildType().equals("wearos")) {
            defaultWidth = 720;
        }
        // pow(10, 0.5·log10(a) + 0.5·log10(b)) equals sqrt(a·b); a 1920x1080 landscape game
        // against 1280x720 gives sqrt(1.5·1.5) = 1.5.
        this.scale = (float) Math.pow(10, (0.5d * Math.log10(this.gameWidth / defaultWidth)) + (0.5d * Math.log10(this.gameHeight / defaultHeight)));
        this.eventUrl = (String) config.get("event_url");
        this.storeUrl = (String) config.get("store_url");
        this.spotName = (String) config.get("spot_name");
        this.campaignId = (String) config.get("campaign_id");
        this.directoryPath = (String) config.get("directory_path");
        Texture tText = new Texture(Gdx.files.local(String.format("%s/selector.png", this.directoryPath)));
        this.selectorBitmap = new Bitmap(tText);
        JSONObject playButtonItem = (JSONObject) config.get("play_button");
        // "position" is a comma-separated pair of fractions of the game size.
        String[] playPosition = playButtonItem.getString("position").split(",");
        Vector2 playButtonPosition = null;
        if (this.isPortrait) {
            // Portrait swaps the axes and flips the first value: "0.9,0.1" on 720x1280 gives x =
            // 720·0.1 = 72 and y = 1280·(1−0.9) = 128.
            playButtonPosition = new Vector2(Math.abs(this.gameWidth * Float.parseFloat(playPosition[1])), Math.abs(this.gameHeight * (1 - Float.parseFloat(playPosition[0]))));
        } else {
            playButtonPosition = new Vector2(Math.abs(this.gameWidth * Float.parseFloat(playPosition[0])), Math.abs(this.gameHeight * Float.parseFloat(playPosition[1])));
        }

        Texture playButtonImage = new Texture(Gdx.files.local(String.format("%s/playnow.png", this.directoryPath)));
        playButtonImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Bitmap playButtonBitmap = new Bitmap(playButtonImage);
        this.playButton = GUIObject.createFromBitmap(1, (int) (playButtonPosition.x), (int) (playButtonPosition.y), playButtonBitmap);
        float playButtonScale = Float.parseFloat(playButtonItem.get("scale").toString());
        this.playButton.setScale(playButtonScale * this.scale);
        if (this.isPortrait) {
            this.playButton.setRotation(90);
        }
        // Close button
        JSONObject closeButtonItem = (JSONObject) config.get("close_button");
        String[] closePosition = closeButtonItem.getString("position").split(",");
        Vector2 closeButtonPosition = null;
        if (this.isPortrait) {
            closeButtonPosition = new Vector2(Math.abs(this.gameWidth * Float.parseFloat(closePosition[1])), Math.abs(this.gameHeight * (1 - Float.parseFloat(closePosition[0]))));
        } else {
            closeButtonPosition = new Vector2(Math.abs(this.gameWidth * Float.parseFloat(closePosition[0])), Math.abs(this.gameHeight * Float.parseFloat(closePosition[1])));
        }
        Texture closeButtonImage = new Texture(Gdx.files.local(String.format("%s/cancel.png", this.directoryPath)));
        closeButtonImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Bitmap closeButtonBitmap = new Bitmap(closeButtonImage);
        this.closeButton = GUIObject.createWithBitmapSize(2, (int) (closeButtonPosition.x), (int) (closeButtonPosition.y), closeButtonBitmap, closeButtonBitmap.getWidth(), closeButtonBitmap.getHeight());
        float closeButtonScale = Float.parseFloat(closeButtonItem.get("scale").toString());
        this.closeButton.setScale(closeButtonScale * this.scale);
        if (this.isPortrait) {
            this.closeButton.setRotation(90);
        }
        // A missing or non-boolean value throws here, and loadAd then closes the ad.
        this.isVideoClickable = (Boolean) config.get("isVideoClickable");
        // The video area is centred on the screen and covers the whole screen, in screen pixels
        // rather than game units.
        this.videoArea = GUIObject.createSized(3, this.screenWidth >> 1, this.screenHeight >> 1, this.screenWidth, this.screenHeight);
        try {
            // The thumbnail is optional: if loading fails it stays null and renderView draws only
            // player frames.
            this.videoThumb = new Texture(Gdx.files.local(String.format("%s/videothumb.png", this.directoryPath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.videoThumb != null) {
            videoThumb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        // Takes the first file whose lowercased name contains "video-new."; with no such file, the
        // index or a null listing throws and loadAd closes the ad.
        String videoName = Gdx.files.local(this.directoryPath).file().list((dir, filename) -> filename.toLowerCase().contains("video-new."))[0];
        videoPlayer = new VideoPlayer();
        videoPlayer.load(Gdx.files.local(String.format("%s/%s", this.directoryPath, videoName)));
        videoPlayer.setLooping(true);
        // Mute is checked once, at load time.
        if (ExtensionGDX.gameClient.isMuted()) {
            videoPlayer.setVolume(0.0f);
        }
        videoPlayer.play();
        Bitmap.setCurrent(selectorBitmap);
        isActive = true;
        // The impression is reported only after the video has started, so any earlier failure
        // reports nothing.
        trackEvent("houseAdImpression");
        sendEventAsync("impression");
        // Kept in its own try so that a failure in AdManager leaves the ad showing.
        try {
            AdManager.onAdShown((String) config.get("spot_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void trackEvent(String eventName) {
        DictionaryKeyValue params = new DictionaryKeyValue<>();
        params.put("type", campaignId);
        params.put("spot", spotName);
        // The source is attached only to click events.
        if (Objects.equals(eventName, "houseAdClick")) {
            params.put("source", clickSource);
        }
        AnalyticsManager.logSVEvent(eventName, params, false);
    }

    public final void initVideoPlayer() {
        // Builds a player only when none exists, for example after stopVideo has released it.
        if (videoPlayer != null) {
            return;
        }
        try {
            String videoName = Gdx.files.local(directoryPath).file().list((dir, filename) -> filename.toLowerCase().contains("video-new."))[0];
            videoPlayer = new VideoPlayer();
            videoPlayer.load(Gdx.files.local(String.format("%s/%s", this.directoryPath, videoName)));
            videoPlayer.setLooping(true);
            if (ExtensionGDX.gameClient.isMuted()) {
                videoPlayer.setVolume(0.0f);
            }
            videoPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCreate(Object data) {
        // The flag makes the next updateView call initVideoPlayer, which does nothing while this
        // player still exists.
        videoPaused = true;
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onResume(Object data) {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    public void onDestroy(Object data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStatusChanged(boolean f, String str) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onPause(Object data) {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void deallocate() {
        // Cleared first, so render, update and touch handlers stop at once while resources are
        // freed later on the main thread.
        isActive = false;
        ExtensionGDX.runOnMainThread(() -> releaseResources());
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        // Key code 4 closes the ad only while it is active and then consumes the event.
        if (keyCode == 4) {
            if (isActive) {
                closeAd();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isComplete() {
        // While active, each call closes the ad and reports completion.
        if (isActive) {
            closeAd();
            return true;
        }
        return false;
    }

    @Override
    public void renderView(PolygonSpriteBatch pbatch) {
        if (!isActive) {
            return;
        }
        try {
            Texture playerTexture = null;
            // Once stopVideo has run, videoPlayer is null and only the thumbnail can be drawn.
            if (videoPlayer != null) {
                playerTexture = videoPlayer.getTexture();
            }
            if (this.isPortrait) {
                if (playerTexture == null && videoThumb != null) {
                    // Rotates the frame −90 degrees about its origin at (0, gameHeight), with
                    // width and height swapped, so a landscape frame fills the portrait area; the
                    // source is flipped vertically.
                    pbatch.draw(videoThumb, 0, this.gameHeight, 0, 0, this.gameHeight, gameWidth, 1, 1, -90, 0, 0, videoThumb.getWidth(), videoThumb.getHeight(), false, true);
                } else if (playerTexture != null) {
                    pbatch.draw(playerTexture, 0, this.gameHeight, 0, 0, this.gameHeight, gameWidth, 1, 1, -90, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
                }
            } else {
                if (playerTexture == null && videoThumb != null) {
                    pbatch.draw(videoThumb, 0, 0, gameWidth, gameHeight, 0, 0, videoThumb.getWidth(), videoThumb.getHeight(), false, true);
                } else if (playerTexture != null) {
                    pbatch.draw(playerTexture, 0, 0, gameWidth, gameHeight, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
                }
            }
            // Buttons are drawn after the video so they sit on top of it.
            playButton.render(pbatch);
            closeButton.render(pbatch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchDown(int pointer, float x, float y) {
        if (!isActive) {
            return false;
        }
        // These null checks cover touches that arrive before _init finishes or after stopVideo.
        if (videoPlayer == null) {
            return false;
        }
        if (isVideoClickable) {
            if (videoArea == null) {
                return false;
            }
        }
        if (playButton == null || closeButton == null) {
            return false;
        }
        if (isVideoClickable) {
            if (videoArea.containsPoint(x, y)) {
                return true;
            }
        }
        // Returns true only when the touch lands on a button or on a clickable video area, so only
        // those touches are claimed.
        return (playButton.containsPoint(x, y)) || (closeButton.containsPoint(x, y));
    }

    @Override
    public boolean onTouchUp(int pointer, float x, float y) {
        if (!isActive) {
            return false;
        }
        if (closed) {
            return false;
        }
        if (playButton == null || closeButton == null) {
            return false;
        }
        if (videoPlayer == null) {
            return false;
        }
        // Checked in order: play button, then close button, then the video area; the first hit
        // wins.
        if (playButton.containsPoint(x, y)) {
            handleClick("playButton");
            return true;
        }
        if (closeButton.containsPoint(x, y)) {
            closed = true;
            closeAd();
            return true;
        }
        if (isVideoClickable) {
            if (videoArea.containsPoint(x, y)) {
                handleClick("videoButton");
                return true;
            }
        }
        return false;
    }

    final class WhileLoopThread implements Runnable {
        @Override
        public void run() {
            // Runs on the executor thread: analytics, the server post, the referrer hand-off and
            // then stopping the video.
            ViewHouseAd.this.trackEvent("houseAdClick");
            ViewHouseAd.this.sendEventAsync("click");
            String url = ViewHouseAd.this.storeUrl;
            try {
                // Store links with these schemes are passed to the install referrer provider; any
                // exception there is swallowed so the link still opens.
                if (url.contains("market://") || url.contains("amzn://")) {
                    ExtensionManager.installReferrerProvider.onReferrerReceived(url);
                }
            } catch (Exception e) {
            }
            String finalUrl = ViewHouseAd.this.storeUrl;
            if (finalUrl.contains("&")) {
                finalUrl = finalUrl.substring(0, finalUrl.indexOf("&"));
            }
            final String urlToOpen = finalUrl;
            // The link opens from the dispose callback, after the player has been released.
            ViewHouseAd.this.stopVideo(() -> {
                Utility.openLink(urlToOpen);
            });
        }
    }

    public final void handleClick(String source) {
        this.clickSource = source;
        // Each call submits a new job, and the shared source field holds only the latest value.
        executor.submit(new WhileLoopThread());
    }

    public final void stopVideo(Runnable listener) {
        if (videoPlayer == null) {
            return;
        }
        // The field is cleared before dispose so other methods stop using the player; with no
        // player the listener is never run.
        VideoPlayer temp = videoPlayer;
        videoPlayer = null;
        temp.dispose(listener);
    }

    public final void closeAd() {
        // Analytics and the server post come first, then the selector is cleared, AdManager is
        // told and the view is disposed.
        trackEvent("houseAdClose");
        sendEventAsync("close");
        Bitmap.setCurrent(null);
        AdManager.onAdClosed();
        ExtensionGDX.disposeView();
    }

    @Override
    public void updateView() {
        if (!isActive) {
            return;
        }
        try {
            // Rebuilds the player after onCreate marked it paused, but only if it has been
            // released.
            if (videoPaused) {
                initVideoPlayer();
                videoPaused = false;
            }
            if (videoPlayer != null) {
                videoPlayer.update();
            }
            if (isVideoClickable) {
                // The video area is updated only when it can be clicked, matching the touch
                // handlers.
                videoArea.update();
            }
            playButton.update();
            closeButton.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void postEvent(String eventName) {
        // The payload is built even when it will not be sent.
        DictionaryKeyValue payload = Utility.getPostParams();
        payload.put("serverSideServiceName", "promos");
        payload.put("eventName", eventName);
        payload.put("sessionTimeStamp", Long.toString(RIAnalyticsAgent.getSessionStartTime()));
        payload.put("packageName", "com.taltavik.promo");
        payload.put("countryISO", RIAnalyticsHelper.getCountry());
        if (Objects.equals(eventName, "click")) {
            payload.put("source", clickSource);
        }
        DictionaryKeyValue eventParameters = new DictionaryKeyValue<>();
        eventParameters.put("campaign_id", campaignId);
        // day_num and android_id are copied into the nested parameters only when the base params
        // contain them.
        if (payload.containsKey("day_num")) {
            eventParameters.put("day_num", (String) payload.get("day_num"));
        }
        if (payload.containsKey("android_id")) {
            eventParameters.put("android_id", (String) payload.get("android_id"));
        }
        payload.put("eventParameters", new JSONObject(eventParameters.map));
        try {
            // No request is made when there is no event URL or when
            // ExtensionManager.isFocusIgnored is set.
            if (eventUrl == null || eventUrl.isEmpty()) {
                return;
            }
            if (ExtensionManager.isFocusIgnored) {
                return;
            }
            URL url = new URL(eventUrl);
            JSONObject postData = new JSONObject(payload.map);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Read timeout is 10 s and connect timeout 15 s; a failure is only printed and is not
            // retried.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(postData.toString().getBytes("UTF-8"));
            os.close();
            // to execute request
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendEventAsync(String eventName) {
        // Each event gets its own thread rather than the executor, so posts have no fixed order
        // among themselves.
        new Thread(() -> postEvent(eventName)).start();
    }

    public final void releaseResources() {
        if (videoThumb != null) {
            videoThumb.dispose();
        }
        if (videoPlayer != null) {
            // Passes no listener, so nothing runs after this dispose.
            videoPlayer.dispose(null);
        }
        // Buttons are null when _init failed before their creation.
        if (playButton != null) {
            playButton.deallocate();
        }
        if (closeButton != null) {
            closeButton.deallocate();
        }
        ExtensionManager.lifeCycleListeners.remove(this);
        // Pairs with onViewCreated in the constructor.
        ExtensionGDX.gameClient.onViewReleased();
    }

    /**
     * Same filename test as the directory listings in _init and initVideoPlayer.
     */
    public static boolean isNewVideoFilter(File dir, String filename) {
        return filename.toLowerCase().contains("video-new.");
    }

    /**
     * Identical to isNewVideoFilter.
     */
    public static boolean isVideoFilter(File dir, String filename) {
        return filename.toLowerCase().contains("video-new.");
    }

    /**
     * Static wrappers that forward to the matching instance methods.
     */
    public static void trackHouseAdEvent(ViewHouseAd ad, String name) {
        ad.trackEvent(name);
    }

    public static void postEventAsync(ViewHouseAd ad, String name) {
        ad.sendEventAsync(name);
    }

    public static String getStoreUrl(ViewHouseAd ad) {
        return ad.storeUrl;
    }

    public static void stopVideoFor(ViewHouseAd ad, Runnable r) {
        ad.stopVideo(r);
    }

    /**
     * Any set-up failure is printed and the ad is closed, so the game goes on without it.
     */
    public final void loadAd(DictionaryKeyValue config) {
        try {
            _init(config);
        } catch (Exception e) {
            e.printStackTrace();
            // Same close steps as closeAd, but with no analytics and no selector reset.
            AdManager.onAdClosed();
            ExtensionGDX.disposeView();
        }
    }
}
