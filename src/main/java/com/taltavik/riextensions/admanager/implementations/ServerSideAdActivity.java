/*
 * Shows a server-side ad full screen. onCreate removes the title and status bars, enters immersive
 * mode, and fills the window with an AdView built from the intent extras and the bitmap in
 * ServersideAd.bitmapCache. A back press closes that view.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taltavik.riextensions.utilities.Debug;

public class ServerSideAdActivity extends Activity {
    public Context context;

    public AdView adView = null;

    public void enterImmersiveMode() {
        View decorView = getWindow().getDecorView();
        try {
            // Calls setSystemUiVisibility by reflection; any failure is only logged, and the
            // window keeps the flags set in onCreate.
            View.class.getMethod("setSystemUiVisibility", Integer.TYPE).invoke(decorView, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception e) {
            Debug.log("Can't set immersive mode");
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the ad view is closed if one exists.
        super.onBackPressed();
        if(adView != null){
            adView.closeAd();}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        enterImmersiveMode();

        context = this;
        String text = (String) getIntent().getSerializableExtra("text");
        String clickUrl = (String) getIntent().getSerializableExtra("clickUrl");
        String[] beacons = (String[]) getIntent().getSerializableExtra("beacons");
        String spot = (String) getIntent().getSerializableExtra("spot");
        // The extra must be present as a Float; a missing one makes the unboxing throw.
        float cacheTimeInSeconds = (Float) getIntent().getSerializableExtra("cacheTimeInSeconds");

        Bitmap cache = ServersideAd.bitmapCache;
        adView = new AdView(this, text, clickUrl, beacons, cache, spot, cacheTimeInSeconds);
        setContentView(adView);
    }

}
