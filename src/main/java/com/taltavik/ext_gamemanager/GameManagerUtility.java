/*
 * Static helpers shared by the package: degree-based trigonometry and point rotation, clamping and
 * sign, and random values from one lazily created generator. It also has string helpers that split
 * text and expand compact frame-name ranges into full lists. The range expanders rely on
 * stripTrailingDigits to separate the common prefix from the numbers.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.platform.ArrayList;

import java.util.Random;

public class GameManagerUtility {


    public static boolean anyContainsIgnoreCase(String[] stringArray, String str) {
        for (int i = 0; i < stringArray.length; i++) {
            if (stringArray[i].toLowerCase().contains(str.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static float cosDeg(float theta) {
        return (float) Math.cos(Math.toRadians(theta));
    }

    public static float distance(float a, float b, float x, float y) {
        return (float) Math.sqrt((a - x) * (a - x) + (b - y) * (b - y));
    }

    /**
     * Scales the offset from the centre by sx and sy and then rotates it by theta degrees. With
     * theta 90 and no scaling, the point (cx+1, cy) maps to (cx, cy-1). rotateY uses the same
     * convention.
     */
    public static float rotateX(float cx, float cy, float x, float y, float theta, float sx, float sy) {
        return cx + (x - cx) * sx * cosDeg(theta) + (y - cy) * sy * sinDeg(theta);
    }

    public static float rotateY(float cx, float cy, float x, float y, float theta, float sx, float sy) {
        return cy - (x - cx) * sx * sinDeg(theta) + (y - cy) * sy * cosDeg(theta);
    }

    public static int sign(float a) {
        if (a < 0) {
            return -1;
        }
        if (a > 0) {
            return 1;
        }
        return 0;
    }

    public static float sinDeg(float theta) {
        return (float) Math.sin(Math.toRadians(theta));
    }

    public static float sinDegrees(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    /**
     * The step is the fraction maxDelta of the remaining difference. The result snaps to target
     * once that step is no larger than maxDelta. Example: from 0 toward 10 with maxDelta 0.1, the
     * step is 1 and the result is 1. From 9.5, the step is 0.05, so the result is 10.
     */
    public static float moveTowards(float current, float target, float maxDelta) {

        float diff = target - current;
        float finalDiff = maxDelta * diff;

        if (Math.abs(finalDiff) <= maxDelta) {
            return target;
        } else {
            return current + finalDiff;
        }

    }

    /**
     * Created on the first call to any random method. Assigning a Random before that call replaces
     * it, for example with a seeded generator.
     */
    public static Random random;

    public static boolean randomBoolean() {
        if (random == null) {
            random = new Random();
        }
        return random.nextBoolean();
    }

    public static double randomDouble() {
        if (random == null) {
            random = new Random();
        }
        return random.nextDouble();
    }

    public static int randomInt(int limit) {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt(limit);
    }

    /**
     * min is inclusive and max is exclusive. max must be greater than min, or nextInt throws.
     */
    public static int randomIntRange(int min, int max) {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt(max - min) + min;
    }

    /**
     * Walks backward from the last character past every digit, so "frame12" becomes "frame". str
     * must not be empty.
     */
    public static String stripTrailingDigits(String str) {
        // strip form the end of string as many numbers as possible
        char c;
        int end = str.length() - 1;

        c = str.charAt(end);
        while (c >= '0' && c <= '9') {
            end--;
            c = str.charAt(end);
        }
        end++;
        // end will show the index where the numbers end
        return str.substring(0, end);
    }

    /**
     * Returns a string array after splitting the source string, using the delimiter as a regular expression
     */
    public static String[] split(String input, String delimiter) {
        return input.split(delimiter);
    }

    /**
     * Two names joined by "-" expand to every number between them under the first name's prefix.
     * "walk1-walk3" gives walk1, walk2, walk3. Leading zeros are lost: "f01-f03" gives f1, f2, f3.
     * Without a dash, the text is split on commas.
     */
    public static String[] expandDashRange(String range) {
        ArrayList<String> result = new ArrayList<String>();
        if (range.contains("-")) {
            String[] parts = range.split("-");
            String start = parts[0];
            String end = parts[1];
            String frameName = stripTrailingDigits(start);
            int startVal = Integer.parseInt(start.substring(frameName.length()));
            int endVal = Integer.parseInt(end.substring(frameName.length()));
            for (int i = startVal; i <= endVal; i++) {
                result.add(frameName + i);
            }
        } else {
            String[] parts = range.split(",");
            for (int i = 0; i < parts.length; i++) {
                result.add(parts[i]);
            }
        }
        String[] list = new String[result.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = result.get(i);
        }
        return list;
    }

    /**
     * Same expansion as expandDashRange, using ";" between the two names.
     */
    public static String[] expandSemicolonRange(String range) {
        ArrayList<String> result = new ArrayList<String>();
        if (range.contains(";")) {
            String[] parts = range.split(";");
            String start = parts[0];
            String end = parts[1];
            String frameName = stripTrailingDigits(start);
            int startVal = Integer.parseInt(start.substring(frameName.length()));
            int endVal = Integer.parseInt(end.substring(frameName.length()));
            for (int i = startVal; i <= endVal; i++) {
                result.add(frameName + i);
            }
        } else {
            String[] parts = range.split(",");
            for (int i = 0; i < parts.length; i++) {
                result.add(parts[i]);
            }
        }
        String[] list = new String[result.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = result.get(i);
        }
        return list;
    }

    /**
     * A literal, non-regex split that keeps empty pieces. "a,,b" with "," gives "a", "", "b". Null
     * is treated as empty and yields one empty element.
     */
    public static String[] splitByDelimiter(String s, String delimiter) {
        ArrayList<String> result = new ArrayList<String>();
        if (s == null) {
            s = "";
        }
        int start = s.indexOf(delimiter);
        while (start != -1) {
            result.add(s.substring(0, start));
            s = s.substring(start + delimiter.length());
            start = s.indexOf(delimiter);
        }
        result.add(s);
        String[] list = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            list[i] = result.get(i);
        }
        return list;
    }

    /**
     * The new trailing slots are null. Existing references, and for the matrix its rows, are
     * shared with the source.
     */
    public static Object[] extendArray(Object[] object, int npcs) {
        Object[] newObject = new Object[object.length + npcs];
        System.arraycopy(object, 0, newObject, 0, object.length);
        return newObject;
    }


    public static int[][] extendIntMatrix(int[][] object, int npcs) {
        int[][] newObject = new int[object.length + npcs][];
        System.arraycopy(object, 0, newObject, 0, object.length);
        return newObject;
    }

}
