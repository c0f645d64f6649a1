/*
 * Stand-in for the Google Play Games service, under the obfuscated names the app calls. The service
 * is not rebuilt: it keeps the local player's achievements, event totals and best leaderboard
 * scores in memory and logs each call under the tag "Games".
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    private static final String TAG = "Games";
    /** The games scope. */
    public static final String b = "https://www.googleapis.com/auth/games";
    /** The games API. */
    public static final String c = "Games.API";
    /**
     * Totals live only in these static objects for the life of the process, and the client
     * argument is never checked, where real calls need a connected client.
     */
    public static final Achievements f = new Achievements();
    public static final Events g = new Events();
    public static final Leaderboards h = new Leaderboards();

    public static final class Achievements {
        private final Set<String> unlocked = new HashSet<>();

        /** Unlocks an achievement. */
        public void a(GoogleApiClient client, String achievementId) {
            unlocked.add(achievementId);
            Log.i(TAG, "achievement " + achievementId + " unlocked; " + unlocked.size() + " in all");
        }

        /** Gives the intent of the achievements screen. */
        public Intent a(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class Events {
        private final Map<String, Integer> totals = new HashMap<>();

        /** Adds to an event. */
        public void a(GoogleApiClient client, String eventId, int increment) {
            int total = totals.merge(eventId, increment, Integer::sum);
            Log.i(TAG, "event " + eventId + " +" + increment + " = " + total);
        }
    }

    public static final class Leaderboards {
        private final Map<String, Long> best = new HashMap<>();

        /** Submits a score; the leaderboard keeps the best one. */
        public void a(GoogleApiClient client, String leaderboardId, long score) {
            // A higher score always wins here, where a real leaderboard can rank lower scores as
            // better.
            long top = best.merge(leaderboardId, score, Math::max);
            Log.i(TAG, "leaderboard " + leaderboardId + " score " + score + ", best " + top);
        }
    }
}
