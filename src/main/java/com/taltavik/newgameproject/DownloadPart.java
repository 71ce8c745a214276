/*
 * Downloads one byte range of a URL into a local file through libGDX's asynchronous HTTP client,
 * resuming after any bytes already on disk. download returns at once; the response listener later
 * writes the body and updates progress and state, so callers poll those fields. A part whose file
 * already covers the range completes without a request.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class DownloadPart {
    public FileHandle file;
    public String url;
    public long rangeStart;
    public long rangeEnd;
    public int state; //1 - started, 2 - complete, 3 - failed
    public int progress;
    public boolean resuming;
    /**
     * Resets resuming and sets state to started before any check, so a caller polling state sees
     * progress immediately.
     */
    public void download(){
        System.out.println("DownloadPart->download:" + url + ", byte_range=" + rangeStart + "-" + rangeEnd);
        state = 1;
        resuming = false;
        try {
            // Existing file bytes count as already received, e.g. range 0-999 with 400 bytes on
            // disk requests 400-999; rangeStart itself is advanced, so calling download again
            // shifts it further.
            if(file.exists()) {
                System.out.println("DownloadPart file detected: resuming..." + file.length());
                this.rangeStart += file.length();
                resuming = true;
                // Nothing remains to fetch, so the part is marked complete with no request.
                if (rangeStart >= rangeEnd) {
                    this.progress = 100;
                    this.state = 2;
                    return;
                }

            }


            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
            httpRequest.setHeader("Range", "Bytes=" + rangeStart + "-" + rangeEnd);
            httpRequest.setUrl(url);
            // The listener runs after download returns; state stays 1 until it sets 2 or 3.
            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {

                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    InputStream input = null;
                    OutputStream out = null;
                    try {
                        int statusCode = httpResponse.getStatus().getStatusCode();
                        // Only 200 (whole body) and 206 (partial body) are accepted; anything else
                        // fails the part.
                        if(statusCode != 200  &&  statusCode != 206) {
                            System.out.print("Response Failed exception " + url);
                            state = 3;
                            return;
                        }
                        // A full response to a resumed request rewrites the file from the start.
                        if(resuming && statusCode != 206) {
                            // Restores the original start, e.g. 400 back to 0, so totalSize covers
                            // the full body and the file is opened for overwrite.
                            rangeStart -= file.length();
                            resuming = false;
                        }
                        // Denominator for the percentage; it must be computed after the possible
                        // rangeStart restore.
                        long totalSize = rangeEnd - rangeStart;

                        input = httpResponse.getResultAsStream();
                        // Appends when resuming, otherwise truncates and writes from the start.
                        out = file.write(resuming);
                        long completed = 0;
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = input.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, len);
                            completed += len;
                            // Percentage of the expected size, e.g. 300 of 600 bytes gives 50.
                            progress = (int) (((double) completed / totalSize) * 100);
                        }
                        input.close();
                        out.close();

                        state = 2;

                    } catch (Throwable t) {
                        System.out.print("Response Failed exception " + url);
                        t.printStackTrace();
                        state = 3;
                    } finally {
                        try {
                            if(input!=null) input.close();
                            if(out!=null) out.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                        // Any exit that did not reach completion is recorded as failed, including
                        // a stream that threw mid-copy.
                        if(state != 2) state = 3;

                    }
                }

                @Override
                public void failed(Throwable throwable) {
                    System.out.print("Response Failed Failed " + url);
                    throwable.printStackTrace();
                    state = 3;
                }
            });
        }catch (Exception e){
            // Failures before the request is sent are only printed, leaving state at 1.
            e.printStackTrace();
        }
    }

}
