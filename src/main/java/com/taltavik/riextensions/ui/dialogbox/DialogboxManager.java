package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Debug;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows dialog boxes, either from code (showDialog) or from a server/push payload
 * (showDialogbox, processDialog). A payload dialog has "title", "message" and "buttons", each
 * button a "text" and optional "actions" run through PushMessageManager.doActions.
 */
public class DialogboxManager {

    public static void showDialog(int dialogType, String title, String message, String[] buttonTexts, DialogboxListener listener) {
        new AndroidDialogbox(dialogType, title, message, buttonTexts, listener).show();
    }

    public static void showDialogbox(JSONObject dialogJson) {
        try {
            String title = dialogJson.optString("title", "");
            String message = dialogJson.optString("message", "");
            JSONArray buttons = dialogJson.optJSONArray("buttons");
            int count = buttons == null ? 0 : buttons.length();
            String[] buttonTexts = new String[count];
            Runnable[] runnables = new Runnable[count];
            for (int i = 0; i < count; i++) {
                JSONObject button = buttons.getJSONObject(i);
                buttonTexts[i] = button.optString("text", "OK");
                final JSONArray actions = button.optJSONArray("actions");
                runnables[i] = new Runnable() {
                    @Override
                    public void run() {
                        if (actions != null)
                            PushMessageManager.doActions(actions, false);
                    }
                };
            }
            if (count == 0)
                buttonTexts = new String[]{"OK"};
            AndroidDialogbox dialogbox = new AndroidDialogbox(dialogJson.optInt("type", -1), title, message, buttonTexts, new DialogboxListener() {
                @Override
                public void onButtonClicked(int dialogType, int buttonIndex, Runnable[] runnableArray) {
                    if (runnableArray != null && buttonIndex >= 0 && buttonIndex < runnableArray.length && runnableArray[buttonIndex] != null)
                        runnableArray[buttonIndex].run();
                }
            });
            dialogbox.runnables = runnables;
            dialogbox.show();
        } catch (Exception e) {
            Debug.log("DialogboxManager >>> bad dialog " + dialogJson);
            e.printStackTrace();
        }
    }

    /**
     * A server dialog is shown only while it has not expired and its launch count is not used up;
     * it is kept under "dialog" like a notification.
     */
    public static void processDialog(JSONObject dialogJson) {
        boolean expired = PushMessageManager.isExpired(dialogJson, "dialog", true);
        boolean launchLimitReached = PushMessageManager.isLaunchLimitReached(dialogJson, "dialog", true);
        if (expired || launchLimitReached)
            return;
        JSONObject dialogbox = dialogJson.optJSONObject("dialogbox");
        showDialogbox(dialogbox != null ? dialogbox : dialogJson);
    }
}
