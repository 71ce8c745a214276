/*
 * Detects the Spine data version of a skeleton folder and builds the matching runtime resources.
 * The main constructor looks for skeleton.skel, and only if that is absent for skeleton.json,
 * through AssetsBundleManager, and reads the version string from the start of the file it finds.
 * An explicit version argument overrides the one detected. parseVersion splits the version into
 * numbers, and createSkeletonResources instantiates one of the four runtime SkeletonResources
 * classes from the major and minor parts. The object registers itself with ListsToDisposeLists,
 * and dispose forwards to whichever runtime resources were created.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.DataInput;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.ListsToDisposeLists;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.utilities.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SkeletonResourcesRI {
    /**
     * createSkeletonResources fills one of these four, or none when the major version is below 2;
     * the rest stay null.
     */
    public com.taltavik.multispine.spine_4_1_00.SkeletonResources skeletonResources4_1;
    public com.taltavik.multispine.spine_3_5_51.SkeletonResources skeletonResources3_5_51;
    public com.taltavik.multispine.spine_3_2_01.SkeletonResources skeletonResources3_2_01;
    public com.taltavik.multispine.spine_3_8_95.SkeletonResources skeletonResources3_8_95;

    public String path;
    public String atlasPath;
    /**
     * Holds the version actually used, which is the caller's explicit version when one was given
     * and the detected one otherwise.
     */
    public String version;
    public float scale = 1.0F;

    /**
     * Scan the path for a skel or JSON and return its type + version.
     */
    public final String[] findSkeletonFiles(String path) {
        // Normalises the folder so that "chars/hero" and "chars/hero/" both lead to
        // "chars/hero/skeleton".
        if (!path.endsWith("/")) {
            path += "/";
        }

        path = path + "skeleton";
        // Holds the type ("skel" or "json") and the version; both stay null when neither file
        // exists.
        String[] results = new String[2];

        FileHandle fhTestSKEL = AssetsBundleManager.getBundleFile(path + ".skel");
        if (fhTestSKEL.exists()) {
            results[0] = "skel";
            results[1] = readBinaryVersion(fhTestSKEL);
        } else {
            FileHandle fhTestJSON = AssetsBundleManager.getBundleFile(path + ".json");
            if (fhTestJSON.exists()) {
                results[0] = "json";
                results[1] = readJsonVersion(fhTestJSON);

            } else {
                Debug.log("SKEL OR JSON NOT FOUND: " + path);
            }
        }
        return results;
    }

    public String readJsonVersion(FileHandle skeletonFileHandle) {
        // Reads one byte at a time as one char, so this only works for an ASCII version value, and
        // after each byte searches everything read so far for the spine key.
        final DataInput dataInput = new DataInput(skeletonFileHandle.read(512));
        StringBuilder builderString = new StringBuilder();
        // The loop ends once a complete version value is found, or when the bytes read run out.
        while (true) {
            try {
                final int b = dataInput.read();
                if (b == -1) break;
                builderString.append((char) b);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            // Both spellings, with and without a space after the colon, are accepted.
            String spineVersionString = "\"spine\": \"";
            int spineVersionIdx = builderString.indexOf(spineVersionString);
            if (spineVersionIdx == -1) {
                spineVersionString = "\"spine\":\"";
                spineVersionIdx = builderString.indexOf(spineVersionString);
            }

            if (spineVersionIdx != -1) {
                String substr = builderString.substring(spineVersionIdx);
                // The value ends at the next quote, whether or not a comma follows it.
                spineVersionIdx = substr.indexOf("\"", spineVersionString.length());
                if (spineVersionIdx != -1) {
                    // For input containing "spine": "3.8.95", substr starts at the key, the
                    // closing quote is found after the opening one, and "3.8.95" is returned.
                    final String version = substr.substring(spineVersionString.length(), spineVersionIdx);
                    try {
                        dataInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return version;
                }
            }
        }
        try {
            dataInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the stream ended or failed before a complete spine value appeared.
        return null;
    }

    public String readBinaryVersion(FileHandle skeletonFileHandle) {

        // Uses SkeletonInput so strings are decoded with the length-prefixed layout that
        // readString expects.
        SkeletonInput input = new SkeletonInput(skeletonFileHandle.read(512));

        String version = null;
        try {
            // The mark lets reset rewind to the start, provided no more than 512 bytes have been
            // read since.
            input.mark(512);
            // First attempt: an 8-byte value at the start, followed by the version string.
            input.readLong();
            version = input.readString();
            // A string of only digits and dots is taken as the version; anything else means this
            // layout did not match.
            if (isVersionString(version)) {
                return version;
            } else {
                // otherwise the version is the second string from the start
                input.reset();
                // Second attempt: skips the first string from the start and takes the string after
                // it.
                input.readString();
                version = input.readString();
                return version;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returns whatever had been read before the failure, which may be null or a first
            // string that was not a version.
            return version;
        } finally {
            try {
                // Runs after either return above, so the stream is closed on every path.
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public SkeletonResourcesRI(final String path, float scale) {
        this(path, scale, null);
    }

    /**
     * Accepts only digits and dots: "4.1.00" passes and "abc1" fails; an empty string also passes,
     * because the loop never runs.
     */
    public final boolean isVersionString(String version)
    {
        for(int i = 0; i < version.length(); i++)
        {
            char ch = version.charAt(i);
            if(Character.isDigit(ch))
                continue;
            if(ch == '.')
                continue;
            return false;
        }
        return true;
    }

    public void dispose()
    {
        if(skeletonResources4_1 != null)
            skeletonResources4_1.dispose();
        else if(skeletonResources3_5_51 != null)
            skeletonResources3_5_51.dispose();
        else if(skeletonResources3_2_01 != null)
            skeletonResources3_2_01.dispose();
        else if(skeletonResources3_8_95 != null)
            skeletonResources3_8_95.dispose();
    }

    /**
     * Overrides readString so Spine binary strings are decoded from a variable-length count
     * followed by UTF-8 bytes.
     */
    public class SkeletonInput extends DataInput {
        public SkeletonInput(InputStream input) {
            super(input);
        }

        /**
         * Reused between calls and only replaced by a larger array, so decoding several strings
         * does not allocate a new array each time.
         */
        public char[] buffer = new char[512];

        @Override
        public String readString() throws IOException {
            // The stored count is the byte length plus one: 0 means null, 1 means the empty
            // string, and "3.8.95" is stored with 7.
            int byteCount = readInt(true);
            if (byteCount == 0) return null;
            if (byteCount == 1) return "";
            byteCount--;
            if (buffer.length < byteCount) buffer = new char[byteCount];
            char[] buffer = this.buffer;
            int charCount = 0;
            for (int i = 0, b; i < byteCount; ) {
                b = read();
                // read() returns -1 at end of stream, and -1 >> 4 is still -1, so running out of
                // bytes mid-string throws EOFException.
                if (b >> 4 == -1) throw new EOFException();
                switch (b >> 4) {
                    case 12:
                    case 13:
                        // A two-byte sequence: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9, 'é'; i
                        // advances by the bytes used while charCount advances by one.
                        buffer[charCount++] = (char) ((b & 0x1F) << 6 | read() & 0x3F);
                        i += 2;
                        break;
                    case 14:
                        // A three-byte sequence keeps 4 bits from the lead byte and 6 bits from
                        // each of the next two.
                        buffer[charCount++] = (char) ((b & 0x0F) << 12 | (read() & 0x3F) << 6 | read() & 0x3F);
                        i += 3;
                        break;
                    default:
                        // Any other lead byte, including plain ASCII, becomes one char as it
                        // stands.
                        buffer[charCount++] = (char) b;
                        i++;
                }
            }
            return new String(buffer, 0, charCount);
        }
    }

    public SkeletonResourcesRI(final String path, float scale, final String version) {
        this(path, scale,true, version);
    }

    /**
     * isXMLLoading is not used here; it is passed on unchanged to the runtime SkeletonResources.
     */
    public SkeletonResourcesRI(final String path, float scale, boolean isXMLLoading, final String version) {
        String results[] = findSkeletonFiles(path);
        String Type = results[0];
        String foundVersion = results[1];

        String versionToOpen;
        // Without an explicit version, the detected one is used; it is null when neither skeleton
        // file was found.
        if (version == null) {
            versionToOpen = foundVersion;
        } else {
            versionToOpen = version;
        }

        this.version = versionToOpen;

        // At least two dot-separated parts are required, such as "4.1" or "3.8.95"; a missing patch
        // part counts as 0.
        Integer[] parsedVersion = parseVersion(this.version);
        int majorVersionSpine = parsedVersion[0];
        int minorVersionSpine = parsedVersion[1];
        int patchVersionSpine = parsedVersion.length > 2 ? parsedVersion[2] : 0;

        createSkeletonResources(path, scale, isXMLLoading, Type, majorVersionSpine, minorVersionSpine);
    }

    /**
     * Chooses the runtime like this: major 4 or higher gives 4.1; 3.8 and up gives 3.8.95; 3.5 to
     * 3.7 give 3.5.51; 3.0 to 3.4 and all of 2.x give 3.2.01; below 2 nothing is created. For
     * example, "3.6.53" loads with the 3.5.51 runtime.
     */
    public final void createSkeletonResources(String path, float scale, boolean isXMLLoading, String type, int majorVersionSpine, int minorVersionSpine) {
        // type must be non-null; it is null when findSkeletonFiles found neither file.
        boolean isJson = type.equals("json");
        if(majorVersionSpine >= 4)
            skeletonResources4_1 = new com.taltavik.multispine.spine_4_1_00.SkeletonResources(path, scale, isJson, isXMLLoading);
        else if(majorVersionSpine >= 3){
            if(minorVersionSpine >= 8){
                skeletonResources3_8_95 = new com.taltavik.multispine.spine_3_8_95.SkeletonResources(path, scale,isJson, isXMLLoading);
            } else if (minorVersionSpine >= 5) {
                skeletonResources3_5_51 = new com.taltavik.multispine.spine_3_5_51.SkeletonResources(path, scale,isJson, isXMLLoading);
            } else {
                skeletonResources3_2_01 = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(path, scale, isJson, isXMLLoading);
            }
        }
        else if(majorVersionSpine >= 2){
            skeletonResources3_2_01 = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(path, scale, isJson, isXMLLoading);
        }
        this.scale = scale;
        this.path = path;
        // Each runtime loads its atlas as <folder>/skeleton.atlas.
        this.atlasPath = (path.endsWith("/") ? path : path + "/") + "skeleton.atlas";
        // Registers even when no runtime resources were created, in which case dispose does
        // nothing.
        ListsToDisposeLists.addSkeleton(this);
    }

    /**
     * Splits on dots and parses each part, so "3.8.95" gives [3, 8, 95]; a part that is not an
     * integer, such as "95-beta", makes Integer.parseInt throw NumberFormatException.
     */
    public final Integer[] parseVersion(String version) {

        Debug.log("parsing..");
        String vArr[] = GameManagerUtility.splitByDelimiter(version, ".");
        Integer ver[] = new Integer[vArr.length];
        for (int i = 0; i < vArr.length; ++i) {
            ver[i] = Integer.parseInt(vArr[i]);
        }
        return ver;
    }
}
