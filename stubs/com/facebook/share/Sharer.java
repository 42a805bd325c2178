/*
 * Holds only a share's post id.
 */
package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer.
 */
public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }

        @Override
        public String toString() {
            return "Result{postId=" + postId + "}";
        }
    }
}
