// Stand-in for UMP's ConsentInformation: an update succeeds at once and reports that no consent is required.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private int consentStatus = ConsentStatus.UNKNOWN;
    private PrivacyOptionsRequirementStatus privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        consentStatus = ConsentStatus.NOT_REQUIRED;
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        if (successListener != null) {
            successListener.onConsentInfoUpdateSuccess();
        }
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequirementStatus;
    }

    public void reset() {
        consentStatus = ConsentStatus.UNKNOWN;
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN;
    }
}
