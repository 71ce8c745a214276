// Device stand-in (test scope): plays the phone for an AndroidApplication under Robolectric. A hidden GLFW window
// (under Xvfb, Mesa) gives the GL context, libGDX's desktop GL20 draws into it, frames are run through the
// Android backend's renderer calls on a GL thread of their own (as GLSurfaceView's are, apart from the UI thread),
// taps, drags and held touches go in as MotionEvents on the top window (a dialog over the game, placed on the screen
// as its gravity puts it, else the game's view), typed text into that window's focused field, the back key as
// KeyEvents on the UI thread, and the screen is saved as PNG. The package manager names the store as the app's
// installer; due background work runs as the phone's job scheduler runs it, due alarms as its AlarmManager delivers
// them; the phone holds one Google account, and its store lists the game's products (stubs/test/device/store.csv).
// Test classes that use it need @Config(instrumentedPackages = "com.badlogic.gdx.backends.android",
// shadows = ShadowAndroidGraphics.class).
package devicestandin;

import static org.lwjgl.glfw.GLFW.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;

import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.controllers.ControllerManagerStub;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import org.json.JSONObject;
import org.lwjgl.opengl.GL;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

public class Device {
	/** The phone's Google account. */
	public static final String ACCOUNT = "player@example.com";
	/** The store app that installed the game. */
	private static final String STORE = "com.android.vending";
	/** The products the store lists for the game. */
	private static final String STORE_LISTING = "stubs/test/device/store.csv";
	public final int width;
	public final int height;
	private final Class<? extends AndroidApplication> launcher;
	private ActivityController<? extends AndroidApplication> controller;
	public AndroidGraphics graphics;
	private final GL10 gl10;
	private final long window;
	private boolean connected = true;
	private final Set<String> constraintsMet = new HashSet<>();
	private int frameCount;
	private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

