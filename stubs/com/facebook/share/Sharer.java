/* Stand-in for the Facebook SDK's Sharer (not the real library): what a share dialog answers. */
package com.facebook.share;

public interface Sharer {

    final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
