/*
 * A single shared instance, registered for lifecycle callbacks, shows one promo spot. The expected
 * order is initialize, then load(spotId), then layout, and then play and draw on every frame. load
 * builds the thumbnail and frame textures and prepares the video, ending in LOADED; layout stores
 * the rectangle and moves to SHOWING, and only then do draw and play act. A pause moves SHOWING to
 * HIDDEN and a create moves HIDDEN back to SHOWING, while dismiss frees everything. Impressions
 * and clicks go both to the analytics manager and to a JSON POST sent on its own thread.
 */
package com.taltavik.riextensions.admanager.promoanims;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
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

import org.json.JSONObject;

public class PromoWidget implements LifeCycleEventListener {
	public static PromoWidget instance;

	public float scaleY, scaleX;
	public State state;
	public float x1;
	public float y1;
	public String currentSpotId;
	public Texture thumbTexture;
	public Texture frameTexture;
	public float insetX;
	public float insetY;
	public float width;
	public float height;
	public VideoPlayer videoPlayer;
	public FileHandle videoFile;
	public boolean pendingPrepare;

	/**
	 * Disposes the player and both textures and nulls each one, so calling it again does nothing.
	 * It runs before a new load, on dismiss, and when layout finds nothing loaded.
	 */
	private void releaseResources() {
		if (videoPlayer != null) {
			videoPlayer.dispose(null);
			videoPlayer = null;
		}
		if (thumbTexture != null) {
			thumbTexture.dispose();
			thumbTexture = null;
		}
		if (frameTexture != null) {
			frameTexture.dispose();
			frameTexture = null;
		}
	}

	/**
	 * Clears the field before disposing, so draw and play see no player and fall back to the
	 * thumbnail. When there is no player, onClosed is not run.
	 */
	private void closeVideo(final Runnable onClosed) {
		if (videoPlayer == null) return;
		VideoPlayer toClose = videoPlayer;
		videoPlayer = null;
		toClose.dispose(onClosed);
	}

	public enum State {
		INITIALIZED,
		SHOWING,
		HIDDEN,
		DISMISSED,
		LOADED
	}

	/**
	 * Replaces any earlier instance and sets state; load and the other methods rely on this having
	 * been called first.
	 */
	public static void initialize() {
		instance = new PromoWidget();
		ExtensionManager.lifeCycleListeners.add(instance);

		instance.state = State.INITIALIZED;
	}

