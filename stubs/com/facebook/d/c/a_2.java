/*
 * Stand-in for the Facebook share dialog, under the obfuscated names the app calls: it shares
 * link content through the system's share (ACTION_SEND).
 */
package com.facebook.d.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.d.b.b_2;

public class a_2 {
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Tells whether the dialog can show content of this kind: link content only. */
    public static boolean a(Class<?> contentType) {
        return contentType == b_2.class;
    }

    /** Shows the dialog with the content. */
    public void a(b_2 content) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString()));
    }
}
