// Stand-in for androidx Credential Manager's GetCredentialException.
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
    private final String type;

    public GetCredentialException(String type, CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
