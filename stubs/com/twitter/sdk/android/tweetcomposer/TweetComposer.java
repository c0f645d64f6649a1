/*
 * Stand-in for the Twitter tweet composer: it hands the tweet's text and image to the system's
 * share (ACTION_SEND).
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        /** Shows the composer. */
        public void d() {
            // Any app that accepts ACTION_SEND may take this, where the real composer opens
            // Twitter itself.
            Intent share = new Intent(Intent.ACTION_SEND)
                    .setType(image == null ? "text/plain" : "image/*")
                    .putExtra(Intent.EXTRA_TEXT, text);
            if (image != null) {
                share.putExtra(Intent.EXTRA_STREAM, image);
            }
            context.startActivity(share);
        }
    }
}
