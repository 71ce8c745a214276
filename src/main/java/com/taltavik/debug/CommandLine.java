/*
 * Declares an empty class that holds no members or behavior.
 */
package com.taltavik.debug;

public class CommandLine {
}
