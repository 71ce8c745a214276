/*
 * An empty Swing label subclass with no behaviour of its own.
 */
package com.taltavik.debug;

import javax.swing.JLabel;

class SuggestionLabel extends JLabel { }
