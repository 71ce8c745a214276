/*
 * A mouse adapter subclass that overrides no events, so it ignores all input.
 */
package com.taltavik.debug;

import java.awt.event.MouseAdapter;

class SuggestionLabelMouseListener extends MouseAdapter { }
