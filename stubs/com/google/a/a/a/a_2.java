/*
 * Stand-in for the games sign-in helper, under the obfuscated names the app calls: it resolves a
 * failed connection or shows its error in a dialog.
 */
package com.google.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class a_2 {

    /**
     * Starts the resolution of a failed connection for result and returns true; without one, shows
     * the message and returns false.
     */
    public static boolean a(Activity activity, GoogleApiClient client, ConnectionResult result,
                            int requestCode, String message) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution is gone; try to connect again.
                client.b();
                return false;
            }
        }
        showError(activity, message + " (" + result.getErrorCode() + ")");
        return false;
    }

    /** Shows the error of a failed sign-in. */
    public static void a(Activity activity, int requestCode, int resultCode, int messageId) {
        // requestCode and resultCode are ignored here and the messageId text is always shown,
        // whereas the games helper this imitates picks its message by the result code.
        showError(activity, activity.getString(messageId));
    }

    private static void showError(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }
}
