package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a deflate-compressed text asset line by line after skipping a fixed header.
 */
public class BinaryFileReader extends FileReader {

    public InputStream stream;
    public final int bufferSize = 2048;
    public Inflater inflater = new Inflater();
    public String pending = "";

    /**
     * When the file is missing, stream stays null and later reads treat the file as empty.
     */
    public BinaryFileReader(String path) throws IOException {
        if (AssetsBundleManager.isBundleUnavailable(path)) {
            return;
        }
        stream = AssetsBundleManager.getBundleFile(path).read();
        //Skip the initial 15 bytes
        stream.read(new byte[15]);
    }

    @Override
    public void close() throws IOException {
        if (stream != null)
            stream.close();
    }

    @Override
    public String readLine() throws IOException, DataFormatException {
        if (stream == null)
            return null;
        // Keeps inflating until a full line is buffered or fillBuffer marks the end with null.
        while (pending != null && pending.indexOf('\n') == -1)
            fillBuffer(this.stream);


        if (pending == null) {
            return null;
        }

        String line = pending.substring(0, pending.indexOf('\n'));
        pending = pending.substring(pending.indexOf('\n') + 1);


        return line != null ? (line + '\n') : line;
    }

    /**
     * Inflates at most 2048 bytes per call. Input chunks are set at full length even when read
     * returns fewer bytes.
     */
    public final void fillBuffer(InputStream stream) throws IOException, DataFormatException {

        if (!inflater.finished()) {
            int numInflatedBytes;
            if (inflater.needsInput()) {
                byte[] tmp = new byte[2048];
                stream.read(tmp);
                inflater.setInput(tmp);
            }
            byte[] tempBuffer = new byte[2048];
            numInflatedBytes = inflater.inflate(tempBuffer);
            pending += new String(tempBuffer, 0, numInflatedBytes, "utf-8");
        } else if (pending.trim().equals("")) {
            pending = null;
        }
    }
}
