/*
 * Line reader contract; readLine may fail on I/O or on malformed compressed data.
 */
package com.taltavik.platform;

import java.io.IOException;
import java.util.zip.DataFormatException;

public abstract class FileReader {

    public abstract void close() throws IOException;

    public abstract String readLine() throws IOException, DataFormatException;
}
