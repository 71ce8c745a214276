// Stand-in for Google Identity's GoogleIdTokenParsingException.
package com.google.android.libraries.identity.googleid;

public final class GoogleIdTokenParsingException extends RuntimeException {
    public GoogleIdTokenParsingException(Throwable cause) {
        super(cause);
    }
}
