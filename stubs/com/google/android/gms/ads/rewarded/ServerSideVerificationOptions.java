/* Stand-in for Google Mobile Ads' ServerSideVerificationOptions (not the real library): the user id
   sent along with the server-side reward callback. */
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    private final String userId;

    private ServerSideVerificationOptions(String userId) {
        this.userId = userId;
    }

    /** The user id given to the Builder (null if none). */
    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private String userId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(userId);
        }
    }
}
