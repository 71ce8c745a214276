/*
 * Uploads a caller-supplied list of event strings to a server and reports each stage as JSON
 * progress. upload joins the strings with newlines, passes them through Base64EncoderAndroid,
 * builds a form-encoded body and posts it with sendRequest, then reads the reply as JSON. Stages
 * are recorded through logStep or addInfo, which add to the shared stackTraceJson and hand that
 * same object to the optional progress listener. No database is touched, so the result's remaining
 * count is 0 for an empty list and -1 in every other case.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.SharedPreferences;

import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RIAnalyticsDBCustomDataUploadTask {

    public Base64EncoderAndroid encoder;

    /**
     * Raw body of the last reply, or null when the request failed or was redirected; it stays set
     * after upload returns.
     */
    public String responseBody;

    /**
     * Collects step records under stack_trace plus any keys set through addInfo; this one object
     * is passed to the listener on every update.
     */
    public JSONObject stackTraceJson;
    public RIAnalyticsDBUploadTaskProgressListener progressListener;
    public SharedPreferences prefs;
    /**
     * Clock reading of the last logged step, from which logStep computes each step's elapsed time;
     * upload resets it at the start.
     */
    public long lastStepTime;

    public RIAnalyticsDBCustomDataUploadTask(Base64EncoderAndroid encoder, SharedPreferences prefs,RIAnalyticsDBUploadTaskProgressListener progressListener){
        this.progressListener = progressListener;
        this.encoder = encoder;
        stackTraceJson = new JSONObject();
        this.prefs = prefs;
        try {
            // The checked JSONException is rethrown unchecked so the constructor needs no throws
            // clause.
            stackTraceJson.put("stack_trace",new JSONArray());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public final String prepareData(List<String> data)
    {
        return  chunkAndCompress(data);
    }

    /**
     * Sends params as the request body using postString as the HTTP method, bypassing any system
     * proxy, and returns the whole reply or null on any exception or a 301/302 reply. Reply lines
     * are joined without their line breaks, so a body of "a" and "b" on two lines comes back as
     * "ab".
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

            // The body is written as UTF-8 bytes; getOutputStream already opens the connection, so
            // the later connect call has no further effect.
            byte[] input = params.getBytes(StandardCharsets.UTF_8);
            out = connection.getOutputStream();
            out.write(input);

            out.flush();
            out.close();

            connection.connect();

            logStep("Connection Successful","connection_success");

            // For a redirect, serverResponse stays null, the same result a failure gives.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM)
            {
                // redirects are not followed; no response is returned
            }
            else
            {
                logStep("Reading Response", "reading_response");
                // A 4xx or 5xx reply makes getInputStream throw, which lands in the catch and
                // returns null.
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
            // The error is only logged and printed; the caller sees it as a null reply.
            debugLog("error in conn:" + e);
            e.printStackTrace();
            return null;
        }


        return serverResponse;
    }

    /**
     * Appends a newline after every entry before encoding, so ["a","b"] is encoded as "a\nb\n".
     */
    public final String chunkAndCompress(List<String> batchedData)
    {

        long startTime = System.currentTimeMillis();
        StringBuilder chunkedData = new StringBuilder();

        for (int i = 0; i < batchedData.size(); i++)
        {
            chunkedData.append(batchedData.get(i));
            chunkedData.append("\n");
        }

        String compressedData = encoder.encode(chunkedData.toString());

        // The size is measured in the platform's default charset and only feeds the log line.
        long compressedSize = compressedData.getBytes().length;
        long timeTaken = System.currentTimeMillis() - startTime;

        debugLog("Took "+timeTaken+" ms, to chunkify data..compression time: "+timeTaken+" Size "+compressedSize );

        return compressedData;
    }

    /**
     * Discards every message, so all debugLog calls in this class produce no output.
     */
    public void debugLog(String message){
    }


    /**
     * Records the step name with the milliseconds since the previous step: a task start at 1000
     * and a step at 1250 store 250. Called before upload has set lastStepTime, the first diff
     * equals the whole clock value. JSON errors are swallowed, and the listener is notified either
     * way.
     */
    public void logStep(String message,String stepName){
        try{
            long time = System.currentTimeMillis();

            long diff =  time - lastStepTime;
            lastStepTime = time;

            JSONObject stepJson = new JSONObject();
            stepJson.put("timeSincePreviousStep",diff);
            stepJson.put("task",stepName);

            JSONArray stackTrace = stackTraceJson.getJSONArray("stack_trace");
            stackTrace.put(stepJson);
        }catch (Exception e){
        }

        if(progressListener != null) {
            progressListener.onProgress(stackTraceJson);
        }
    }

    /**
     * Sets or overwrites a top-level key of stackTraceJson, then notifies the listener; JSON
     * errors are ignored.
     */
    public void addInfo(String key,String value){
        try {
            stackTraceJson.put(key,value);
        } catch (JSONException e) {
        }

        if(progressListener != null) {
            progressListener.onProgress(stackTraceJson);
        }
    }

    /**
     * args must already be form-encoded, since only the data value is encoded here; source only
     * labels the request.
     */
    public RIAnalyticsDBUploadTaskResult upload(List<String> data,String url,String source,String args){

        lastStepTime = System.currentTimeMillis();
        // Resetting lastStepTime first makes the first logged step measure its time from the task
        // start.
        addInfo("taskStartTime",""+lastStepTime);

        if (data.isEmpty()){
            // An empty list counts as a success with nothing remaining, and no request is made.
            logStep("No new Events to upload","no_events_to_upload");
            return new RIAnalyticsDBUploadTaskResult("events_db_empty",0,true);
        }

        String preparedData = prepareData(data);

        try {

            logStep("Started Post Req...Sending.." + data.size() + "..events "+source,"preparing_post_params");

            // URL-encoding the payload keeps characters such as & and = inside it from splitting
            // the form fields.
            String params = args + "&data=" + URLEncoder.encode(preparedData, "UTF-8");

            params += "&requestSource=uploadWorkerDB_" + source;
            params += "&simplifiedJSONResponse=true";

            // Falls back to "{}" when the preference is unset.
            params += "&lastExecutedTaskInfo="+prefs.getString("last_executed_task_info","{}");

            long startTime = System.currentTimeMillis();


            responseBody = sendRequest(url, 10000, 10000, params, "POST");
            logStep("Response Received","response_received");

            // A reply containing the text error anywhere fails, even valid JSON such as
            // {"response":"ok","msg":"no error"}.
            if (responseBody != null && !responseBody.contains("error"))
            {
                try {
                    JSONObject reader = new JSONObject(responseBody);
                    String response = "";
                    // Only a response field equal to "ok" succeeds; any other value leaves
                    // response empty and fails after the timing is recorded, while a missing field
                    // fails at once.
                    if (reader.has("response"))
                    {
                        String res = reader.getString("response");
                        if (res.equals("ok"))
                        {
                            response = "success";
                        }

                    }
                    else
                    {
                        logStep("Response invalid","invalid_response");
                        return new RIAnalyticsDBUploadTaskResult(responseBody,-1,false);
                    }




                    long timeTaken = System.currentTimeMillis() - startTime;

                    debugLog("Took "+timeTaken+" ms, Get Response for "+data.size()+" rows");

                    addInfo("responseTime",""+timeTaken);

                    if(response.equals("success"))
                    {

                        logStep("Response Is Valid", "deleting_events");

                        long deleteStart = System.currentTimeMillis();

                        timeTaken = System.currentTimeMillis() - deleteStart;
                        logStep("Took "+timeTaken+" ms, to delete data of Size "+data.size()+" rows", "events_deleted");

                        return new RIAnalyticsDBUploadTaskResult(responseBody,-1,true);
                    }
                    else{
                        return new RIAnalyticsDBUploadTaskResult(responseBody,-1,false);
                    }
                } catch (Exception e) {

                    debugLog("Response Not Valid");

                    logStep("Response invalid","exception:"+e.getMessage());

                    // A reply that is not a JSON object ends here, with the exception message as
                    // the result text.
                    return new RIAnalyticsDBUploadTaskResult(e.getMessage(),-1,false);
                }
            }
            else{
                logStep("Response invalid","failed:response-"+responseBody);
                return new RIAnalyticsDBUploadTaskResult(responseBody,-1,false);
            }
        } catch (Exception e) {
            // Catches failures outside reply parsing, such as a progress listener throwing from
            // logStep.
            logStep("failed","exception:"+e.getMessage());
            debugLog("Exception "+e.getMessage());

            return new RIAnalyticsDBUploadTaskResult(e.getMessage(),-1,false);
        }

    }


}
