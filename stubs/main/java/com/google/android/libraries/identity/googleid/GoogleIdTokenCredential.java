// Stand-in for Google Identity's GoogleIdTokenCredential, read from a credential's data bundle.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
    public static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
    public static final String BUNDLE_KEY_DISPLAY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME";
    /** Stand-in only: the AccountManager type of the device's Google accounts. */
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        if (data == null || data.getString(BUNDLE_KEY_ID) == null || data.getString(BUNDLE_KEY_ID_TOKEN) == null) {
            throw new GoogleIdTokenParsingException(new IllegalArgumentException("no Google ID token in the credential data"));
        }
        return new GoogleIdTokenCredential(data);
    }

    public String getId() {
        return getData().getString(BUNDLE_KEY_ID);
    }

    public String getDisplayName() {
        return getData().getString(BUNDLE_KEY_DISPLAY_NAME);
    }
}
