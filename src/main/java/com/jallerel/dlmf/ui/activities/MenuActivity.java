/*
 * Runs the app's main menu screen. It sizes up the device, routes button taps to the play,
 * settings, help, store-listing and shop screens, and keeps the premium buttons in step with
 * Google Play subscriptions. onCreate sets up the window and the static display flags, opens the
 * preferences file that the static key constants address, then starts the consent check, the
 * Remote Config fetch, the ad SDK and the notification permission request. onResume reads the
 * stored premium flag and, on a worker thread, calls checkIfActiveSubscription either to re-verify
 * a subscription once more than a day has passed since the last recorded check, or to load product
 * prices for the shop. The class also holds app-wide static defaults and the JNI entry points of
 * the native audio library, and DeviceListener restarts the native stream when audio devices
 * change.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.common.collect.ImmutableList;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jallerel.dlmf.R;
import com.jallerel.dlmf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

/**
 * Acts as its own click listener for every menu button. It is also passed as the
 * PurchasesUpdatedListener to each BillingClient built in checkIfActiveSubscription.
 */
public class MenuActivity extends Activity implements View.OnClickListener, PurchasesUpdatedListener
{
    /**
     * Preference keys for per-drum volumes. The strings, not the constant names, are what gets
     * persisted, so changing a string makes values saved under the old string unreachable.
     */
    public static final String KEY_RIDE_BELL_VOLUME = "Key_Ride_Bell_Volume";
    public static final String KEY_SNARE_VOLUME = "Key_Snare_Volume";
    public static final String KEY_SNARE_RIM_VOLUME = "Key_Snare_Rim_Volume";
    public static final String KEY_CHOKE_VOLUME = "Key_Choke_Volume";
    public static final String KEY_CRASH_VOLUME = "Key_Crash_Volume";
    public static final String KEY_CLOSED_HIHAT_VOLUME = "Key_Closed_HiHat_Volume";
    public static final String KEY_OPEN_HIHAT_VOLUME = "Key_Open_HiHat_Volume";
    public static final String KEY_BASS_DRUM_VOLUME = "Key_Bass_Drum_Volume";
    public static final String KEY_HIGH_TOM_VOLUME = "Key_High_Tom_Volume";
    public static final String KEY_MEDIUM_TOM_VOLUME = "Key_Medium_Tom_Volume";
    public static final String KEY_FLOOR_TOM_VOLUME = "Key_Floor_Tom_Volume";
    public static final String KEY_RIDE_VOLUME = "Key_Ride_Volume";
    public static final String KEY_COW_BELL_VOLUME = "Key_Cow_Bell_Volume";
    public static final String KEY_CLAVES_VOLUME = "Key_Claves_Volume";
    public static final String KEY_CLAP_VOLUME = "Key_Clap_Volume";
    public static final String KEY_INTERSTITIAL_LAST_SHOWN_TIMESTAMP = "Interstitial_Last_Shown_Timestamp";
    /**
     * Written with the current time whenever the subscription purchase query answers, whatever the
     * result. onResume compares it against ONE_DAY to decide whether a premium user needs a new
     * check.
     */
    public static final String KEY_LAST_CHECKED_SUB_STATE_TIMESTAMP = "Key_Last_Checked_Sub_State_Timestamp";
    public static final String KEY_REVIEW_LAST_SHOWN_TIMESTAMP = "Review_Last_Shown_Timestamp";
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    public static final long LAST_REVIEW_TIME_GAP_MS = 604800000;
    public static final String LOG_TAG = "examplestudio";
    public static final double TEN_INCHES = 9.5;
    public static final double SEVEN_INCHES = 6.78;
    /**
     * Remote Config parameter whose boolean value is copied into isStartNotSubscribe after a
     * successful fetch.
     */
    private static final String KEY_CONFIG_START_NOT_SUBSCRIBE = "is_start_not_subscribe";
    /**
     * Holds the time of the very first launch. onCreate writes it once and uses it to keep the
     * rate button hidden for the first day.
     */
    public static final String KEY_FIRST_PLAY_TIMESTAMP = "The_First_Play_Timestamp";
    public static final String KEY_HAS_DONE_RATINGS_DIALOG = "Key_Has_Done_Ratings";
    public static final String KEY_HAS_SEEN_FORM_BUT_NO_AD_PREFERENCE = "Has_Seen_Form_But_No_Ad_Pref";

    /**
     * Loads the native audio library when the class is first used. The catch-all keeps class
     * initialisation from failing if the library is missing, but any later call to the native
     * methods below would then throw UnsatisfiedLinkError.
     */
    static
    {
        try
        {
            Log.v(LOG_TAG, "MenuActivity - Before loading native library");
            System.loadLibrary("drumthumper");
        }
        catch (Throwable t)
        {
            Log.v(LOG_TAG, "MenuActivity - Can't load native library Throwable:" + t.getMessage());
        }
    }

    public static final int GENRE_ROCK = 0;
    public static final int GENRE_POP = 1;
    public static final int GENRE_LATIN = 2;
    public static final int GENRE_JAZZ = 3;
    public static final int GENRE_AFRICAN = 4;
    public static final int GENRE_ESSENTIAL = 5;
    public static boolean isNonCPlusPlusSoundsNeeded = false;
    public static boolean isSoundPoolModeWanted = false;
    // ******* Key names for app private storage *************
    public static final String KEY_METRONOME_BEAT_IDX ="Key_Metronome_Beat_Idx";
    public static final String KEY_METRONOME_BAR_IDX ="Key_Metronome_Bar_Idx";

