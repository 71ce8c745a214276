/*
 * Runs as a WorkManager job that uploads recorded files from the app's recorderData directory and
 * deletes those the server confirms. doWork sorts the files newest session first with
 * sortFilesByIndex, then collects non-empty files up to the configured byte limit. It posts them
 * as one multipart request through uploadFileToServer, parses the JSON reply, and removes the
 * confirmed files that belong to an earlier launch or an earlier recorder index than the ones
 * passed in the input data. Every failure is caught and the job always reports success, so
 * WorkManager never retries it.
 */
package com.taltavik.riextensions.recorder.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.platform.ArrayList;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads url, requestParams, launchCount and recorderFileIndex from the WorkerParameters input
 * data; the Context is kept to locate the files directory.
 */
public class RecordingUploadWorker extends Worker {
    public Context context;

    public RecordingUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;

    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            long uploadSize = getInputData().getLong("max_upload_bytes",5000000);
            String url = getInputData().getString("url");
            String params = getInputData().getString("requestParams");
            // If requestParams is absent this yields "null&requestSource=uploadWorker"; the "null"
            // piece has no '=' and is skipped when the form fields are written.
            params = params + "&requestSource=uploadWorker";


            System.out.println("<<RecordingWorker :(Running)"+" max upload bytes are "+uploadSize);

            // When the directory does not exist, listFiles returns null and sortFilesByIndex
            // throws a NullPointerException, which the outer catch turns into a successful run
            // with no upload.
            File dir = new File(context.getFilesDir() + "/recorderData");
            File[] files = sortFilesByIndex(dir.listFiles());

            ArrayList<File> recordedFileList = new ArrayList<>();
            String responseBody = null;

