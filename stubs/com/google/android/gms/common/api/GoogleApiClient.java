/*
 * Stand-in for the Google Play services API client, under the obfuscated names the app calls.
 * The sign-in service is not rebuilt: connecting signs in a local player. The answer comes on the
 * main thread a round trip later, as from a remote service.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    static final long ROUND_TRIP_MILLIS = 250;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    /** Connects; onConnected follows a round trip later. Connected already, it does nothing. */
    public void b() {
        if (connected) {
            return;
        }
        // Connecting always succeeds here after ROUND_TRIP_MILLIS with no account check, where the
        // real client can fail and report to its connection-failed listener.
        handler.postDelayed(() -> {
            connected = true;
            Log.i("Games", "local player signed in");
            connectionCallbacks.onConnected(null);
        }, ROUND_TRIP_MILLIS);
    }

    /** Disconnects, which signs the player out. */
    public void c() {
        connected = false;
        Log.i("Games", "signed out");
    }

    /** Tells whether the client is connected. */
    public boolean d() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        /** The local player never fails to connect, so the listener is not called here. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Adds an API or a scope, such as Games.c and Games.b. */
        public Builder a(String apiOrScope) {
            // The argument is ignored, where the real builder refuses to build a client without at
            // least one API.
            return this;
        }

        /** Builds the client. */
        public GoogleApiClient b() {
            return client;
        }
    }
}
