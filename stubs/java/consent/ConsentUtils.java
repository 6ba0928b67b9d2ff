// Stand-in for a user-consent library's entry points, which are not served here: one shared
// ConsentInformation, and no consent form is ever required (the dismissed listener gets null).
package consent;

import android.app.Activity;
import android.content.Context;

/** Entry points of the consent stand-in. */
public final class ConsentUtils {

    private static ConsentInformation consentInformation;

    private ConsentUtils() {
    }

    /** Returns the one shared ConsentInformation. */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /** No form is required, so the listener is called at once with no error. */
    public static void showConsentFormIfRequired(Activity activity,
            OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** Called when the consent form is gone; the error is null when all went well. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
