/*
 * Drives MainActivity the way a user would, one test per behaviour: taps, long presses, swipes,
 * wiggles, a second finger, shakes, restarts and the rate dialog. Each behaviour is checked
 * through the on-screen counters, the sounds played, the vibrator, the stored preferences, and any
 * dialogs or intents that result. Every test calls launch() first, because that call sets the
 * controller and activity that all the helpers read. Preferences written before launch() act as
 * progress left by an earlier run. Time moves only through idle(), except in waitForBackground,
 * which also sleeps in real time.
 */
package com.pack.cjit.rubberchicken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** One test for each of the chicken's own jobs, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChickenJobsTest extends ChickenTestBase {
    /**
     * The four small chickens, which the tests expect to appear only while flock mode is on.
     */
    static final int[] SMALL_CHICKENS = {R.id.small_chicken_btm_left, R.id.small_chicken_btm_right,
            R.id.small_chicken_top_left, R.id.small_chicken_top_right};
    /**
     * Views that the tests expect to vanish while flock mode is on and to return when it ends.
     */
    static final int[] HIDDEN_IN_FLOCK = {R.id.social_textview_header, R.id.social_icon_layout,
            R.id.counter_textview, R.id.header_counter_textview,
            R.id.discovered_counter_textview, R.id.discovered_header_textview};

    @Test
    public void startShowsTheStoredProgress() {
        // The stored total is 340 and two of the seven discovery flags are set, so the screen
        // should read 0 for this session with 340 in brackets, and 2/7.
        prefs().edit().putInt("counter_main", 340)
                .putBoolean("dsc_unlock_normal", true).putBoolean("dsc_unlock_slap", true).commit();
        launch();
        assertEquals("0 (340)", text(R.id.counter_textview));
        assertEquals("2/7", text(R.id.discovered_counter_textview));
        for (int id : SMALL_CHICKENS) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        for (int id : HIDDEN_IN_FLOCK) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(View.VISIBLE, view(R.id.social_icon_twitter).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.social_icon_fb).getVisibility());
        // The menu order matters, because ServicesTest.gamesIcon finds the games item by its
        // position, 1.
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar))
                .getMenu();
        assertEquals(R.id.action_info, menu.getItem(0).getItemId());
        assertEquals(R.id.google_game_option, menu.getItem(1).getItemId());
    }

    @Test
    public void tapCluckCountsAndDiscoversOnce() {
        launch();
        // A 100 ms press plays the ordinary cluck and the 30 ms press below plays the loud one, so
        // the length of the press picks the sound.
        tap(100);
        assertTrue(sounds().wasResourcePlayed(R.raw.cluck_normal));
        assertFalse(sounds().wasResourcePlayed(R.raw.cluck_normal_loud));
        assertEquals("1 (1)", text(R.id.counter_textview));
        // The first cluck sets one of the seven discoveries. The second tap must not add it again,
        // so the count stays at 1/7.
        assertEquals("1/7", text(R.id.discovered_counter_textview));
        assertEquals(Color.BLACK, ((TextView) view(R.id.discovered_counter_textview)).getCurrentTextColor());
        tap(30);
        assertTrue(sounds().wasResourcePlayed(R.raw.cluck_normal_loud));
        assertEquals("2 (2)", text(R.id.counter_textview));
        assertEquals("1/7", text(R.id.discovered_counter_textview));
    }

    @Test
    public void twentyFastTapsStartAndEndFlockMode() throws InterruptedException {
        launch();
        // Twenty 30 ms presses, with the base class's 20 ms gap after each, take 1000 ms of looper
        // time, well inside the five seconds that HINT names.
        taps(20, 30);
        assertEquals("YOU ARE MASTER OF THE RUBBER CHICKENS", ShadowToast.getTextOfLatestToast());
        assertTrue(vibrator().isVibrating());
        // The pattern {0, 250, 250} with repeat 0 starts at once, buzzes for 250 ms, pauses for
        // 250 ms, then loops back to index 0.
        assertArrayEquals(new long[]{0, 250, 250}, vibrator().getPattern());
        assertEquals(0, vibrator().getRepeat());
        for (int id : SMALL_CHICKENS) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        for (int id : HIDDEN_IN_FLOCK) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        // The red flash runs on a timer of its own, so advancing the looper clock alone cannot
        // reach it.
        assertTrue(waitForBackground(Color.RED));
        assertTrue(sounds().wasResourcePlayed(R.raw.chicken_shout_loud));
        assertTrue(sounds().wasResourcePlayed(R.raw.cluck_normal_louder));

        // Eight seconds of looper time ends flock mode. After it, the last vibration no longer
        // repeats (-1), the views swap back, and the background returns to white.
        idle(8000);
        assertTrue(sounds().wasResourcePlayed(R.raw.cluck_pattern));
        assertEquals(-1, vibrator().getRepeat());
        for (int id : SMALL_CHICKENS) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        for (int id : HIDDEN_IN_FLOCK) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        assertEquals(Color.WHITE, background());
        // Ending flock mode stores its discovery, making it the second of seven after the cluck.
        assertTrue(prefs().getBoolean("dsc_unlock_flock", false));
        assertEquals("2/7", text(R.id.discovered_counter_textview));
    }

    @Test
    public void longPressInhalesThenShouts() {
        launch();
        // Holding for a second plays the inhale but not yet the shout. The shout, the 2500 ms
        // vibration and the discovery come only on release.
        touch(MotionEvent.ACTION_DOWN, X, Y);
        idle(1000);
        assertTrue(sounds().wasResourcePlayed(R.raw.chicken_inhale));
        assertFalse(sounds().wasResourcePlayed(R.raw.chicken_shout_loud));
        touch(MotionEvent.ACTION_UP, X, Y);
        assertTrue(sounds().wasResourcePlayed(R.raw.chicken_shout_loud));
        assertEquals(2500, vibrator().getMilliseconds());
        assertTrue(prefs().getBoolean("dsc_unlock_long", false));
        assertEquals("1/7", text(R.id.discovered_counter_textview));
    }

    @Test
    public void sidewaysSwipesSlap() {
        launch();
        touch(MotionEvent.ACTION_DOWN, X, Y);
        // Moving 60 px right and back makes two horizontal legs, and the test expects one slap for
        // each.
        touch(MotionEvent.ACTION_MOVE, X + 60, Y);
        touch(MotionEvent.ACTION_MOVE, X, Y);
        touch(MotionEvent.ACTION_UP, X, Y);
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.chicken_slap).size());
        assertTrue(prefs().getBoolean("dsc_unlock_slap", false));
        assertEquals("1/7", text(R.id.discovered_counter_textview));
    }

    @Test
    public void smallWiggleTickles() {
        launch();
        touch(MotionEvent.ACTION_DOWN, X, Y);
        // A 20 px vertical wiggle and back. The test expects two short inhaling clucks and a 35 ms
        // buzz, not a slap.
        touch(MotionEvent.ACTION_MOVE, X, Y + 20);
        touch(MotionEvent.ACTION_MOVE, X, Y);
        touch(MotionEvent.ACTION_UP, X, Y);
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.cluck_inhale_short).size());
        assertEquals(35, vibrator().getMilliseconds());
        assertTrue(prefs().getBoolean("dsc_unlock_tickle", false));
    }

    @Test
    public void secondFingerDoubleClucks() {
        launch();
        touch(MotionEvent.ACTION_DOWN, X, Y);
        // The event is built by hand because touch() only makes single-pointer events. Pointer 1
        // lands 100 px to the right of pointer 0.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(),
                new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            coords[i].x = X + 100 * i;
            coords[i].y = Y;
        }
        long now = SystemClock.uptimeMillis();
        // The pointer index sits in the action's upper bits, so ACTION_POINTER_DOWN with index 1
        // says the second finger has just gone down. The remaining arguments are meta state,
        // buttons, precision 1 on both axes, device, edge flags, source and flags.
        view(R.id.rubber_chicken_imageview).dispatchTouchEvent(MotionEvent.obtain(now, now,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(sounds().wasResourcePlayed(R.raw.cluck_double));
        assertTrue(prefs().getBoolean("dsc_unlock_double", false));
        assertEquals("1/7", text(R.id.discovered_counter_textview));
    }

    @Test
    public void shakeWithoutSensorToastsAndWithSensorPlaysLightsaber() {
        launch();
        // The first launch happens before any sensor is added, so the test expects the toast
        // saying there is no accelerometer.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_no_accelerometer)));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        // Clears the first launch's toast; otherwise showedToast below would still find it. The
        // second launch then sees the sensor that was just added.
        ShadowToast.reset();
        launch();
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.toast_no_accelerometer)));
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // A reading of {10, 10, 0} must not count as a swing, while {12, 9, 4} must. Any change to
        // how a swing is measured has to keep these two apart.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[]{10, 10, 0}).build());
        assertFalse(sounds().wasResourcePlayed(R.raw.cluck_lightsaber));
        SensorEvent swing = SensorEventBuilder.newBuilder(sensor, new float[]{12, 9, 4}).build();
        shadowOf(sensors).sendSensorEventToListeners(swing);
        assertTrue(sounds().wasResourcePlayed(R.raw.cluck_lightsaber));
        assertEquals("1 (1)", text(R.id.counter_textview));
        assertTrue(prefs().getBoolean("dsc_unlock_lightsaber", false));
        // a swing while the app is in the background does nothing; back in front it counts again
        controller.pause().stop();
        shadowOf(sensors).sendSensorEventToListeners(swing);
        assertEquals("1 (1)", text(R.id.counter_textview));
        // Calling start() alone, with no resume, is enough for swings to count again.
        controller.start();
        shadowOf(sensors).sendSensorEventToListeners(swing);
        assertEquals("2 (2)", text(R.id.counter_textview));
    }

    @Test
    public void progressSurvivesARestart() {
        launch();
        // Two taps plus a one-leg swipe to the right make three clucks, and the swipe also unlocks
        // the slap. After the restart the screen should therefore read 0 (3) and 2/7.
        tap(100);
        tap(100);
        touch(MotionEvent.ACTION_DOWN, X, Y);
        touch(MotionEvent.ACTION_MOVE, X + 60, Y);
        touch(MotionEvent.ACTION_UP, X + 60, Y);
        controller.pause().stop().destroy();
        assertEquals(3, prefs().getInt("counter_main", 0));
        launch();
        assertEquals("0 (3)", text(R.id.counter_textview));
        assertEquals("2/7", text(R.id.discovered_counter_textview));
    }

    @Test
    public void rateDialogShowsAfterProgressAndRateOpensStore() {
        // With 200 stored, 31 slow taps leave no dialog and the 32nd shows it. Presses of 100 ms
        // keep these taps from counting toward flock mode.
        prefs().edit().putInt("counter_main", 200).commit();
        launch();
        taps(31, 100);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        tap(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog first shows its progress view, then swaps to the rate buttons after two
        // seconds of looper time.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_progress).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rate_layout).getVisibility());
        idle(2000);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_progress).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rate_layout).getVisibility());
        dialog.findViewById(R.id.rate_button_dialog).performClick();
        assertStoreOpened();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void infoMenuRateOpensStore() {
        launch();
        // The info menu opens the same dialog with no count needed.
        shadowOf(activity).clickMenuItem(R.id.action_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_button_dialog).performClick();
        assertStoreOpened();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stopSavesTotalAndStopsFlockMode() throws InterruptedException {
        launch();
        taps(20, 30);
        // Stopping during flock mode must save the 20 clucks and cancel the vibration.
        controller.pause().stop();
        assertEquals(20, prefs().getInt("counter_main", 0));
        assertFalse(vibrator().isVibrating());
        // The real-time sleep lets a flash already queued by its timer reach the looper, and
        // idle(0) runs it. Without this, a late red could overwrite the blue set next.
        Thread.sleep(100);
        idle(0); // a flash that the timer sent just before the stop
        view(R.id.layout).setBackgroundColor(Color.BLUE);
        // No red for 1.5 s of real time shows that the flashes stopped with the activity.
        assertFalse(waitForBackground(Color.RED));
        assertEquals(Color.BLUE, background());
        // Ten seconds of looper time, longer than the eight that flock mode lasts, still leaves
        // the small chickens showing. Stopping therefore does not end flock mode by itself.
        idle(10000);
        assertEquals(View.VISIBLE, view(R.id.small_chicken_top_left).getVisibility());
        // coming back ends the flock mode that the stop cut short
        controller.start();
        // idle(0) runs what start() posted. The small chickens hide and the counters come back
        // without any further waiting.
        idle(0);
        assertEquals(View.GONE, view(R.id.small_chicken_top_left).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.counter_textview).getVisibility());
        controller.pause().stop().destroy();
    }

    /**
     * Reads the next started intent, so it must be called after the click that opens the store.
     * The URI is this package's store page.
     */
    void assertStoreOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.pack.cjit.rubberchicken", intent.getDataString());
    }

    /**
     * Assumes the layout background is a ColorDrawable, which setBackgroundColor leaves it as. Any
     * other drawable throws ClassCastException here.
     */
    int background() {
        return ((ColorDrawable) view(R.id.layout).getBackground()).getColor();
    }

    /** The flashes run on timers of their own; waits up to 1.5 s of real time for a colour. */
    boolean waitForBackground(int color) throws InterruptedException {
        // Thirty rounds of 50 ms make the 1.5 s. Each round runs whatever the timers have posted
        // to the main looper since the last round.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (background() == color) {
                return true;
            }
        }
        return false;
    }
}
