// Stand-in for Google Identity Services' AuthorizationClient: no Google account here, so authorization fails.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AuthorizationClient {
    static final int SIGN_IN_REQUIRED = 4;

    AuthorizationClient() {
    }

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "no Google account on this device"));
    }

    public AuthorizationResult getAuthorizationResultFromIntent(Intent intent) throws ApiException {
        throw new ApiException(SIGN_IN_REQUIRED, "no authorization grant in the intent");
    }
}
