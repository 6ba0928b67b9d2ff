// Stand-in for a user-consent library's form error, which is not served here: a code and a
// message.
package consent;

/** Why a consent step failed. */
public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
