// Stand-in for androidx Credential Manager's ClearCredentialException.
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
    private final String type;

    public ClearCredentialException(String type, CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
