/* Stand-in for the Facebook SDK's FacebookAuthorizationException (not the real library): the
 * login screen answered with an error. */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
