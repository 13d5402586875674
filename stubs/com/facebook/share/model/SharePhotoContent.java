/* Stand-in for the Facebook SDK's SharePhotoContent (not the real library): a photo post. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        // The content url is always null here, whereas the SDK's builder can also set one on a
        // photo post.
        super(null);
        this.photos = Collections.unmodifiableList(new ArrayList<SharePhoto>(photos));
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static final class Builder {

        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
