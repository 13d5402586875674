/* Stand-in for the Facebook SDK's CallbackManager (not the real library): the activity hands
 * every onActivityResult to it, and it routes the SDK's own request codes to the callbacks that
 * LoginManager and ShareDialog registered on it. */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** Returns true when the request code belonged to a callback registered on this manager. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
