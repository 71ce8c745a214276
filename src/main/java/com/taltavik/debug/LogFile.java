/*
 * Holds the platform line separator and a File with the relative path log.
 */
package com.taltavik.debug;

import java.io.File;

public class LogFile {


    public static String lineSeparator = System.getProperty("line.separator");
    public static File logFile = new File("log");
}
