/*
 * Provides a static deallocate hook with an empty body, so any call to it has no effect.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

public class Deallocator {
    // Intentionally does nothing.
    public static void deallocate(Object object, ArrayList ignore, boolean craftingGame) {
    }
}
