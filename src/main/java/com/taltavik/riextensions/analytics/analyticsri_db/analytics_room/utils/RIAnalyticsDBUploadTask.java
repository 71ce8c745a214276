/*
 * Uploads the oldest stored analytics events from the Room database and removes them once the
 * server accepts them. upload counts the rows, fetchEvents reads up to the requested number and
 * records the lowest and highest uid seen, chunkAndCompress joins and encodes them, and
 * sendRequest posts them together with that uid range. Only a JSON reply whose response field is
 * "ok" leads to deleteEventsBetween over the range, after which the fresh row count is returned as
 * remaining. Each step is appended to progressJson and pushed to the optional listener, so a
 * caller can follow the task while it runs.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.SharedPreferences;

import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsDBAccessor;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RIAnalyticsDBUploadTask {

    public RIAnalyticEventDB database;

    /**
     * These start at the int extremes so the first uid fetchEvents sees becomes both bounds; they
     * live on the instance, so a second fetch on the same task can only widen the range.
     */
    public long minEventId = 2147483647;
    public long maxEventId = -2147483648;

    /**
     * Static, so it switches console output for every task at once.
     */
    public static boolean debugEnabled;

    public SharedPreferences prefs;

    public Base64EncoderAndroid encoder;
    /**
     * Raw body of the last reply, or null when the request failed or was redirected.
     */
    public String lastResponse;
    public RIAnalyticsDBUploadTaskProgressListener progressListener;
    public JSONObject progressJson;
    public long lastStepTime;
    /**
     * A random id made once for each task instance.
     */
    public UUID taskId = UUID.randomUUID();

    public RIAnalyticsDBUploadTask(RIAnalyticEventDB database, SharedPreferences prefs,RIAnalyticsDBUploadTaskProgressListener progressListener){
        this.database = database;
        this.prefs = prefs;
        this.progressListener = progressListener;
        encoder = new Base64EncoderAndroid();
        progressJson = new JSONObject();
        try {
            // The stack_trace array must exist before logStep can append to it.
            progressJson.put("stack_trace",new JSONArray());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public final String prepareData(List<String> data)
    {
        return  chunkAndCompress(data);
    }

    /**
     * Posts params as a UTF-8 body with the given method, bypassing any system proxy, and returns
     * the reply with its line breaks dropped; any exception, including a 4xx or 5xx reply, or a
     * 301/302 redirect yields null.
     */
    public final String sendRequest(String url, int connectionTimeoutMs, int readTimeout, String params, String postString)
    {
        logStep("connection server: " + url,"connecting_to_server");

        String serverResponse = null;
        OutputStream out;
        try
        {
            URL urlObject = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection(java.net.Proxy.NO_PROXY);
            connection.setRequestMethod(postString);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(connectionTimeoutMs);
            connection.setReadTimeout(readTimeout);
            debugLog("Params Ready");

            byte[] input = params.getBytes(StandardCharsets.UTF_8);
            out = connection.getOutputStream();
            out.write(input);

            out.flush();
            out.close();

            // getOutputStream already opened the connection, so this call has no further effect.
            connection.connect();

            logStep("Connection Successful","connection_success");

            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM)
            {
                // redirects are not followed; no response is returned
            }
            else
            {
                logStep("Reading Response", "reading_response");
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer result_buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    result_buffer.append(line);
                }
                reader.close();

                debugLog("Reading Response Successful");
                serverResponse = result_buffer.toString();

                debugLog("Server response: "+serverResponse);
            }
        }
        catch (Exception e)
        {
            debugLog("error in conn:" + e);
            return null;
        }


        return serverResponse;
    }

    public final String chunkAndCompress(List<String> batchedData)
    {

        long startTime = System.currentTimeMillis();
        StringBuilder chunkedData = new StringBuilder();

        for (int i = 0; i < batchedData.size(); i++)
        {
            chunkedData.append(batchedData.get(i));
            chunkedData.append("\n");
        }

        // Each event is followed by a newline, so ["a","b"] is encoded as "a\nb\n".
        String compressedData = encoder.encode(chunkedData.toString());

        long compressedSize = compressedData.getBytes().length;
        long timeTaken = System.currentTimeMillis() - startTime;

        debugLog("Took "+timeTaken+" ms, to chunkify data..compression time: "+timeTaken+" Size "+compressedSize );

        return compressedData;
    }

    public JSONObject getProgressJson() {
        return progressJson;
    }

    /**
     * Reads up to numberOfRows rows in uid order and returns their JSON strings, skipping null
     * rows and rows without JSON. Skipped rows do not move the uid bounds, yet a later range
     * delete covers them: uids 7, 8 and 9 with 8 lacking JSON give two strings and range 7-9, and
     * deleting 7..9 removes all three rows.
     */
    public final List<String> fetchEvents(int numberOfRows,RIAnalyticsDBAccessor accessor){

        long deleteStart = System.currentTimeMillis();

        List<RIAnalyticEventsTableRow> events =   accessor.getEventsBatch(numberOfRows);

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {

            if(events.get(i) == null)continue;
            if (events.get(i).eventJson != null){
                if(events.get(i).uid < minEventId){
                    minEventId = events.get(i).uid;
                }

                if(events.get(i).uid > maxEventId){
                    maxEventId = events.get(i).uid;
                }

                String item = events.get(i).eventJson;
                rows.add(item);
            }
        }


        long timeTaken = System.currentTimeMillis() - deleteStart;

        debugLog("Took "+timeTaken+" ms, to access data of Size "+rows.size()+" rows Range "+minEventId+"-"+maxEventId );

        return rows;
    }

    public  void debugLog(String message){
        if (debugEnabled)
            System.out.println("DBRoomWorker>> "+message);
    }

    /**
     * Prints when debugEnabled, then appends the step with the milliseconds since the previous one
     * (steps at 1000 and 1250 record 250 for the second); JSON errors are swallowed and the
     * listener is notified regardless.
     */
    public void logStep(String message,String stepName){
        if (debugEnabled)
        System.out.println("DBRoomWorker>> "+message);

        try{
            long time = System.currentTimeMillis();

            long diff =  time - lastStepTime;
            lastStepTime = time;

            JSONObject stepJson = new JSONObject();
            stepJson.put("timeSincePreviousStep",diff);
            stepJson.put("task",stepName);

            JSONArray stackTrace = progressJson.getJSONArray("stack_trace");
            stackTrace.put(stepJson);
        }catch (Exception e){
        }

        if(progressListener != null) {
            progressListener.onProgress(progressJson);
        }
    }

    /**
     * remaining is -1 without network for source auto, 0 for an empty table, the fresh count after
     * a successful delete, and otherwise the row count minus the batch size: 250 rows and a batch
     * of 100 give 150.
     */
    public RIAnalyticsDBUploadTaskResult upload(int numberOfRowsToUpload, String url, String source, String args){

        String lastEventRangeSent = "0-0";


        // Only the auto source checks connectivity; other sources go straight on to the request.
        if (source.equals("auto")){
            if (!Utility.isNetworkConnected()) {
                return new RIAnalyticsDBUploadTaskResult("no_internet",-1,false);
            }
        }

        lastStepTime = System.currentTimeMillis();
        putField("taskStartTime",""+lastStepTime);

        RIAnalyticsDBAccessor accessor =  database.accessor();

        try {
            // getString throws if the stored value is not a string, so any failure keeps the "0-0"
            // default.
            lastEventRangeSent = prefs.getString("lastSuccessfulEventRange","0-0");
        }catch (Exception e){}


        // Capping the fetch at the row count means an empty table asks for 0 rows and stops at the
        // empty check.
        int rowsInDB = accessor.getEventCount();
        int bufferRows = rowsInDB - numberOfRowsToUpload;

        List<String> data = fetchEvents(Math.min(rowsInDB,numberOfRowsToUpload),accessor);

        if (data.isEmpty()){
            logStep("No new Events to upload","no_events_to_upload");
            return new RIAnalyticsDBUploadTaskResult("events_db_empty",0,true);
        }

        // Published before the request so a listener can see which uids this attempt covers.
        putField("eventRange",minEventId+"-"+maxEventId);

        String preparedData = prepareData(data);

        try {

            logStep("Started Post Req...Sending.." + data.size() + "..events "+minEventId+"-"+maxEventId+" lastSuccessfulRange  "+lastEventRangeSent+" : "+source,"preparing_post_params");

            String params = args + "&data=" + URLEncoder.encode(preparedData, "UTF-8");

            params += "&requestSource=uploadWorkerDB_" + source;
            // The server receives both the range being sent and the last range stored as
            // successful.
            params += "&eventRange="+ minEventId+"-"+maxEventId;
            params += "&lastSuccessfulEventRange="+lastEventRangeSent;
            params += "&simplifiedJSONResponse=true";

            params += "&lastExecutedTaskInfo="+prefs.getString("last_executed_task_info","{}");

            long startTime = System.currentTimeMillis();


            lastResponse = sendRequest(url, 10000, 10000, params, "POST");
            logStep("Response Received","response_received");

            // A reply with the text error anywhere fails, even if its response field is ok.
            if (lastResponse != null && !lastResponse.contains("error"))
            {
                try {
                    JSONObject reader = new JSONObject(lastResponse);
                    String response = "";
                    if (reader.has("response"))
                    {
                        String res = reader.getString("response");
                        // Any value other than ok leaves response empty, which fails further down
                        // after the timing is recorded.
                        if (res.equals("ok"))
                        {
                            response = "success";
                        }

                    }
                    else
                    {
                        logStep("Response invalid","invalid_response");
                        return new RIAnalyticsDBUploadTaskResult(lastResponse,bufferRows,false);
                    }




                    long timeTaken = System.currentTimeMillis() - startTime;

                    debugLog("Took "+timeTaken+" ms, Get Response for "+data.size()+" rows");

                    putField("responseTime",""+timeTaken);

                    if(response.equals("success"))
                    {

                        logStep("Response Is Valid", "deleting_events");

                        long deleteStart = System.currentTimeMillis();

                        debugLog("Deleting N rows "+data.size()+" Range : "+minEventId+"-"+maxEventId);

                        // BETWEEN is inclusive, so range 5-9 removes uids 5 through 9.
                        accessor.deleteEventsBetween(minEventId, maxEventId);

                        timeTaken = System.currentTimeMillis() - deleteStart;
                        logStep("Took "+timeTaken+" ms, to delete data of Size "+data.size()+" rows", "events_deleted");

                        // The fresh count already holds the unsent backlog and any rows queued
                        // meanwhile.
                        int updatedRows = accessor.getEventCount();

                        return new RIAnalyticsDBUploadTaskResult(lastResponse,updatedRows,true);
                    }
                    else{
                        return new RIAnalyticsDBUploadTaskResult(lastResponse,bufferRows,false);
                    }
                } catch (Exception e) {

                    debugLog("Response Not Valid");

                    logStep("Response invalid","exception:"+e.getMessage());

                    // Reached when the reply is not a JSON object, or when deleting or recounting
                    // throws.
                    return new RIAnalyticsDBUploadTaskResult(e.getMessage(),bufferRows,false);
                }
            }
            else{
                logStep("Response invalid","failed:response-"+lastResponse);
                return new RIAnalyticsDBUploadTaskResult(lastResponse,bufferRows,false);
            }
        } catch (Exception e) {
            // Catches failures outside reply parsing, such as a progress listener throwing from
            // logStep.
            logStep("failed","exception:"+e.getMessage());
            debugLog("Exception "+e.getMessage());

            return new RIAnalyticsDBUploadTaskResult(e.getMessage(),bufferRows,false);
        }
    }

    /**
     * Sets or overwrites a top-level key of progressJson and notifies the listener; JSON errors
     * are ignored.
     */
    public void putField(String key, String value){
        try{
            progressJson.put(key,value);
        }catch (JSONException ignored){}
        if(progressListener != null) {
            progressListener.onProgress(progressJson);
        }
    }


}
