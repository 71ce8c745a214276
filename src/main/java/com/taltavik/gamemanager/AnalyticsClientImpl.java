/*
 * Implements the analytics client's storage on libGDX local files. Events are written or appended
 * to a local path, checked for existence, and read back whole as a string through repeated
 * fixed-size chunk reads. readPayload and hasPending strip a leading slash before the lookup,
 * while storeEvent and setValue use the path as given. The upload target returned is only the
 * lowercase application type name.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.analytics.analyticsri.AnalyticsClient;

import java.io.IOException;
import java.io.InputStream;

public class AnalyticsClientImpl implements AnalyticsClient {

    /**
     * Reads at most 1000 bytes and returns a copy sized to what was read, or null when read yields
     * 0 or -1, so a 0-byte read also ends readPayload's loop.
     */
    public static byte[] readChunk(InputStream inputStream) throws IOException {
        int n;
        byte[] buffer = new byte[ 1000 ];
        n = inputStream.read( buffer , 0 , buffer.length );
        if( n == 0 || n == -1) {
            return null;
        } else {
            byte[] ret = new byte[ n ];
            System.arraycopy( buffer , 0 , ret , 0 , n );
            return ret;
        }
    }

    @Override
    public void storeEvent(String urlPath, String eventData, boolean append) {
        Gdx.files.local( urlPath ).writeString( eventData, append );
    }

    @Override
    public String readPayload(String urlPath) throws IOException {
        if( urlPath.startsWith( "/" ) ) {
            urlPath = urlPath.substring( 1 );
        }
        FileHandle f = Gdx.files.local( urlPath );
        Debug.logInfo( "Loading..." + urlPath );
        InputStream inputStream = f.read();
        java.io.ByteArrayOutputStream payload = new java.io.ByteArrayOutputStream();
        byte[] bytes = null;
        try {
        while( true ) {
            bytes = readChunk( inputStream );
            if( bytes == null ) {
                // The collected bytes are decoded with the platform default charset.
                return new String( payload.toByteArray() );
            }
            payload.write( bytes, 0, bytes.length );
        }
        } finally {
            // The stream is closed whether the loop returns or a read throws.
            inputStream.close();
        }
    }

    @Override
    public boolean hasPending(String urlPath) {
        if( urlPath.startsWith( "/" ) ) {
            urlPath = urlPath.substring( 1 );
        }
        return Gdx.files.local( urlPath ).exists();
    }

    @Override
    public String getUploadUrl() {
        // For example, the Android application type gives "android".
        return Gdx.app.getType().name().toLowerCase();
    }

    @Override
    public void setValue(String key, String value) {
        Gdx.files.local( key ).writeString( value, false );
    }
}
