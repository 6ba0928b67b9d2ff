// Stand-in for a user-consent library, which is not served here: the consent info update always
// succeeds at once, and canRequestAds() answers from the system property "consent.canRequestAds"
// (default "true").
package consent;

import android.app.Activity;

/** What is known of the user's consent to ads. */
public class ConsentInformation {

    /** System property that says whether ads may be requested. */
    static final String CAN_REQUEST_ADS_PROPERTY = "consent.canRequestAds";

    ConsentInformation() {
    }

    /** True unless the system property "consent.canRequestAds" says "false". */
    public boolean canRequestAds() {
        return Boolean.parseBoolean(System.getProperty(CAN_REQUEST_ADS_PROPERTY, "true").trim());
    }

    /** Calls the success listener at once; the failure listener is never called. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** Called when the consent info was updated. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Called when the consent info could not be updated. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
