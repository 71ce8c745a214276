/*
 * Bridges JavaScript running in a consent WebView to the extension's consent handling. The page
 * calls getConsentFromWebView, which stores the consent in ExtensionManager, saves the result and
 * closes the permission dialog. It then either starts consent handling right away or, when
 * restartOnConsentChange is set and the consent flipped, shows a one-button dialog. Clicking that
 * button recreates the activity after a one-second delay. The consentSubmitted flag makes every
 * later submission from the page a no-op.
 */
package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

public class WebViewInterface implements DialogboxListener
{
    public WebView webView;
    public Dialogbox restartDialog;
    /**
     * When true, a change of consent leads to a restart prompt instead of a call to
     * ExtensionManager.onConsentGiven.
     */
    public boolean restartOnConsentChange;
    /**
     * Set by the first getConsentFromWebView call so only that call has any effect.
     */
    public boolean consentSubmitted;

    public WebViewInterface(WebView webView, boolean restartOnConsentChange)
    {
        this.webView = webView;
        this.restartOnConsentChange = restartOnConsentChange;
        consentSubmitted = false;
    }

    @JavascriptInterface
    public void openInWebView(String url, boolean toolbarVisible)
    {
    }

    @JavascriptInterface
    public void openInBrowser(String url)
    {
        Utility.openLink(url);
    }

    public void showRestartDialog()
    {
        // The dialog reports its button click back to this object through onButtonClicked.
        restartDialog = new AndroidDialogbox(1,
                "Game Restart", "Game needs to restart to apply settings.",
                new String[]{"Restart"}, this);
        restartDialog.show();
    }

    /**
     * Called from page JavaScript on a WebView background thread, so all UI work here is posted
     * with Utility.runOnMainThread.
     */
    @JavascriptInterface
    public void getConsentFromWebView(boolean consent)
    {
        if (!consentSubmitted)
        {
            consentSubmitted = true;
            // The old value is kept so a restart is offered only on a real change, e.g. false to
            // true; true to true shows no dialog.
            boolean prevConsent = ExtensionManager.userConsent;
            ExtensionManager.userConsent = consent;

            GDPR.saveConsentResult("NA");

            try
            {

                if (restartOnConsentChange)
                {
                    if (prevConsent != consent && restartOnConsentChange)
                    {
                        Utility.runOnMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showRestartDialog();
                            }
                        });
                    }
                } else
                {
                    // Without the restart option, consent-dependent setup runs at once with the
                    // stored activity context and ids.
                    Utility.runOnMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ExtensionManager.onConsentGiven(ExtensionManager.activityContext, ExtensionManager.idsDictionary);
                        }
                    });
                }

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Runs after either branch, and also after a scheduling exception, so the permission
            // dialog closes on the first submission.
            PermissionManager.permissionDialog.dismiss();
        }
    }

    /**
     * Any button recreates the activity; the index, action id and actions are not read.
     */
    @Override
    public void onButtonClicked(int buttonIndex, int actionId, Runnable[] actions)
    {
        // The one-second wait runs on its own thread so the main thread is not blocked. recreate
        // is then posted back to the main thread, and it still happens if the sleep is
        // interrupted.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                }
                Utility.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((Activity) ExtensionManager.activityContext).recreate();
                    }
                });
            }
        }).start();
    }
}
