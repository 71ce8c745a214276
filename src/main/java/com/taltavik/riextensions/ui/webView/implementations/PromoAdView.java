/*
 * Owns the promo web view and its container, keeps a State for them and forwards activity pause
 * and resume to the web view. The show and hide runnables switch the state between SHOWING and
 * HIDDEN. dismiss, callable from any thread, removes the container on the main thread, marks it
 * DISMISSED and destroys the web view. The static instance is the one the JavaScript bridge and
 * the scroll runnable reach.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;

public class PromoAdView implements LifeCycleEventListener {
    public static PromoAdView instance;

    public WebView webView;
    public RelativeLayout container;
    public RelativeLayout adLayout;

    public State state;




    @Override
    public void onCreate(Object savedInstanceState) {

        // Media playback without a user gesture is allowed, so promo videos can start on their
        // own.
        if (webView != null){
            webView.onResume();
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onResume(Object realLifecycle) {
        if (webView != null) webView.onResume();
    }

    @Override
    public void onPause(Object realLifecycle) {

        if (webView != null) webView.onPause();
    }

    @Override
    public void onDestroy(Object realLifecycle) {

    }

    @Override
    public void onStatusChanged(boolean status, String provider) {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Object realIntent) {

    }

    public void dismiss(){
        // Checked before posting to skip needless work, and again inside the runnable because the
        // state or container may change before it runs on the main thread.
        if (state!=State.SHOWING || container==null)
            return;
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (state!=State.SHOWING)
                        return;
                    if (container == null) {
                        return;
                    }if (ExtensionManager.initParams!=null){
                        ((RelativeLayout)ExtensionManager.initParams).removeView(container);
                        state=State.DISMISSED;
                        PromoAnimationManager.listener=null;
                        destroyWebView();
                        adLayout=null;
                    }
                }
                catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    public final void destroyWebView(){
        if(webView!=null){
            ((RelativeLayout)ExtensionManager.initParams).removeView(container);
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroyDrawingCache();
            webView.destroy();
            webView=null;
        }

    }


    public class WebChromeClientCustomPoster extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {

            // A blank 10 by 10 bitmap replaces the default poster shown before a video starts.
            return  Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    public static enum State{
        INITIALIZED,
        SHOWING,
        HIDDEN,
        DISMISSED,
        LOADED;

        public static State[] allStates(){
           return new State[]{INITIALIZED,SHOWING,HIDDEN,DISMISSED,LOADED};
        }
    }
}