    public static final String KEY_DRUMLOOP_NAMES_IDX = "Key_Drumloop_Names_Idx";
    public static final String KEY_FILL_SOUND_IDX = "Key_Fill_Sound_Idx";
    public static final String KEY_DRUM_KIT_IDX = "Key_Drum_Kit_Idx";
    public static final String KEY_IS_OUTRO_WANTED = "Key_Is_Outro_Wanted";
    public static final String KEY_IS_LONG_INTRO_WANTED = "Key_Is_Long_Intro_Wanted";
    public static final String KEY_IS_INTRO_WANTED = "Key_Is_Intro_Wanted";
    public static final String KEY_IS_KEEP_ROLL_ON_WANTED = "Key_Is_Keep_Roll_On_Wanted";
    /**
     * The stored string differs from the constant's name. Code should always go through the
     * constant, because only the string is saved and looked up.
     */
    public static final String KEY_HAS_NOT_DONE_ONBOARDING = "Key_Is_On_Boarding";
    public static final String KEY_FAVOURITE_GENRE_IDX = "Key_Favourite_Genre_Idx";
    public static final String KEY_VIBRATION_ON_BEAT = "Key_Vibration_On_Beat";
    public static final String KEY_VIBRATION_ON_BAR = "Key_Vibration_On_Bar";
    public static final String KEY_SNARE_TYPE = "Key_Snare_Type";
    public static final String KEY_PITCH = "Key_Rate_Pitch";
    public static final String KEY_IS_SWAP_HH_WITH_RIDE = "Key_Is_Swap_CC_With_Ride";
    public static final String KEY_PLAYLIST_POSITION = "Key_Playlist_Position";
    public static final String KEY_PLAYLIST_BPM = "Key_Playlist_BPM";
    public static final String KEY_IS_FROM_PLAYLIST = "Key_Is_From_Playlist";
    public static final String KEY_IS_PLAY_IN_BACKGROUND_WANTED = "Key_Is_Play_In_Background_Wanted";
    public static final String KEY_IS_JUMP_TO_NEXT_ON_STOP = "Key_Is_Jump_To_Next_On_Stop";
    public static final String KEY_CURRENT_PLAYLIST = "Key_Current_Playlist";
    public static final String KEY_HAS_SEEN_PLAYLIST_NOTICE = "Key_Has_Playlist_Notice_Rock";
    public static final String KEY_PLAYLIST_SET = "Key_Playlist_Set";
    public static final String KEY_LAST_LOADED_SOUNDS_TIMESTAMP = "Key_Last_Loaded_Sounds_Timestamp"; // When did the user last load the sounds?
    public static final String KEY_LAST_CREDIT_TIMESTAMP = "Key_Last_Loyalty_Point_Timestamp"; // When did the user last get credit?
    public static final String KEY_CPP_MODE = "Key_CPP_MODE";
    public static final String KEY_IS_PREMIUM_VERSION = "Key_Is_Premium_Version";
    public static final String KEY_IS_ANIMATION_WANTED = "Key_Is_Animation_Wanted";

    // ******** Values used in settings **************
    public static final String MODE_SMOOTH_BEATS ="Smooth Beats";
    public static final String MODE_QUALITY_SOUNDS ="Quality Sounds";

    /**
     * Appended to the package name in onCreate to form the preferences file name. This is the same
     * name the platform's PreferenceManager uses for the default shared preferences.
     */
    public static final String PREF_SUFFIX = "_preferences";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which stays inside int range before widening to long.
     * It gates both the rate button and the daily subscription re-check.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    public static int widthPixels;
    public static int heightPixels;

    /**
     * Display density scale factor copied from DisplayMetrics in onCreate. It is 1 until then.
     */
    public static float DENSITY = 1;

    /**
     * Set in onCreate from the screen-layout size bucket and the smallest screen width. The two
     * tablet flags are only ever set to true in this class, never cleared.
     */
    public static boolean xlarge = false;
    public static boolean large = false;
    public static boolean isSevenInchTablet = false;
    public static boolean isTenInchTablet = false;

    /**
     * Five haptic strengths. The vibration defaults further down use "Off", the first entry.
     */
    public static String[] hapticSettingValues = {"Off","Very Light", "Light" , "Medium", "Strong"};
    /**
     * Parallel to metronomeSettingValues: the description at each index pairs with the value at
     * the same index, and both arrays have five entries.
     */
    public static String[] metronomeSettingDescriptions= {
            "Metronome Click","Metronome Bell","Claves","Wood Block High", "Wood Block Low" };
    public static String[] metronomeSettingValues= {
            "METRONOME_CLICK","METRONOME_BELL","CLAVES","WOOD_BLOCK_HIGH", "WOOD_BLOCK_LOW" };
    /**
     * Fifteen descriptions paired by index with the fifteen codes in fillSoundValues. Index 0
     * pairs Ride with R, and index 14 pairs Open High Hat Soft with OHH_SOFT. Adding, removing or
     * reordering an entry in one array needs the same change in the other.
     */
    public static String[] fillSoundDescriptions = {"Ride","Bass","Snare", "High Tom","Medium Tom","Foot Tom",
            "Closed High Hat","Open High Hat","Crash Cymbol","Cow Bell","Clap", "Maracas", "Snare Rim", "Closed High Hat Soft","Open High Hat Soft"};
    public static String[] fillSoundValues = {"R","B","SN","HT","MT","FT",
            "CHH","OHH","CC","COW","CLAP","MARACAS", "SNARE_RIM", "CHH_SOFT","OHH_SOFT" };

