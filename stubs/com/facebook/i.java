/*
 * Stand-in for the Facebook SDK's start, under the obfuscated name the app calls. Shares go out
 * through the system's share (see com.facebook.d.c.a_2), so there is nothing to set up.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class i {

    /** Starts the SDK. */
    public static void a(Context context) {
        Log.v("Facebook", "SDK started for " + context.getPackageName());
    }
}