            if (files.length > 0) {
                long size = 0;
                // The limit is tested before each file is added, so the batch can overshoot by one
                // file: with a 5,000,000 limit and files of 3 MB, 3 MB and 1 MB, the first two are
                // taken (6 MB) and the loop stops.
                for (int index = 0; index < files.length && size <= RecorderConfig.maxUploadBytes; index++) {
                    File file = files[index];
                    String name = file.getName();
                    // A name without a numeric third dash-separated part throws in the parse
                    // below, which ends the whole run before anything is uploaded.
                    long len = file.length();
                    // Parsed only to validate the launch count part of the name
                    Integer.parseInt(name.split("-")[2]);
                    if (len > 0) {
                        recordedFileList.add(file);
                        size += len;
                    }
                }

                System.out.println("<<RecordingWorker :(Has File)  " + files[0].getName());

                // A null response, returned when the request fails, makes the JSONObject
                // construction throw, so no file is deleted in that case.
                responseBody = uploadFileToServer(url, params, recordedFileList);

                JSONObject obj = new JSONObject(responseBody);
                if (obj.has("uploadedFiles")) {
                    JSONArray uploadedFiles = obj.getJSONArray("uploadedFiles");
                    for (int index = 0; index < uploadedFiles.length(); index++) {
                        // Each confirmed name has the "recording-" prefix removed, and the
                        // remainder is resolved against the recorderData directory.
                        String successUploadedFileName = uploadedFiles.getString(index).replace("recording-", "");
                        String[] components = successUploadedFileName.split("-");
                        // Names with four or fewer dash-separated parts keep Integer.MAX_VALUE,
                        // which can never be below the current index, so only the launch-count
                        // test can delete them.
                        int recIndex = Integer.MAX_VALUE;
                        if (components.length > 4) {
                            try {
                                recIndex = Integer.parseInt(components[3]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With launch 7 and index 3 passed in, a name whose parts 2 and 3 are 7
                        // and 2 is deleted, while 7 and 3 is kept. If either input is missing it
                        // reads as -1, so neither test passes for non-negative numbers and nothing
                        // is deleted.
                        if (Integer.parseInt(components[2]) < getLaunchCount() || (recIndex > 0 && recIndex < getRecorderFileIndex())) {
                            try {
                                File recorderDir = new File(context.getFilesDir().toString() + "/recorderData");
                                File uploadedFile = new File(context.getFilesDir().toString() + "/recorderData/" + successUploadedFileName);
                                // Names from the server that resolve outside recorderData, for
                                // example through "..", are logged and left in place.
                                if (!isInsideDirectory(recorderDir, uploadedFile)) {
                                    System.out.println("<<RecordingWorker :(Failed Deleting File)  " + successUploadedFileName);
                                } else if (uploadedFile.delete()) {
                                    System.out.println("<<RecordingWorker :(Deleting File)  " + successUploadedFileName);
                                } else {
                                    System.out.println("<<RecordingWorker :(Failed Deleting File)  " + successUploadedFileName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            System.out.println("<<RecordingWorker :(Done)  " + responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ListenableWorker.Result.success();
    }
    /**
     * Canonical paths resolve ".." and symbolic links; the appended separator keeps a sibling such
     * as recorderDataX from passing the prefix test.
     */
    private static boolean isInsideDirectory(File dir, File file) throws java.io.IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Orders files by the third dash-separated name part, higher first. Within one session, a file
     * whose second-to-last part contains "buffered" comes first, and then higher fourth parts come
     * first; for example, session 6 files precede session 5, and within session 5 index 3 precedes
     * index 2.
     */
    public static File[] sortFilesByIndex(File[] files) {
        ArrayList<File> tempList = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {
            tempList.add(files[i]);
        }

        try {
            Collections.sort(tempList.list, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    int compareValue = 0;
                    try {
                        String[] split1 = ((File)o1).getName().split("-");
                        String[] split2 = ((File)o2).getName().split("-");
                        int session1 = Integer.parseInt(split1[2]);
                        int session2 = Integer.parseInt(split2[2]);
                        int index1 = Integer.parseInt(split1[3]);
                        int index2 = Integer.parseInt(split2[3]);
                        if(session1 != session2) {
                            if (session1 < session2) compareValue = 1;
                            else compareValue = -1;
                        } else { if (split1[split1.length-2].contains("buffered")) return -1; if (split2[split2.length-2].contains("buffered")) return 1;
                            if(index1 > index2) compareValue = -1; else if (index1 < index2) compareValue = 1; }
                    } catch (Exception e) {e.printStackTrace();}
                    return compareValue;
                }
            });
        } catch (Exception e) {e.printStackTrace();}
        files = new File[tempList.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = tempList.get(i);
        }
        return files;
    }


    /**
     * Sends every file and every key=value pair of data1 as parts of one multipart/form-data POST,
     * and returns the response body with its lines joined without separators. It returns null on
     * any exception, and the connection is always disconnected in the finally block.
     */
    public static String uploadFileToServer(String url1, String data1, ArrayList<File> postData) {
        System.out.println("Utility.java >>> uploadFileToServer(" + url1 + ", " + postData + ")");
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        String charset = "UTF-8";
        int bytesRead = 0;
        int bytesAvailable = 0;
        int bufferSize = 0;
        byte[] buffer;
        // Each file is read in chunks of at most 512 KiB, sized by FileInputStream.available().
        int maxBufferSize = 512 * 1024;
        long totalBytes = 0;
        try {
            long time = System.currentTimeMillis();
            URL url = new URL(url1);

            if (url1.contains("https://")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            long connectionTime = System.currentTimeMillis() - time;
            System.out.println("UPLOADED CONNECTION:" + connectionTime);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(90000);

            conn.setRequestProperty("enctype", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            OutputStream outputStream = conn.getOutputStream();
            System.out.println("UPLOADED STREAM 1:" + connectionTime);
            dos = new DataOutputStream(outputStream);
            System.out.println("UPLOADED STREAM 2:" + (System.currentTimeMillis() - time));

            for (int i = 0; i < postData.size(); i++) {
                FileInputStream fStream = new FileInputStream(postData.get(i));
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                // All files share the field name file[], so the server receives them as one array
                // keyed by filename.
                dos.writeBytes("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + postData.get(i).getName() + "\"" + lineEnd);
                dos.writeBytes("Content-Type: text/plain;charset=" + charset + lineEnd);
                dos.writeBytes(lineEnd);

                bytesAvailable = fStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    totalBytes += bytesRead;
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = fStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fStream.read(buffer, 0, bufferSize);
                }

                dos.writeBytes(lineEnd);
                fStream.close();
            }


            System.out.println("UPLOADED WRITE: " + totalBytes + " Bytes : " + (System.currentTimeMillis() - time));

            // The pairs are taken raw, without URL decoding, and DataOutputStream.writeBytes keeps
            // only the low byte of each character.
            String[] keyValueSet = data1.split("&");

            System.out.println("UPLOADED SPLIT:" + (System.currentTimeMillis() - time));

            time = System.currentTimeMillis();
            for (int i = 0; i < keyValueSet.length; i++) {
                if (keyValueSet[i].contains("=")) {
                    // String.split drops trailing empty strings, so "k=" gives one element and is
                    // skipped; "k=a=b" sends only "a" as the value of k.
                    String[] keyValueStr = keyValueSet[i].split("=");
                    if (keyValueStr.length < 2) continue;

                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + keyValueStr[0] + "\"" + lineEnd);
                    dos.writeBytes("Content-Type: text/plain;charset=" + charset + lineEnd);
                    dos.writeBytes(lineEnd);
                    dos.writeBytes(keyValueStr[1]);
                    dos.writeBytes(lineEnd);
                }
            }
            long time2 = System.currentTimeMillis();
            System.out.println("UPLOADED POST WRITE:" + (time2 - time));
            // The closing boundary adds two trailing hyphens to mark the end of the multipart
            // body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();
            dos.close();
            System.out.println("UPLOADED POST WRITE :" + (System.currentTimeMillis() - time));
            conn.connect();
            //Get Response from Server
            BufferedReader bufferedReader = null;
            String result = "";
            // Status codes of 400 and above are read from the error stream, so an error page is
            // returned as the body and fails JSON parsing in doWork.
            if (conn.getResponseCode() < 400) {
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            result = stringBuilder.toString();
            System.out.println("Server response:" + result);
            System.out.println("UPLOADED POST RESPONSE :" + (System.currentTimeMillis() - time));

            return result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when the caller did not supply launchCount.
     */
    public final int getLaunchCount() {
        return getInputData().getInt("launchCount", -1);
    }

    /**
     * Returns -1 when the caller did not supply recorderFileIndex.
     */
    public final int getRecorderFileIndex() {
        return getInputData().getInt("recorderFileIndex", -1);
    }
}