    /**
     * The two performance modes; getDefaultPerformanceMode returns one of them.
     */
    public static String[] performanceModes = {MODE_SMOOTH_BEATS,MODE_QUALITY_SOUNDS};
    /**
     * Both kit arrays currently hold the same five names in the same order.
     */
    public static String[] drumKitValues = {"Standard","Jazz","Rock", "Funk", "Electro"};
    public static String[] drumKitNativeValues = {"Standard","Jazz","Rock", "Funk", "Electro"};

    /**
     * Returns the quality mode when isNonCPlusPlusSoundsNeeded is set, otherwise the smooth-beats
     * mode. The answer depends on that static flag at the moment of the call, not at class load.
     */
    public static String getDefaultPerformanceMode()
    {
        if (isNonCPlusPlusSoundsNeeded)
        {
            return MODE_QUALITY_SOUNDS;
        }
        else
        {
            return MODE_SMOOTH_BEATS;
        }
    }

    /**
     * Defaults for the settings keyed above. In this class, defaultIsSwapHHWithRide is used as the
     * fallback when onCreate reads the swap preference.
     */
    public static int defaultFavouriteGenreIdx = GENRE_ROCK;
    public static int defaultMetronomeBeatIdx = 0;
    public static int defaultMetronomeBarIdx = 1;
    public static int defaultNoCredits = 1;
    public static boolean defaultIsAnimationWanted = true;
    /**
     * The loop list defaults to the pop index (1), while the favourite genre defaults to rock (0).
     */
    public static int defaultDrumloopNamesIdx = GENRE_POP;
    public static boolean defaultIsKeepRollOnWanted = false;
    public static boolean defaultIsIntroWanted = true;
    public static boolean defaultIsLongIntroWanted = false;
    public static boolean defaultIsOutroWanted = false;
    public static int defaultFillSoundIdx = 0;
    public static int defaultDrumKitIdx = 0;
    public static String defaultVibrationOnBeat = "Off";
    public static String defaultVibrationOnBar = "Off";
    public static float defaultGain = 1;
    public static boolean defaultIsFromPlaylist = false;
    public static String defaultCurrentPlaylist = "All";
    public static int defaultPlaylistPosition = 0;
    public static int defaultPlaylistBPM = 100;
    public static boolean defaultHasNotDoneOnBoarding = true;
    public static boolean defaultIsStopToNext = true;
    public static int defaultPitch = 100;
    public static boolean defaultIsPlayInBackgroundWanted = true;
    public static boolean defaultIsSwapHHWithRide = false;
    /**
     * Current swap setting. onCreate overwrites it only when the preference exists; otherwise it
     * keeps whatever value it already had.
     */
    public static boolean isSwapHHWithRide = false;
    public static final long mSwitchTimerMs = 500;

    /**
     * Per-drum default volumes are held as the string "100", not as numbers, so readers must parse
     * them.
     */
    public static String defaultSnareVolume = "100";
    public static String defaultSnareRimVolume = "100";
    public static String defaultChokeVolume = "100";
    public static String defaultCrashVolume = "100";
    public static String defaultClosedHiHatVolume = "100";
    public static String defaultOpenHiHatVolume = "100";
    public static String defaultBassDrumVolume = "100";
    public static String defaultHighTomVolume = "100";
    public static String defaultMediumTomVolume = "100";
    public static String defaultFloorTomVolume = "100";
    public static String defaultRideVolume = "100";
    public static String defaultRideBellVolume = "100";
    public static String defaultCowBellVolume = "100";
    public static String defaultClavesVolume = "100";
    public static String defaultClapVolume = "100";

    /**
     * When true, the Exit button unregisters the sound manager's audio device listener before
     * tearing down the native stream.
     */
    public static boolean isDeviceChangeFallback = true;
    /**
     * Starts as true and is replaced by the Remote Config value once a fetch succeeds. A failed
     * fetch leaves the earlier value in place.
     */
    public static boolean isStartNotSubscribe = true;
    /**
     * Shared by all DeviceListener instances. It stays false until the first onAudioDevicesAdded
     * call, which lets that first call pass without a stream reset.
     */
    private static boolean mDevicesInitialized = false;

    private static SharedPreferences.Editor editor = null;
    public static final int PERMISSIONS_NOTIFICATION = 1;

    /**
     * Opened in onCreate from the application context. onResume and the billing callbacks read it,
     * so they depend on onCreate having run first.
     */
    private static SharedPreferences sharedPrefs = null;
    /**
     * Only assigned when the first-play key already exists; on the very first launch it stays 0.
     */
    public long firstPlayTimestamp;

    /**
     * AdMob identifiers for the banner, adaptive banner and interstitial units and for the app
     * itself.
     */
    public static final String ADMOB_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String ADMOB_ADAPTIVE_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
    public static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    public SoundManager soundManager;
    /**
     * Consent state from the User Messaging Platform, shared by setGDPR and loadForm.
     */
    private ConsentInformation consentInformation;
    /**
     * Holds the most recently loaded consent form; each successful load replaces it.
     */
    private ConsentForm consentForm;

    /**
     * Set once product details have been requested after a successful billing setup. For
     * non-premium users it stops onResume from requesting prices again for the rest of this
     * activity instance.
     */
    private boolean hasPopulatedProductDetails = false;
    /**
     * Replaced by a new client each time checkIfActiveSubscription runs. The acknowledgement step
     * reads this field when it runs, so it uses whichever client is current at that moment.
     */
    private BillingClient billingClient;

