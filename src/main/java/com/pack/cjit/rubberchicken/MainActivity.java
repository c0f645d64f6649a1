package com.pack.cjit.rubberchicken;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.twitter.sdk.android.core.m;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String logTag = MainActivity.class.getSimpleName();
    /**
     * The system double-tap timeout plus 100 ms, for example 300 + 100 = 400 ms.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout() + 100;
    //request codes for google play games
    private static final int REQUEST_CODE_SIGN_IN = 9001;
    private static final int RC_UNUSED = 9003;
    /**
     * 1 means right or down, 0 means left, up or none. Kept across gestures, so the next slap or
     * tickle must reverse.
     */
    private int lastHorizontalDirection, lastVerticalDirection;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    //count how many times back is pressed
    private int backPressCount;
    private Vibrator vibrator;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private ImageView smallChickenBottomLeft, rubberChickenImage,
            smallChickenBottomRight, smallChickenTopLeft, smallChickenTopRight;
    private TextView discoveredCounterView, hintTextView;
    private RelativeLayout rootLayout;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardAd;
    private GestureDetector gestureDetector;
    private boolean longPressed;
    private float touchStartX, touchStartY;
    private boolean interstitialFailed, interstitialLoaded;
    private int clickCount;
    private GoogleApiClient gamesClient;
    private Menu menu;
    private Handler flockHandler;
    private Runnable flockEndTask;
    private Handler spamHandler;
    private Runnable spamResetTask;
    private Timer flockTimerHigh, flockTimerLow;
    private com.facebook.d.c.a_2 shareDialog;
    private ImageView facebookIcon, twitterIcon;
    private LinearLayout socialIconLayout;
    private TextView socialHeaderView, counterTextView, headerCounterView, discoveredHeaderView;
    private int soundCluckNormal, soundCluckLouder, soundCluckLoud, soundShoutLoud, soundInhale,
            soundInhaleShort, soundDouble, soundSlap, soundPattern, soundLightsaber;
    private float volume;
    private int currentHorizontal, currentVertical;
    /**
     * Fast taps in the current window; flock mode starts at exactly 20.
     */
    private int spamCount = 0;
    private boolean spamWindowActive = false;
    private boolean rewardEarned = false;
    /**
     * Discoveries counted on screen, from 0 to 7; rebuilt from preferences in restoreProgress.
     */
    private int discoveredCount = 0;
    /**
     * Touches and shakes in this activity instance; never persisted.
     */
    private int sessionCount = 0;
    /**
     * The part of sessionCount already added to the cluck event.
     */
    private int sessionCountSent = 0;
    private boolean resolvingError = false;
    private boolean signInRequested = false;
    private boolean shouldResolveOnConnect = true;
    private boolean flockMode = false;
    private long lastDownTime = 0;
    /**
     * Set on any dismissal of the rate dialog; stops the dialog for the rest of this instance.
     */
    private boolean rateDismissed = false;

    private void handleTap(long duration) {
        //cluck "spam" easter egg; made once, so onStop removes the reset task that was posted
        if (spamHandler == null) {
            spamHandler = new Handler();
            spamResetTask = new Runnable() {
                @Override
                public void run() {
                    spamWindowActive = false;
                    // When the 5 second window closes, only counts below 15 are dropped. A burst of 15
                    // to 19 fast taps is kept, so the next window only needs the rest; for example, 17
                    // taps in the first window leave 3 to go.
                    if (spamCount < 15) {
                        spamCount = 0;
                        Log.v(logTag, "TOO SLOW, COUNTER RESET TO 0");
                    }
                }
            };
        }

        // A tap counts toward the spam easter egg only when down and up are under 80 ms apart. For
        // example, down at event time 1000 and up at 1060 gives 60. Slower taps neither count nor
        // reset the counter.
        if (duration < 80) {
            soundPool.play(soundCluckLoud, volume, volume, 1, 0, 1f);
            spamCount++;
            // Only the first fast tap of a window posts the reset task; later fast taps inside the
            // window only add to spamCount.
            if (!spamWindowActive) {
                //if this is the first tap, start the spam recognition window
                spamHandler.postDelayed(spamResetTask, 5000);
                spamWindowActive = true;
                //unlock normal tap discovery
                if (!prefs.getBoolean(getString(R.string.dsc_unlock_normal), false)) {
                    prefsEditor.putBoolean(getString(R.string.dsc_unlock_normal), true);
                    updateProgressCounter();
                    prefsEditor.apply();
                }
            }
            Log.v(logTag, "Spam count: " + spamCount);
        } else {
            soundPool.play(soundCluckNormal, volume, volume, 1, 0, 1f);
            //unlock normal tap discovery
            if (!prefs.getBoolean(getString(R.string.dsc_unlock_normal), false)) {
                prefsEditor.putBoolean(getString(R.string.dsc_unlock_normal), true);
                updateProgressCounter();
                prefsEditor.apply();
            }
        }
    }

    private void unlockAchievement(String achievementId) {
        if (gamesClient.d()) {
            Games.f.a(gamesClient, achievementId);
        }
    }

    private void setupSocialListeners() {
        //set click listener for twitter icon
        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplication(), getString(R.string.starting), Toast.LENGTH_SHORT).show();
                //get an image from resources to share
                Resources resources = getApplicationContext().getResources();
                Uri imageUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        resources.getResourcePackageName(R.drawable.in_app_promo) + '/' +
                        resources.getResourceTypeName(R.drawable.in_app_promo) + '/' +
                        resources.getResourceEntryName(R.drawable.in_app_promo));
                Log.v(logTag, "URI: " + imageUri);

                //build a tweet with the number of times user has clucked
                TweetComposer.Builder builder = new TweetComposer.Builder(MainActivity.this);
                builder
                        .text("I've clucked " + clickCount + " times with this Rubber Chicken!" +
                                "Get cluckin'. https://play.google.com/store/apps/details?id=com.pack.cjit.rubberchicken")
                        .image(imageUri)
                        .d();
            }
        });

        //set click listener for fb icon
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplication(), getString(R.string.starting), Toast.LENGTH_SHORT).show();

                //facebook
                if (com.facebook.d.c.a_2.a(com.facebook.d.b.b_2.class)) {
                    com.facebook.d.b.b_2 linkContent = new com.facebook.d.b.b_2.a_2()
                            .a(Uri.parse(getString(R.string.play_store_link)))
                            .a();
                    shareDialog.a(linkContent);
                }
            }
        });
    }

    private void initAds() {
        //show loading toast and the reward ad if it is loaded
        hintTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplication(),
                        "Loading ad", Toast.LENGTH_SHORT).show();
                if (rewardAd.a()) {
                    rewardAd.b();
                }
            }
        });

        //initialise GoogleMobileAds by application ID
        MobileAds.a(this, "YOUR_ADMOB_APP_ID");

        //set up adview/banner
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .a();

        adView.loadAd(adRequest);
        //ad listener for adview, right now to set visibility
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // GONE rather than INVISIBLE, so a missing banner takes no layout space.
                adView.setVisibility(View.GONE);
            }
        });
        //shared preferences
        prefsEditor = prefs.edit();
        prefsEditor.apply();

        //set up interstitial/fullscreen ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest interstitialRequest = new AdRequest.Builder()
                .a();
        interstitialAd.loadAd(interstitialRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                interstitialLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interstitialFailed = true;
            }

            @Override
            public void c() {
                MainActivity.this.finish();
            }
        });

        //load reward ad
        rewardAd = MobileAds.a(this);
        rewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void a() {
                // rewardEarned is what lets onBackPressed take the interstitial branch.
                rewardEarned = true;
                //show hint text view
                hintTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                //hide hint text view
                hintTextView.setVisibility(View.GONE);
            }

            @Override
            //show the easter egg hint once the reward was earned
            public void onRewarded(RewardItem rewardItem) {
                hintTextView.setText("QUICK 20 clicks on the chicken within 5 seconds");
                // Removing the listener stops further taps on the hint from reaching rewardAd once
                // it shows the reward text.
                hintTextView.setOnClickListener(null);
                hintTextView.setVisibility(View.VISIBLE);
                Log.v(logTag, "RewardAd rewarded.");
            }

            @Override
            public void b() {

            }

            @Override
            public void c() {

            }

            @Override
            public void d() {
                Log.v(logTag, "RewardAd closed.");
            }

            @Override
            public void e() {
            }
        });
        loadRewardAd();
    }

    private void loadRewardAd() {
        //build request
        AdRequest adRequest = new AdRequest.Builder()
                .a();
        //load reward ad via request
        rewardAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
    }

    private void setupTouch() {
        //touch pad for sound effects/interaction
        gestureDetector = new GestureDetector(this, new TapGestureListener());
        //touch listener for slap and tickle sound effects/detection
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //parse touch events and detect double tap in here instead of gesture listener
                switch (event.getActionMasked()) {
                    // A second pointer going down plays the double cluck; the event is still
                    // passed to the gesture detector below.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        soundPool.play(soundDouble, volume, volume, 1, 0, 1f);
                        //unlock double chicken achievement
                        if (!prefs.getBoolean(getString(R.string.dsc_unlock_double), false)) {
                            prefsEditor.putBoolean(getString(R.string.dsc_unlock_double), true);
                            updateProgressCounter();
                            unlockAchievement(getString(R.string.achievement_double));
                            prefsEditor.apply();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        //check if the current tap is in the respective time window for double taps
                        if (lastDownTime != 0 && event.getEventTime() - lastDownTime <= doubleTapTimeout) {
                            //inside the window the earlier down time is kept
                        } else {
                            // Outside the window, or on the first touch, the timestamp restarts
                            // from this down event. The window is the system double-tap timeout
                            // plus 100 ms.
                            lastDownTime = event.getDownTime();
                        }
                        break;
                }

                //gesture detector for swipes; also check if a long press was played before
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //left/right
                    float distX = touchStartX - event.getX();
                    //direction of the horizontal movement
                    if (distX < 0) {
                        currentHorizontal = 1;
                    } else {
                        currentHorizontal = 0;
                    }
                    //up/down
                    float distY = touchStartY - event.getY();
                    //direction of the vertical movement
                    if (distY < 0) {
                        currentVertical = 1;
                    } else {
                        currentVertical = 0;
                    }

                    //check for side swipe
                    if (Math.abs(distX) > 50 && lastHorizontalDirection != currentHorizontal) {

                        soundPool.play(soundSlap, 1f, 1f, 1, 0, 1f);
                        //unlock slap achievement
                        if (!prefs.getBoolean(getString(R.string.dsc_unlock_slap), false)) {
                            prefsEditor.putBoolean(getString(R.string.dsc_unlock_slap), true);
                            updateProgressCounter();
                            unlockAchievement(getString(R.string.achievement_slappin));
                            prefsEditor.apply();
                        }
                        //reset origin X value
                        lastHorizontalDirection = currentHorizontal;
                        touchStartX = event.getX();
                    }

                    //check for up/down swipe
                    if (Math.abs(distY) > 10 && Math.abs(distY) < 40 && Math.abs(distX) < 50 && lastVerticalDirection != currentVertical) {
                        soundPool.play(soundInhaleShort, volume, volume, 1, 0, 1f);
                        vibrator.vibrate(35);

                        //unlock tickle achievement
                        if (!prefs.getBoolean(getString(R.string.dsc_unlock_tickle), false)) {
                            prefsEditor.putBoolean(getString(R.string.dsc_unlock_tickle), true);
                            updateProgressCounter();
                            unlockAchievement(getString(R.string.achievement_ticklish));
                            prefsEditor.apply();
                        }

                        lastVerticalDirection = currentVertical;
                        // Moving the origin after each tickle makes the next one measure from
                        // here, so wiggling up and down repeats it.
                        touchStartY = event.getY();
                    }
                }

                // After a long press this up event is consumed here and never reaches the gesture
                // detector, so the release ends in the shout. longPressed is set only by
                // onLongPress.
                if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
                    soundPool.play(soundShoutLoud, volume, volume, 1, 0, 1f);

                    //unlock long chicken achievement
                    if (!prefs.getBoolean(getString(R.string.dsc_unlock_long), false)) {
                        prefsEditor.putBoolean(getString(R.string.dsc_unlock_long), true);
                        updateProgressCounter();
                        unlockAchievement(getString(R.string.achievement_let_it_go));
                        prefsEditor.apply();
                    }
                    vibrator.vibrate(2500);
                    //reset long pressed
                    longPressed = false;
                } else {
                    //listen to touch if no long press was created
                    gestureDetector.onTouchEvent(event);
                }
                // Returning true for every event keeps MOVE and UP events of the gesture coming to
                // this listener.
                return true;
            }
        };
        //set touch listener on big chicken
        rubberChickenImage.setOnTouchListener(touchListener);
    }

    // flock mode: intense vibration, flashing screen and a special sound pattern for 8 seconds
    private void startFlockMode() {
        flockMode = true;
        //unlock associated achievement
        if (!prefs.getBoolean(getString(R.string.dsc_unlock_flock), false)) {
            prefsEditor.putBoolean(getString(R.string.dsc_unlock_flock), true);
            updateProgressCounter();
            unlockAchievement(getString(R.string.achievement_flock));
            prefsEditor.apply();
        }
        Toast.makeText(getApplication(), "YOU ARE MASTER OF THE RUBBER CHICKENS", Toast.LENGTH_SHORT).show();
        // Repeat index 0 loops 250 ms on, 250 ms off until vibrator.cancel() runs in the end task
        // or in onStop.
        vibrator.vibrate(new long[]{0, 250, 250}, 0);

        //change visibility
        //show flock
        smallChickenBottomLeft.setVisibility(View.VISIBLE);
        smallChickenBottomRight.setVisibility(View.VISIBLE);
        smallChickenTopLeft.setVisibility(View.VISIBLE);
        smallChickenTopRight.setVisibility(View.VISIBLE);
        //hide socials
        socialHeaderView.setVisibility(View.GONE);
        socialIconLayout.setVisibility(View.GONE);
        //hide counter
        discoveredCounterView.setVisibility(View.GONE);
        headerCounterView.setVisibility(View.GONE);
        counterTextView.setVisibility(View.GONE);
        discoveredHeaderView.setVisibility(View.GONE);

        //inhale at start
        soundPool.play(soundInhale, volume, volume, 1, 0, 1f);

        //screen flashing
        //change background each x ms to imitate a flashing screen
        //high pitch cluck at start of each "flash"
        TimerTask whiteFlashTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.setBackgroundColor(Color.WHITE);
                        soundPool.play(soundCluckLouder, volume, volume, 1, 0, 1f);
                    }
                });
            }
        };
        //start timer with predefined delays
        flockTimerHigh = new Timer();
        // White flashes fire at 0, 1000, 2000 ms, and red ones from flockTimerLow at 500, 1500 ms
        // and so on, so the background alternates every 500 ms. Timer tasks run on the timer's own
        // thread, which is why the view and sound calls go through runOnUiThread.
        flockTimerHigh.schedule(whiteFlashTask, 0, 1000);

        //low pitched, loud chicken shout on the beat (500ms later than whiteFlashTask)
        TimerTask redFlashTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.setBackgroundColor(Color.RED);
                        // Plays at full channel volume (1f) rather than the stream-derived volume,
                        // as do the slap and the closing pattern.
                        soundPool.play(soundShoutLoud, 1f, 1f, 1, 0, 1f);
                    }
                });
            }
        };
        // A cancelled Timer cannot be scheduled again, so each flock run creates new timers.
        flockTimerLow = new Timer();
        flockTimerLow.schedule(redFlashTask, 500, 1000);

        //counter/end
        flockHandler = new Handler();
        //end after x ms
        flockEndTask = new Runnable() {
            @Override
            public void run() {
                // Resetting spamCount below is what lets a later burst of 20 fast taps start flock
                // mode again.
                flockMode = false;

                //stop vibration
                vibrator.cancel();
                //play closing sound pattern
                soundPool.play(soundPattern, 1f, 1f, 1, 0, 1f);
                // Repeat index -1 plays this pattern once. The cancel() above stops the looping
                // flock pattern first.
                vibrator.vibrate(new long[]{0, 100, 250, 100, 250, 100, 250, 100, 250, 500}, -1); //vibration pattern which makes 'tatata taaatatata taaa'
                //stop flashing screen
                flockTimerHigh.cancel();
                flockTimerLow.cancel();
                //reset spam effect
                spamCount = 0;
                //remove vector chickens at end
                smallChickenBottomLeft.setVisibility(View.GONE);
                smallChickenBottomRight.setVisibility(View.GONE);
                smallChickenTopLeft.setVisibility(View.GONE);
                smallChickenTopRight.setVisibility(View.GONE);
                //reset background
                rootLayout.setBackgroundColor(Color.WHITE);

                //show socials and counter again
                socialHeaderView.setVisibility(View.VISIBLE);
                socialIconLayout.setVisibility(View.VISIBLE);
                discoveredCounterView.setVisibility(View.VISIBLE);
                headerCounterView.setVisibility(View.VISIBLE);
                counterTextView.setVisibility(View.VISIBLE);
                discoveredHeaderView.setVisibility(View.VISIBLE);
            }
        };
        // 8000 ms covers about eight white and eight red flashes before the end task cancels both
        // timers.
        flockHandler.postDelayed(flockEndTask, 8000);
    }

    private void loadSounds() {
        //audio setup
        //get audio volume
        int actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //get max volume
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //ratio
        volume = (float) actualVolume / maxVolume;
        //max sounds playing at the same time
        soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.v(logTag, "SoundPool loaded");
            }
        });

        // load() returns the sample ID at once while loading continues in the background; the
        // completion listener above only logs.
        soundCluckNormal = soundPool.load(this, R.raw.cluck_normal, 1);
        soundCluckLouder = soundPool.load(this, R.raw.cluck_normal_louder, 1);
        soundCluckLoud = soundPool.load(this, R.raw.cluck_normal_loud, 1);

        soundShoutLoud = soundPool.load(this, R.raw.chicken_shout_loud, 1);
        soundInhale = soundPool.load(this, R.raw.chicken_inhale, 1);
        soundSlap = soundPool.load(this, R.raw.chicken_slap, 1);

        soundPattern = soundPool.load(this, R.raw.cluck_pattern, 1);
        soundLightsaber = soundPool.load(this, R.raw.cluck_lightsaber, 1);
        soundDouble = soundPool.load(this, R.raw.cluck_double, 1);
        soundInhaleShort = soundPool.load(this, R.raw.cluck_inhale_short, 1);
    }

    /**
     * Rebuilds the discovery counter from the stored flags. Each set flag calls
     * updateProgressCounter once, so with three flags the text goes 0/7, 1/7, 2/7, 3/7 and the
     * colour follows. Must run once per instance, before any new discovery, since
     * discoveredCount only ever increases.
     */
    private void restoreProgress() {
        //read saved progress
        discoveredCounterView.setText("0/7");
        //normal tap
        if (prefs.getBoolean(getString(R.string.dsc_unlock_normal), false)) {
            updateProgressCounter();
            unlockAchievement(getString(R.string.achievement_hatched));
        }
        if (prefs.getBoolean(getString(R.string.dsc_unlock_long), false)) {
            updateProgressCounter();
            unlockAchievement(getString(R.string.achievement_let_it_go));
        }
        if (prefs.getBoolean(getString(R.string.dsc_unlock_flock), false)) {
            updateProgressCounter();
            unlockAchievement(getString(R.string.achievement_flock));
        }
        if (prefs.getBoolean(getString(R.string.dsc_unlock_slap), false)) {
            updateProgressCounter();
            unlockAchievement(getString(R.string.achievement_slappin));
        }
        if (prefs.getBoolean(getString(R.string.dsc_unlock_lightsaber), false)) {
            updateProgressCounter();
            unlockAchievement(getString(R.string.achievement_lightsaber));
        }
        if (prefs.getBoolean(getString(R.string.dsc_unlock_tickle), false)) {
            updateProgressCounter();
            unlockAchievement(getString(R.string.achievement_ticklish));
        }
        if (prefs.getBoolean(getString(R.string.dsc_unlock_double), false)) {
            updateProgressCounter();
            unlockAchievement(getString(R.string.achievement_double));
        }
        // Uses the persisted total, so onCreate must read clickCount before calling this.
        if (clickCount >= 1000) {
            unlockAchievement(getString(R.string.achievement_neighbour));
        }
        // Shown as "session (total)", for example "0 (340)" on a fresh start with 340 stored
        // clicks.
        counterTextView.setText(sessionCount + " (" + clickCount + ")");
    }

    /**
     * Adds one discovery to the on-screen count out of 7: normal, long, flock, slap, lightsaber,
     * tickle and double. Every caller first checks and then sets that discovery's preference flag,
     * which keeps the count from passing 7.
     */
    private void updateProgressCounter() {
        //update view
        discoveredCount++;
        discoveredCounterView.setText(discoveredCount + "/7");

        //change color according to the current "progress"
        switch (discoveredCount) {
            case 1:
                discoveredCounterView.setTextColor(Color.BLACK);
                break;
            case 3:
                discoveredCounterView.setTextColor(Color.GREEN);
                break;
            case 4:
                discoveredCounterView.setTextColor(Color.BLUE);
                break;
            case 6:
                discoveredCounterView.setTextColor(Color.MAGENTA);
                break;
            case 7:
                discoveredCounterView.setTextColor(Color.RED);
                break;
        }
    }


    /**
     * clickCount is the lifetime total, saved as "counter_main" in onStop and read in onCreate.
     * sessionCount starts at 0 for each activity instance and is never stored. Both grow on every
     * touch-down and on every strong shake.
     */
    private void incrementCounter() {
        clickCount++;
        sessionCount++;
        counterTextView.setText(sessionCount + " (" + clickCount + ")");
    }

    //rate dialog with rate, later and never options
    private void showRateDialog() {
        final Dialog rateDialog = new Dialog(this);
        rateDialog.setContentView(R.layout.dialog_rate);
        Button rateButton = rateDialog.findViewById(R.id.rate_button_dialog);
        Button laterButton = rateDialog.findViewById(R.id.later_button_dialog);
        Button noButton = rateDialog.findViewById(R.id.never_button_dialog);

        //show loading dialog at start
        final RelativeLayout progressLayout = rateDialog.findViewById(R.id.dialog_progress);
        final LinearLayout rateLayout = rateDialog.findViewById(R.id.rate_layout);
        //show progress alone, for 2 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.VISIBLE);
            }
        }, 2000);

        //listen for rate button and open play store
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //open page
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pack.cjit.rubberchicken")));
                } catch (ActivityNotFoundException e) {
                    //no store app installed to open the page
                }
                rateDialog.dismiss();
            }
        });
        //do not ask again during this session
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDismissed = true;
                rateDialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save never as preference in order to disable future dialog calls
                prefsEditor.putBoolean("rate_never", true);
                prefsEditor.apply();
                rateDialog.dismiss();
            }
        });
        //any dismissal disables the dialog for this session
        rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                rateDismissed = true;
            }
        });
        rateDialog.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // menu.getItem(1) must be the games entry in menu_main; the same index is used on
        // connection failure and on sign-out.
        if (gamesClient.d()) {
            //change icon to signed in state
            menu.getItem(1).setIcon(R.drawable.ic_games_log_in);
            //send the clicks not sent yet as event
            Games.g.a(gamesClient, getString(R.string.event_cluck_counter),
                    sessionCount - sessionCountSent);
            sessionCountSent = sessionCount;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        //change icon to start sign in on menu option
        menu.getItem(1).setIcon(R.drawable.ic_games_log_out);
        if (resolvingError) {
            // Already attempting to resolve an error.
            Log.d(logTag, "onConnectionFailed(): already resolving, ignoring");
        } else if (signInRequested || shouldResolveOnConnect) {
            shouldResolveOnConnect = false;
            signInRequested = false;
            resolvingError = com.google.a.a.a.a_2.a(this,
                    gamesClient, result,
                    REQUEST_CODE_SIGN_IN,
                    getString(R.string.signin_other_error));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play Games was lost for some reason. We can
        // attempt to get the user signed in again by connecting again.
        if (prefs.getBoolean("auto_sign_in", true)) {
            gamesClient.b();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the sign-in result is handled; the achievements screen is started with RC_UNUSED,
        // so its result is ignored.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            // Clearing both flags lets the next failure start a new resolution.
            signInRequested = false;
            resolvingError = false;
            if (resultCode == RESULT_OK && prefs.getBoolean("auto_sign_in", true)) {
                gamesClient.b();
            } else {
                // Bring up an error dialog to alert the user that sign-in has
                // failed.
                com.google.a.a.a.a_2.a(
                        this, requestCode, resultCode,
                        R.string.signin_other_error);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //show the interstitial ad on the first back presses if it has loaded,
        //otherwise back press works normal
        backPressCount++;
        // backPressCount grows on every press, so from the sixth press on, back always goes to
        // super. The other branch also requires rewardEarned and an interstitial that has loaded
        // and not failed; the interstitial listener's c() override calls finish().
        if (backPressCount <= 5 && interstitialLoaded && !interstitialFailed && rewardEarned) {
            interstitialAd.a();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    //calls when activity is launched
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //read from shared preferences, save to preferences in onStop()
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //create google play client to initialise google stuff
        gamesClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .a(Games.c)
                .a(Games.b)
                .b();

        //check for the accelerometer; onStart registers the listener
        SensorManager accelerometerManager = (SensorManager)
                getSystemService(SENSOR_SERVICE);
        // Without a linear acceleration sensor no listener is registered, and the lightsaber
        // discovery cannot be reached, which caps the counter at 6/7.
        if (null != accelerometerManager &&
                accelerometerManager.getDefaultSensor(
                        Sensor.TYPE_LINEAR_ACCELERATION) != null) {
            Log.v(logTag, "Accelerometer found");
        } else {
            //this device has no accelerometer to detect movement and will never
            // be able to unlock that achievement
            Log.v(logTag, "Accelerometer absent");
            Toast.makeText(getApplication(),
                    R.string.toast_no_accelerometer,
                    Toast.LENGTH_SHORT).show();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        //fb twitter stuff
        m.a(this);

        com.facebook.i.a(this);
        shareDialog = new com.facebook.d.c.a_2(this);


        //get references to layout views
        rubberChickenImage = findViewById(R.id.rubber_chicken_imageview);
        smallChickenBottomLeft = findViewById(R.id.small_chicken_btm_left);
        smallChickenBottomRight = findViewById(R.id.small_chicken_btm_right);
        smallChickenTopLeft = findViewById(R.id.small_chicken_top_left);
        smallChickenTopRight = findViewById(R.id.small_chicken_top_right);
        //easter egg text view (for hint)
        hintTextView = findViewById(R.id.hint_text_view);
        //RelativeLayout root layout (background color)
        rootLayout = findViewById(R.id.layout);

        //social stuff
        facebookIcon = findViewById(R.id.social_icon_fb);
        twitterIcon = findViewById(R.id.social_icon_twitter);
        socialIconLayout = findViewById(R.id.social_icon_layout);
        socialHeaderView = findViewById(R.id.social_textview_header);

        //"counter" text box
        counterTextView = findViewById(R.id.counter_textview);
        headerCounterView = findViewById(R.id.header_counter_textview);
        discoveredHeaderView = findViewById(R.id.discovered_header_textview);
        discoveredCounterView = findViewById(R.id.discovered_counter_textview);

        //read clickcount from preferences
        clickCount = prefs.getInt("counter_main", 0);

        //set up advertisements/ad content
        initAds();
        restoreProgress();
        setupTouch();
        loadSounds();
        setupSocialListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //save reference to menu to change icon on (dis)connect
        this.menu = menu;
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        //unlock "crabbe" achievement if the app is closed during flock mode
        if (flockMode) {
            unlockAchievement(getString(R.string.achievement_crabbe));
        }
        //submit score to leaderboard(s) when app closes/onDestroy() call
        if (gamesClient.d()) {
            Games.h.a(gamesClient,
                    getString(R.string.leaderboard_cluck_counter), clickCount);
            Games.g.a(gamesClient,
                    getString(R.string.event_cluck_counter), sessionCount - sessionCountSent);
            sessionCountSent = sessionCount;
            //then disconnect client
            gamesClient.c();
        }
        // Released after the Games calls and before super; the pool is not usable afterwards.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_info:
                final Dialog infoDialog = new Dialog(this);
                infoDialog.setContentView(R.layout.dialog_info);
                Button rateButton = infoDialog.findViewById(R.id.rate_button_dialog);

                rateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //open page
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.pack.cjit.rubberchicken")));
                        } catch (ActivityNotFoundException e) {
                            //no store app installed to open the page
                        }
                        infoDialog.dismiss();
                    }
                });
                infoDialog.show();
                return true;
            case R.id.google_game_option:
                //open google games interface
                final Dialog gamesDialog = new Dialog(this);
                gamesDialog.setContentView(R.layout.dialog_games);
                //get references to the buttons
                SignInButton signInButton =
                        gamesDialog.findViewById(R.id.button_sign_in);
                Button signOutButton =
                        gamesDialog.findViewById(R.id.button_sign_out);
                Button achievementsButton = gamesDialog.findViewById(R.id.button_achievements);
                //change visibility according to current status
                if (gamesClient.d()) {
                    //set visibility
                    achievementsButton.setVisibility(View.VISIBLE);
                    //disable signin button
                    signInButton.setVisibility(View.INVISIBLE);
                    View textView = gamesDialog.findViewById(R.id.text_sign_in);
                    textView.setVisibility(View.INVISIBLE);
                    //enable signout
                    signOutButton.setVisibility(View.VISIBLE);
                    textView = gamesDialog.findViewById(R.id.text_sign_out);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    //visibility
                    achievementsButton.setVisibility(View.GONE);
                    //enable signin button
                    signInButton.setVisibility(View.VISIBLE);
                    View textView = gamesDialog.findViewById(R.id.text_sign_in);
                    textView.setVisibility(View.VISIBLE);
                    //disable signout
                    textView = gamesDialog.findViewById(R.id.text_sign_out);
                    textView.setVisibility(View.INVISIBLE);
                    signOutButton.setVisibility(View.INVISIBLE);
                }
                //click listeners
                signInButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //connect to google play again, also on later starts
                        prefsEditor.putBoolean("auto_sign_in", true);
                        prefsEditor.apply();
                        gamesClient.b();
                        gamesDialog.dismiss();
                    }
                });
                //show achievements
                achievementsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RC_UNUSED, because onActivityResult handles only the sign-in code.
                        startActivityForResult(Games.f.a(
                                gamesClient), RC_UNUSED);
                        gamesDialog.dismiss();
                    }
                });
                signOutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //no automatic sign-in until the user signs in again
                        prefsEditor.putBoolean("auto_sign_in", false);
                        prefsEditor.apply();
                        gamesClient.c();
                        if (!gamesClient.d()) {
                            menu.getItem(1).setIcon(R.drawable.ic_games_log_out);
                        }
                        gamesDialog.dismiss();
                    }
                });
                gamesDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(logTag, "Activity paused.");
    }

    @Override
    // trigger action when change in accelerometer sensor is detected
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Linear acceleration excludes gravity, so a device at rest reads near 0 m/s². A magnitude
        // over 15 counts as a swing; for example, (12, 9, 4) gives about 15.5. Every event over
        // the threshold plays and counts, so one swing can count more than once.
        double acceleration = Math.sqrt(x * x + y * y + z * z);
        if (acceleration > 15) {
            soundPool.play(soundLightsaber, volume, volume, 1, 0, 1f);
            incrementCounter();

            //unlock achievement
            if (!prefs.getBoolean(getString(R.string.dsc_unlock_lightsaber), false)) {
                prefsEditor.putBoolean(getString(R.string.dsc_unlock_lightsaber), true);
                updateProgressCounter();
                unlockAchievement(getString(R.string.achievement_lightsaber));
                prefsEditor.apply();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //connect to google play, only when activity is visible
        if (prefs.getBoolean("auto_sign_in", true)) {
            gamesClient.b();
        }
        //listen to the accelerometer while visible, onStop unregisters it
        SensorManager accelerometerManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = accelerometerManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (accelerometer != null) {
            accelerometerManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        //end a flock mode that onStop cut short, and restart the spam window that it cancelled
        if (flockMode) {
            flockHandler.post(flockEndTask);
        }
        if (spamWindowActive) {
            spamHandler.postDelayed(spamResetTask, 5000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The lifetime total is stored only here; onCreate reads it back.
        prefsEditor.putInt("counter_main", clickCount);
        prefsEditor.apply();
        vibrator.cancel();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);

        // The timers and handlers exist only after flock mode or a tap has run, hence the null
        // checks. Cancelling stops flashes, the flock end and the spam reset while the activity is
        // not visible; onStart ends the flock mode and restarts the spam reset.
        if (flockTimerHigh != null) {
            flockTimerHigh.cancel();
            flockTimerHigh.purge();
        }
        if (flockTimerLow != null) {
            flockTimerLow.cancel();
            flockTimerLow.purge();
        }
        if (flockHandler != null) {
            flockHandler.removeCallbacks(flockEndTask);
        }
        if (spamHandler != null) {
            spamHandler.removeCallbacks(spamResetTask);
        }
    }

    /**
     * Receives the events forwarded by the chicken's touch listener. It handles taps, long presses
     * and the swipe origin; double-finger and swipe sounds are handled in the touch listener.
     */
    private class TapGestureListener implements GestureDetector.OnGestureListener {
        long downTime, tapTime;

        @Override
        public boolean onDown(MotionEvent event) {
            //hatching achievement
            if (sessionCount == 1) {
                unlockAchievement(getString(R.string.achievement_hatched));
            }
            //remember touch start position for swipe detection
            touchStartX = event.getX();
            touchStartY = event.getY();

            //show rate dialog after a certain amount of clicks was reached
            if (clickCount > 150 && sessionCount > 30 && !flockMode && !prefs.getBoolean("rate_never", false)
                    && !rateDismissed) {
                showRateDialog();
            }

            //unlock neighbour achievement
            if (clickCount >= 1000) {
                unlockAchievement(getString(R.string.achievement_neighbour));
            }

            incrementCounter();
            // Both event times use the same uptime clock, so the difference in onSingleTapUp is
            // the press length in ms.
            downTime = event.getEventTime();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            tapTime = event.getEventTime();
            handleTap(tapTime - downTime);

            // Checked for exactly 20, right after handleTap has counted this tap. Once flock mode
            // starts, further fast taps push the count past 20, so it cannot start again until the
            // end task resets spamCount to 0.
            if (spamCount == 20) {
                startFlockMode();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            soundPool.play(soundInhale, volume, volume, 1, 0, 1f);
            // Consumed by the touch listener on the next ACTION_UP, which plays the shout and
            // clears the flag.
            longPressed = true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return true;
        }

    }
}
