/*
 * Maps each child entry name of a skeleton's JSON block to an AnimationWord with fonts already
 * loaded, leaving out words marked for non-English only when adFreeUnlocked is set.
 */
package com.taltavik.localization;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.DictionaryKeyValue;

public class StringOnSkeletons {
    public DictionaryKeyValue words;

    public StringOnSkeletons(JsonValue jv) {
        words = new DictionaryKeyValue();

        for (int i = 0; i < jv.size; i++) {
            String key = jv.get(i).name;
            AnimationWord animationWord = new AnimationWord(jv.get(i));
            animationWord.loadFonts();

            if (!Game.adFreeUnlocked || !animationWord.considerOnlyForNonEnglish) {
                words.put(key, animationWord);
            }
        }
    }
}
