/*
 * Reads text resources through the asset bundle manager and parses simple "key;value" property
 * files. readFile collects the stream in chunks from readChunk and decodes all the bytes together.
 * The write methods store text in libGDX local storage.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {

	/**
	 * Skips lines that start with "//" and lines with fewer than two ";" fields. Fields after the
	 * second are ignored. A trailing "//" comment is cut from the value, so "speed; 5 // fast"
	 * maps "speed" to "5". A failed read is logged and gives an empty map.
	 */
	public static DictionaryKeyValueTyped loadProperties(String path) {
		DictionaryKeyValueTyped lines = new DictionaryKeyValueTyped();
		String data = "";
		try {
			data = readFile(path);
		} catch (IOException e) {
			Debug.log("Crash on searching for " + path);
			e.printStackTrace();
		}
		data = data.replace("\r", "");
		data = data.trim();
		String[] all = GameManagerUtility.splitByDelimiter(data, "\n");
		for (int i = 0; i < all.length; i++) {
			if (all[i].startsWith("//")) {
				continue;
			}
			String[] properties = GameManagerUtility.split(all[i], ";");
			if (properties.length <= 1) {
				continue;
			}
			String key = properties[0].trim();
			String value = properties[1].trim();
			if (value.contains("//")) {
				value = GameManagerUtility.split(value, "//")[0].trim();
			}
			lines.put(key, value);
		}
		return lines;
	}
	

	
	public static String readFile(String resource) throws IOException {
		// Removing the leading slash makes "/a.txt" and "a.txt" name the same bundle file.
		if (resource.startsWith("/")) {
			resource = resource.substring(1);
		}

        FileHandle file = AssetsBundleManager.getBundleFile(resource);
        Debug.log("Loading..." + resource, Debug.INFO);
        InputStream inputStream = file.read();
        ByteArrayOutputStream collected = new ByteArrayOutputStream();

        while (true) {
            byte[] buffer = readChunk(inputStream);
            if (buffer == null) {
                break;
            }
            // All chunks are collected first and decoded together with the default charset.
            collected.write(buffer, 0, buffer.length);
        }
		return new String(collected.toByteArray());
	}

    /**
     * @param iStream
     * @return chunk of up to 10000 bytes if present otherwise null
     */
    public static byte[] readChunk(InputStream iStream) throws IOException {
        byte[] buffer = new byte[10000];
        int bytesRead = iStream.read(buffer, 0, 10000);
        // A read that returns zero bytes is treated the same as end of stream.
        if (bytesRead == 0 || bytesRead == -1) {
            return null;
        }

        byte[] dataOfInput = new byte[bytesRead];
        System.arraycopy(buffer, 0, dataOfInput, 0, bytesRead);

        return dataOfInput;
    }

    /**
     * Overwrites the file; writeToFile appends only when append is true.
     */
    public static void writeFile(String path, String text){
        (Gdx.files.local(path)).writeString(text, false);
    }

    public static void writeToFile(String path, String text, boolean append){
        (Gdx.files.local(path)).writeString(text, append);
    }
}
