/*
 * Shows the privacy consent UI in one of two forms, chosen by
 * AppInitializeConfig.useCertifiedPolicyDialogue. With the flag set, the automatic prompt goes to
 * ConsentDialogue.showConsentForm, and a user request goes to the privacy options form once a
 * network connection exists. Without the flag, a non-cancelable dialog hosts a WebView whose page
 * reaches a WebViewInterface registered as "Android". The game is paused while that dialog shows
 * and reinitialized when it closes.
 */
package com.taltavik.riextensions.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public  class PermissionManager {
    /**
     * Holds the last dialog built; the error path checks it so the game is not reinitialized while
     * a dialog is on screen.
     */
    public static Dialog permissionDialog;
    /**
     * When set, replaces the bundled permission.html as the page content.
     */
    public static String permissionHtml;


    public static void showPermissionDialog(boolean isUserInitiated) {
        if (AppInitializeConfig.getInstance().useCertifiedPolicyDialogue) {
            // Automatic prompt; showConsentForm blocks this thread until consent information is
            // ready.
            if(!isUserInitiated)
                ConsentDialogue.showConsentForm();
            else{
                if(!Utility.isNetworkConnected()){
                    ExtensionGDX.gameClient.showDialogBox("No Internet Connection", "You need an active internet connection to view privacy policy", true, new DialogBoxButtonInfo("Ok"));
                }else {
                    Utility.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ConsentDialogue.showPrivacyOptionsForm();
                        }
                    });
                }
            }

        } else {
            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GDPR.logDialogShown(isUserInitiated);

                        // Needs the activity context, and the layout must contain a WebView with
                        // the id webview.
                        View layoutView = LayoutInflater.from(((Context)ExtensionManager.activityContext)).inflate(R.layout.permission_dialog, null);
                        final WebView webView = layoutView.findViewById(R.id.webview);
                        WebSettings webSettings = webView.getSettings();
                        // JavaScript must be on for the page to reach the Android interface
                        // object.
                        webSettings.setJavaScriptEnabled(true);

                        WebViewInterface jsi = new WebViewInterface(webView,isUserInitiated);

                        webView.addJavascriptInterface(jsi, "Android");

                        if (permissionHtml == null)
                            webView.loadUrl("file:///android_asset/permission.html");
                        else {
                            // The asset base URL lets relative links in the supplied HTML load
                            // bundled asset files.
                            webView.loadDataWithBaseURL("file:///android_asset/", permissionHtml, "text/html", "UTF-8", null);
                        }


                        permissionDialog = new Dialog(((Context)ExtensionManager.activityContext));
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        permissionDialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        // The back key and touches outside cannot close the dialog.
                        permissionDialog.setCancelable(false);

                        permissionDialog.setContentView(layoutView);
                        permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                try{
                                    // A missing game client throws here and is only printed, so
                                    // the dialog still shows.
                                    ExtensionGDX.gameClient.pause();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });

                        permissionDialog.show();
                        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                try{
                                    ExtensionGDX.gameClient.initialize();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });

                        // Page load errors are only logged, and the dialog stays open.
                        webView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                Debug.log("WebView error occured");
                            }

                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reinitializes the game only when no dialog is on screen; a showing
                        // dialog is left to its own dismissal.
                        if (permissionDialog == null || !permissionDialog.isShowing()) {
                            try{
                                ExtensionGDX.gameClient.initialize();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

}
