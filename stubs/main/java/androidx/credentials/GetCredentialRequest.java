// Stand-in for androidx Credential Manager's GetCredentialRequest.
package androidx.credentials;

import java.util.ArrayList;
import java.util.List;

public final class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions;
    private final boolean preferImmediatelyAvailableCredentials;

    GetCredentialRequest(List<CredentialOption> credentialOptions, boolean preferImmediatelyAvailableCredentials) {
        this.credentialOptions = credentialOptions;
        this.preferImmediatelyAvailableCredentials = preferImmediatelyAvailableCredentials;
    }

    public static final class Builder {
        private final List<CredentialOption> credentialOptions = new ArrayList<>();
        private boolean preferImmediatelyAvailableCredentials;

        public Builder addCredentialOption(CredentialOption option) {
            credentialOptions.add(option);
            return this;
        }

        public Builder setPreferImmediatelyAvailableCredentials(boolean prefer) {
            this.preferImmediatelyAvailableCredentials = prefer;
            return this;
        }

        public GetCredentialRequest build() {
            return new GetCredentialRequest(new ArrayList<>(credentialOptions), preferImmediatelyAvailableCredentials);
        }
    }
}
