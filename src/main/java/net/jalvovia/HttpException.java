/*
 * Reports an HTTP failure as an IOException with its status code. Every constructor chains down to
 * the four-argument one, and -1 stands for a failure with no status code.
 */
package net.jalvovia;

import java.io.IOException;

/**
 * An IOException that represents a http request failure.
 */
public final class HttpException extends IOException {
    private final int statusCode;

    public HttpException(int statusCode) {
        this("Http request failed with status code: " + statusCode, statusCode);
    }

    public HttpException(String message) {
        this(message, -1);
    }

    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    public HttpException(String message, int statusCode, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
