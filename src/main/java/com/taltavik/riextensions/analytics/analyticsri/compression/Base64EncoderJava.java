/*
 * Same gzip-then-Base64 round trip as the Android encoder, but using the basic encoder and decoder
 * from java.util.Base64.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import java.util.Base64;

public class Base64EncoderJava implements Encoder{

    @Override
    public String encode(String data) {
        return Base64.getEncoder().encodeToString(GzipUtils.compress(data));
    }

    @Override
    public String decode(String data) {
        return GzipUtils.decompress(Base64.getDecoder().decode(data));
    }
}
