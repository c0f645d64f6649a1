/*
 * Stand-in for the Facebook link content, under the obfuscated names the app calls; a_2 is its
 * builder.
 */
package com.facebook.d.b;

import android.net.Uri;

public final class b_2 {
    private final Uri contentUrl;

    private b_2(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static final class a_2 {
        private Uri contentUrl;

        /** Sets the link. */
        public a_2 a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /** Builds the content. */
        public b_2 a() {
            return new b_2(contentUrl);
        }
    }
}
