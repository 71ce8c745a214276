/*
 * Tracks the progress of a cloud data restore in a key=value text file under the app's data
 * directory. On the next launch it uses that file to decide whether startup continues, stops, or
 * rolls back to the shared-preferences backup. writeReport merges new keys into the existing file
 * and rewrites the whole file; readReport parses it back. verifyRestoredData branches on the
 * "progress" key: "start" continues, while "restarting" or "success" is checked against integrity
 * ids and the installation id. Any other value, or a failed check, calls restoreFromBackup, which
 * leaves progress "restartingAfterBackup" so that the next check deletes the report.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CloudSyncDataRestoreReport {

    public static void addToProgressReport(String key, String value) {
        // This is a read-modify-write; writeReport re-reads the file and merges again, and keys
        // passed here overwrite the stored ones.
        Map map = readReport(ExtensionManager.getActivityContext());
        map.put(key, value);
        addToProgressReport(map);
    }

    public static void addToProgressReport(Map newMap) {
        writeReport(newMap, ExtensionManager.getActivityContext());
    }

    /**
     * The old report is merged with map, with new keys winning, and the whole file is rewritten.
     * Both keys and values must be Strings because of the casts. An IOException is printed, not
     * thrown. When CloudSyncManager.delayTimeDebug is positive, the call then sleeps that many
     * milliseconds.
     */
    public static void writeReport(Map map, Context context) {
        long ms = System.currentTimeMillis();

        String dataDir = context.getApplicationInfo().dataDir;
        File file = new File(dataDir + "/files/CloudRestoreProgressReport.txt");

        try {
            Map oldReport = readReport(context);
            oldReport.putAll(map);
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                Set keys = oldReport.entrySet();
                for (Iterator it = keys.iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    writer.write(key + "=" + value);
                    writer.newLine();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        long ms1 = System.currentTimeMillis();
        CloudSyncUtils.logDebug("ms addToProgressReport " + map + " :: " + (ms1 - ms), CloudSyncUtils.class);

        int sleep = CloudSyncManager.delayTimeDebug;

        if (sleep > 0) {
            CloudSyncUtils.logDebug("force delay.. " + sleep + " ms", CloudSyncDataRestoreReport.class);
            Utility.sleepMillis(sleep);
        }
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory; only the top
     * folder's delete result is returned.
     */
    public static boolean deleteRecursively(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                deleteRecursively(file);
            }
        }
        return folder.delete();
    }

    public static boolean deleteReport() {
        String dataDir = ExtensionManager.getActivityContext().getApplicationInfo().dataDir;
        File file = new File(dataDir + "/files/CloudRestoreProgressReport.txt");
        return file.delete();
    }

    public static Map readReport(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        File file = new File(dataDir + "/files/CloudRestoreProgressReport.txt");

        Map map = new HashMap();

        if (!file.exists()) return map;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 keeps any "=" inside a value, so "a=b=c" gives key a and value
                // "b=c"; lines with no "=" are skipped.
                String[] parts = line.split("=", 2);
                if (parts.length == 2) {
                    map.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * Every named shared-preferences file must store integrityCheckID equal to sampleIntegrityId,
     * and a missing key reads as -1. An empty list returns true. A stored value that is not
     * numeric makes Integer.parseInt throw.
     */
    public static boolean verifyIntegrityIds(String filesChangedStr, int sampleIntegrityId) {
        ArrayList<String> filesChanged = com.taltavik.riextensions.utilities.Utility.parseStringList(filesChangedStr);

        for (int i = 0; i < filesChanged.size(); i++) {
            String name = filesChanged.get(i);
            int fileHash = Integer.parseInt(ExtensionManager.getActivityContext().getSharedPreferences(name, 0).getString("integrityCheckID", "-1"));
            if (fileHash != sampleIntegrityId) return false;
        }

        return true;
    }


    public static String verifyRestoredData() {
        CloudSyncUtils.logDebug("verifyIntegrityOfDataAfterDataRestore", CloudSyncManager.class);

        Map report = readReport(ExtensionManager.getActivityContext());
        CloudSyncUtils.logDebug("report " + report, CloudSyncManager.class);

        // No report file means no restore was started, so startup proceeds normally.
        if (report.isEmpty()) return "continue";

        CloudSyncAnalytics.reportWithMap("cloudSyncDataRestoreReportAfterAutoRestart", report);

        String progress = (String) report.get("progress");

        if (progress == null) {
            progress = "--";
        }

        if (progress.equals("restartingAfterBackup")) {
            CloudSyncUtils.logDebug("deleteReport   " + deleteReport(), CloudSyncManager.class);
            CloudSyncUploader.cancelWorker("restartingAfterBackup");
            return "return";
        } else if (progress.equals("start")) {
            // data not yet restored, can continue
            return "continue";
        } else if (progress.equals("restarting") || progress.equals("success")) {
            String filesChanged = (String) report.get("filesChanged");

            String newIntegrityIdStr = (String) report.get("integrityCheckID");

            if (newIntegrityIdStr == null) {
                // The default -2 differs from the -1 that verifyIntegrityIds uses for a missing
                // key, so a report without an id never matches, even when the files lack the key.
                newIntegrityIdStr = "-2";
            }

            int newIntegrityId = Integer.parseInt(newIntegrityIdStr);

            boolean integrityCheckIDMatches = verifyIntegrityIds(filesChanged, newIntegrityId);

            CloudSyncUtils.logDebug("integrityCheckIDMatches " + integrityCheckIDMatches, CloudSyncManager.class);

            String actualInstallationId = Utility.getInstallationId();

            String installationIdFromReport = (String) report.get("newInstallationID");

            boolean installationIDMatched = installationIdFromReport.equals(actualInstallationId);

            CloudSyncUtils.logDebug("installationIDMatches " + installationIDMatched, CloudSyncManager.class);

            // These flags are added only to the in-memory report, which restoreFromBackup passes
            // on to analytics; they are not written to the file.
            report.put("filesMatch", "" + integrityCheckIDMatches);
            report.put("installationIDMatches", "" + installationIDMatched);

            if (integrityCheckIDMatches && installationIDMatched) {
                // Once progress is marked success, the temporary folders and the report are
                // removed, so a later launch finds no report and continues.
                addToProgressReport("progress", "success");
                CloudSyncUtils.logDebug("deleteDirectory shared_prefs_backup " + deleteRecursively(new File(ExtensionManager.getActivityContext().getFilesDir().getParent(), "shared_prefs_backup")), CloudSyncManager.class);
                CloudSyncUtils.logDebug("deleteDirectory shared_prefs_extracted " + deleteRecursively(new File(ExtensionManager.getActivityContext().getFilesDir().getParent(), "shared_prefs_extracted")), CloudSyncManager.class);
                CloudSyncUtils.logDebug("deleteReport   " + deleteReport(), CloudSyncManager.class);
                return "continue";
            } else {
                restoreFromBackup(report);
                return "restart";
            }
        } else {
            restoreFromBackup(report);
            return "restart";
        }
    }

    /**
     * Progress is set to "failure" first, so if the app stops partway, the next verifyRestoredData
     * falls into its default branch and runs this rollback again.
     */
    public static void restoreFromBackup(Map report) {
        addToProgressReport("progress", "failure");

        CloudSyncUploader.cancelWorker("restoreBackUp");

        String backupInstallationId = (String) report.get("backupInstallationID");

        CloudSyncUtils.deleteSharedPrefsFolder();
        File dataDir = ExtensionManager.getActivityContext().getDir("", Context.MODE_PRIVATE).getParentFile();
        Map prefsMap = SharedPrefsWriter.loadXmlEntries(dataDir.getPath() + "/" + "shared_prefs_backup");
        HashMap status = SharedPrefsWriter.saveToSharedPrefs(ExtensionManager.getActivityContext(), prefsMap, null);

        // The installation id recorded in the report before the restore is written back as
        // uidFromServer.
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidFromServer", backupInstallationId);

        CloudSyncUtils.logDebug("writeToSharedPreferences status " + status, CloudSyncManager.class);

        // After the XML entries are written through SharedPrefsWriter, the backup folder is also
        // copied file by file over shared_prefs.
        String copied = SharedPrefsWriter.copyFolder(dataDir.getPath() + "/" + "shared_prefs_backup",
                dataDir.getPath() + "/" + "shared_prefs"
        );

        CloudSyncUtils.logDebug("writeToSharedPreferences non-xml status " + copied, CloudSyncManager.class);

        CloudSyncUtils.logDebug("deleteDirectory shared_prefs_backup " + deleteRecursively(new File(ExtensionManager.getActivityContext().getFilesDir().getParent(), "shared_prefs_backup")), CloudSyncManager.class);
        CloudSyncUtils.logDebug("deleteDirectory shared_prefs_extracted " + deleteRecursively(new File(ExtensionManager.getActivityContext().getFilesDir().getParent(), "shared_prefs_extracted")), CloudSyncManager.class);

        // Written last: the next verifyRestoredData sees this value, deletes the report, cancels
        // the worker and returns "return".
        addToProgressReport("progress", "restartingAfterBackup");

        CloudSyncAnalytics.reportRestoredBackup(report);
    }
}
