/*
 * Static helpers that turn second or millisecond counts into display strings, parse a
 * day/hour/minute/second duration string into milliseconds, and measure the time left until the
 * next local midnight. The millisecond formatters share one recipe: truncate to whole seconds as
 * an int, then split the seconds into hours, minutes and seconds. The formatters differ only in
 * separators, letter case, zero padding and whether hours roll over into days. timeUntilTomorrow
 * reads the platform clock and hands the gap to formatDuration.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;

import java.util.Calendar;

public class Time
{
    /**
     * Takes a count of seconds and returns null for negative input. The leftover seconds are
     * dropped, so 125 gives m = 2 and "02 mins"; values of ten minutes or more get no padding, so
     * 605 gives "10 mins".
     */
    public static String formatMinutes(int s) {
        if (s < 0) {
            return null;   // ERROR
        }

        // insert leading zeros
        int m = s / 60;
        return (m < 10 ? "0" : "") + m + " mins";
    }

    /**
     *
     * @param isoTime duration such as "2H 5M 13S" or "1D 2H 5M 13S"
     * @return time in milliseconds
     */
    public static long parseDuration(String isoTime)
    {
        // Spaces are stripped first, so "1D 2H 5M 13S" and "1D2H5M13S" parse the same way and each
        // number is read from between two unit letters.
        String durationTrimmed = isoTime.replace(" ", "");

        int d = durationTrimmed.indexOf("D");
        int h = durationTrimmed.indexOf("H");
        int m = durationTrimmed.indexOf("M");
        int s = durationTrimmed.indexOf("S");

        float days = 0.0f, hours = 0.0f, min = 0.0f, sec = 0.0f;

        // Without a D marker, d stays -1, so d+1 below is 0 and the hours are read from the start
        // of the string.
        if (d != -1)
            days = Float.parseFloat(durationTrimmed.substring(0, d));

        // The H, M and S markers must all be present and in that order, or substring gets a -1 or
        // reversed bound and throws. For "2H5M13S": h=1, m=3, s=6, giving 2 h, 5 min and 13 s,
        // which is 7513 s or 7513000 ms.
        hours = Float.parseFloat(durationTrimmed.substring(d+1, h));
        min = Float.parseFloat(durationTrimmed.substring(h+1, m));
        sec = Float.parseFloat(durationTrimmed.substring(m+1, s));

        return (long) (((days * 24.0f * 3600.0f) + (hours * 3600.0f) + (min * 60.0f) + sec) * 1000.0f);
    }

    /**
     * Integer division runs before the float conversion, so any fractional second is lost: 1999 ms
     * gives 1.0.
     */
    public static float toSeconds(long timeInMillis)
    {
    	return timeInMillis/1000;
    }

    public static String formatDurationShort(long timeInMillis)
    {
        // Milliseconds are truncated to whole seconds and narrowed to int. Input must stay below
        // Integer.MAX_VALUE seconds for the split below to hold.
        int totalSeconds = (int)(timeInMillis/1000);

        int h = totalSeconds / 3600;
        int m = (totalSeconds - h * 3600) / 60;
        int s = totalSeconds - (h * 3600 + m * 60);
        int day = h / 24;
        int hour = h - day * 24;


        // Shows only the two largest non-zero units. For 90061000 ms: 90061 s gives h=25, m=1,
        // s=1, day=1, hour=1, so "1D: 1H". For 65000 ms the result is "1M: 5S".
        if (day == 0) {
            if (hour == 0) {
                if (m == 0) {
                    if (s == 0)
                        return "INSTANT";

                    return s + "S";
                }

                return m + "M" + ": " + s + "S";
            }
            return hour + "H" + ": " + m + "M";
        }
        return day + "D" + ": " + hour + "H";
    }
    
    /**
     * Has no day unit, so hours can exceed 23. For 3725000 ms: 3725 s gives h=1, m=2, s=5, so
     * "1h:2m", and the seconds are dropped once hours appear.
     */
    public static String formatRemaining(long timeInMillis)
    {
        int totalSeconds = (int)(timeInMillis/1000);

        int h = totalSeconds / 3600;
        int m = (totalSeconds - h * 3600) / 60;
        int s = totalSeconds - (h * 3600 + m * 60);


        if (h == 0) {

            if (m == 0) {
                if (s == 0)
                    return "Instant";

                return s + "s";
            }
            else
            return m + "m" + ":" + s + "s";
        }
        return h + "h" + ":" + m + "m";
    }

    public static String formatDuration(long timeInMillis)
    {
        int totalSeconds = (int)(timeInMillis/1000);

        int h = totalSeconds / 3600;
        int m = (totalSeconds - h * 3600) / 60;
        int s = totalSeconds - (h * 3600 + m * 60);
        int day = h / 24;
        int hour = h - day * 24;


        // Keeps every unit below the largest non-zero one, with no padding. For 3725000 ms the
        // result is "1H:2M:5S"; with days it becomes "1D:1H:1M:1S".
        if (day == 0) {

            if (hour == 0) {
                if (m == 0) {
                    if (s == 0)
                        return "Instant";

                    return s + "S";
                }
                else
                    return m + "M" + ":" + s + "S";
            }

            return hour + "H" + ":" + m + "M" + ":" + s + "S";
        }

        return day + "D" + ":" + hour + "H" + ":" + m + "M" + ":" + s + "S";
    }
    
    public static String formatClock(long timeInMillis)
    {
        int totalSeconds = (int)(timeInMillis/1000);

        int h = totalSeconds / 3600;
        int m = (totalSeconds - h * 3600) / 60;
        int s = totalSeconds - (h * 3600 + m * 60);
        int day = h / 24;
        int hour = h - day * 24;


        // Same breakdown as formatDuration but digits only and unpadded. For 65000 ms the result
        // is "1:5", and zero time gives "0".
        if (day == 0) {

            if (hour == 0) {
                if (m == 0) {
                    if (s == 0)
                        return "0";

                    return "" + s;
                }
                else
                    return m + ":" + s;
            }

            return hour + ":" + m + ":" + s;
        }

        return day + ":" + hour + ":" + m + ":" + s;
    }

    /**
     * Returns null for negative input. Both parts are padded to two digits, and minutes are not
     * capped at 59: 65 gives "01 : 05" and 3600 gives "60 : 00".
     */
    public static String formatMinSecSpaced(int s) {
        if (s < 0) {
            return null;   // ERROR
        }

        // insert leading zeros
        int secondsPart = s % 60;
        int m = s / 60;
        return (m < 10 ? "0" : "") + m + " : " + (secondsPart < 10 ? "0" + secondsPart : secondsPart + "");
    }


    /**
     * Same as formatMinSecSpaced without spaces around the colon: 605 gives "10:05".
     */
    public static String formatMinSec(int s) {
        if (s < 0) {
            return null;   // ERROR
        }

        // insert leading zeros
        int s2 = s % 60;
        int m = s / 60;
        return (m < 10 ? "0" : "") + m + ":" + (s2 < 10 ? "0" + s2 : s2 + "");
    }

    public static String timeUntilTomorrow()
    {
        long currentTime = PlatformService.getCurrentTime();

        // Calendar.getInstance uses the default time zone and locale, so midnight is local to the
        // device.
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTime);

        // Moves forward one day and then zeroes hour, minute and second, which lands on the start
        // of the next day. The millisecond field is left as read, but formatDuration truncates to
        // whole seconds anyway.
        instance.add(Calendar.DATE, 1);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);

        // At 23:00:00 local time the gap is 3600000 ms, which formats as "1H:0M:0S".
        return formatDuration(instance.getTimeInMillis() - currentTime);
    }


}
