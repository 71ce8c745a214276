/*
 * Gzip-compresses a string and Base64-encodes the bytes with the Play services Base64Utils helper;
 * decode runs the same two steps in reverse.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

public class Base64EncoderAndroid implements Encoder{

    public boolean isEnabled = false;

    @Override
    public String encode(String data) {
        return com.google.android.gms.common.util.Base64Utils.encode(GzipUtils.compress(data));
    }


    @Override
    public String decode(String data){

        return GzipUtils.decompress(com.google.android.gms.common.util.Base64Utils.decode(data));
    }
}
