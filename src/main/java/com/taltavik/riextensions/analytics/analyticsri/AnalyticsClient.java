/*
 * Declares the operations an analytics client offers: storing events, reading stored payloads,
 * checking pending items, giving the upload URL and setting values.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import java.io.IOException;

public interface AnalyticsClient {

    void storeEvent(String event, String data, boolean sendImmediately);

    String readPayload(String fileName) throws IOException;

    boolean hasPending(String name);

    String getUploadUrl();

    void setValue(String key, String value);
}
