/* Stand-in for Google Play services' ApiException (not the real library): a failed call's status
   code, e.g. 12501 when the user left the sign-in screen without an account. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
