/*
 * Holds static tables of key images for the keyboard and the controller, keyed by Integer, and
 * frees them all when asked.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class InputKeyImages {
    public static DictionaryKeyValue keyboardImages;
    public static DictionaryKeyValue controllerImages;

    /**
     * Disposes every Bitmap value, then clears and nulls the table. The fields are static, so this
     * affects every instance, and a second call finds both null and does nothing.
     */
    public void deallocate() {
        if (keyboardImages != null) {
            Iterator iterator = keyboardImages.keyIterator();
            while (iterator.advance()) {
                // Keys must be Integers and values Bitmaps, or these casts throw
                // ClassCastException.
                Integer key = (Integer) iterator.getCurrent();
                ((Bitmap) keyboardImages.get(key)).dispose();
            }
            keyboardImages.clear();
            keyboardImages = null;
        }
        if (controllerImages != null) {
            Iterator iterator = controllerImages.keyIterator();
            while (iterator.advance()) {
                Integer key = (Integer) iterator.getCurrent();
                ((Bitmap) controllerImages.get(key)).dispose();
            }
            controllerImages.clear();
            controllerImages = null;
        }
    }
}
