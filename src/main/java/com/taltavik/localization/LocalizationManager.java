/*
 * Holds the active locale and its translation table, and turns English source strings into the
 * chosen language. init builds the shared tables, then initLocale goes through setLocale, which
 * reads "<locale folder>.csv" once per locale and caches the parsed map in localeCache. localize
 * looks strings up directly, returns already translated text unchanged, and falls back to
 * translateWithNumbers for strings with digits. All state is static, so init must run before
 * localize or setLocale touch the tables.
 */
package com.taltavik.localization;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;

import java.io.IOException;

public class LocalizationManager implements GetLocalizedText
{
    public static StringFileReader reader;
    public static DictionaryKeyValue digitKeys, translations , reverseTranslations;
    public static ArrayList entries;
    public static DictionaryKeyValue localeCache;
    public static ArrayList languageNames;
    public static DictionaryKeyValue pendingCache = new DictionaryKeyValue();
    public static DictionaryKeyValue pendingMap = new DictionaryKeyValue();
    public static locale currentLocale = locale.english;

    /**
     * Returns early when the locale is unchanged; since currentLocale starts as english, init with
     * english loads nothing. The choice is saved under the "setLocale" storage key.
     */
    public static void setLocale(locale locale) {
        if (currentLocale == locale) {
            return;
        }
        loadLocale(locale);
        Storage.putString("setLocale", locale.toString());
        currentLocale = locale;
    }

