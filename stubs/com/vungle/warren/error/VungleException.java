/* Stand-in for Vungle's VungleException (not the real library): an SDK failure with a message. */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
