/*
 * Implements the game's PlatformUtilities interface on Android, and each method does Android work
 * that often differs from its name. The work covers relaunching the app, clearing preferences,
 * loading audio lengths, opening the store page, reporting total memory, and showing and hiding a
 * progress spinner. It also covers a text-input dialog, an email intent, crash logging and
 * connectivity checks. All state hangs off the static appContext, which several methods cast to
 * Activity or AndroidLauncher, so it must be that launcher activity. View work is posted to the UI
 * thread. audioDurations is filled by onDestroy and read by getStoredInt, and overlayView is set
 * by releaseObject and redrawn by showKeyboard.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PlatformUtilitiesAndroid implements PlatformUtilities {
	public String inputText = "";
	public boolean inputReceived;
	public DictionaryKeyValue audioDurations = new DictionaryKeyValue();
	public int frameCounter = 0;
	public View overlayView;
	/**
	 * Static, so the most recently constructed instance's context is shared by every instance.
	 */
	public static Context appContext;
	public Vector3 tempVector = new Vector3();


	public PlatformUtilitiesAndroid(Context context) {
		appContext = context;
	}

	@Override
	public void onPause() {
		// Relaunches the activity and ends the process, so this call does not return.
		restartApp();
	}

	@Override
	public void onResume() {
		// commit writes synchronously, so the cleared preferences are stored before the method
		// returns.
		Utility.getExtensionPrefs().edit().clear().commit();
	}

	@Override
	public void onDestroy() {
		// The duration table is loaded before SDK setup, and only after both steps is
		// GameGDX.startupStage advanced by one.
		loadAudioDurations(appContext);
	    ((AndroidLauncher) appContext).initializeSdks();
		GameGDX.startupStage++;
	}

	@Override
	public void onStart() {
		((Activity) appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utility.openLink("market://details?id=" + appContext.getApplicationContext().getPackageName());
			}
		});

	}

	@Override
	public float getDensity() {
		ActivityManager actManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		// Total device memory in gigabytes, e.g. 4294967296 bytes gives 4.0.
		return bytesToGb(memInfo.totalMem);
	}

	@Override
	public void flushReports() {
		((Activity)appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Hides the spinner and detaches it; setWindowSize adds it back when it has no
				// parent.
				AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
				((AndroidLauncher) appContext).layout.removeView(AndroidLauncher.progressBar);

			}
		});
	}



	public float bytesToGb(long bytes) {
		// Float division by 1024 three times, e.g. 3221225472 bytes gives 3.0 and 1610612736 bytes
		// gives 1.5.
		return (bytes / 1024.f / 1024.f) / 1024.f;
	}

	@Override
	public void saveObject(Object objectToSave, String key) {
		Debug.log("sendInputToProcess currently not supported on Android");
	}

	@Override
	public String getAppName() {
		int labelRes = appContext.getApplicationInfo().labelRes;
		return appContext.getString(labelRes);
	}



	/**
	 * Returns the device/phone model name
	 */
	@Override
	public String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	@Override
	public boolean sendMail(String subject, ArrayList filePaths, boolean isError) {
		FileHandle logsDir;
		// Looks first in local storage under assets_bundles_extracted, then falls back to the
		// bundled internal assets at the same relative path. Matches are added to the caller's
		// filePaths, and the result is always false.
		if (Gdx.files.local("assets_bundles_extracted/"+subject).exists()) {
			logsDir = Gdx.files.local("assets_bundles_extracted/"+subject);
			collectPngFiles(logsDir, filePaths);
		} else {
			logsDir = Gdx.files.internal(subject);
			collectPngFiles(logsDir,filePaths);
		}
		return false;
	}

	@Override
	public void logException(String info, Throwable ex) {
		try {
			// Logs info first, then records ex; errors from Crashlytics are printed, not rethrown.
			FirebaseCrashlytics.getInstance().log(info);
			FirebaseCrashlytics.getInstance().recordException(ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends email
	 */
	@Override
	public void clearCache() {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@feedback.example" });
		// The subject reads like "<app name> v12 Android Feedback" for versionCode 12; the intent
		// goes straight to startActivity without a chooser.
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getAppName() + " v"
				+ getVersion() + " Android Feedback");
		appContext.startActivity(i);
	}

	/**
	 * Returns the versionCode
	 */
	@Override
	public String getVersion() {
		int v =-1;
		try {
			v = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (Exception ex) {
		}
		// Returns the versionCode as text, or "-1" if the package lookup fails.
		return "" + v;
	}

	@Override
	public Object loadObject(String filePath) {
		Debug.log("runExternalProcess currently not supported on Android");
		return null;
	}

	@Override
	public void releaseObject(Object objectToRelease) {
		// The object must be a View or the cast throws; showKeyboard later invalidates it.
		overlayView = (View) objectToRelease;
	}

	@Override
	public Array getProducts()
	{
	    return ((AndroidLauncher) appContext).getProducts();
	}

	@Override
	public void showToast(final int duration, final String message) {
		// Reset before the dialog opens, so callers polling inputReceived see false until Ok is
		// pressed.
		inputReceived = false;
		inputText = null;
		((Activity) appContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder.setTitle("");
				builder.setMessage(message);

				// Set up the input
				final EditText text = new EditText(appContext);
				// Input is capped at 15 characters.
				text.setFilters( new InputFilter[] { new InputFilter.LengthFilter(15) } );

				builder.setView(text);
				// The dialog is not cancelable, so Ok is the only way to close it.
				builder.setCancelable(false);
				// Set up the buttons
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						inputText = text.getText().toString();
						inputReceived = true;
						// Blank or whitespace-only input is sent as null, e.g. "  " gives null
						// while "Ace" gives "Ace"; duration is passed as the first handleMessage
						// argument.
						if (inputText != null && inputText.trim().equals("")) {
							GameGDX.instance.handleMessage(duration, null);
						} else {
							GameGDX.instance.handleMessage(duration, inputText);
						}

					}
				});
				builder.show();
			}
		});
	}


	@Override
	public void showKeyboard() {
		// Counts calls and acts on every second one: calls 1 and 3 return early, while calls 2 and
		// 4 reset the counter and invalidate.
		frameCounter++;
		if (frameCounter == 2) {
			frameCounter = 0;
		} else {
			return;
		}
		Utility.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// overlayView must have been set through releaseObject before this runs.
				getOverlayView(PlatformUtilitiesAndroid.this).invalidate();
			}
		});

	}

	public static View getOverlayView(PlatformUtilitiesAndroid platformUtilitiesAndroid) {
		return platformUtilitiesAndroid.overlayView;
	}

	@Override
	public void vibrate() {
	}



	@Override
	public boolean isConnected()
	{
    	ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public void setWindowSize(final int width, final int height)
	{
		((Activity)appContext).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Repositions only when the spinner is not already visible;
				// ProgressSpiner.createSpinner must have created the bar and layoutParams.
				if (!AndroidLauncher.progressBar.isShown()) {
					try {

					// Scales game coordinates to device pixels, multiplying before dividing to
					// keep integer precision, then centres the bar. For example, x 400 with game
					// width 800 on a 1600-pixel screen and a 48-pixel bar gives 800 - 24 = 776.
					ProgressSpiner.layoutParams.leftMargin = (width * Utility.getScreenWidth()) / GameManager.screenWidth - AndroidLauncher.progressBar.getWidth() / 2;
					ProgressSpiner.layoutParams.topMargin = (height * Utility.getScreenHeight()) / GameManager.screenHeight - AndroidLauncher.progressBar.getHeight() / 2;
					AndroidLauncher.progressBar.setVisibility(View.VISIBLE);
						// A view can have only one parent, so the bar is added only while it is
						// detached.
						if (AndroidLauncher.progressBar.getParent() == null) {
							((AndroidLauncher) appContext).layout.addView(AndroidLauncher.progressBar, ProgressSpiner.layoutParams);
						}

					} catch (IllegalStateException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	public void restartApp() {
		// The new task is started before this task's activities are finished, and then the process
		// exits with status 0.
		Intent mStartActivity = new Intent(appContext, AndroidLauncher.class);
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(mStartActivity);
		((Activity)appContext).finishAffinity();
		Runtime.getRuntime().exit(0);

	}

	/**
	 * Returns the duration in milliseconds
	 */
	@Override
	public int getStoredInt(String path) {
		int length = -1;
		try {
			// When topLevelDebug is false, the duration comes from the table preloaded by
			// loadAudioDurations; otherwise the asset is measured directly.
			if (!com.taltavik.debug.Debug.topLevelDebug) {
				// Normalises the path to the table's key form: "\sfx\boom.ogg/" becomes
				// "/sfx/boom.ogg/", then "sfx/boom.ogg".
				path = path.replace('\\', '/');
				if (path.startsWith("/")) {
					path = path.substring(1);
				}
				if (path.endsWith("/")) {
					path = path.substring(0, path.length() - 1);
				}
				length =(int) audioDurations.get(path);
			} else {
				if (path.startsWith("/")) {
					path = path.substring(1);
				}

				// A path without a dot gets ".ogg" appended, e.g. "/music/theme" becomes
				// "music/theme.ogg".
				if (!path.contains(".")) {
					path = path + ".ogg";
				}

				path = path.replace("\\", "/");
				Debug.log("Loading sound length: " + path);

				AssetFileDescriptor afd = appContext.getAssets().openFd(path);
				long startOffset = afd.getStartOffset();
				long fileLength = afd.getLength();

				MediaMetadataRetriever retriever = new MediaMetadataRetriever();

				// The descriptor's offset and length select the asset's bytes within the package
				// file.
				retriever.setDataSource(afd.getFileDescriptor(), startOffset, fileLength);
				String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				length = Integer.parseInt(time);
			}
		} catch (Exception e) {
		}
		// Any exception, such as a missing asset or an unparsable duration, leaves the result at
		// -1.
		return length;
	}

	/**
	 * Recurses into subdirectories and adds any entry whose extension() contains "png" anywhere in the
	 * string.
	 */
	public void collectPngFiles(FileHandle directory, ArrayList filePaths) {
		for (FileHandle entry : directory.list())
		{
			if (entry.isDirectory())
			{
				collectPngFiles(entry, filePaths);
			}
			else if(entry.extension().contains("png"))
			{
				// Adds the FileHandle itself, not its path string.
				filePaths.add (entry);
			}
		}
	}



	public final void loadAudioDurations(Context context) {
		try {
			// Loads only when topLevelDebug is false; in debug mode getStoredInt reads the files
			// directly.
			if (!com.taltavik.debug.Debug.topLevelDebug) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(context.getAssets().open("audioDurationMapping.csv")));

				// do reading, usually loop until end of file reading
				String mLine;
				while ((mLine = reader.readLine()) != null) {
					//process line
					if (mLine.trim().equals("")) {
						continue;
					}
					String[] entry = mLine.split(";");
					// Each line has the form "path;milliseconds", e.g. "sfx/boom.ogg;1250" stores
					// 1250 under sfx/boom.ogg, and keys must match getStoredInt's normalised form.
					// A line without ';' or with a non-number throws, and the catch ends loading
					// while keeping earlier entries.
					audioDurations.put(entry[0], Integer.parseInt(entry[1]));
				}
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
