package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.AnalyticsClientImpl;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IapListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

/**
 * The launcher activity: creates the game over PlatformUtilitiesAndroid, starts libGDX in a layout that
 * also holds the SDK's views and the progress spinner, and hands the activity's lifecycle to ExtensionManager.
 */
public class AndroidLauncher extends AndroidApplication {
	public static ProgressBar progressBar;
	public static RelativeLayout layout;
	public GameGDX game;
	public HomeWatcher homeWatcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExtensionManager.onCreateActivity(this);
		PlatformUtilitiesAndroid platform = new PlatformUtilitiesAndroid(this);
		game = new GameGDX(platform);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		layout = new RelativeLayout(this);
		View gameView = initializeForView(game, config);
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		layout.addView(gameView);
		setContentView(layout);
		platform.releaseObject(gameView);
		ProgressSpiner.createSpinner(layout, this);

		homeWatcher = new HomeWatcher(this);
		homeWatcher.setListener(new OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				game.logHomePressed();
			}

			@Override
			public void onRecentAppsPressed() {
			}
		});
		homeWatcher.register();
	}

	/**
	 * Called once from the game's start-up stage (PlatformUtilitiesAndroid): starts the SDK modules, with the game's
	 * store for the analytics agent and its listeners of purchases.
	 */
	public void initializeSdks() {
		RIAnalyticsHelper.setClient(new AnalyticsClientImpl());
		IapListener.registerListener();
		ExtensionManager.initExtension(this, new DictionaryKeyValue(), layout);
		runOnUiThread(ExtensionManager::startInit); // from the main thread the init runs on its own thread
	}

	public Array getProducts() {
		return new Array();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ExtensionManager.onStartActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ExtensionManager.onResumeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ExtensionManager.onPauseActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ExtensionManager.onStopActivity();
	}

	@Override
	protected void onDestroy() {
		homeWatcher.unregister();
		ExtensionManager.onExitActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ExtensionManager.gotNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		ExtensionManager.onBackKey(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ExtensionManager.onPermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ExtensionManager.onFocusChangedSimple(hasFocus, getClass().getSimpleName(), "portrait");
	}
}
