/*
 * Shows the splash screen while it prepares app-wide state, then picks the next screen. onCreate
 * sets device-size and display flags, starts a remote config fetch, starts a worker thread that
 * creates the DrumloopManager and SoundManager singletons, and may start an interstitial ad load.
 * A second thread polls every 100 ms until MIN_TIME_MS_TO_LOAD has passed and the worker has set
 * hasResourcesBeenInstantiated, then on the UI thread either shows the loaded ad or calls open()
 * and finishes. When an ad is shown, navigation waits for the ad's dismiss or show-failure
 * callback, which calls open() and finish() instead.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jallerel.dlmf.R;
import com.jallerel.dlmf.ui.managers.DrumloopManager;
import com.jallerel.dlmf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes several public static fields here and in MenuActivity that other screens read later, so
 * those values last for the process, not for this activity.
 */
public class SplashScreenActivity extends Activity {
    /**
     * Scale factor from dp to pixels, set from the display metrics in onCreate; it stays 1.0 until
     * a splash has been created.
     */
    public static float DENSITY = 1.0F;
    public static final String LOG_TAG = "jallerel";
    /**
     * Set once the splash interstitial's show() has been called; never reset here.
     */
    public static boolean hasSplashInterstitialShown;
    public static boolean large;
    public static boolean xlarge;
    private InterstitialAd splashAdmobInterstitial;
    private long timestampBeforeLoading;
    /**
     * Lower bound on how long the splash stays up, even when the managers are ready sooner.
     */
    private static final long MIN_TIME_MS_TO_LOAD = 5000;
    public static FirebaseAnalytics mFirebaseAnalytics;
    SharedPreferences sharedPrefs;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private static final String KEY_CONFIG_IS_ONBOARDING_WANTED = "is_onboarding_wanted";
    /**
     * Being static, it keeps a value fetched by an earlier splash in the same process; otherwise
     * it stays true until the remote fetch succeeds.
     */
    public static boolean isOnBoardingWanted = true;
    private static ProgressBar progressBar;
    /**
     * Written by the worker thread and read by the polling thread; volatile makes the worker's
     * write visible to the poller without locking.
     */
    public static volatile boolean hasResourcesBeenInstantiated = false;

