/* Stand-in for the Facebook SDK's SharePhoto (not the real library): one photo, given as an
 * image uri. */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {

    private final Uri imageUrl;

    private SharePhoto(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {

        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(imageUrl);
        }
    }
}
