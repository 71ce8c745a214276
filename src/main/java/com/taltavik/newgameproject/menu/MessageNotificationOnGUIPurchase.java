/*
 * Keeps a static queue of purchase messages and shows the oldest one as an OK dialog on each
 * showNextMessage call. Each entry is a string of a name and a level joined by ">". Level 100 gets
 * a "build completed" text; any other level names the stat label for that level.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class MessageNotificationOnGUIPurchase {
    public static boolean isEnabled;
    public static ArrayList pendingMessages = new ArrayList();
    public boolean isActive = false;

    public static void clearMessages(){
        ArrayList messages = pendingMessages;
        if (messages != null) {
            messages.clear();
        }
        // After this, the list is empty and ready for new messages.
        pendingMessages = new ArrayList();
    }

    public static void queueMessage(String id, int level){
    }

    public static void showNextMessage(){
        if(pendingMessages.size() <=0) return;

        // The entry is split twice on ">": part 0 is the name and part 1 the level, which must
        // parse as an int or parseInt throws.
        String name = Utility.splitString((String) pendingMessages.get(0), ">")[0];
        int level = Integer.parseInt(Utility.splitString((String) pendingMessages.get(0), ">")[1]);

        if(level == 100){
            PlatformService.showOkDialog(3,
                    "Congratulations!",
                    InformationCenter.getName(name) + " build completed."
            );
        }
        else{
            PlatformService.showOkDialog(3,
                    "Congratulations!",
                    InformationCenter.getName(name) + "'s "
                            + StoreConstants.getStatLabel(name, level).toLowerCase()
                            + " is Upgraded."
            );
        }

        // Removed only after the dialog call, so if parsing or the dialog throws, the entry stays
        // at the head.
        pendingMessages.removeAt(0);
    }
}
