// Stand-in for Firebase Remote Config's exception, which is not served here: raised by the
// file-backed FirebaseRemoteConfig stand-in when the server file cannot be read or parsed.
package com.google.firebase.remoteconfig;

/** A failure of the config stand-in, with a code saying what kind. */
public class FirebaseRemoteConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    /** What went wrong. */
    public enum Code {
        /** No more is known. */
        UNKNOWN,
        /** The server file could not be read or is not a JSON object. */
        SERVER_UNREADABLE
    }

    private final Code code;

    public FirebaseRemoteConfigException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public FirebaseRemoteConfigException(String message, Throwable cause, Code code) {
        super(message, cause);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