	private Device(Class<? extends AndroidApplication> launcher, int width, int height) throws Exception {
		this.width = width;
		this.height = height;
		this.launcher = launcher;
		if (!glfwInit()) {
			throw new IllegalStateException("no display: run under xvfb-run");
		}
		glfwDefaultWindowHints();
		glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
		window = glfwCreateWindow(width, height, "device", 0, 0);
		onGlThread(() -> {
			glfwMakeContextCurrent(window);
			GL.createCapabilities();
		});

		// On a phone the start-up provider of the work-runtime aar starts WorkManager with the process (it needs the aar's
		// R class, which only an Android build generates) and the system's job scheduler runs its work; here
		// work-testing's scheduler runs work once its delay is over, and runDueWork tells it the constraints are met.
		WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
				new Configuration.Builder().build(), WorkManagerTestInitHelper.ExecutorsMode.USE_TIME_BASED_SCHEDULING);
		// The app came from the store, as the phone's package manager records it.
		String app = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setInstallSourceInfo(app, STORE, STORE);
		// The phone's display is the screen the game draws on.
		RuntimeEnvironment.setQualifiers("+w" + width + "dp-h" + height + "dp");
		// The phone is set up with one Google account, as a player's is; sign-in offers it.
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account(ACCOUNT, "com.google"), null, null);
		// The phone's store lists the game's products (product id;type;price;currency), as Play does for an installed app.
		synchronized (BillingClient.testProducts) {
			BillingClient.testProducts.clear();
			for (String line : Files.readAllLines(Paths.get(STORE_LISTING))) {
				String[] product = line.split(";");
				BillingClient.testProducts.add(new ProductDetails(new JSONObject().put("productId", product[0]).put("type", product[1])
						.put("name", product[0]).put("oneTimePurchaseOfferDetails", new JSONObject().put("formattedPrice", "$" + product[2])
								.put("priceAmountMicros", Math.round(Double.parseDouble(product[2]) * 1e6)).put("priceCurrencyCode", product[3])).toString()));
			}
		}
		// No gamepad is connected to this phone (gdx-controllers' Android manager is not to be had here).
		Controllers.preferredManager = ControllerManagerStub.class.getName();
		// The phone's media player plays any music file it is given (an hour long, ready at once).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		gl10 = (GL10) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {GL10.class}, (p, m, a) -> null);
		launch();
	}

	/** Starts the launcher activity; its game is created on the first frame's surface. */
	private void launch() throws Exception {
		controller = Robolectric.buildActivity(launcher).setup();
		graphics = (AndroidGraphics) Gdx.graphics;
		Constructor<?> glClass = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GL20").getDeclaredConstructor();
		glClass.setAccessible(true);
		GL20 gl = (GL20) glClass.newInstance();
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		graphics.setGL20(gl);
		if (!connected) {
			network(false);
		}
		onGlThread(() -> graphics.onSurfaceChanged(gl10, width, height));
	}

	/** The phone's network on or off: off, the system reports no active network (as in flight mode). */
	public void network(boolean on) {
		connected = on;
		NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null;
		for (Context context : new Context[] {RuntimeEnvironment.getApplication(), controller.get()}) {
			shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		}
	}

	/** The player closes the game and starts it again from the launcher; what the game stored is kept. */
	public void relaunch() throws Exception {
		controller.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		launch();
	}

	/** Runs the given work on the GL thread and waits for it; what it throws is thrown here. */
	private void onGlThread(Runnable work) {
		try {
			java.util.concurrent.Future<?> done = glThread.submit(work);
			while (true) {
				try {
					done.get(200, java.util.concurrent.TimeUnit.MILLISECONDS);
					return;
				} catch (java.util.concurrent.TimeoutException e) {
					// A long frame may wait on the UI thread, which on a phone runs beside the GL thread.
					shadowOf(Looper.getMainLooper()).idle();
				}
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		}
	}

	/** Starts the given launcher activity on a screen of the given size; the game is created. */
	public static Device start(Class<? extends AndroidApplication> launcher, int width, int height) throws Exception {
		return new Device(launcher, width, height);
	}

	/** One frame: the alarms that came due and the UI thread's pending work, then the game's render with its posted runnables and input. */
	public void frame() {
		fireDueAlarms();
		if (++frameCount % 30 == 0) {
			runDueWork();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		SystemClock.sleep(16);
		onGlThread(() -> graphics.onDrawFrame(gl10));
	}

	/**
	 * The phone's job scheduler: this phone is online on a mobile network, on battery and in use, so enqueued work
	 * that asks no more than that has its constraints met (once for each attempt); it runs when its delay is over.
	 */
	private void runDueWork() {
		try {
			for (WorkInfo work : WorkManager.getInstance(RuntimeEnvironment.getApplication())
					.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()) {
				Constraints constraints = work.getConstraints();
				if (!constraints.requiresCharging() && !constraints.requiresDeviceIdle()
						&& constraints.getRequiredNetworkType() != NetworkType.UNMETERED
						&& constraintsMet.add(work.getId() + "/" + work.getRunAttemptCount())) {
					try {
						WorkManagerTestInitHelper.getTestDriver(RuntimeEnvironment.getApplication()).setAllConstraintsMet(work.getId());
					} catch (IllegalArgumentException cancelledSinceListed) {
						// the game cancelled it after it was listed: a phone's scheduler drops it too
					}
				}
			}
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Frames until done holds, at most the given count; whether it holds. */
	public boolean framesUntil(java.util.function.BooleanSupplier done, int most) {
		for (int frame = 0; frame < most && !done.getAsBoolean(); frame++) {
			frame();
		}
		return done.getAsBoolean();
	}

	/** The phone's AlarmManager: each alarm whose time has come is delivered (its pending intent sent) and dropped. */
	private void fireDueAlarms() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			if (alarm.triggerAtTime <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
				alarms.fireAlarm(alarm);
			}
		}
	}

	/**
	 * The player leaves the game for the home screen and comes back after the given time: the activity pauses, loses the
	 * window's focus and stops (the GL thread draws on until the backend has paused, as GLSurfaceView's does), alarms
	 * come due meanwhile, then it starts, resumes and has the focus again.
	 */
	public void away(long millis) throws InterruptedException {
		AtomicBoolean paused = new AtomicBoolean();
		Thread renderer = new Thread(() -> {
			while (!paused.get()) {
				onGlThread(() -> graphics.onDrawFrame(gl10));
			}
		});
		renderer.start();
		controller.pause().windowFocusChanged(false).stop();
		paused.set(true);
		renderer.join();
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			fireDueAlarms();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		controller.restart().resume().windowFocusChanged(true);
	}

	/** A finger down at (x, y) in screen pixels (origin top left), a frame, then up again. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** A finger down at (x1, y1), moved to (x2, y2) in even steps over the given frames, then up there. */
	public void drag(int x1, int y1, int x2, int y2, int frames) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		for (int i = 1; i <= frames; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / frames, y1 + (y2 - y1) * i / frames);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	/** A finger down at (x, y), held there over the given frames, then up. */
	public void hold(int x, int y, int frames) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(frames);
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** The phone's back key, pressed and released through the activity as the system delivers it. */
	public void back() {
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		frame();
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		frame();
	}

	/** A key of a keyboard or gamepad joined to the phone (an Android key code), pressed and released. */
	public void press(int code) {
		key(KeyEvent.ACTION_DOWN, code);
		frame();
		key(KeyEvent.ACTION_UP, code);
		frame();
	}

	private void key(int action, int code) {
		long now = SystemClock.uptimeMillis();
		controller.get().dispatchKeyEvent(new KeyEvent(now, now, action, code, 0));
	}

	/** Text typed on the phone's keyboard into the field that has the focus in the top window, then a frame. */
	public void text(String text) {
		View window = topWindow();
		View field = (window == null ? graphics.getView() : window).findFocus();
		if (field == null || !field.onCheckIsTextEditor()) {
			throw new IllegalStateException("no text field has the focus");
		}
		field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		frame();
	}

	/** The window on top of the game's activity that shows (a dialog), or null when the game's view is on top. */
	private View topWindow() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i > windows.indexOf(controller.get().getWindow().getDecorView()); i--) {
			if (windows.get(i).isShown()) {
				return windows.get(i);
			}
		}
		return null;
	}

	/** A touch at (x, y) on the screen goes to the top window, at its place on the screen; a modal window takes all. */
	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		View view = topWindow();
		Rect frame = new Rect();
		if (view == null) {
			view = graphics.getView();
		} else {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
			Gravity.apply(params.gravity, view.getWidth(), view.getHeight(), new Rect(0, 0, width, height), params.x, params.y, frame);
		}
		MotionEvent event = MotionEvent.obtain(now, now, action, x - frame.left, y - frame.top, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Saves what the screen shows now as a PNG file. */
	public void screenshot(File file) {
		onGlThread(() -> saveScreen(file));
	}

	private void saveScreen(File file) {
		file.getAbsoluteFile().getParentFile().mkdirs();
		byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
		for (int i = 3; i < pixels.length; i += 4) {
			pixels[i] = (byte) 255;
		}
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		PixmapIO.writePNG(Gdx.files.absolute(file.getAbsolutePath()), pixmap);
		pixmap.dispose();
	}

	public void close() {
		glThread.shutdown();
		glfwDestroyWindow(window);
		glfwTerminate();
	}
}
