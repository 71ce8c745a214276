package com.taltavik.riextensions.analytics.analyticsri.compression;

/**
 * encode and decode have to be exact inverses, because completed uploads are decoded back into
 * events.
 */
public interface Encoder {

    String encode(String data);

    String decode(String data);
}
