// Stand-in for androidx Credential Manager's GetCredentialResponse.
package androidx.credentials;

public final class GetCredentialResponse {
    private final Credential credential;

    public GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public final Credential getCredential() {
        return credential;
    }
}
