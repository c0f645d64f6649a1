/*
 * Pins the limits behind the behaviours in ChickenJobsTest. These are which taps count toward the
 * twenty fast ones, what carries over when the five-second window closes, which movements make a
 * slap or a tickle, and when the rate dialog shows or stays away. Whether the top-left small
 * chicken is visible tells whether flock mode is on.
 */
package com.pack.cjit.rubberchicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules that the chicken's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChickenRulesTest extends ChickenTestBase {

    @Test
    public void slowTapNeitherCountsTowardSpamNorResetsIt() {
        launch();
        // Ten fast taps, one 100 ms tap, then nine fast make 19 fast taps, so the slow tap added
        // nothing. One more fast tap starts flock mode, so the slow tap reset nothing either.
        taps(10, 30);
        tap(100);
        taps(9, 30);
        assertEquals(View.GONE, flock());
        taps(1, 30);
        assertEquals(View.VISIBLE, flock());
        // Lets flock mode run out its eight seconds before the test ends.
        idle(8000);
    }

    @Test
    public void fifteenFastTapsCarryOverAClosedWindowAndFlockStartsAgain() {
        launch();
        // Fourteen fast taps followed by a closed window are not carried, since the next six do
        // not start flock mode. With 15 before the gap, 15 + 5 = 20 does start it.
        taps(14, 30);
        idle(5000);
        taps(6, 30);
        assertEquals(View.GONE, flock());
        idle(5000);
        taps(15, 30);
        idle(5000);
        taps(5, 30);
        assertEquals(View.VISIBLE, flock());
        idle(8000);
        assertEquals(View.GONE, flock());
        taps(20, 30);
        assertEquals(View.VISIBLE, flock());
        idle(8000);
    }

    @Test
    public void slapAndTickleNeedTheDirectionToReverse() {
        launch();
        // The legs are left 60, right 120, right a further 70, then left 130. The step to X + 130
        // keeps the same direction, and the test expects two slaps.
        touch(MotionEvent.ACTION_DOWN, X, Y);
        touch(MotionEvent.ACTION_MOVE, X - 60, Y);
        touch(MotionEvent.ACTION_MOVE, X + 60, Y);
        touch(MotionEvent.ACTION_MOVE, X + 130, Y);
        touch(MotionEvent.ACTION_MOVE, X, Y);
        touch(MotionEvent.ACTION_UP, X, Y);
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.chicken_slap).size());

        touch(MotionEvent.ACTION_DOWN, X, Y);
        // The vertical legs are 20 up, 70 down, 30 up, 20 down and 35 up, and the test expects
        // only two tickles from them.
        touch(MotionEvent.ACTION_MOVE, X, Y - 20);
        touch(MotionEvent.ACTION_MOVE, X, Y + 50);
        touch(MotionEvent.ACTION_MOVE, X, Y + 20);
        touch(MotionEvent.ACTION_MOVE, X, Y + 40);
        touch(MotionEvent.ACTION_MOVE, X, Y + 5);
        touch(MotionEvent.ACTION_UP, X, Y + 5);
        assertEquals(2, sounds().getResourcePlaybacks(R.raw.cluck_inhale_short).size());
    }

    @Test
    public void rateDialogWaitsForItsCountsAndStaysAwayAfterDismissalOrNever() {
        // With 119 stored, 32 slow taps bring the total to 151 with no dialog; the 33rd tap, at
        // 152, shows it.
        prefs().edit().putInt("counter_main", 119).commit();
        launch();
        taps(32, 100);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        tap(100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // After a cancel, two more taps in the same session must not bring the dialog back.
        ShadowDialog.getLatestDialog().cancel();
        idle(100);
        taps(2, 100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        controller.pause().stop().destroy();

        // The next launch starts at 154 and shows a second dialog after 32 taps. After Never
        // stores rate_never, 33 taps in a new launch show nothing.
        launch();
        taps(32, 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        idle(2000);
        dialog.findViewById(R.id.never_button_dialog).performClick();
        assertTrue(prefs().getBoolean("rate_never", false));
        controller.pause().stop().destroy();

        launch();
        taps(33, 100);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    int flock() {
        return view(R.id.small_chicken_top_left).getVisibility();
    }
}
