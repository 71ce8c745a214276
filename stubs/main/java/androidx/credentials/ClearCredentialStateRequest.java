// Stand-in for androidx Credential Manager's ClearCredentialStateRequest.
package androidx.credentials;

public final class ClearCredentialStateRequest {
    public ClearCredentialStateRequest() {
    }
}
