// Stand-in for Facebook sharing: holds the result type a share dialog reports on success.
package com.facebook.share;

public final class Sharer {

    private Sharer() {
    }

    /** Handed to the share callback when the user posted the shared content. */
    public static final class Result {
        public Result() {
        }
    }
}
