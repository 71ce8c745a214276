/*
 * Reads text assets. listFiles lists an internal folder, while exists and readFileAsString go
 * through the asset bundle manager. loadKeyValues parses a bundle file of semicolon-separated key
 * and value lines into a DictionaryKeyValue. Paths may begin with a slash, which is stripped
 * before the file is opened.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;

import java.io.IOException;
import java.io.InputStream;

public class LoadResources
{
	public static DictionaryKeyValue cache;

	public static String[] listFiles(String pathFromJar)
	{
		if (pathFromJar.startsWith("/")) pathFromJar = pathFromJar.substring(1);
		if (!pathFromJar.endsWith("/")) pathFromJar += "/";
		FileHandle fh = Gdx.files.internal(pathFromJar);
		FileHandle[] files = fh.list();
		String[] fileNames = new String[files.length];
		for (int i = 0; i < files.length; i++)
		{
			fileNames[i] = files[i].name();
		}
		return fileNames;
	}

	public static boolean exists(String path)
	{
		if(path.startsWith("/")) path=path.substring(1);
		FileHandle fh = AssetsBundleManager.getBundleFile(path);
		boolean isFile = false;
		isFile= fh.exists();

		return isFile;
	}

	public static DictionaryKeyValue loadKeyValues(String path)
	{

		// The cache is only read here; a map found for path is returned as the same shared object.
		if (cache != null && cache.get(path) != null)
		{
			return (DictionaryKeyValue) cache.get(path);
		}

		DictionaryKeyValue retKeyValue = new DictionaryKeyValue();
		String fileContent;
		try
		{
			fileContent = readFileAsString(path);
		} catch (IOException e)
		{
			Debug.logInfo("Crash on searching for " + path);
			e.printStackTrace();
			fileContent = "";
		}
		// A bundle marked unavailable yields null and a read failure yields empty text; both end
		// as an empty map.
		if (fileContent == null) fileContent = "";
		fileContent = fileContent.replace("\r", "").trim();
		String[] lines = Utility.splitSafe(fileContent, "\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			// Lines starting with // are skipped. Only the first two ;-separated fields are used,
			// and a line with no ; is dropped. For "speed; 12 // fast" the key is "speed" and the
			// value "12".
			if (line.startsWith("//"))
			{
				continue;
			}
			String[] keyValue = Utility.splitString(line, ";");
			if (keyValue.length > 1)
			{
				String key = keyValue[0].trim();
				String value = keyValue[1].trim();
				if (value.contains("//"))
				{
					value = (Utility.splitString(value, "//"))[0].trim();
				}
				retKeyValue.put(key, value);
			}
		}
		return retKeyValue;
	}

	/**
	 * Reads the whole bundle file chunk by chunk and decodes the bytes with the platform default
	 * charset.
	 */
	public static String readFileAsString(String filename) throws java.io.IOException
	{
		if (filename.startsWith("/")) filename = filename.substring(1);
		if(AssetsBundleManager.isBundleUnavailable(filename)) return null;
		FileHandle fh = AssetsBundleManager.getBundleFile(filename);
		Debug.logWithLevel("Loading..." + filename, (short) 64);
		InputStream is = fh.read();
		java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
		byte[] n;
		while ((n = readChunk(is)) != null)
		{
			whole.write(n, 0, n.length);
		}
		is.close();
		return new String(whole.toByteArray());
	}

	/**
	 * Returns the bytes from one read of up to 1000 bytes, or null at end of stream. A read of
	 * zero bytes also returns null, which ends the caller's loop.
	 */
	public static byte[] readChunk(InputStream psIn) throws java.io.IOException
	{
		byte[] buffer = new byte[1000];
		int bytesRead = psIn.read(buffer, 0, 1000);

		if (bytesRead != 0 && bytesRead != -1)
		{
			byte[] readBytes = new byte[bytesRead];
			System.arraycopy(buffer, 0, readBytes, 0, bytesRead);
			return readBytes;
		} else return null;
	}//readChunk()
}