    /**
     * Digits are lifted out so that one CSV entry covers every number. Example: "Level 12 of 3"
     * yields chunks 12 and 3 and the key "level temp of temp" after lowercasing; the matching
     * translation then gets its TEMP markers replaced by 12 and 3 in order. Without a matching key
     * the input comes back unchanged.
     */
    public static String translateWithNumbers(String s) {
        int i;
        int endOffset = 0;
        String numberString = "";
        String temp = s;
        String[] numberChunks;
        // collect the chunks of consecutive digits
        for (i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                // endOffset is 1 only inside a digit run, so a comma is added just when a new run
                // starts after an earlier one.
                if (endOffset == 0 && !numberString.equals("")) {
                    numberString += ","; // When two numbers chunks are written successively, separate them using ","
                }
                numberString += s.charAt(i);
                endOffset = 1;

            } else {
                endOffset = 0;
            }
        }
        // doesnot have a single digit
        if (numberString.equals("")) {
            return s;
        }
        numberChunks = numberString.split(",");
        for (i = 0; i < numberChunks.length; i++) {
            // Replace each number chunk with "TEMP"
            temp = temp.replaceFirst(numberChunks[i], "TEMP");
        }
        // Look up the translation of the pattern, then put the chunks back in order.
        String translatedNumber = (String) translations.get(temp.toLowerCase());
        if (translatedNumber == null) {
            return s;
        }
        for (i = 0; i < numberChunks.length; i++) {
            // Translations are uppercased when loaded, so the markers in them read "TEMP" and
            // match here.
            translatedNumber = translatedNumber.replaceFirst("TEMP", numberChunks[i]);
        }
        return translatedNumber;

    }

    public static void closeReader() {
        try {
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These names are added as entries mapping to themselves in every loaded table, so language
     * labels pass through localize unchanged.
     */
    public static void addLanguageNames() {
        languageNames.add("ENGLISH");
        languageNames.add("PORTUGUÊS");
        languageNames.add("ESPAÑOL");
        languageNames.add("РУССКИЙ");
        languageNames.add("FRANÇAIS");
        languageNames.add("DEUTSCHE");
    }

    /**
     * Maps "0" through "999" to themselves.
     */
    public static void initDigitKeys() {
        int i;
        for (i = 0; i < 1000; i++)
        {
            digitKeys.put(i + "", i + "");
        }
    }

    public static locale getCurrentLocale() {
        return currentLocale;
    }

    public static String getCharset(locale locale) {
        switch (locale) {
            default:
                return "UTF-8";
        }
    }

    /**
     * A string that is already a translated value is returned as is, so localizing text a second
     * time leaves it unchanged; otherwise an exact match wins and the digit pattern is the
     * fallback.
     */
    public static String localize(String s) {
        if (currentLocale == locale.english) {
            return s;
        }

        String temp = (String) translations.get(s);
        if(reverseTranslations.containsKey(s))
            return s;
        if (temp == null) {
            return translateWithNumbers(s);
        } else {
            return (String) translations.get(s);
        }
    }

    /**
     * Maps each non-English locale to a CSV base name; english falls through to the final default.
     */
    public static String getLocaleFolder(locale locale) {
        switch (locale) {
            case french: {
                return "locale/France";
            }
            case spanish: {
                return "locale/Spanish";

            }
            case portuguese: {
                return "locale/Portuguese";

            }
            case germany: {
                return "locale/Germany";

            }
            case italy: {
                return "locale/Italy";
            }
            case indonesian: {
                return "locale/Indonesian";

            }
            case russian: {
                return "locale/Russian";
            }
            case viatnam: {
                return "locale/Vietnamese";

            }
        }
        return "locale/French";
    }

    public static void init(locale locale) {
        translations = new DictionaryKeyValue();
        reverseTranslations = new DictionaryKeyValue();
        localeCache = new DictionaryKeyValue();
        entries = new ArrayList();
        languageNames = new ArrayList();
        addLanguageNames();
        digitKeys = new DictionaryKeyValue();
        initDigitKeys();
        initLocale(locale);
    }

    /**
     * A cache hit swaps in the stored table and keeps reverseTranslations as it was; a miss
     * rebuilds both maps from the file. If reading fails the locale is not cached, so a later call
     * reads the file again, and the reader is closed either way.
     */
    public static void loadLocale(locale locale) {
        if (locale == locale.english) {
            return;
        }
        translations = (DictionaryKeyValue) localeCache.get(locale);
        if (translations == null) {
            translations = new DictionaryKeyValue();
            reverseTranslations = new DictionaryKeyValue();
            openReader(locale);
            try {
                readTranslations();
                localeCache.put(locale, translations);
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeReader();
        }

    }

    public static void openReader(locale locale) {
        try {
            reader = new StringFileReader(getLocaleFolder(locale) + ".csv", getCharset(locale));
        } catch (Exception e) {
            Debug.logInfo("Locale file not found");
            e.printStackTrace();
        }
    }

    /**
     * Each line is "source;target"; lines without exactly one semicolon are skipped. Targets are
     * uppercased and trimmed, and the reverse map keys them to the lowercased source: "Play ;
     * Jouer" stores Play to JOUER and JOUER to play.
     */
    public static void readTranslations() throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.split(";");
            if (parts.length == 2) {
                parts[1] = parts[1].toUpperCase();
                translations.put(parts[0].trim(), parts[1].trim());
                reverseTranslations.put(parts[1].trim(), parts[0].trim().toLowerCase());
            }
        }
        for (int i = 0; i < languageNames.size(); i++) {
            String key = (String) languageNames.get(i);
            translations.put(key, key);
        }
    }

    /**
     * adFreeUnlocked follows the locale, true only for english; AnimationWord and
     * StringOnSkeletons read it to leave out words marked for non-English only.
     */
    public static void initLocale(locale locale) {
        LocalizationManager.setLocale(locale);
        currentLocale = locale;
        if(getCurrentLocale() == locale.english){
            Game.adFreeUnlocked = true;
        }else{
            Game.adFreeUnlocked = false;
        }
    }

    public enum locale {
        english,
        portuguese,
        spanish,
        french,
        germany,
        italy,
        indonesian,
        russian,
        viatnam;

        /**
         * Returns every constant, in declaration order.
         */
        public static locale[] getAll() {
            return new locale[]{english, portuguese, spanish, french, germany, italy, indonesian, russian, viatnam};
        }
    }
}
