/*
 * Checks the parts of MainActivity that reach outside the app. These are the games sign-in with
 * its menu icon, dialog, failures and achievements; the Twitter and Facebook shares; and the
 * banner, reward and interstitial ads. Each test launches, lets looper time pass so the services
 * can answer, then reads back the icon's resource, dialogs, toasts, started intents, or lines
 * logged under the Games tag.
 */
package com.pack.cjit.rubberchicken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The jobs that go through the ads, games and share stand-ins, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends ChickenTestBase {
    /**
     * The text the reward hint must show once its ad has played.
     */
    static final String HINT = "QUICK 20 clicks on the chicken within 5 seconds";

    @Test
    public void gamesMenuSignsOutAndInAgain() {
        launch();
        // A second of looper time lets the games connection complete, which the log-in icon then
        // shows.
        idle(1000);
        assertEquals(R.drawable.ic_games_log_in, gamesIcon());
        Dialog dialog = openGamesDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_achievements).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_sign_out).getVisibility());
        // While the user is signed in, Sign in is INVISIBLE rather than GONE, so it keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.button_sign_in).getVisibility());
        dialog.findViewById(R.id.button_sign_out).performClick();
        assertEquals(R.drawable.ic_games_log_out, gamesIcon());

        dialog = openGamesDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.button_achievements).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.button_sign_out).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_sign_in).getVisibility());
        dialog.findViewById(R.id.button_sign_in).performClick();
        idle(1000);
        assertEquals(R.drawable.ic_games_log_in, gamesIcon());

        // a suspended connection connects again
        gamesClient().c();
        // The test expects d() to be true once the suspension has been handled and a second has
        // passed.
        activity.onConnectionSuspended(1);
        idle(1000);
        assertTrue(gamesClient().d());
    }

    @Test
    public void failedConnectionsReachTheHelpersDialogsAndResolution() {
        launch();
        idle(1000);
        // Without a resolution, the failure shows an alert with signin_other_error followed by the
        // error code in brackets, which is why startsWith is used.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
        assertEquals(R.drawable.ic_games_log_out, gamesIcon());
        assertTrue(latestAlert().startsWith(activity.getString(R.string.signin_other_error)));

        launch();
        idle(1000);
        // A failure with a resolution PendingIntent starts it for result under request code 9001,
        // and Robolectric records that request instead of running it.
        PendingIntent resolution = PendingIntent.getActivity(activity, 0,
                new Intent("sign_in"), PendingIntent.FLAG_IMMUTABLE);
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(9001, request.requestCode);
        // Clears earlier dialogs so that latestAlert reads only the one shown for the cancelled
        // result. That message has no code appended, so it must match exactly.
        ShadowDialog.reset();
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.signin_other_error), latestAlert());

        gamesClient().c();
        // A successful result under 9001 should bring the connection back within a second.
        activity.onActivityResult(9001, Activity.RESULT_OK, null);
        idle(1000);
        assertTrue(gamesClient().d());
    }

    @Test
    public void achievementsEventAndLeaderboardGoToTheGamesService() {
        prefs().edit().putInt("counter_main", 1000).commit();
        launch();
        idle(1000);
        // With 1000 stored, one slap makes the total 1001, and the test expects both the slap
        // achievement and the neighbour achievement from it.
        touch(MotionEvent.ACTION_DOWN, X, Y);
        touch(MotionEvent.ACTION_MOVE, X + 60, Y);
        touch(MotionEvent.ACTION_UP, X + 60, Y);
        assertTrue(logged("achievement achievement_slappin unlocked"));
        assertTrue(logged("achievement achievement_neighbour unlocked"));

        openGamesDialog().findViewById(R.id.button_achievements).performClick();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The achievements screen goes out as an intent for result under request code 9003.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(9003, screen.requestCode);

        taps(20, 30);
        controller.pause().stop().destroy();
        assertTrue(logged("achievement achievement_crabbe unlocked"));
        // Twenty fast taps on top of 1001 give 1021 for the leaderboard and +21 clucks this
        // session for the event. The trailing comma and space stop a longer number from matching.
        // These are checked after the destroy, which also signs out.
        assertTrue(logged("leaderboard leaderboard_cluck_counter score 1021,"));
        assertTrue(logged("event event_cluck_counter +21 "));
        assertTrue(logged("signed out"));
    }

    @Test
    public void twitterIconComposesATweetWithCountAndPromo() {
        launch();
        tap(100);
        view(R.id.social_icon_twitter).performClick();
        assertEquals(activity.getString(R.string.starting), ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The tweet counts the one tap made and attaches the promo image as an android.resource
        // URI.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I've clucked 1 times"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("android.resource://com.pack.cjit.rubberchicken/drawable/in_app_promo",
                image.toString());
    }

    @Test
    public void facebookIconSharesTheStoreLink() {
        launch();
        view(R.id.social_icon_fb).performClick();
        assertEquals(activity.getString(R.string.starting), ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The Facebook share arrives as plain ACTION_SEND text carrying the store link.
        assertEquals(activity.getString(R.string.play_store_link),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bannerShowsOnceLoaded() {
        launch();
        idle(100);
        // The test expects the banner to be visible after 100 ms of looper time, once its ad has
        // loaded.
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
    }

    @Test
    public void rewardHintGivesTheEasterEggHintOnce() {
        launch();
        idle(100);
        TextView hint = (TextView) view(R.id.hint_text_view);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals("Loading ad", ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals(HINT, hint.getText().toString());
        // Once the hint has been given, its click listener is removed, so the hint can be given
        // only once.
        assertFalse(hint.hasOnClickListeners());
    }

    @Test
    public void backShowsTheInterstitialWhoseCloseFinishes() {
        launch();
        idle(100);
        pressBack();
        // The first back press shows the interstitial instead of finishing. Closing it, here
        // within 100 ms, finishes the activity.
        assertFalse(activity.isFinishing());
        idle(100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkAdsHideAndBackWorksAsUsual() {
        ConnectivityManager connectivity =
                (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before launch() so the app sees no network from the start. The test then expects no
        // banner, no hint, and back to finish at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        idle(100);
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
        assertEquals(View.GONE, view(R.id.hint_text_view).getVisibility());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    void pressBack() {
        // Both key events are needed, because Activity calls onBackPressed only when the back key
        // comes up after a tracked down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    GoogleApiClient gamesClient() {
        return ReflectionHelpers.getField(activity, "gamesClient");
    }

    Dialog openGamesDialog() {
        shadowOf(activity).clickMenuItem(R.id.google_game_option);
        return ShadowDialog.getLatestDialog();
    }

    int gamesIcon() {
        MenuItem item = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar))
                .getMenu().getItem(1);
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    String latestAlert() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails with an assertion, rather than later on null, when no dialog has been shown.
        assertNotNull(alert);
        return shadowOf(alert).getMessage().toString();
    }

    /** Whether the games stand-in logged a message that starts so. */
    boolean logged(String start) {
        // ShadowLog keeps every line logged so far in the test, so a match may come from any
        // earlier step.
        return ShadowLog.getLogsForTag("Games").stream().anyMatch(item -> item.msg.startsWith(start));
    }
}
