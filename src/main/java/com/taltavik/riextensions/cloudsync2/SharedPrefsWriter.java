/*
 * Restores Android SharedPreferences from a folder of preference files. copyFolder copies the
 * non-XML files to another folder. loadXmlEntries parses each XML file into a list of typed
 * KeyEntry values keyed by file name. saveToSharedPrefs takes that map, clears each named
 * preferences file, rewrites it, and can stamp an integrityCheckID into it. After every file
 * commits, it registers a listener that shows a warning dialog when one of those preferences
 * changes later. Writes are serialized on fileLock.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SharedPrefsWriter {

    /**
     * The lock is public so other code can hold the same lock, and saveToSharedPrefs holds it for
     * all of its commits.
     */
    public static final Object fileLock = new Object(); // Lock for thread safety

    // Kept in a static field because preferences hold their listeners only weakly.
    private static final SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            CloudSyncUtils.logDebug("onSharedPreferenceChanged detected in "+sharedPreferences+" key "+key,SharedPrefsWriter.class);
            // Warns only after the splash time has expired and when no dialog or subview
            // is up (isEnabled false).
            if(CloudSyncManager.splashViewTimeExpired) {
                if(!ExtensionGDX.gameClient.isEnabled()) {
                    ExtensionGDX.gameClient.showDialogBox("WARNING", "change detected in shared_prefs: " + key, false,
                            new DialogBoxButtonInfo("ok"));
                }
            }
        }
    };

    /**
     * Copies in 4096-byte chunks until read returns -1. try-with-resources closes both streams
     * even when a read or write throws, and FileOutputStream replaces any existing content at
     * dest.
     */
    public static void copyFile(File source, File dest) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        }
    }



    /**
     * Reports the outcome as a string instead of throwing, either "success" or an error message.
     * The copy stops at the first failed file and leaves the files already copied in place.
     */
    public static String copyFolder(String sourcePath, String destinationPath) {
        File srcDir = new File(sourcePath);
        File destDir = new File(destinationPath);
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            return "Source folder does not exist: " + sourcePath;
        }
        if (!destDir.exists()) {
            // mkdirs also creates any missing parent folders.
            boolean created = destDir.mkdirs();  // Create the destination directory
            if (!created) {
                return "Failed to create destination folder: " + destinationPath;
            }
        }
        // List all files in the source directory; only non-XML files are copied
        File[] files = srcDir.listFiles();
        // listFiles returns null on an I/O error, and in that case nothing is copied but "success"
        // is still returned.
        if (files != null) {
            for (File file : files) {
                // This suffix check is case-sensitive, while loadXmlEntries lowercases names
                // first, so a file ending in ".XML" is both copied here and parsed there.
                if(!file.getName().endsWith(".xml")){
                    File destFile = new File(destDir, file.getName());  // Create a new file object for the destination
                    try {
                        copyFile(file, destFile);
                    } catch (IOException e) {
                        return "Error copying file: " + file.getName() + " - " + e.getMessage();
                    }
                }
            }
        }
        return "success";
    }



    /**
     * Maps the element tag to the type key used by readValue and saveToSharedPrefs. "set" becomes
     * "stringSet", and any unlisted tag, such as "long", falls back to "string".
     */
    public static String getValueType(Element element) {
        switch (element.getTagName()) {
            case "string":
                return "string";
            case "int":
                return "int";
            case "float":
                return "float";
            case "boolean":
                return "boolean";
            case "set":
                return "stringSet";
            default:
                return "string";
        }
    }


    /**
     * Collects the text of every descendant string element, so duplicate strings collapse into one
     * set entry.
     */
    public static Set readStringSet(Element element) {
        Set set = new HashSet();
        NodeList stringNodes = element.getElementsByTagName("string");
        for (int i = 0; i < stringNodes.getLength(); i++) {
            Element stringElement = (Element) stringNodes.item(i);
            set.add(stringElement.getTextContent());
        }
        return set;
    }


    /**
     * Values come back as text or as a Set, and numbers and booleans are parsed later in
     * saveToSharedPrefs. A value attribute takes precedence over the element text. Strings are
     * kept untrimmed, while other types are trimmed, so an int element with value " 7 " yields
     * "7".
     */
    public static Object readValue(Element element, String type) {
        if ("stringSet".equals(type)) {
            return readStringSet(element);
        }
        if ("string".equals(type)){
            if (element.hasAttribute("value")) {
                return element.getAttribute("value");  // Read value from "value" attribute
            } else {
                return element.getTextContent();
            }
        } else {
            String value = element.hasAttribute("value") ? element.getAttribute("value").trim() : element.getTextContent().trim();
            return value.isEmpty() ? "" : value;
        }
    }


    /**
     * Returns a map from file name, such as "game.xml", to a list of KeyEntry. A missing or
     * unreadable folder gives an empty map. A parse error in any file stops the loop, and only the
     * files parsed before it are kept.
     */
    public static Map loadXmlEntries(String encryptedXmlDirectory) {
        Map fileDataMap = new HashMap(); // Map to store data for each file
        File dir = new File(encryptedXmlDirectory);

        // Filter to ensure only XML files are processed
        File[] xmlFiles = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".xml");
            }
        });

        if (xmlFiles == null) {
            return fileDataMap;
        }

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // One builder is reused to parse every file.
            DocumentBuilder builder = factory.newDocumentBuilder();

            // Process each XML file
            for (File xmlFile : xmlFiles) {
                Document doc = builder.parse(xmlFile);
                // normalize merges adjacent text nodes, so getTextContent reads each value as one
                // piece.
                doc.getDocumentElement().normalize();

                List entries = new ArrayList(); // List to store key-value pairs for the current file

                NodeList nodes = doc.getDocumentElement().getChildNodes();

                // Iterate over child nodes of the root element (key-value pairs)
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);

                    // Only element children are entries; whitespace and other text between them is
                    // skipped.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        String key = element.getAttribute("name");

                        // Determine the type of the value (string, int, boolean, float, etc.)
                        String type = getValueType(element);
                        Object value = readValue(element, type);

                        // getAttribute returns an empty string when the name attribute is absent,
                        // so unnamed elements are dropped.
                        if (key != null && !key.isEmpty()) {
                            entries.add(new KeyEntry(key, type, value));
                        }
                    }
                }

                // Store the list of entries for the current file
                fileDataMap.put(xmlFile.getName(), entries);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileDataMap;
    }

    /**
     * Returns a map whose "status" is "success" or "fail". On success, "fileNamesToCheckIntegrity"
     * lists the preference names that were stamped. For example, {"game.xml": [...]} with
     * validationEntry "v1" yields status success and the list ["game"].
     */
    public static HashMap saveToSharedPrefs(Context context, Map fileDataMap, String validationEntry) {
        HashMap hashMap = new HashMap();
        ArrayList fileNamesToCheckIntegrity = new ArrayList();
        ArrayList sharedPreferencesAll = new ArrayList();
        synchronized (fileLock) {
            for (String fileName : (Set<String>) fileDataMap.keySet()) {
                List entries = (List) fileDataMap.get(fileName);
                // A null list skips the file, while an empty list still goes on to clear that
                // file.
                if (entries == null) {
                    CloudSyncUtils.logDebug("Warning: No data found for file: " + fileName, SharedPrefsWriter.class);
                    continue;
                }
                if (entries.isEmpty()) {
                    CloudSyncUtils.logDebug("Warning: File has no valid entries: " + fileName, SharedPrefsWriter.class);
                }
                // Removes every ".xml" in the name, so "game.xml" opens the preferences file
                // "game".
                fileName = fileName.replace(".xml", "");
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences preferences = context.getSharedPreferences(fileName, 0);
                SharedPreferences.Editor editor = preferences.edit();
                CloudSyncUtils.logDebug("sharedPreferences " + preferences + " fileName " + fileName, SharedPrefsWriter.class);
                sharedPreferencesAll.add(preferences);
                // An editor applies clear before its puts when it commits, so the file ends up
                // holding exactly the entries below plus the optional integrityCheckID.
                editor.clear(); //clear all data for file before adding new one

                for (KeyEntry entry : (List<KeyEntry>) entries) {
                    String key = entry.getKey();
                    String type = entry.getType();
                    Object value = entry.getValue();

                    // Store the value based on its type
                    switch (type) {
                        case "int":
                            if (value instanceof Number) {
                                editor.putInt(key, ((Number) value).intValue());
                            } else {
                                // Text that is not a valid integer throws NumberFormatException
                                // out of this method. Files committed before this one stay
                                // written.
                                editor.putInt(key, Integer.parseInt(value.toString()));
                            }
                            break;
                        case "boolean":
                            if (value instanceof Boolean) {
                                editor.putBoolean(key, (Boolean) value);
                            } else {
                                // parseBoolean never throws, and any text other than "true",
                                // ignoring case, stores false.
                                editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
                            }
                            break;
                        case "float":
                            if (value instanceof Number) {
                                editor.putFloat(key, ((Number) value).floatValue());
                            } else {
                                editor.putFloat(key, Float.parseFloat(value.toString()));
                            }
                            break;
                        case "stringSet":
                            // A non-Set value is stored as a one-element set of its text.
                            editor.putStringSet(key, value instanceof Set ? (Set) value : Collections.singleton(value.toString()));
                            break;
                        case "string":
                            editor.putString(key, value != null ? value.toString() : "");
                            break;
                        default:
                            editor.putString(key, value != null ? value.toString() : ""); // Store unknown types as string
                            break;
                    }
                }
                //add integrityCheckId
                if (validationEntry != null) {
                    // Every written file gets the same validation value under this extra key, and
                    // its name is recorded for the returned list.
                    editor.putString("integrityCheckID", validationEntry);
                    fileNamesToCheckIntegrity.add(fileName);
                }
                // Commit changes immediately to ensure persistence
                boolean committed = editor.commit();
                if (!committed) {
                    CloudSyncUtils.logDebug("Failed to save SharedPreferences for file: " + fileName, SharedPrefsWriter.class);
                    hashMap.put("status", "fail");
                    return hashMap;
                } else {
                    CloudSyncUtils.logDebug("Successfully saved SharedPreferences for file: " + fileName, SharedPrefsWriter.class);
                }
            }
        }



        // Listeners are registered only after every file has committed.
        for( int i=0;i<sharedPreferencesAll.size(); i++){
            SharedPreferences sharedPreferences = (SharedPreferences) sharedPreferencesAll.get(i);
            sharedPreferences.registerOnSharedPreferenceChangeListener(prefsChangeListener);
        }

        hashMap.put("status", "success");
        hashMap.put("fileNamesToCheckIntegrity",fileNamesToCheckIntegrity);

        return hashMap;
    }


    /**
     * Holds one parsed preference: its name, the type key from getValueType, and the value from
     * readValue, which is a String or a Set.
     */
    public static class KeyEntry {
        public String key;
        public String type;
        public Object value;

        public KeyEntry(String key, String type, Object value) {
            this.key = key;
            this.type = type;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{ key: \"").append(key).append("\", ");
            sb.append("type: \"").append(type).append("\", ");
            sb.append("value: ").append(value);
            sb.append(" }");

            return sb.toString();
        }
    }

}
