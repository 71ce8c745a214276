/*
 * Reads a text asset line by line, returning each line with "\n" appended and null at the end of
 * the file. The one-argument constructor opens the file through AssetsBundleManager.getBundleFile,
 * the charset one through Gdx.files.internal.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.IOException;

public class StringFileReader extends FileReader {
	public BufferedReader reader;
	public boolean closed = false;

	public StringFileReader(String filename) {
		super();
		// If the bundle is unavailable the reader stays null, and close and readLine treat the file as empty.
		if (AssetsBundleManager.isBundleUnavailable(filename))
			return;
		reader = new BufferedReader(AssetsBundleManager.getBundleFile(filename).reader());
	}

	public StringFileReader(String filename, String charset) {
		super();
		if (AssetsBundleManager.isBundleUnavailable(filename))
			return;
		reader = new BufferedReader(Gdx.files.internal(filename).reader(charset));
	}

	@Override
	public void close() throws IOException {
		if (reader != null)
			reader.close();
	}

	@Override
	public String readLine() throws IOException {
		if (reader == null)
			return null;
		String line = reader.readLine();
		// BufferedReader strips line terminators; appending "\n" restores them so joined lines
		// rebuild the text with Unix line endings.
		return line != null ? line + "\n" : line;
	}
}
