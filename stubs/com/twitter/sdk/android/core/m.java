/*
 * Stand-in for the Twitter kit's start, under the obfuscated name the app calls. Tweets go out
 * through the system's share (see TweetComposer), so there is nothing to set up.
 */
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public class m {

    /** Starts the kit. */
    public static void a(Context context) {
        // Only logs; nothing is set up.
        Log.v("Twitter", "kit started for " + context.getPackageName());
    }
}
