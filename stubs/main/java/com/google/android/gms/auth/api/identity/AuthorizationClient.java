// Stand-in for Google Identity Services' AuthorizationClient: the device's Google account (see CredentialManager's
// stand-in) grants the requested scopes at once, with no consent screen; without a Google account on the device,
// authorization fails.
package com.google.android.gms.auth.api.identity;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AuthorizationClient {
    static final int SIGN_IN_REQUIRED = 4;
    private final Context context;

    AuthorizationClient(Context context) {
        this.context = context;
    }

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        if (AccountManager.get(context).getAccountsByType(GoogleIdTokenCredential.GOOGLE_ACCOUNT_TYPE).length == 0) {
            return Tasks.forException(new ApiException(SIGN_IN_REQUIRED, "no Google account on this device"));
        }
        List<String> granted = new ArrayList<>();
        for (Scope scope : request.requestedScopes) {
            granted.add(scope.toString());
        }
        return Tasks.forResult(new AuthorizationResult(UUID.randomUUID().toString(), granted, null));
    }

    public AuthorizationResult getAuthorizationResultFromIntent(Intent intent) throws ApiException {
        throw new ApiException(SIGN_IN_REQUIRED, "no authorization grant in the intent");
    }
}
