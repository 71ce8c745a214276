// Stand-in for androidx Credential Manager: "Sign in with Google" signs in the device's Google account (the first that
// the device's AccountManager holds), answering with its Google ID credential; a device with no Google account has no
// credential, and a get fails with NoCredentialException. A clear succeeds.
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.UUID;
import java.util.concurrent.Executor;

public class CredentialManager {
    private final Context context;

    CredentialManager(Context context) {
        this.context = context;
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager(context);
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        Account[] accounts = AccountManager.get(this.context).getAccountsByType(GoogleIdTokenCredential.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            executor.execute(() -> callback.onError(new NoCredentialException("No credentials available")));
            return;
        }
        Bundle data = new Bundle();
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID, accounts[0].name);
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, UUID.nameUUIDFromBytes(accounts[0].name.getBytes()).toString());
        data.putString(GoogleIdTokenCredential.BUNDLE_KEY_DISPLAY_NAME, accounts[0].name.split("@")[0]);
        Credential credential = new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
                                          CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
