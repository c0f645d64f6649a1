/*
 * Gives the tests one way to start MainActivity and to feed it touches and time. launch() sets the
 * controller and activity that every other helper reads, so it must run first. Time passes only on
 * the main looper's clock through idle(). touch() stamps each event with that clock, so the length
 * of a tap is the idle between its down and its up. The sound and vibrator helpers read back what
 * the app played.
 */
package com.pack.cjit.rubberchicken;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Starts MainActivity as the app does and drives it as a person would. */
abstract class ChickenTestBase {
    static final float X = 200, Y = 300;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Holds the time of the last ACTION_DOWN so that every later move and up carries the same down
     * time, as real gesture events do.
     */
    private long downTime;

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    MainActivity launch() {
        // setup() runs create, start and resume and makes the view visible. An earlier controller
        // is simply replaced here, not destroyed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Lets the given time pass on the main looper's clock. */
    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.findViewById(R.id.rubber_chicken_imageview).dispatchTouchEvent(event);
        // MotionEvent objects come from a pool, so this one goes back to the pool once it has been
        // dispatched.
        event.recycle();
    }

    /** Down, the given time, up. */
    void tap(long millis) {
        touch(MotionEvent.ACTION_DOWN, X, Y);
        idle(millis);
        touch(MotionEvent.ACTION_UP, X, Y);
    }

    void taps(int count, long millis) {
        for (int i = 0; i < count; i++) {
            tap(millis);
            // The 20 ms gap means n taps of m ms take n × (m + 20) ms of looper time; for example,
            // 20 taps of 30 ms take 1000 ms.
            idle(20);
        }
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    ShadowSoundPool sounds() {
        // Reads MainActivity's private field by the name soundPool, so renaming that field breaks
        // every sound check.
        return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    }

    ShadowVibrator vibrator() {
        return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
    }
}