	/**
	 * Builds the request body from the shared post params plus the service fields, with the
	 * campaign and session data nested as a JSON object. day_num and android_id are copied only
	 * when present. Nothing is sent when eventUrl is null or empty or when focus is ignored. This
	 * call blocks on the network, so callers go through sendEventAsync.
	 */
	public static void postEvent(String eventName, PromoSpot spot) {
		DictionaryKeyValue<String, Object> params = Utility.getPostParams();

		//service values
		params.put("serverSideServiceName", "promos");
		params.put("eventName", eventName);
		params.put("sessionTimeStamp", Long.toString(RIAnalyticsAgent.getSessionStartTime()));
		params.put("packageName", "com.taltavik.promo");
		params.put("countryISO", RIAnalyticsHelper.getCountry());

		//event params
		DictionaryKeyValue<String, String> eventParams = new DictionaryKeyValue<>();
		eventParams.put("campaign_id", spot.campaignId);
		if (params.containsKey("day_num")) eventParams.put("day_num", (String) params.get("day_num"));
		if (params.containsKey("android_id")) eventParams.put("android_id", (String) params.get("android_id"));
		eventParams.put("session_num", (String) params.get("launchCount"));
		params.put("eventParameters", new JSONObject(eventParams.map));

		try {

			String url = PromoAnimationManager.eventUrl;
			if (url == null || url.isEmpty()) return;
			if (ExtensionManager.isFocusIgnored) return;

			URL url1 = new URL(PromoAnimationManager.eventUrl);
			JSONObject jsonObject = new JSONObject(params.map);
			HttpURLConnection httpCon = (HttpURLConnection) url1.openConnection();
			httpCon.setReadTimeout(10000 /* milliseconds */);
			httpCon.setConnectTimeout(15000 /* milliseconds */);
			httpCon.setRequestMethod("POST");
			httpCon.setDoInput(true);
			httpCon.setDoOutput(true);
			httpCon.setRequestProperty("Content-Type", "application/json");
			OutputStream os = httpCon.getOutputStream();
			os.write(jsonObject.toString().getBytes("UTF-8"));
			os.close();
			// Reading the response code sends the request and waits for the reply; the body is not
			// read. Any failure is printed and swallowed.
			httpCon.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new thread for each event so the network call never blocks the caller.
	 */
	public static void sendEventAsync(final String eventName, final PromoSpot spot) {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						PromoWidget.postEvent(eventName, spot);
					}
				}
		).start();
	}

	/**
	 * The campaign id is logged under the key "type", together with the spot id.
	 */
	public static void logAnalyticsEvent(String eventName, PromoSpot spot) {
		DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
		params.put("type", spot.campaignId);
		params.put("spotID", spot.spotId);
		AnalyticsManager.logSVEvent(eventName, params, false);
	}

	@Override
	public void onCreate(Object args) {
		show();
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onPause(Object args) {
		hide();
	}

	@Override
	public void onResume(Object args) {
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Object args) {

	}

	@Override
	public void onStatusChanged(boolean enabled, String message) {

	}

	@Override
	public void onDestroy(Object args) {

	}

	/**
	 * Only a SHOWING widget can be dismissed. This also drops the manager's listener, and
	 * resources are not reloaded until the next load.
	 */
	public void dismiss() {
		if (state == State.SHOWING) {
			releaseResources();
			state = State.DISMISSED;
			PromoAnimationManager.listener = null;
		}
	}

	/**
	 * Keeps all resources, so show() can bring the same content back.
	 */
	public void hide() {
		if (state == State.SHOWING) {
			state = State.HIDDEN;
		}
	}

	/**
	 * Picks files by exact name: "videothumb.png", "frame.png" and "video.webm". If the spot or
	 * any of the three is missing, it returns after releasing the old resources and leaves state
	 * unchanged.
	 */
	public void load(String spotId) {
		releaseResources();
		PromoSpot spot = PromoAnimationManager.findSpot(spotId);
		if (spot == null) return;
		this.currentSpotId = spotId;
		FileHandle thumb = null, img = null;
		videoFile = null;
		for (File f : spot.files) {
			if (f.getName().equals("videothumb.png"))
				thumb = Gdx.files.absolute(f.getAbsolutePath());
			else if (f.getName().equals("frame.png"))
				img = Gdx.files.absolute(f.getAbsolutePath());
			else if (f.getName().equals("video.webm"))
				videoFile = Gdx.files.absolute(f.getAbsolutePath());
		}

		if (thumb == null || img == null || videoFile == null) return;

		// A thumbnail that fails to load is tolerated because draw skips a null thumbnail, whereas
		// a frame texture failure propagates to the caller.
		try {
			this.thumbTexture = new Texture(thumb);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.thumbTexture != null)
			this.thumbTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.frameTexture = new Texture(img);
		this.frameTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		this.videoPlayer = new VideoPlayer();
		prepareVideo();

		logAnalyticsEvent("promoImpression", spot);
		sendEventAsync("impression", spot);
		state = State.LOADED;
	}

	/**
	 * Recreates the player when closeVideo has nulled it. A missing video file is printed and the
	 * player is left without content.
	 */
	public final void prepareVideo() {
		try {
			if (videoPlayer == null) videoPlayer = new VideoPlayer();
			videoPlayer.load(videoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the click, passes store links to the referrer provider while ignoring its errors,
	 * and opens the link only after the video has been disposed.
	 */
	public void handleClick() {
		final PromoSpot spot = PromoAnimationManager.findSpot(currentSpotId);
		if (spot == null) return;

		logAnalyticsEvent("promoClick", spot);
		sendEventAsync("click", spot);

		final String spotClickLink = spot.clickUrl;

		// Store links go to the referrer provider and are still opened below through openLink.
		try {
			if (spotClickLink.contains("market://") || spotClickLink.contains("amzn://"))
				ExtensionManager.installReferrerProvider.onReferrerReceived(spotClickLink);
		} catch (Exception e) {

		}

		String link = spotClickLink;
		if (link.contains("&")) link = link.substring(0, link.indexOf("&"));
		final String finalLink = link;
		closeVideo(new Runnable() {
			@Override
			public void run() {
				// Makes the next play() reload the video that was closed for the click.
				pendingPrepare = true;
				Utility.openLink(finalLink);
			}
		});
	}

	/**
	 * Draws the video frame, or the thumbnail until a frame exists, inside the rectangle, then
	 * draws the frame texture over the full rectangle. For example, with width 100 and scaleX
	 * 0.92, insetX is 0.04, so the inner image starts at x1 + 4 and is 92 wide, which centres it.
	 */
	public void draw(PolygonSpriteBatch polygonSpriteBatch) {
		if (state != State.SHOWING) return;

		// Works on a local copy because closeVideo can null the field while disposal is still
		// running.
		VideoPlayer player = videoPlayer;
		if (player != null) {
			Texture videoFrame = player.getTexture();
			if (videoFrame == null) {
				if (thumbTexture != null) {
					polygonSpriteBatch.draw(thumbTexture, x1 + (insetX * width), y1 + (insetY * height),
							width * scaleX, height * scaleY,
							0, 0, thumbTexture.getWidth(), thumbTexture.getHeight(),
							false, true);
				}
			} else {
				polygonSpriteBatch.draw(videoFrame, x1 + (insetX * width), y1 + (insetY * height),
						width * scaleX, height * scaleY,
						0, 0, player.getVideoWidth(), player.getVideoHeight(),
						false, true);
			}
		} else if (thumbTexture != null) {
			polygonSpriteBatch.draw(thumbTexture, x1 + (insetX * width), y1 + (insetY * height),
					width * scaleX, height * scaleY,
					0, 0, thumbTexture.getWidth(), thumbTexture.getHeight(),
					false, true);
		}
		polygonSpriteBatch.draw(frameTexture, x1, y1,
				width, height,
				0, 0, frameTexture.getWidth(), frameTexture.getHeight(),
				false, true);
	}

	/**
	 * Accepts only a LOADED widget; in any other state, including SHOWING, it releases everything
	 * and marks the widget DISMISSED.
	 */
	public void layout(float x1, float y1, float width, float height, float scaleX, float scaleY) {
		if (state != State.LOADED) {
			releaseResources();
			state = State.DISMISSED;
			return;
		}

		this.x1 = x1;
		this.y1 = y1;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.width = width;
		this.height = height;

		// A scale of 0 or 1 is replaced with defaults: 0.92/0.95 when width < height, and
		// 0.94/0.91 otherwise.
		if (scaleX == 0 || scaleX == 1 || scaleY == 0 || scaleY == 1) {
			if (width < height) {
				this.scaleX = .92f;
				this.scaleY = .95f;
			} else {
				this.scaleX = .94f;
				this.scaleY = .91f;
			}
		}

		// Half of the unused fraction goes on each side. For example, (1 - 0.94) / 2 = 0.03.
		insetX = (1 - this.scaleX) / 2;
		insetY = (1 - this.scaleY) / 2;
		state = State.SHOWING;
	}

	public void show() {
		if (state == State.HIDDEN) state = State.SHOWING;
	}

	/**
	 * Starts looped, muted playback once, then advances the player on every call.
	 */
	public void play() {
		if (state != State.SHOWING) return;
		if (pendingPrepare) {
			prepareVideo();
			pendingPrepare = false;
		}
		VideoPlayer player = videoPlayer;
		if (player != null) {
			if (!player.isPlaying()) {
				player.setLooping(true);
				player.setVolume(0.0f);
				player.play();
			}
			player.update();
		}
	}
}
