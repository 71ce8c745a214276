package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Keeps the device's media volume (percent of the maximum) current: init reads it and watches the
 * system settings for changes; getVolume returns the last value read (-1 before init).
 */
public class VolumeObserver extends ContentObserver {

    public static int volume = -1;
    public static VolumeObserver instance;

    public VolumeObserver(Handler handler) {
        super(handler);
    }

    public static void init() {
        final Context context = (Context) ExtensionManager.activityContext;
        readVolume(context);
        if (instance == null) {
            instance = new VolumeObserver(new Handler(Looper.getMainLooper()));
            context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, instance);
        }
    }

    public static int getVolume() {
        return volume;
    }

    public static void readVolume(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = max <= 0 ? 0 : current * 100 / max;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        readVolume((Context) ExtensionManager.activityContext);
    }
}
