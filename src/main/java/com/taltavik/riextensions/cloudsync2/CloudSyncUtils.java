/*
 * Moves an app's shared-preference XML files to and from a zip archive for cloud sync, and
 * restores them in place. On upload, filterFiles picks the files, zipPrefsFiles writes copies
 * stripped of excluded keys, and the zip is built from those. On restore, restorePrefsFromZip
 * first captures the device values of excluded keys. It then unzips the filtered entries into a
 * staging folder, merges the kept values back, deletes the live files and hands the staging folder
 * to SharedPrefsWriter. Static fields hold the per-file excluded keys and the include and exclude
 * name lists, so they must be set before the methods that read them run.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.google.android.gms.common.api.Scope;
import com.google.common.xml.XmlEscapers;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CloudSyncUtils {
    /**
     * Maps a preference file name such as "a.xml" to a HashSet of keys whose values stay
     * device-local. retainOldValues and writeMergedPrefsFiles walk it, and while it is null both
     * return without doing anything.
     */
    public static DictionaryKeyValue keysToExcludeByFile;
    /**
     * Name list read by filterFiles and filterNames. A first element of "all" selects every file
     * except those in excludeFileNames; otherwise files are chosen only when excludeFileNames
     * starts with "all". Both lists need at least one element because element 0 is read.
     */
    public static ArrayList includeFileNames;
    /**
     * Counterpart of includeFileNames; deleteNonCloudFiles, duplicateSharedPrefsBackup and
     * restorePrefsFromZip always pass both lists together.
     */
    public static ArrayList excludeFileNames;
    public static String serverUrl = "https://cloud-sync.example/cloudSync/index.php";


    /**
     * Returns the text of the first <string> element whose name attribute equals stringName in a
     * preference XML file on disk. It returns the literal "File not found" when the path does not
     * exist and null when parsing fails or nothing matches, so callers must tell that sentinel
     * apart from a real value.
     */
    public static String peekXmlString(String filePath, String stringName) {
        try {
            // Create a File object pointing to the desired file
            File xmlFile = new File(filePath);

            // Check if the file exists
            if (!xmlFile.exists()) {
                return "File not found";
            }

            // Parse the XML file
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlFile);

            // Normalize the XML structure
            doc.getDocumentElement().normalize();

            // Get all string elements
            NodeList nodeList = doc.getElementsByTagName("string");

            // Traverse all string elements to find the one with the given name
            for (int i = 0; i < nodeList.getLength(); i++) {
                // getElementsByTagName lists matches across the whole document in document order,
                // so with duplicate names the earliest element wins.
                Element element = (Element) nodeList.item(i);
                String name = element.getAttribute("name");

                // Compare the name attribute with the given stringName
                if (name.equals(stringName)) {
                    // Extract and return the text content
                    return element.getTextContent();
                }
            }

        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        // Reached both when no element matched and after a parse or read exception was logged.
        return null;
    }

    /**
     * Same first-match lookup as peekXmlString, but for an XML entry inside a zip archive;
     * xmlFileName must equal the stored entry path exactly, folders included.
     */
    public static String readStringFromZip(String zipFilePath, String xmlFileName, String stringName) {
        // try-with-resources closes the archive and the entry stream even when returning from
        // inside them.
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            // Find the XML file in the ZIP archive
            ZipEntry zipEntry = zipFile.getEntry(xmlFileName);

            if (zipEntry == null) {
                // Sentinel string, not null, so callers checking only for null will treat it as a
                // value.
                return "XML file not found in ZIP";
            }

            // Open the XML file as an InputStream
            try (InputStream inputStream = zipFile.getInputStream(zipEntry)) {
                // Reuse your existing readStringFromXml method
                return readStringFromXml(inputStream, stringName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Debug-only dump that runs only when CloudSyncManager.forceSync is set. It reads the
     * currentMetaRestaurant entry and a key derived from it from one prefs file at a fixed
     * absolute path, plus two counters from another, and logs them. restorePrefsFromZip calls it
     * after writing preferences and again before returning.
     */
    public static void peekDebugData(String tag) {

        if (!CloudSyncManager.forceSync)
            return;

        logDebug("peekDebugs peekDataFromXML " + tag, CloudSyncUtils.class);

        var obj = peekXmlString("/data/user/0/com.taltavik.cookingstarchef/shared_prefs/com.taltavik.CookingStarChef.xml", "currentMetaRestaurant");
        if (obj == null) {
            obj = "1";
        }
        var metaRest = obj;
        logDebug("peekDebugs peekDataFromXML extracted from xml file: metaRest " + metaRest, CloudSyncUtils.class);
        // The key is built from the value read above, e.g. metaRest "3" gives
        // "metaRestaurant3noOfWins". If the file is missing, metaRest is the "File not found"
        // sentinel rather than "1", because only null is replaced.
        obj = peekXmlString("/data/user/0/com.taltavik.cookingstarchef/shared_prefs/com.taltavik.CookingStarChef.xml",
                "metaRestaurant" + metaRest + "noOfWins");
        if (obj == null) {
            obj = "1";
        }
        var noOfWins = obj;
        logDebug("peekDataFromXML extracted from xml file: noOfWins " + noOfWins, CloudSyncUtils.class);

        obj = peekXmlString("/data/user/0/com.taltavik.cookingstarchef/shared_prefs/com.taltavik.extension.xml",
                "launchCount");
        // launchCount and testCount keep null or the sentinel as they are; they are only logged.
        var launchCount = obj;
        logDebug("peekDataFromXML extracted from xml file: launchCount " + launchCount, CloudSyncUtils.class);
        obj = peekXmlString("/data/user/0/com.taltavik.cookingstarchef/shared_prefs/com.taltavik.extension.xml",
                "testCount");
        var testCount = obj;
        logDebug("peekDataFromXML extracted from xml file: testCount " + testCount, CloudSyncUtils.class);

        try {
            noOp();
        } catch (Exception ignored) {
        }

    }

    /**
     * Rewrites each staged prefs file named in keysToExcludeByFile so its excluded keys carry the
     * device values captured by retainOldValues instead of the cloud ones. mergeData must map
     * every such file name to the per-key dictionary retainOldValues built.
     */
    public static void writeMergedPrefsFiles(DictionaryKeyValue mergeData) throws IOException {

        if (keysToExcludeByFile == null)
            return;
        Object[] keys = keysToExcludeByFile.keys();

        for (int i = 0; i < keys.length; i++) {
            String keyFile = (String) keys[i];
            // getDir("") returns a folder directly under the app data directory, so its parent is
            // the data directory; the path points at the copy unzipped into
            // shared_prefs_extracted.
            String dir = ((Context) ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile().getPath() + "/shared_prefs_extracted/" + keyFile;
            FileHandle prefsFile = Gdx.files.getFileHandle(dir, Files.FileType.Absolute);
            // Files absent from the archive, or filtered out while unzipping, are left alone.
            if (prefsFile == null || !prefsFile.exists()) {
                continue;
            }

            // The file is parsed completely before the FileWriter below opens it; opening
            // truncates the same path, so swapping these steps would parse an empty file.
            XmlReader.Element prefs = new XmlReader().parse(prefsFile);

            Map map = new HashMap();
            FileWriter fileWriter = new FileWriter(dir);
            XmlWriter w = new XmlWriter(fileWriter);

            DictionaryKeyValue dictionaryKeyValue = (DictionaryKeyValue) mergeData.get(keyFile);
            mergeXmlEntries(prefs, map, dictionaryKeyValue);
            // Only <string> elements are written, so every merged entry goes back to disk as a
            // string.
            writePrefsXml(fileWriter, w, map);

        }


    }


    /**
     * Fills entries with name-to-text for every child of the parsed root, then overlays oldValues:
     * a non-null old value replaces the cloud value and a null removes the key. Example: extracted
     * coins=5, level=2 with oldValues {coins:"9", level:null} gives {coins:"9"}. A child that
     * throws is logged and skipped.
     */
    public static void mergeXmlEntries(XmlReader.Element element, Map entries, DictionaryKeyValue oldValues) {
        // With no parsed root the method returns before the overlay, leaving entries untouched.
        if (element == null) return;
        for (int i = 0; i < element.getChildCount(); i++) {
            try {
                XmlReader.Element child = element.getChild(i);
                String key = child.getAttribute("name");
                String value = child.getText();
                entries.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //put back the old values
        Object[] keys = oldValues.keys();
        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            String value = (String) oldValues.get(key);
            // retainOldValues stores null for keys absent on the device, so removing them here
            // keeps those keys absent after the restore too.
            if (value == null) {
                entries.remove(key);
            } else {
                entries.put(key, value);
            }
        }
    }


    /**
     * Extracts a zip into location and returns "success" or "unzip_" plus the exception message.
     * listFilesNames_zip limits which files are written: null or a list containing "all" extracts
     * every file; otherwise only files whose base name is in the list are written.
     */
    public static String unzipFiltered(String zipFile, String location, ArrayList listFilesNames_zip) {
        try {

            int size = 1024 * 4;
            byte[] buffer = new byte[size];
            // The trailing separator is needed both for joining entry names and for the prefix
            // test below, so "/a/b/" cannot match a sibling such as "/a/bc".
            if (!location.endsWith(File.separator)) {
                location = location + File.separator;
            }
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            ZipInputStream zin;
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), size));
            try {
                String canonicalLocation = f.getCanonicalPath() + File.separator;
                ZipEntry ze;
                // Entries are handled in stream order; each read loop below drains exactly one
                // entry.
                while ((ze = zin.getNextEntry()) != null) {
                    String path = location + ze.getName();
                    File unzipFile = new File(path);

                    // skip entries that would resolve outside the target directory
                    if (!unzipFile.getCanonicalPath().startsWith(canonicalLocation)) {
                        // Entries whose canonical path resolves outside the target, e.g.
                        // "../x.xml", are logged and skipped.
                        log("skipping zip entry outside target directory: " + ze.getName());
                        continue;
                    }

                    if (ze.isDirectory()) {
                        if (!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        // check for and create parent directories if they don't exist
                        File parentDir = unzipFile.getParentFile();
                        // Parent folders are created before the name filter runs, so a skipped
                        // entry can still leave an empty folder behind.
                        if (null != parentDir) {
                            if (!parentDir.isDirectory()) {
                                parentDir.mkdirs();
                            }
                        }

                        //skipping files
                        if (listFilesNames_zip != null && !listFilesNames_zip.contains("all") && !listFilesNames_zip.contains(unzipFile.getName())) {
                            // Filtering uses only the base name, so an entry "sub/a.xml" passes
                            // when the list holds "a.xml".
                            log("skipping file while unzipping: " + unzipFile.getName());
                            continue;
                        }

                        // unzip the file
                        FileOutputStream out = new FileOutputStream(unzipFile, false);
                        // The FileOutputStream opened just above with append false truncates any
                        // existing file of the same name.
                        BufferedOutputStream fout = new BufferedOutputStream(out, size);
                        try {
                            int n;
                            // On a ZipInputStream, -1 marks the end of the current entry, not of
                            // the whole archive.
                            while ((n = zin.read(buffer, 0, size)) != -1) {
                                fout.write(buffer, 0, n);
                            }

                            zin.closeEntry();

                        } finally {
                            fout.flush();
                            fout.close();
                        }
                    }
                }

            } finally {
                zin.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing zip, stops extraction; files already written stay
            // on disk.
            e.printStackTrace();
            return "unzip_" + e.getMessage();
        }
        return "success";
    }


    /**
     * Unpacks the whole archive into shared_prefs_temp and copies the RI_UUID value of the
     * extension prefs file there into return_installation_id[0], which acts as an out parameter.
     * Returns false only when an exception is thrown, for example when that prefs file is not in
     * the archive. A missing zip returns true and leaves the slot untouched.
     */
    public static boolean unzipPrefsAndGetInstallId(File zipFile, String[] return_installation_id) {
        logDebug("unzipPrefsAndGetInstallID start", CloudSyncUtils.class);
        File pref_folder = ((Context) ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile();
        try {
            if (zipFile.exists()) {
                String toDir_pref = pref_folder.getPath() + "/shared_prefs_temp/"; //used as intermediate dir
                unzipFiltered(zipFile.getPath(), toDir_pref, null);
                String dir = ((Context) ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE).getParentFile().getPath() + "/shared_prefs_temp/com.taltavik.extension.xml";
                FileHandle prefsFile = Gdx.files.getFileHandle(dir, Files.FileType.Absolute);
                XmlReader.Element prefs = new XmlReader().parse(prefsFile);

                for (int i = 0; i < prefs.getChildCount(); i++) {
                    XmlReader.Element child = prefs.getChild(i);
                    String key = child.getAttribute("name");
                    // The scan stops at the first RI_UUID entry; later duplicates are ignored.
                    if (key.equals("RI_UUID")) {
                        return_installation_id[0] = child.getText();
                        break;
                    }

                }

                // Only null is reported as missing, so a value the caller placed in the slot
                // beforehand would be logged as found.
                if (return_installation_id[0] == null) {
                    logDebug("not found installation_id in prefs", CloudSyncUtils.class);
                } else {
                    logDebug("return_installation_id[0] " + return_installation_id[0], CloudSyncUtils.class);
                }

                logDebug("unzipPrefsAndGetInstallID done", CloudSyncUtils.class);
            }

        } catch (Exception e) {
            logDebug("exception occurred during unzip", CloudSyncUtils.class);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes a SharedPreferences-style document. The header goes straight to fileWriter before
     * XmlWriter emits <map>, so both must wrap the same stream and the header must come first.
     * Null values are written as empty text.
     */
    public static void writePrefsXml(FileWriter fileWriter, XmlWriter w, Map entries) throws IOException {
        fileWriter.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"); // writing header
        w.element("map"); //root element
        Iterator<Map.Entry<String, String>> mapIter = entries.entrySet().iterator();
        while (mapIter.hasNext()) {
            Map.Entry<String, String> entry = mapIter.next();
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Values pass through Guava's XML content escaper, so characters such as < and &
            // remain valid element text.
            w.element("string").attribute("name", entry.getKey()) //writes name="key"
                    .text(XmlEscapers.xmlContentEscaper().escape(value)) //escaping special symbols
                    .pop();
        }
        // Closing the XmlWriter ends the still-open <map> element and closes the file writer, so
        // nothing may be written afterwards.
        w.close();
    }


    /**
     * Zips each regular file in files into outputZipFile under its base name. Files named in the
     * stored keysToExcludeWhileUploading JSON are first copied to shared_pref_copy without their
     * excluded keys' lines, so the live files stay unchanged. That folder is deleted after the
     * loop. Exceptions after the stream opens are logged and the zip is still closed, possibly
     * with fewer entries.
     */
    public static void zipPrefsFiles(ArrayList files, String outputZipFile, Context activityContext) throws IOException {
        byte[] buffer = new byte[4096]; // Buffer for read and write operations
        ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(outputZipFile));
        try {
            DictionaryKeyValue dictionaryKeyValue;
            {
                // The default "" is not valid JSON, so with nothing stored the JSONObject
                // constructor throws and the outer catch ends the method before any entry is
                // written.
                String fileRegex = Utility.getStringFromPrefsWithContext("com.taltavik.non_cloud_prefs", "keysToExcludeWhileUploading", "", activityContext);

                //DictionaryKeyValue format
                //KEY : fileName : ".xml", VALUE : KEYS : ["key1","key2"]
                JSONObject item_properties = new JSONObject(fileRegex);
                dictionaryKeyValue = new DictionaryKeyValue();
                // parseExcludedKeys fills and returns the same dictionary it was given.
                dictionaryKeyValue = parseExcludedKeys(item_properties, dictionaryKeyValue);
            }


            for (int i = 0; i < files.size(); i++) {
                File file = (File) files.get(i);

                //create copy of files which need to be excluded, and copy contains all updated data except excluded keys
                // so that zip will contain only those items which are not excluded
                // this will keep original data intact such that saved file dont change.
                if (!file.isDirectory()) {  // Check if it's not a directory
                    // Lookup is by exact base name, e.g. "settings.xml".
                    if (dictionaryKeyValue.containsKey(file.getName())) { //contains, check in "files to exclude keys for specific file"
                        HashSet xmlKeysToExclude = (HashSet) dictionaryKeyValue.get(file.getName());
                        // The copy keeps the original name, so the zip entry name still matches
                        // the source file.
                        file = copyFileExcludingKeys(file, xmlKeysToExclude, activityContext);
                    }
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        ZipEntry zipEntry = new ZipEntry(file.getName());
                        zipOut.putNextEntry(zipEntry);

                        int length;
                        while ((length = fis.read(buffer)) != -1) {
                            zipOut.write(buffer, 0, length);
                        }
                    } catch (Exception e) {
                        // A file that fails while being read is logged, and the loop continues
                        // with the next file.
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            fis.close();
                        }
                    }
                }
            }
            // Temporary copies are removed only once every file has been zipped, since the loop
            // reads from them.
            File folderToDelete = new File(activityContext.getDir("", Context.MODE_PRIVATE).getParentFile() + "/shared_pref_copy");
            deleteFlatDirectory(folderToDelete);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            zipOut.close(); // Close the ZipOutputStream
        }
    }

    /**
     * Builds the upload archive at <data dir>/files/cloud_sync_upload.zip from the shared_prefs
     * files chosen by two comma-separated name lists in the non-cloud prefs. It returns that file,
     * or null if zipping throws. The defaults "all" and "" select every file; "".split(",") yields
     * [""], so filterFiles still finds an element 0.
     */
    public static File createUploadZip(Context activityContext, String dbgTag) {

        File pref_folder = getSharedPrefsDir(activityContext);
        SharedPreferences nonCloudsharedPreference = activityContext.getSharedPreferences("com.taltavik.non_cloud_prefs", 0);
        String filesToInclude_zip = nonCloudsharedPreference.getString("filesToIncludeInZipForCloudSync", "all"); //all files
        String filesToExclude_zip = nonCloudsharedPreference.getString("filesToExcludeInZipForCloudSync", ""); // no files
        ArrayList listFilesNames_zip = new ArrayList(Arrays.asList(filesToInclude_zip.split(",")));
        ArrayList listFilesNamesToExclude_zip = new ArrayList(Arrays.asList(filesToExclude_zip.split(",")));
        ArrayList listOfFiles = filterFiles(pref_folder.listFiles(), listFilesNames_zip, listFilesNamesToExclude_zip);

        //force commit on prefs file
        for (int i = 0; i < listOfFiles.size(); i++) {
            String name = ((File) listOfFiles.get(i)).getName();
            if (name.endsWith(".xml")) {
                // Each selected .xml file gets an empty synchronous commit on the preferences of
                // the same name, extension removed, before zipping reads the file.
                activityContext.getSharedPreferences(name.replace(".xml", ""), 0).edit().commit();
            }

        }
        try {
            logDebug(dbgTag + "zip start", CloudSyncUtils.class);
            String fileName_zip = "cloud_sync_upload.zip";
            String outputFile = activityContext.getDir("", Context.MODE_PRIVATE).getParentFile().getPath() + "/files/" + fileName_zip;

            long startTime = System.currentTimeMillis();
            zipPrefsFiles(listOfFiles, outputFile, activityContext);
            long endTime = System.currentTimeMillis();
            logDebug(dbgTag + "zip end", CloudSyncUtils.class);
            logDebug(dbgTag + "zip time :" + (endTime - startTime), CloudSyncUtils.class);
            File file = new File(outputFile);
            // Size is printed in kilobytes, e.g. 3072 bytes logs 3.0.
            logDebug(dbgTag + "zip size :" + (file.length() / 1024.0) + "  kb", CloudSyncUtils.class);
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when line contains any of the keys wrapped in double quotes. Example: key
     * "coins" matches <int name="coins" value="5" /> but not name="coins2", because the closing
     * quote must follow directly.
     */
    public static boolean containsAnyQuotedKey(HashSet xmlKeysToExclude, String line) {
        for (Object obj : xmlKeysToExclude) {
            String key = (String) obj;
            String toSearch = "\"" + key + "\"";
            if (line.contains(toSearch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes only the regular files directly inside directory, then the directory itself. A
     * nested folder is left, and the final delete then returns false with no report. For a missing
     * directory listFiles gives null and only the delete call runs.
     */
    public static void deleteFlatDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        directory.delete();
    }

    /**
     * Copies each existing regular file in files into toDir under its base name. Returns
     * "success", or the collected error lines joined by newlines. Entries that are missing or not
     * regular files are skipped without any message.
     */
    public static String backupFiles(File fromDir, File toDir, List files) {
        if (!toDir.exists() && !toDir.mkdirs()) {
            return "Failed to create destination directory.";
        }

        StringBuilder logBuilder = new StringBuilder();

        for (Object o: files) {
            File file = (File) o;
            File destinationFile = new File(toDir,  file.getName());

            if (!file.exists() || file.isFile() == false) {
                continue; // Skip the file without logging an error
            }

            destinationFile.getParentFile().mkdirs();
            String status = copyFile(file, destinationFile);
            if (status.equals("success")) {
                logDebug("backup success " + destinationFile.getName(), CloudSyncUtils.class);
            } else { logBuilder.append(status).append("\n"); }
        }

        // trim drops the trailing newline left after the last error line.
        return logBuilder.length() != 0 ? logBuilder.toString().trim() : "success";
    }

    /**
     * Byte-for-byte copy of source to destination, returning "success" or an error message. The
     * finally block returns when a close fails, so that close message replaces whatever the try
     * produced, even "success".
     */
    public static String copyFile(File source, File destination) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return "success";
        } catch (IOException e) {
            return "Error copying file: " + source.getName() + " -> " + e.getMessage();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    return "Error closing input stream for file: " + source.getName() + " -> " + e.getMessage();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    return "Error closing output stream for file: " + destination.getName() + " -> " + e.getMessage();
                }
            }
        }
    }

    public static void noOp() {

    }


    /**
     * Deletes the direct children of the app's shared_prefs folder, then the folder itself, and
     * logs the outcome. Only one level is removed; a non-empty subfolder stays, and then the
     * folder delete fails and is logged.
     */
    public static void deleteSharedPrefsFolder() {
        // Get the shared_prefs folder
        File sharedPrefsFolder = getSharedPrefsDir(ExtensionManager.getActivityContext());

        // Ensure that the folder exists
        if (sharedPrefsFolder.exists()) {
            // Delete all files within the folder
            File[] files = sharedPrefsFolder.listFiles();
            for (File file : files) {
                file.delete(); // Delete each file individually
            }

            // Delete the folder itself
            boolean folderDeleted = sharedPrefsFolder.delete();
            if (folderDeleted) {
                logDebug("Shared Preferences folder deleted successfully.", CloudSyncUtils.class);
            } else {
                logDebug("Failed to delete Shared Preferences folder.", CloudSyncUtils.class);
            }
        } else {
            logDebug("Shared Preferences folder does not exist.", CloudSyncUtils.class);
        }
    }
    /**
     * Depth-first delete that returns false at the first child it cannot remove, leaving the rest
     * in place. Otherwise it returns the result of deleting dir itself; a plain file is deleted
     * directly.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    boolean success = deleteRecursively(child);
                    if (!success) return false;
                }
            }
        }
        return dir.delete();
    }
    /**
     * Deletes the shared_prefs files chosen by includeFileNames and excludeFileNames, but never
     * the non-cloud prefs file; restorePrefsFromZip runs it before writing restored data. Failures
     * are logged per file, not thrown.
     */
    public static void deleteNonCloudFiles(){
        File pref_folder = getSharedPrefsDir(ExtensionManager.getActivityContext());

        ArrayList listOfFiles = filterFiles(pref_folder.listFiles(), includeFileNames, excludeFileNames);

        for(Object obj : listOfFiles){
            File file = (File) obj;
            // contains matches any name holding this text, so the non-cloud file is kept whatever
            // suffix follows it.
            if(file.isFile() && !file.getName().contains("com.taltavik.non_cloud_prefs")){
                boolean isDeleted = file.delete();
                if(isDeleted){
                    logDebug("Deleted file: " + file.getName(), CloudSyncUtils.class);
                } else {
                    logDebug("Failed to delete file: " + file.getName(), CloudSyncUtils.class);
                }
            }
        }
        logDebug("All files deleted successfully.", CloudSyncUtils.class);
    }
    /**
     * Replaces shared_prefs_backup with a fresh copy of the selected shared_prefs files plus the
     * non-cloud prefs file. Returns the backupFiles status, or a short error string when the
     * source is missing or the old backup or new folder cannot be handled.
     */
    public static String duplicateSharedPrefsBackup(Context ctx){

        long startTime = System.currentTimeMillis();
        // Source: original shared_prefs (internal storage)
        File sourceDir = new File(ctx.getFilesDir().getParent(), "shared_prefs");

        //check src exists
        if(!sourceDir.exists() || !sourceDir.isDirectory()){
            return "shared_prefs not found";
        }

        // Destination: folder to back up into
        File destDir = new File(ctx.getFilesDir().getParent(), "shared_prefs_backup");

        //check backup folder already exists
        if(destDir.exists()){
            // The old backup is removed first, so files dropped since the previous backup do not
            // linger in it.
            boolean deleted = deleteRecursively(destDir);
            if(!deleted){
                return "deleteDir failed";
            }
        }

        //create folder
        boolean mkdir = destDir.mkdirs();
        if(!mkdir){
            return "mkdirs failed";
        }

        ArrayList listOfFiles = filterFiles(sourceDir.listFiles(), includeFileNames, excludeFileNames);
        File nonCloudPrefs = new File(ctx.getFilesDir().getParent() + "/shared_prefs", "com.taltavik.non_cloud_prefs.xml");
        // The file is added even when the filter already chose it; the second copy just overwrites
        // the first.
        if(nonCloudPrefs.exists()){ //always add non cloud prefs file to backup folder
            listOfFiles.add(nonCloudPrefs);
        }

        //copy files from sourceDir to destDir
        String backupStatus = backupFiles(sourceDir, destDir, listOfFiles);

        long endTime = System.currentTimeMillis();
        logDebug("ms duplicateSharedPrefsBackup  :: " + (endTime - startTime), CloudSyncUtils.class);

        return backupStatus;
    }



    /**
     * Same first-match lookup as peekXmlString on an already open stream; the caller keeps
     * ownership of closing it. Returns null when no element matches or parsing fails.
     */
    public static String readStringFromXml(InputStream inputStream, String stringName) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputStream);
            doc.getDocumentElement().normalize();

            // Get all string elements
            NodeList nodeList = doc.getElementsByTagName("string");

            // Loop through the nodes to find the matching name
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element element = (Element) nodeList.item(i);
                String name = element.getAttribute("name");
                if (name.equals(stringName)) {
                    return element.getTextContent();  // Return the value if matched
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        return null; // Return null if not found
    }


    /**
     * Selects files by name. If listFilesNames starts with "all", every file not named in
     * listFilesNamesToExclude is kept. Otherwise files are kept only when listFilesNamesToExclude
     * starts with "all" and their name is in listFilesNames; any other combination returns an
     * empty list. Examples: (["all"], ["a.xml"]) keeps all but a.xml; (["a.xml","b.xml"], ["all"])
     * keeps those two; (["a.xml"], [""]) keeps none.
     */
    public static ArrayList filterFiles(File[] files, ArrayList listFilesNames, ArrayList listFilesNamesToExclude) {
        ArrayList arrayList = new ArrayList();
        // Only element 0 is tested for "all"; an "all" later in the list is treated as an ordinary
        // name.
        boolean checkAll = (((String) listFilesNames.get(0)).equals("all") ? true : false);
        boolean checkAllExcluded = (((String) listFilesNamesToExclude.get(0)).equals("all") ? true : false);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String name = file.getName();
            if (checkAll) {
                if (listFilesNamesToExclude.contains(name)) {
                    continue;
                } else {
                    arrayList.add(file);
                }
            } else {
                if (checkAllExcluded) {
                    if (listFilesNames.contains(name)) {
                        arrayList.add(file);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Same selection rule as filterFiles applied to plain names; restorePrefsFromZip uses it on
     * zip entry names so unzipping can skip files before writing them.
     */
    public static ArrayList filterNames(ArrayList names, ArrayList listFilesNames, ArrayList listFilesNamesToExclude) {
        ArrayList arrayList = new ArrayList();
        boolean checkAll = (((String) listFilesNames.get(0)).equals("all") ? true : false);
        boolean checkAllExcluded = (((String) listFilesNamesToExclude.get(0)).equals("all") ? true : false);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            if (checkAll) {
                if (listFilesNamesToExclude.contains(name)) {
                    continue;
                } else {
                    arrayList.add(name);
                }
            } else {
                if (checkAllExcluded) {
                    if (listFilesNames.contains(name)) {
                        arrayList.add(name);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Builds Scope objects for birthday, gender and profile access. getGoogleScopeNames returns
     * the same three URLs as strings, so the two lists must change together.
     */
    public static List getGoogleScopes() {
        List<Scope> scopeList = new ArrayList<>();
        Scope birthDay = new Scope("https://www.googleapis.com/auth/user.birthday.read");
        scopeList.add(birthDay);
        Scope gender = new Scope("https://www.googleapis.com/auth/user.gender.read");
        scopeList.add(gender);
        Scope user_profile = new Scope("https://www.googleapis.com/auth/userinfo.profile");
        scopeList.add(user_profile);
        return scopeList;
    }

    public static Collection getGoogleScopeNames() {
        List<String> scopeList = new ArrayList<>();
        String birthDay = "https://www.googleapis.com/auth/user.birthday.read";
        scopeList.add(birthDay);
        String gender = "https://www.googleapis.com/auth/user.gender.read";
        scopeList.add(gender);
        String user_profile = "https://www.googleapis.com/auth/userinfo.profile";
        scopeList.add(user_profile);
        return scopeList;
    }

    /**
     * Context.getDataDir needs API level 24 or later; other methods here reach the same folder
     * through getDir("").getParentFile().
     */
    public static File getSharedPrefsDir(Context context) {
        return new File(context.getDataDir(), "shared_prefs");
    }


    /**
     * Returns entry names in the archive's central-directory order, folder entries included, for
     * filterNames to select from.
     */
    public static ArrayList listZipEntries(File zipFile) throws IOException {
        ArrayList entryNames = new ArrayList();
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zip.entries();

        System.out.println("Files in ZIP archive:");
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            entryNames.add(entry.getName());

        }
        return entryNames;
    }

    /**
     * Turns a JSON object of file name to key array into file name to HashSet of keys inside data,
     * and returns data. Example: {"a.xml":["coins","gems"]} gives a.xml -> {coins, gems}. A file
     * whose value is not an array is logged and skipped.
     */
    public static DictionaryKeyValue parseExcludedKeys(JSONObject item_properties, DictionaryKeyValue data) {

        Iterator<String> keyIterator = item_properties.keys(); //iterate each file
        while (keyIterator.hasNext()) {
            try {
                String key = keyIterator.next();
                JSONArray keysArray = item_properties.getJSONArray(key);

                HashSet xmlKeysToExclude = new HashSet();
                for (int j = 0; j < keysArray.length(); j++) {
                    String keyToExclude = keysArray.getString(j);
                    xmlKeysToExclude.add(keyToExclude);
                }
                data.put(key, xmlKeysToExclude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * For each file in keysToExcludeByFile, reads the current device value of every excluded key
     * from the preferences named by the file name without ".xml", storing null for absent keys.
     * Each per-file dictionary is put into dictionaryKeyValue under the file name. It must run
     * before the restore replaces files, since it reads the live values.
     */
    public static void retainOldValues(DictionaryKeyValue dictionaryKeyValue) {

        if (keysToExcludeByFile == null)
            return;
        Object[] keys = keysToExcludeByFile.keys();

        for (int i = 0; i < keys.length; i++) {
            String keyFile = (String) keys[i];
            HashSet keysToExclude = (HashSet) keysToExcludeByFile.get(keyFile);
            Iterator keyIterator = keysToExclude.iterator();

            DictionaryKeyValue dictionaryKeyValue1 = new DictionaryKeyValue();
            log("retaining old values for file: " + keyFile);
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                String values = Utility.getStringFromPrefs(keyFile.replace(".xml", ""), key, null);
                dictionaryKeyValue1.put(key, values);
                log("-retaining old value key: " + key + ", values " + values);

            }
            dictionaryKeyValue.put(keyFile, dictionaryKeyValue1);
        }

    }

    /**
     * Prints a tagged line with the class name and thread id, but only on a test device or once
     * the initial sync is done; otherwise the message is dropped.
     */
    public static void logDebug(Object ob, Class cls) {
        if (!ExtensionManager.isTestDevice && !CloudSyncManager.initialSyncDone) {
            return;
        }

        System.out.println("[CLD][" + cls.getSimpleName() + "] " + ob + ", threadID: " + Thread.currentThread().getId() );

    }

    /**
     * Same gate as logDebug, with a fixed "---" tag in place of a class name.
     */
    public static void logDebugUntagged(String ob) {
        if (!ExtensionManager.isTestDevice && !CloudSyncManager.initialSyncDone) {
            return;
        }

        System.out.println("[CLD][---] " + ob + ", threadID: " + Thread.currentThread().getId() );

    }

    public static void log(String ob) {
        logDebug(ob, CloudSyncUtils.class);
    }

    /**
     * Writes a line-by-line copy of originalFile into shared_pref_copy under the same name,
     * leaving out every line that mentions an excluded key in double quotes, and returns the copy.
     * Returns null if the original is missing. Example: with {"coins"}, the line <int name="coins"
     * value="5" /> is dropped and every other line kept.
     */
    public static File copyFileExcludingKeys(File originalFile, HashSet xmlKeysToExclude, Context activityContext) {

        if (!originalFile.exists())
            return null;

        // find dir for file copy
        File tempDir_pref = new File(activityContext.getDir("", Context.MODE_PRIVATE).getParentFile() + "/shared_pref_copy");

        //make  dir if dont exist
        if (!tempDir_pref.exists()) {
            tempDir_pref.mkdirs();
        }
        //find file for copy
        // same name so that we can directly zip all the files which are in temp pref directory
        File deletedValues_tempFile = new File(activityContext.getDir("", Context.MODE_PRIVATE).getParentFile() + "/shared_pref_copy" + "/" + originalFile.getName());

        if (!deletedValues_tempFile.exists()) {
            try {
                deletedValues_tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedReader reader = null;
        BufferedWriter writer = null;

        try {
            reader = new BufferedReader(new FileReader(originalFile));
            // FileWriter truncates, so a copy left over from an earlier run is fully replaced.
            writer = new BufferedWriter(new FileWriter(deletedValues_tempFile));

            String line;
            while ((line = reader.readLine()) != null) {
                if (!containsAnyQuotedKey(xmlKeysToExclude, line)) {
                    writer.write(line);
                    writer.newLine();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returned even if reading failed part way, so the copy then holds only the lines written
        // before the error.
        return deletedValues_tempFile;
    }


    /**
     * Restores preferences from a downloaded zip and returns true when the app is ready to
     * restart; each false return stops the restore at that step. Device values of excluded keys
     * are captured first, then files are staged in shared_prefs_extracted and merged. Live files
     * are deleted only after the shouldStopSync check passes. Staged XML data is then written
     * through SharedPrefsWriter with a fresh integrity id, the staged folder is copied over, and
     * the progress report records changed files and installation ids.
     */
    public static boolean restorePrefsFromZip(File zipFile, JsonValue queryInfo, SendPrefsToCloudInfo sendPrefsToCloudInfo1) {

        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        // Must run while the live files still hold the device's own values; later steps overwrite
        // them.
        retainOldValues(dictionaryKeyValue);

        File pref_folder;

        // -------UNZIP PREFS----------
        {
            logDebug("unzip start", CloudSyncUtils.class);
            String status;
            {
                long unzipStartTime = System.currentTimeMillis();
                pref_folder = ExtensionManager.getActivityContext().getDir("", Context.MODE_PRIVATE).getParentFile();
                try {
                    String toDir_pref = pref_folder.getPath() + "/shared_prefs_extracted/";

                    // Entry names are filtered with the shared include and exclude lists before
                    // anything is extracted.
                    ArrayList listFilesNames = filterNames(listZipEntries(zipFile), includeFileNames, excludeFileNames);

                    status = unzipFiltered(zipFile.getPath(), toDir_pref, listFilesNames);
                } catch (Exception e) {
                    logDebug("exception occurred during unzip", CloudSyncUtils.class);
                    e.printStackTrace();
                    return false;
                }
                long unzipEndTime = System.currentTimeMillis();
                logDebug("unzip time :" + (unzipEndTime - unzipStartTime), CloudSyncUtils.class);
            }

            logDebug("unzip result :" + status, CloudSyncUtils.class);

            // Any other status, e.g. "unzip_" plus an exception message, stops here before any
            // live file has changed.
            if (!status.equals("success")) {
                // Abort finally
                return false;
            }

            CloudSyncDataRestoreReport.addToProgressReport("progress", "unzipDone");
            try {
                // Puts the captured device values back into the staged copies so they take
                // precedence over the cloud values.
                writeMergedPrefsFiles(dictionaryKeyValue);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        logDebug("queryInfo.initialSync: " + sendPrefsToCloudInfo1.initialSync, CloudSyncUtils.class);
        // ------------------------------SPLASH TIME EXPIRED CHECK-----------------------------
        {
            // Last exit before the live files are touched; returning here leaves the current
            // preferences in place.
            if (CloudSyncManager.shouldStopSync(sendPrefsToCloudInfo1)) {
                logDebug("SplashViewTimeExpired!!, stopping Cloud Sync", CloudSyncUtils.class);
                return false; //abort
            }
            CloudSyncManager.appRestarting = true;
            CloudSyncManager.haltOnPauseUpload = true;
        }


        // ------- DELETE SHARED PREFS----------
        {
            logDebug("DELETING STORAGE..", CloudSyncUtils.class);

            // Runs only after the staged copies are ready, so the files it removes are replaced by
            // the writes that follow.
            CloudSyncUtils.deleteNonCloudFiles();
            CloudSyncDataRestoreReport.addToProgressReport("progress", "deleteSharedPrefs");
        }

        // --------SAVE TO XML FILES-----------
        Map writeData;
        String randomIntegrityCheckID;
        {
            String extractedDir = pref_folder.getPath() + "/shared_prefs_extracted";

            Map entriesMap = SharedPrefsWriter.loadXmlEntries(extractedDir);
            logDebug("parseXMLFiles done", CloudSyncUtils.class);

            // write data from map
            randomIntegrityCheckID = "" + GameManagerUtility.randomIntRange(1, 1000) + GameManagerUtility.randomIntRange(1, 1000);
            // The integrity id is two random integers joined as text, e.g. 42 and 7 give "427"; it
            // goes to the writer and into the progress report for checking after restart.
            try {
                writeData = SharedPrefsWriter.saveToSharedPrefs(ExtensionManager.getActivityContext(), entriesMap, randomIntegrityCheckID);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            peekDebugData("afterWriteToSharedPreferences");
            // A missing status becomes "---", so the check below fails cleanly instead of
            // throwing.
            String status = (String) writeData.get("status");
            if (status == null) {
                status = "---";
            }
            logDebug("SharedPrefsWriter status: " + writeData, CloudSyncUtils.class);
            if (!status.equals("success")) {
                //Abort
                return false;
            }
            CloudSyncDataRestoreReport.addToProgressReport("progress", "writeDataDoneXML");

        }


        // --------COPY OTHER PREFS-----------
        {
            String from = pref_folder.getPath() + "/shared_prefs_extracted";
            String to = pref_folder.getPath() + "/shared_prefs";
            // Copies the staged folder into the live shared_prefs folder; any status other than
            // "success" stops the restore.
            String status1 = SharedPrefsWriter.copyFolder(from, to);
            logDebug("copyOverNonXMLFiles status: " + status1, CloudSyncUtils.class);
            if (!status1.equals("success")) {
                // Abort
                return false;
            }
            CloudSyncDataRestoreReport.addToProgressReport("progress", "writeDataDoneNonXML");
        }


        //========= Write integrityCheckID and start restart =====
        {
            // writeData must hold a "fileNamesToCheckIntegrity" list; its toString form is stored
            // in the report.
            ArrayList fileNamesToCheckIntegrity = (ArrayList) writeData.get("fileNamesToCheckIntegrity");
            // The new id comes from the server query, while backupInstallationID records the
            // current installation's id, so the report holds both.
            String newInstallationID = queryInfo.getString("installation_id");

            HashMap data = new HashMap();
            data.put("filesChanged", fileNamesToCheckIntegrity.toString());
            data.put("integrityCheckID", randomIntegrityCheckID);
            data.put("backupInstallationID", "" + Utility.getInstallationId());
            data.put("newInstallationID", "" + newInstallationID);
            data.put("progress", "restarting");
            CloudSyncDataRestoreReport.addToProgressReport(data);
        }

        peekDebugData("beforeAutoRestart");

        return true; // success condition

    }
}