    static {
        // Throwable is caught, which includes UnsatisfiedLinkError, so a missing native library
        // only logs and the class still loads.
        try {
            Log.v(LOG_TAG, "Splash - Before loading native library");
            System.loadLibrary("drumthumper");
        }
        catch (Throwable ule) {
            Log.v(LOG_TAG, "Splash - Can't load native library Throwable:" + ule.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOG_TAG, "SplashActivity onCreate called");

        // Remove title and notification bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applied before setContentView so the layout is inflated into a window that already has
        // no title or status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        FirebaseApp.initializeApp(this);

        // Initialize AdMob ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The masked screenLayout holds exactly one size bucket, so at most one of xlarge and
        // large becomes true.
        xlarge = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        large = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // density is dpi / 160, so a 320 dpi screen gives DENSITY 2.0.
        DENSITY = metrics.density;


        // Classify the device using its smallest width
        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;

        // Example: smallestWidthDp 800 sets the ten-inch flag, 640 sets the seven-inch flag, and
        // 411 sets neither; the flags are only ever set true here, never cleared.
        if(smallestWidthDp >= 720){
            Log.v(LOG_TAG, "10 inch device smallestWidth:" + smallestWidthDp);
            MenuActivity.isTenInchTablet = true;
        }else if(smallestWidthDp >= 600){
            // 7 inch device
            Log.v(LOG_TAG, "7 inch device smallestWidth:" + smallestWidthDp);
            MenuActivity.isSevenInchTablet = true;
        }
        else {
            // phone device
            Log.v(LOG_TAG, "phone device smallestWidth:" + smallestWidthDp);
        }

        // Phones, meaning neither tablet flag is set, are locked to portrait; tablets follow the
        // sensor.
        if(!MenuActivity.isTenInchTablet && !MenuActivity.isSevenInchTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        }

        // Initialize remote configuration values
        initRemoteConfiguration();

        setImmersiveStickyMode();

        // Initialize AdMob ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Keep screen turned on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Initialize the timestamp when loading starts
        timestampBeforeLoading = System.currentTimeMillis();

        // The ProgressBar reference is static, so it outlives this activity instance.
        progressBar = findViewById(R.id.progressBar);
        int colorHex = Color.parseColor("#f5f3ec");
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            // SRC_IN keeps the drawable's shape and replaces its colour with the parsed one; the
            // null check covers a bar with no indeterminate drawable.
            drawable.setColorFilter(colorHex, PorterDuff.Mode.SRC_IN);
        }

        // Initialize member booleans
        hasResourcesBeenInstantiated = false;

        // Thread in charge of instantiating DrumloopManager and SoundManager
        Thread instantiateResourcesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DrumloopManager.getInstance(getContext());
                SoundManager.getInstance(getContext());

                // Set only after both getInstance calls have returned, so the poller never leaves
                // while either manager is still being built; it is reset to false just above
                // because the static flag may still be true from an earlier splash.
                hasResourcesBeenInstantiated = true;
            }
        });
        instantiateResourcesThread.start();


        // sharedPreference initialization

        sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // The same preferences file is reopened in open() to read the onboarding key.
        MenuActivity.isPremiumVersion = sharedPrefs.getBoolean("Key_Is_Premium_Version", false);

        // Load interestial only if the user has played at least once
        if (sharedPrefs.contains("The_First_Play_Timestamp") && !MenuActivity.isPremiumVersion) {
            // Only users who already have a first-play timestamp and are not premium trigger an ad
            // load; everyone else goes straight to open() when the wait ends.
            loadInterstitialAd();
        }

        // Thread in charge of opening the next screen once resources have been instantiated
        Thread openNextScreenThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Elapsed time is measured from the timestamp taken before the worker thread
                    // started.
                    long timeTaken = System.currentTimeMillis() - timestampBeforeLoading;

                    // Wait for the minimum splash time and for the resources to be instantiated
                    while (timeTaken < MIN_TIME_MS_TO_LOAD  || hasResourcesBeenInstantiated == false) {

                        Log.v(LOG_TAG, "Splash - timeTaken while loop entered. timeElapsedMs:" + (System.currentTimeMillis() - timestampBeforeLoading) + " hasLoadedSounds:" + SoundManager.hasLoadedSounds + " hasResourcesBeenInstantiated:" + hasResourcesBeenInstantiated);

                        sleep(100);

                        // Refresh the elapsed time
                        timeTaken = System.currentTimeMillis() - timestampBeforeLoading;
                    }
                }
                catch(InterruptedException e) {
                    // The finally block still opens the next screen
                }
                finally {
                    // Navigation and ad display must run on the main thread, so the decision is
                    // posted there after the wait ends.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ad is only shown if its load callback fired before this point;
                            // an ad that finishes loading later is never shown, because this check
                            // runs just once.
                            if(splashAdmobInterstitial != null) {
                                splashAdmobInterstitial.show(SplashScreenActivity.this);

                                // Navigation is not done here; it waits for
                                // onAdDismissedFullScreenContent or
                                // onAdFailedToShowFullScreenContent.
                                hasSplashInterstitialShown = true;

                                Log.v(LOG_TAG, "Showing admob interstitial ad...");

                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                // Stored in milliseconds since the epoch under the same
                                // preferences file read in onCreate.
                                editor.putLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis()); // value to store
                                editor.apply();
                            }else{
                                Log.v(LOG_TAG, "Not Showing admob interstitial ad. Go to open menu");

                                Log.v(LOG_TAG, "loaded sounds, now opening play game activity");
                                // finish() follows so Back from the next screen does not return to
                                // the splash.
                                open();
                                finish();
                            }
                        }
                    });
                }

            }
        };
        openNextScreenThread.start();
    }

    /**
     * Called from the UI-thread runnable when no ad is loaded, and from the ad callbacks after
     * dismissal or a failed show.
     */
    private void open() {
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // When the key is missing, MenuActivity.defaultHasNotDoneOnBoarding decides whether
        // onboarding counts as pending.
        boolean isOnBoardingPending = sharedPrefs.getBoolean("Key_Is_On_Boarding", MenuActivity.defaultHasNotDoneOnBoarding);

        // Onboarding opens only if remote config allows it and the stored flag says it is pending;
        // either being false sends the user to MenuActivity.
        if (isOnBoardingWanted && isOnBoardingPending) {
            Intent onBoardingActivityIntent = new Intent(this, OnBoardingWelcomeActivity.class);
            startActivity(onBoardingActivityIntent);
        }else {
            Intent playActivityIntent = new Intent(this, MenuActivity.class);
            startActivity(playActivityIntent);
        }

    }

    /**
     * Sets the global AdMob request configuration and then starts an asynchronous load whose
     * callbacks fill or clear splashAdmobInterstitial.
     */
    private void loadInterstitialAd(){
        List<String> testDeviceIds = new ArrayList<String>();
        // Devices in this list are registered as test devices, so requests from them receive test
        // ads.
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("7B80C4BD54FECC7D557AF7E7D59C7DFB");
        testDeviceIds.add("035D69FD5B33A47624D1B3D9345DBAF8");
        testDeviceIds.add("C40EF9D10F04435A35585E6FCAEC824C");
        testDeviceIds.add("871E0B156D16CF51D9F85F0C8B2A2DAA");
        testDeviceIds.add("61475F6B97DA9C728DA495F6018B27DD");
        testDeviceIds.add("F69150B91058113558CCFC0093B60CF8");
        testDeviceIds.add("79A016C360A1FAA5100A03DF4637AAB0");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Load the interstitial
        Bundle extras = new Bundle();
        // The extras bundle is empty, so the request carries no extra AdMob adapter parameters.
        AdRequest interstitialRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // Stored so the polling thread's UI runnable can see that an ad is ready
                        // to show.
                        splashAdmobInterstitial = interstitialAd;

                        Log.i(LOG_TAG, "onAdLoaded");

                        // The callback is attached before show() can be called, so dismissal and
                        // show failure always reach navigation.
                        splashAdmobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(LOG_TAG, "The ad was dismissed.");

                                Log.v(LOG_TAG, "closed ad, now opening play game activity");
                                // Navigation after the ad closes; without this the user would stay
                                // on the splash.
                                open();
                                finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(LOG_TAG, "The ad failed to show.");

                                // Cleared before navigating so the failed ad is not reused.
                                splashAdmobInterstitial = null;

                                open();
                                finish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                splashAdmobInterstitial = null;

                                // The reference was cleared just above, so the polling runnable
                                // cannot call show() a second time.
                                Log.d(LOG_TAG, "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i(LOG_TAG, loadAdError.getMessage());
                        // A null field makes the UI runnable take the open() branch when the wait
                        // ends.
                        splashAdmobInterstitial = null;
                    }
                });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The system bars can come back when focus moves to another window such as the ad, so the
        // flags are applied again when focus returns.
        if (hasFocus) {
            // Set the immersive sticky mode for windows when they are focused back
            setImmersiveStickyMode();
        }
    }

    /**
     * With IMMERSIVE_STICKY, a swipe shows the hidden bars only for a moment before they hide
     * again without this method being called.
     */
    public void setImmersiveStickyMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * The fetched value only affects navigation if the fetch completes before open() runs;
     * otherwise the current isOnBoardingWanted is used.
     */
    private void initRemoteConfiguration(){
        // Remote configuration initialization
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetch remote values at most once an hour
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // Fetches are throttled to once per 3600 seconds, so a cached value may be activated
        // instead of a new one.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values from the in-app defaults.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The listener is tied to this activity, so it is removed if the activity stops before the
        // fetch finishes.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // On failure the static flag is left as it was, true by default.
                            isOnBoardingWanted = mFirebaseRemoteConfig.getBoolean(KEY_CONFIG_IS_ONBOARDING_WANTED);
                        }
                    }
                });
    }

    /**
     * Used inside the anonymous Runnable, where this would refer to the Runnable rather than the
     * activity.
     */
    private Context getContext(){
        return this;
    }

}
