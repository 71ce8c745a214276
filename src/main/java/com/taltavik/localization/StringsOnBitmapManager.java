/*
 * Loads both label definition files into static maps: bitmapStrings holds each bitmap entry's
 * array of labels, skeletonStrings each skeleton's StringOnSkeletons. fontCache is shared by all
 * labels, so each font path loads once. Locale keys use the locale current when load runs.
 */
package com.taltavik.localization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.platform.DictionaryKeyValue;

public class StringsOnBitmapManager {
    public static DictionaryKeyValue bitmapStrings = new DictionaryKeyValue();
    public static DictionaryKeyValue skeletonStrings = new DictionaryKeyValue();

    public static DictionaryKeyValue fontCache = new DictionaryKeyValue();

    public static void load() {
        // Off for the whole load and turned on again only at the end, so an exception in between
        // leaves it off.
        ListsToDisposeLists.setEnabled(false);
        JsonValue file = new JsonReader().parse(Gdx.files.internal("jsonFiles/stringsOnBitmap.json"));

        for (int i = 0; i < file.size; i++) {
            StringOnBitmap[] strings = new StringOnBitmap[file.get(i).size];
            for (int j = 0; j < strings.length; j++) {

                // Child names containing "TB" become text boxes; no fonts are loaded for bitmap
                // labels here.
                if (file.get(i).get(j).name.contains("TB")) {
                    strings[j] = new TextBoxOnBitmap(file.get(i).get(j));
                } else {
                    strings[j] = new StringOnBitmap(file.get(i).get(j));
                }

            }

            bitmapStrings.put(file.get(i).name, strings);
        }

        file = new JsonReader().parse(Gdx.files.internal("jsonFiles/stringsOnSkeleton.json"));

        for (int i = 0; i < file.size; i++) {
            StringOnSkeletons stringOnSkeletons = new StringOnSkeletons(file.get(i));

            skeletonStrings.put(file.get(i).name, stringOnSkeletons);
        }

        ListsToDisposeLists.setEnabled(true);
    }

}
