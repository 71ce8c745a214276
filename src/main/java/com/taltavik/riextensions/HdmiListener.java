/*
 * Passes HDMI plug broadcasts on a new thread to the game client's connect or disconnect handler.
 * It does so only when a remote-config flag and the device's HDMI-CEC feature both allow it.
 */
package com.taltavik.riextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class HdmiListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // parseBoolean is true only for "true" in any letter case, so a missing or different value
        // leaves the listener off.
        if(!Boolean.parseBoolean(RemoteConfigManager.getStringOrDefault("hdmi_disconnect_listener_enabled","false"))) return;

        if (!context.getPackageManager().hasSystemFeature("android.hardware.hdmi.cec")) return;

        String action = intent.getAction();
        if ("android.intent.action.HDMI_PLUGGED".equals(action)) {
            // A broadcast without the "state" extra counts as a disconnect.
            final boolean connected = intent.getBooleanExtra("state", false);
            // A failure in either handler only prints a stack trace.
            new Thread(new Runnable(){

                @Override
                public void run() {
                    if (!connected) {
                        try {
                            ExtensionGDX.gameClient.onHdmiDisconnected();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ExtensionGDX.gameClient.onHdmiConnected();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }
}
