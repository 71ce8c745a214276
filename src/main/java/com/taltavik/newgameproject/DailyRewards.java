/*
 * Tracks a seven-day daily reward streak in Storage as a seven-character string of '0' and '1'
 * flags plus the date last recorded. load must run before the other methods: it restores both
 * values, rebuilds a malformed record and works out rewardPending. recordDay marks a day as
 * claimed and persists it. Claiming day 7 starts a new week.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class DailyRewards {
    public  static  boolean initialized = false;
    public static String recordOfDays = "";
    public static String lastDateAccessed = "";
    public boolean dirty = false;
    // True while today's reward is still to be claimed: the app was last recorded on another day
    // and the week has an unclaimed day left.
    public static boolean rewardPending = false;

    public static void load() {
        recordOfDays = Storage.getString("RECORD_OF_DAYS", "");
        lastDateAccessed = Storage.getString("LAST_DATE_APP_ACCESSED", "");
        // Any stored record that is not exactly 7 characters, including the empty default on first
        // run, becomes seven zeros.
        if (recordOfDays.length() != 7) resetRecord();
        rewardPending = !PlatformService.getTodayDate().equals(lastDateAccessed) && firstUnrecordedDay() != -1;
        initialized = true;
    }


    public static void releaseResources() {

    }

    public static int firstUnrecordedDay() {
        // Returns the zero-based index of the first unclaimed day, or -1 once all seven are
        // claimed.
        return recordOfDays.indexOf('0');
    }

    public static void resetRecord() {
        recordOfDays = "";
        for (int i = 0; i < 7; i++) {
            recordOfDays += "0";
        }
    }

    public static void saveRecord() {
        resetRecord();
        lastDateAccessed = PlatformService.getTodayDate();
        Storage.putString("RECORD_OF_DAYS", recordOfDays);
        Storage.putString("LAST_DATE_APP_ACCESSED", lastDateAccessed);
    }

    /**
     * day is 1-based, so day 3 sets index 2. Claiming day 7 goes through saveRecord, which stores
     * seven zeros so the next claim starts over at day 1.
     */
    public static void recordDay(int day) {
        Storage.getString("LAST_DATE_APP_ACCESSED", PlatformService.getTodayDate());
        char[] arr = recordOfDays.toCharArray();

        for (int i = 0; i < 7; i++) {

            if (day-1 == i) arr[i] = '1';
        }

        recordOfDays = new String(arr);
        rewardPending = false;

        if (day != 7) {
            Storage.putString("RECORD_OF_DAYS", recordOfDays);
            Storage.putString("LAST_DATE_APP_ACCESSED", PlatformService.getTodayDate());
        } else {
            saveRecord();
        }
    }


}
