/*
 * Watches for the system broadcast sent when system dialogs close, and tells a listener whether
 * the home key or the recent-apps button caused it. setListener creates the receiver, so it must
 * be called before register, which otherwise does nothing; unregister removes the receiver again.
 * The receiver also records the latest cause in the static lastPressReason, which register resets
 * to an empty string.
 */
package com.taltavik.newgameproject.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class HomeWatcher
{
	/**
	 * Holds "HomePressed" or "recentAppPressed" after a matching broadcast, and "" after register.
	 */
	static public String lastPressReason = "";
	
    public Context mContext;
    public IntentFilter mFilter;
    public OnHomePressedListener mListener;
    public InnerRecevier mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * 设置监听
     */
    public void setListener(OnHomePressedListener listener) {
        mListener = listener;
        mReceiver = new InnerRecevier();
    }

    /**
     * 开始监听，注册广播
     */
    public void register() {
        if (mReceiver != null) {
        	
        	lastPressReason="";
        	// The overload taking a flags argument exists from API level 26; older releases use
        	// the two-argument form.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	      mContext.registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
        	} else {
        	      mContext.registerReceiver(mReceiver, mFilter);
        	}
        }
    }

    public void unregister() {
        // Unregistering a receiver that is not registered throws, e.g. on a second unregister
        // call; the error is printed and ignored.
        try
        {
	        if (mReceiver != null) {
	            mContext.unregisterReceiver(mReceiver);
	        }
        }
        catch (Throwable e)
        {
        	e.printStackTrace();
        }
    }

    /**
     * This is a non-static inner class, so it reads the outer mListener at receive time and sees a
     * listener set later.
     */
    public class InnerRecevier extends BroadcastReceiver {

        public final String globalActionsReason;
        public final String homeKeyReason;
        public final String extraKey;
        public final String recentAppsReason;

        public InnerRecevier() {
            globalActionsReason = "globalactions";
            recentAppsReason = "recentapps";
            extraKey = "reason";
            homeKeyReason = "homekey";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The reason extra tells the causes apart: "homekey" for the home key and
                // "recentapps" for the recent-apps button. Broadcasts without it are ignored.
                String reason = intent.getStringExtra(extraKey);
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    // Without a listener, the broadcast is only logged and lastPressReason stays
                    // unchanged.
                    if (mListener!= null) {
                        if (reason.equals(homeKeyReason)) {
                        	lastPressReason = "HomePressed";
                            mListener.onHomePressed();
                        } else if (reason.equals(recentAppsReason)) {
                        	lastPressReason = "recentAppPressed";
                        	mListener.onRecentAppsPressed();
                        } 
                    }
                }
            }
        }
    }

}