    /**
     * Public static premium flag, mirrored in preferences under KEY_IS_PREMIUM_VERSION. It is
     * re-read from preferences in onCreate and in every onResume.
     */
    public static boolean isPremiumVersion = false;
    /**
     * The crown view and the premium button are always hidden or shown together, following
     * isPremiumVersion.
     */
    private ImageView premiumCrownImageView;
    private Button premiumButton;


    /**
     * Receives purchase updates from the BillingClient built in checkIfActiveSubscription and
     * takes no action on them. Subscription state here comes from the purchase query inside that
     * method instead.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    }



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can no longer be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.menu);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Masks out the size bits of screenLayout and compares them with the XLARGE and LARGE
        // buckets, so at most one of these two flags is true.
        xlarge = ((this.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE );

        large = ((this.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE );

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DENSITY = metrics.density;
        // The smallest width in dp picks the device class, and the 720 check runs first. For
        // example, 800 dp gives a ten-inch tablet, 640 dp a seven-inch tablet, and 411 dp a phone.
        int smallestWidthDp = this.getResources().getConfiguration().smallestScreenWidthDp;

        if (smallestWidthDp >= 720)
        {
            Log.v(LOG_TAG,"10 inch device smallestWidth:"+ smallestWidthDp);
            isTenInchTablet = true;
        }
        else if (smallestWidthDp >= 600)
        {
            Log.v(LOG_TAG,"7 inch device smallestWidth:"+ smallestWidthDp);
            isSevenInchTablet = true;
        }
        else
        {
            Log.v(LOG_TAG,"phone device smallestWidth:"+ smallestWidthDp);
        }

        // This is a tablet
        if (isTenInchTablet || isSevenInchTablet) // check for either 7 or 10 in tablets
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // let the sensor decide the orientation
        }
        else // This is a phone
        {
            // Phones are locked to portrait whatever the sensor reports.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Every button sends its taps to onClick, which tells them apart by view id.
        final View play = findViewById(R.id.play_button);
        play.setOnClickListener(this);
        final View settings = findViewById(R.id.settings_button);
        settings.setOnClickListener(this);
        final View help = findViewById(R.id.help_button);
        help.setOnClickListener(this);

        final View rate = findViewById(R.id.rate_button);
        rate.setOnClickListener(this);

        premiumCrownImageView = findViewById(R.id.premium_crown_view);
        premiumCrownImageView.setOnClickListener(this);

        premiumButton = findViewById(R.id.premium_button);
        premiumButton.setOnClickListener(this);


        Context con = getApplicationContext();
        // Stores the shared preferences in static fields, so every instance and its worker threads
        // use the same file through them.
        sharedPrefs = con.getSharedPreferences(con.getPackageName() + PREF_SUFFIX, Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        // The rate button is hidden until a day has passed since the first launch
        if (sharedPrefs.contains(KEY_FIRST_PLAY_TIMESTAMP)) // Has been played before
        {
            Log.v(LOG_TAG,"SharedPreference does contain KEY_FIRST_PLAY_TIMESTAMP");
            // The fallback default to the current time does not matter here, because contains has
            // just confirmed the key is present.
            firstPlayTimestamp = sharedPrefs.getLong(KEY_FIRST_PLAY_TIMESTAMP, System.currentTimeMillis());
            // For example, a first play 10 hours ago gives about 36,000,000 ms, which is below
            // ONE_DAY, so the rate button is hidden. After 30 hours (108,000,000 ms) it stays
            // visible.
            long msSinceFirstLaunch = System.currentTimeMillis() - firstPlayTimestamp;
            Log.v(LOG_TAG, "msSinceLaunch:" + msSinceFirstLaunch + " 1 days:" + ONE_DAY);
            if (msSinceFirstLaunch < ONE_DAY)
            {
                ImageButton rateButton = findViewById(R.id.rate_button);
                rateButton.setVisibility(View.GONE);
            }
        }
        else
        {
            // First launch: hide the rate button and record the current time as the first-play
            // time, so the one-day wait starts from this launch.
            ImageButton rateButton = findViewById(R.id.rate_button);
            rateButton.setVisibility(View.GONE);

            Log.v(LOG_TAG,"SharedPreference does NOT contain KEY_FIRST_PLAY_TIMESTAMP");
            SharedPreferences.Editor sharedPreferencesEditor = sharedPrefs.edit();
            sharedPreferencesEditor.putLong(KEY_FIRST_PLAY_TIMESTAMP, System.currentTimeMillis());
            sharedPreferencesEditor.apply();
        }

        // Starts from the cached flag so that no network call is needed here; onResume refreshes
        // it and the premium buttons.
        isPremiumVersion = sharedPrefs.getBoolean(KEY_IS_PREMIUM_VERSION, false);

        // Routes the hardware volume keys to the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts the consent request chain; its callbacks may show a consent form later, after
        // onCreate has returned.
        setGDPR();

        initRemoteConfiguration();

        soundManager = SoundManager.getInstance(this);

        MobileAds.initialize(this);
        // Sets ad audio to half of the device's current media volume.
        MobileAds.setAppVolume(0.5f);

        if (sharedPrefs.contains(KEY_IS_SWAP_HH_WITH_RIDE))
        {
            isSwapHHWithRide = sharedPrefs.getBoolean(KEY_IS_SWAP_HH_WITH_RIDE, defaultIsSwapHHWithRide);
        }

        // Asks for the notification permission, which only applies on Android 13 and later.
        requestPermissions();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.play_button) {
            Intent intent = new Intent(this, PlayActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == R.id.settings_button) {
            Intent intent = new Intent(this, SettingsActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == R.id.rate_button) {
            // Opens the store listing with a generic VIEW intent. If no app can handle it,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "http://market.android.com/details?id=com.example.drumloops";
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Toast.makeText(this,
                        "Unable to perform task. No third party application found.",
                        Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.help_button) {
            Intent intent = new Intent(this, GeneralHelpActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == R.id.premium_crown_view) {

            // The analytics instance lives in SplashScreenActivity and may be null, so each event
            // is guarded separately. Two events are logged: a menu category event, and a Shop
            // event naming this entry point as the origin.
            if (SplashScreenActivity.mFirebaseAnalytics != null)
            {
                Bundle params = new Bundle();
                params.putString("Action_onClick", "Shop_Crown");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Category_Menu", params);
            }

            if (SplashScreenActivity.mFirebaseAnalytics != null)
            {
                Bundle params = new Bundle();
                params.putString("origin", "MenuCrownView"); // Called when user clicks Shop
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", params);
            }

            Intent intent = new Intent(this, ShopActivity.class);
            this.startActivity(intent);
        } else if (v.getId() == R.id.premium_button) {

            // Same flow as the crown view, with labels that identify the premium button as the
            // origin.
            if (SplashScreenActivity.mFirebaseAnalytics != null)
            {
                Bundle params = new Bundle();
                params.putString("Action_onClick", "Shop_Button");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Category_Menu", params);
            }

            if (SplashScreenActivity.mFirebaseAnalytics != null)
            {
                Bundle params = new Bundle();
                params.putString("origin", "MenuPremiumButton"); // Called when user clicks Premium
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", params);
            }

            Intent intent = new Intent(this, ShopActivity.class);
            this.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read because the stored flag may have changed since onCreate, for example through the
        // billing callbacks in checkIfActiveSubscription.
        isPremiumVersion = sharedPrefs.getBoolean(KEY_IS_PREMIUM_VERSION, false);

        if (isPremiumVersion)
        {
            premiumCrownImageView.setVisibility(View.GONE);
            premiumButton.setVisibility(View.GONE);
        }
        else
        {
            premiumCrownImageView.setVisibility(View.VISIBLE);
            premiumButton.setVisibility(View.VISIBLE);
        }

        // If premium user check if subscription state is still valid at least once per day
        if (isPremiumVersion)
        {
            // Runs off the main thread. The 24-hour gate reads the timestamp written when the last
            // purchase query answered, and a missing timestamp reads as 0, which always triggers a
            // check. For example, a check 30 hours ago gives 108,000,000 > 86,400,000, so it runs
            // again.
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    long lastCheckedAt = sharedPrefs.getLong(KEY_LAST_CHECKED_SUB_STATE_TIMESTAMP, 0);

                    if (System.currentTimeMillis()  - lastCheckedAt > ONE_DAY) // Refresh status every 24 hrs
                    {
                        checkIfActiveSubscription(false);
                    }
                }
            };

            thread.start();
        }
        else if (!hasPopulatedProductDetails)
        {
            // Non-premium users only need prices for the shop. Once a billing setup succeeds in
            // this instance, the flag stops later resumes from repeating the request.
            Thread thread = new Thread()
            {
                @Override
                public void run() // populate product details if we have not already done this
                {
                    // Just Populate product details if needed
                    checkIfActiveSubscription(true);
                }
            };

            thread.start();
        }
    }


    // When the activity gains focus get rid of the system bars
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Only reapplies on gaining focus. Losing focus, for example behind a dialog, leaves the
        // flags alone, and they are set again when focus returns.
        if (hasFocus)
        {
            setImmersiveStickyMode();
        }
    }

    /**
     * Hides the navigation and status bars. With the sticky flag, a swipe from the edge shows them
     * briefly and they hide again without the app clearing the flags.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void setImmersiveStickyMode()
    {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Only logs. Sound-pool and native audio teardown happen in the Exit button path of
     * onBackPressed, not here.
     */
    @Override
    protected void onDestroy()
    {
        Log.v(LOG_TAG,"onDestroy selected");

        super.onDestroy();
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog offering Cancel, Other Apps
     * and Exit. Only Exit closes the app.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage("Are you sure you wish to exit?")
                .setTitle("Notice");
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Other Apps",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the publisher's store search; if no app handles the intent, it
                        // shows the same toast as the rate button.
                        intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:Example Studio"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(
                                    MenuActivity.this,
                                    "Unable to perform task. No third party application found.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Exit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Log.v(LOG_TAG,"onBackPressed pressed. Closing app and releasing soundPool");
                        // The sound pool is released first, and only when a sound manager exists.
                        if (soundManager != null) soundManager.releaseSoundPool();


                        // The native cleanup calls sit inside a catch-all, so a failure in any of
                        // them, including a native library that never loaded, still lets the
                        // process exit.
                        try {
                            if (isDeviceChangeFallback) soundManager.unregisterAudioDeviceListener();
                            // clean up allocations
                            soundManager.teardownAudioStream();
                            soundManager.unloadWavAssets();
                            soundManager.stopBackgroundService();
                        } catch (Throwable t) {
                            Log.v(LOG_TAG,"onBackPressed pressed. Exception closing native resources: " + t.getMessage());
                        }

                        // Ends the whole process rather than finishing just this activity.
                        System.exit(0);
                    }
                });
        dialog.show();
    }


    /**
     * JNI entry points implemented by the library loaded in the static block. Each one throws
     * UnsatisfiedLinkError if that load failed.
     */
    public static native void setupAudioStreamNative(int cpuIds);

    public static native void startAudioStreamNative();

    public static native void triggerNative(int sampleIndex);

    public static native void setGainNative(int sampleIndex, float gain);

    public static native void setPanNative(int sampleIndex, float pan);

    public static native float getGainNative(int sampleIndex);

    public static native float getPanNative(int sampleIndex);

    /**
     * getOutputResetNative, clearOutputResetNative and restartStreamNative are the calls
     * DeviceListener uses to recover the stream after a device change.
     */
    public static native boolean getOutputResetNative();

    public static native void clearOutputResetNative();

    public static native void restartStreamNative();

    /**
     * Takes the raw WAV bytes together with their size, a gain and a priority, and returns a
     * boolean result from the native side.
     */
    public static native boolean loadWavAssetNative(byte[] wavData, int wavDataSize, float gain, int priority);

    public static native void unloadWavAssetsNative();

    public static native void teardownAudioStreamNative();

    /**
     * Audio device callback that asks the native layer to restart its output stream when devices
     * are added or removed. As a static nested class it shares mDevicesInitialized with the outer
     * class.
     */
    public static class DeviceListener extends AudioDeviceCallback
    {

        /**
         * Logs the device count and, for each device, its product name, type, and whether it is a
         * source or a sink.
         */
        private void logDevices(String action, AudioDeviceInfo[] infos) {
            Log.i(LOG_TAG, "AudioDeviceCallback - label " + infos.length);
            for (AudioDeviceInfo info: infos) {
                Log.i(LOG_TAG, "  " + info.getProductName().toString() +
                        " type:" + info.getType() +
                        " source:" + info.isSource() +
                        " sink:" + info.isSink());
            }
        }

        /**
         * The first call after registration reports the devices already connected, so it only sets
         * mDevicesInitialized. Later additions, such as plugging in headphones, trigger a reset.
         */
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            if(mDevicesInitialized) {
                logDevices("onAudioDevicesAdded", addedDevices);
                resetOutput();
            }

            mDevicesInitialized = true;
        }

        /**
         * Every removal triggers a reset; there is no first-call exception here.
         */
        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices){
            logDevices("onAudioDevicesRemoved", removedDevices);
            resetOutput();
        }

        /**
         * If the native side has already flagged a reset, it clears the flag and does nothing
         * else. Otherwise it schedules a restart 500 ms later, which is skipped if the native side
         * has flagged a reset by then.
         */
        private void resetOutput() {
            Log.i(LOG_TAG, "resetOutput() time:" + java.time.LocalDateTime.now() +
                    " native reset:" + getOutputResetNative());
            // if called twice in a row, it's possible that the first
            // call actually reset the stream and cleared the internal flag.
            // so force the issue by having the second reset happen after a
            // delay
            if (getOutputResetNative()) {
                clearOutputResetNative();
            } else {
                // Each call creates a new non-daemon Timer thread, named with the current time, to
                // run the single delayed task.
                Timer timer = new Timer("stream restart timer time:" + java.time.LocalDateTime.now(), false);
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (!getOutputResetNative()) {
                            Log.i(LOG_TAG, "restartStream() time:"+ java.time.LocalDateTime.now());
                            restartStreamNative();
                        }
                    }
                };
                timer.schedule(task, 500);
            }
        }
    }

    /**
     * Lets Remote Config fetch at most once an hour and falls back to the bundled XML defaults
     * until a fetch activates.
     */
    private void initRemoteConfiguration() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600) // every 1 hour
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful())
                        {
                            isStartNotSubscribe = mFirebaseRemoteConfig.getBoolean(KEY_CONFIG_START_NOT_SUBSCRIBE);
                        }
                    }
                });
    }

    /**
     * Requests consent information with the under-age tag turned off. On success it requests an
     * update a second time, and only that inner success loads a form, and only when one is
     * available. Failures at either step are ignored, so no form appears in those cases.
     */
    private void setGDPR() {

        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener()
        {
            @Override
            public void onConsentInfoUpdateSuccess()
            {
                consentInformation.requestConsentInfoUpdate(MenuActivity.this, params,
                        new ConsentInformation.OnConsentInfoUpdateSuccessListener()
                        {
                            @Override
                            public void onConsentInfoUpdateSuccess()
                            {
                                // The consent information state was updated.
                                // You are now ready to check if a form is available.
                                if (consentInformation.isConsentFormAvailable())
                                {
                                    loadForm();
                                }
                            }
                        },
                        new ConsentInformation.OnConsentInfoUpdateFailureListener()
                        {
                            @Override
                            public void onConsentInfoUpdateFailure(FormError formError) {
                            }
                        });
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError)
            {
            }
        });

    }



    /**
     * Loads the form and shows it only while the consent status is REQUIRED. Dismissing the form
     * loads it again, so the user keeps seeing it until the status leaves REQUIRED; after that, a
     * reload only stores the form.
     */
    public void loadForm()
    {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener()
                {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm)
                    {
                        MenuActivity.this.consentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
                        {
                            consentForm.show(
                                    MenuActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener()
                                    {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError)
                                        {
                                            // Handle dismissal by reloading form.
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener()
                {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }



    // justPopulateProductDetails true to only load the product details without querying the purchases.
    public void checkIfActiveSubscription(boolean justPopulateProductDetails)
    {
        // get if user has an active subscription
        if (SplashScreenActivity.mFirebaseAnalytics != null)
        {
            Bundle params = new Bundle();
            params.putString("checkIfActiveSubscription","check");
            SplashScreenActivity.mFirebaseAnalytics.logEvent("Category_Menu", params);
        }

        // Each call builds and connects a fresh client with pending purchases enabled, and this
        // activity receives its purchase updates.
        billingClient = BillingClient.newBuilder(this)
        .enablePendingPurchases()
        .setListener(this)
        .build();

        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                // Everything below, including the button refresh at the end, runs only when setup
                // succeeds. Any other response code leaves the prices, the premium flag and the
                // buttons untouched.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    Log.v(LOG_TAG, "BillingClient is ready");

                    // Get the ProductDetails from Google Play for the current prices in their respective formats
                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("drum_loops_monthly_premium_version")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(),
                    QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("drum_loops_annual_premium_version")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());

                    // Requests both subscription products, monthly and annual, in a single query.
                    QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

                    // Answers asynchronously. The early return for justPopulateProductDetails and
                    // the purchase query below do not wait for this response.
                    billingClient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener()
                    {
                        @Override
                        public void onProductDetailsResponse( BillingResult billingResult, List<ProductDetails> productDetailsList )
                        {
                            Log.v(LOG_TAG, "onProductDetailsResponse called");

                            if (SplashScreenActivity.mFirebaseAnalytics != null)
                            {
                                Bundle params = new Bundle();
                                params.putString("onProductDetailsResponse", billingResult.getDebugMessage());
                                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", params);
                            }

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            {
                                // A null list or a non-OK response leaves the shop's product
                                // details as they were.
                                if (productDetailsList != null) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        String productId = productDetails.getProductId();
                                        List<ProductDetails.SubscriptionOfferDetails> offerDetailsArray = productDetails.getSubscriptionOfferDetails();
                                        ProductDetails.PricingPhases pricingPhases = null;
                                        ProductDetails.PricingPhase pricingPhase = null;
                                        // The price stays an empty string when no offer or pricing
                                        // phase is found.
                                        String price = "";

                                        // The price is taken from the first pricing phase of the last offer
                                        if (offerDetailsArray != null) {
                                            // For example, with two offers the second is taken,
                                            // and the formatted price of its first pricing phase
                                            // becomes the price passed to the shop.
                                            pricingPhases = offerDetailsArray.get(offerDetailsArray.size() - 1).getPricingPhases();
                                        }

                                        if (pricingPhases != null) {
                                            pricingPhase = pricingPhases.getPricingPhaseList().get(0);
                                        }

                                        if (pricingPhase != null)
                                        {
                                            price = pricingPhase.getFormattedPrice();
                                        }

                                        // Each product goes to the static ShopActivity setter
                                        // matching its id; any other id is ignored.
                                        if ("drum_loops_monthly_premium_version".equals(productId)) {
                                            ShopActivity.setProductDetailsMonthly(productDetails, price);
                                        }
                                        else if ("drum_loops_annual_premium_version".equals(productId))
                                        {
                                            ShopActivity.setProductDetailsAnnual(productDetails, price);
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // Only the ProductDetails are wanted, so skip querying the purchases
                    if (justPopulateProductDetails)
                    {
                        // Marks the details as requested once the query is sent, not once it
                        // answers. It also skips the purchase query and the button refresh below.
                        hasPopulatedProductDetails = true;
                        return;
                    }

                    // Queries the user's subscriptions. The response writes the check timestamp
                    // first, so even a result with no subscriptions postpones the next daily check
                    // by 24 hours.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
                                {
                                    // A local editor that shadows the static field of the same
                                    // name; it is applied after each change.
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    editor.putLong(KEY_LAST_CHECKED_SUB_STATE_TIMESTAMP,System.currentTimeMillis());
                                    editor.apply();

                                    // check out what purchases the user has that are currently in effect.
                                    for (Purchase purchase: purchases)
                                    {
                                        Log.v(LOG_TAG,"purchase:" + purchase);
                                        // Only purchases in the PURCHASED state count, so pending
                                        // ones are skipped. A purchase makes the user premium if
                                        // any of its products is the monthly or annual id.
                                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                        {
                                            List<String> products = purchase.getProducts();
                                            for (String item : products)
                                            {
                                                if ("drum_loops_monthly_premium_version".equals(item) || "drum_loops_annual_premium_version".equals(item))
                                                {
                                                    Log.v(LOG_TAG,"Customer has active premium version");
                                                    isPremiumVersion = true;
                                                    editor.putBoolean(KEY_IS_PREMIUM_VERSION, true);
                                                    editor.apply();

                                                    if (SplashScreenActivity.mFirebaseAnalytics != null)
                                                    {
                                                        Bundle params = new Bundle();
                                                        params.putString("checkIfActiveSubscription","still_active");
                                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("Category_Menu", params);
                                                    }

                                                    // Unacknowledged subscriptions are acknowledged here
                                                    // using the purchase token, because Google Play
                                                    // reverses purchases left unacknowledged for three
                                                    // days; the toast warns the user about this.
                                                    if (!purchase.isAcknowledged()) {
                                                        if (SplashScreenActivity.mFirebaseAnalytics != null)
                                                        {
                                                            Bundle params = new Bundle();
                                                            params.putString("acknowledgePurchase", "MenuNeedToAcknowledge");
                                                            SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", params);
                                                        }

                                                        Toast.makeText(MenuActivity.this,
                                                                "You need to confirm your subscription. Unconfirmed plans will be automatically cancelled.",
                                                                Toast.LENGTH_LONG).show();

                                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                                AcknowledgePurchaseParams.newBuilder()
                                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                                        .build();
                                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                                                new AcknowledgePurchaseResponseListener()
                                                                {
                                                                    @Override
                                                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                                                                    {
                                                                        int response = billingResult.getResponseCode();
                                                                        String debugMessage = billingResult.getDebugMessage();

                                                                        Log.d(LOG_TAG, "acknowledgePurchase: " + response + " " + debugMessage);
                                                                        // On success it sets and stores the premium flag
                                                                        // again and shows a confirmation toast. On failure
                                                                        // it only logs an analytics event with the code in
                                                                        // the label, for example MenuERROR:6 for response
                                                                        // code 6.
                                                                        if (response == BillingClient.BillingResponseCode.OK)
                                                                        {
                                                                            if (SplashScreenActivity.mFirebaseAnalytics != null)
                                                                            {
                                                                                Bundle params = new Bundle();
                                                                                params.putString("acknowledgePurchase", "MenuOK");
                                                                                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", params);
                                                                            }
                                                                            isPremiumVersion = true;
                                                                            SharedPreferences.Editor sharedPreferencesEditor = sharedPrefs.edit();
                                                                            sharedPreferencesEditor.putBoolean(KEY_IS_PREMIUM_VERSION, true);
                                                                            sharedPreferencesEditor.apply();

                                                                            Toast.makeText(MenuActivity.this,
                                                                                    "Congratulations. You have confirmed the Premium Version subscription",
                                                                                    Toast.LENGTH_LONG).show();
                                                                        }
                                                                        else
                                                                        {
                                                                            if (SplashScreenActivity.mFirebaseAnalytics != null)
                                                                            {
                                                                                Bundle params = new Bundle();
                                                                                params.putString("acknowledgePurchase", "MenuERROR:" + response);
                                                                                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", params);
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // user does not have an active subscription
                                    if (purchases == null || purchases.size() == 0) {
                                        // Premium is cleared only when the query returns no
                                        // purchases at all. A non-empty list without a matching
                                        // purchased product leaves the stored flag as it was.
                                        if (SplashScreenActivity.mFirebaseAnalytics != null)
                                        {
                                            Bundle params = new Bundle();
                                            params.putString("checkIfActiveSubscription","not_active");
                                            SplashScreenActivity.mFirebaseAnalytics.logEvent("Category_Menu", params);
                                        }

                                        isPremiumVersion = false;
                                        editor.putBoolean(KEY_IS_PREMIUM_VERSION, false);
                                        editor.apply();
                                    }
                                }
                            });

                    // Runs as soon as the purchase query is sent, so it uses isPremiumVersion as
                    // it stands before that query answers. The stored result is picked up the next
                    // time onResume reads the flag.
                    if (isPremiumVersion)
                    {
                            premiumCrownImageView.setVisibility(View.GONE);
                            premiumButton.setVisibility(View.GONE);
                        }
                        else
                        {
                            premiumCrownImageView.setVisibility(View.VISIBLE);
                            premiumButton.setVisibility(View.VISIBLE);
                        }
                    }
            }

            // No reconnect is attempted here; the next call to checkIfActiveSubscription builds
            // and connects a new client.
            @Override
            public void onBillingServiceDisconnected()
            {
            Log.v(LOG_TAG, "onBillingServiceDisconnected called");
            }
        });
    }

    private void requestPermissions()
    {
        // POST_NOTIFICATIONS needs a run-time grant only from TIRAMISU (API 33) onward, so older
        // versions skip the whole request. If the permission is not yet granted, a rationale
        // dialog comes first when the system says one is warranted; otherwise the request goes out
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED)
            {
                // Permission is not granted
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.POST_NOTIFICATIONS))
                {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    showExplanation("Permission Needed", "The app needs access to show a notification when playing in background.",
                            android.Manifest.permission.POST_NOTIFICATIONS, PERMISSIONS_NOTIFICATION);
                }
                else
                {
                    // No explanation needed, we can request the permission.
                    requestPermission(android.Manifest.permission.POST_NOTIFICATIONS, PERMISSIONS_NOTIFICATION);

                    // PERMISSIONS_NOTIFICATION is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }
            }
        }
    }


    /**
     * Only the notification request code is handled. Anything other than a first result of
     * PERMISSION_GRANTED shows the denied toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case PERMISSIONS_NOTIFICATION:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();

                }
                else {
                    // permission denied
                    Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * The permission request is sent only from the OK button, so closing the dialog any other way
     * sends no request.
     */
    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> requestPermission(permission, permissionRequestCode));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void requestPermission(String permissionName, int permissionRequestCode)
    {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }


    /**
     * Builds a rounded-rectangle drawable with every corner radius set to 64 px and a fully
     * transparent paint. It therefore draws no visible fill until a caller changes the paint
     * colour.
     */
    public static ShapeDrawable getRoundedBackgroundShape()
    {
        float rounded = 64;
        // Holds 8 × 2 = 16 entries, all set to 64. RoundRectShape reads the x and y radius for
        // each of the four corners from the first eight.
        float[] radii = new float[8 * 2];
        Arrays.fill(radii, rounded);

        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable backgroundShape = new ShapeDrawable(shape);
        Paint paint = backgroundShape.getPaint();

        // An alpha of 0 makes the fill invisible whatever the red, green and blue values are.
        int transparent = Color.argb(0,0,0,0);
        paint.setColor(transparent);

        return backgroundShape;
    }
}
