/*
 * Declares an empty public class with no fields or methods.
 */
package com.taltavik.DynamicPanels;

public class ActionTokenizer {

}
