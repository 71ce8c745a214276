package com.taltavik.newgameproject;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.platform.DictionaryKeyValue;

class FileDownloader$6 implements Runnable
{
    public boolean isBackground;

    @Override
    public void run()
    {
        try
        {
            // A failure to hide the dialog is logged to analytics with the background flag instead
            // of being rethrown.
            AndroidProgressDialogBox.hideProgress();
        }
        catch (Exception ex)
        {
            DictionaryKeyValue dkv = new DictionaryKeyValue();
            dkv.put("isBackground", this.isBackground);
            AnalyticsManager.logEvent("DissmissException", dkv, false);
            ex.printStackTrace();
        }
    }
}
