/* Stand-in for the Facebook SDK's FacebookRequestError (not the real library): the error part of
 * a Graph answer. */
package com.facebook;

public final class FacebookRequestError {

    private final int requestStatusCode;
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode
                + ", errorType: " + errorType + ", errorMessage: " + errorMessage + "}";
    }
}
