/*
 * Formats floats as short display strings: values below 1000 as whole numbers, larger ones divided
 * by a power of 1000 and given a suffix from the table, and values at or above maxValue or
 * non-finite as "MAX".
 */
package com.taltavik.newgameproject;

import java.text.DecimalFormat;

public class NumberUtils {
    public static final double thousand = Math.pow(10, 3);
    public static final double logThousand = Math.log(thousand);

    /**
     * Inputs at or above this value print as "MAX".
     */
    public static float maxValue = 8.999999E34F;

    public static final DecimalFormat wholeFormat = new DecimalFormat("#");

    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.#");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.0#");
    public static final DecimalFormat threeDecimalFormat = new DecimalFormat("0.00#");

    /**
     * suffixes[0] is used for thousands; the index is exponent - 1.
     */
    public static String[] suffixes = {"K", "M", "B", "T", "Q", "Z", "aa", "ab", "ac", "ad", "ae", "af", "ba", "bb", "bc", "bd", "be", "bf"};

    public static String formatNumber(float number) {
        return formatNumberWith(number, oneDecimalFormat);
    }

    public static String formatNumberWith(float number, DecimalFormat decimalFormat) {

        if (number >= maxValue || Float.isInfinite(number) || Float.isNaN(number)){
            return "MAX";
        }

        // Negative numbers always take this whole-number branch.
        if (number < thousand) {
            return wholeFormat.format(number);
        }
        // Example: 1,234,567 gives exponent 2, value 1.234567 and, with the default one-decimal
        // format, "1.2M".
        int exponent = (int) (Math.log(number) / logThousand);
        // Guards against the log ratio rounding to just under 1 for values at 1000.
        if (exponent < 1) exponent = 1;
        double value = number / Math.pow(1000, exponent);
        // Below maxValue the exponent stays at most 11, so the modulo never wraps in practice.
        return String.format("%s%s", decimalFormat.format(value), suffixes[(exponent - 1) % suffixes.length]);
    }
}
