/*
 * Shows a searchable list of drum loops and, for non-premium users, manages interstitial ads that
 * are spaced at least two minutes apart. Typing in the search box filters the adapter, and the
 * last search is kept in a static field so that reopening the screen restores it.
 * loadInterstitials stores a loaded ad in a static field, goBack shows it, and dismissing the ad
 * writes the shown time to shared preferences and starts the next load. Leaving the screen stops
 * playback, either through the background service or through SoundManager, depending on
 * PlayActivity.isPlayInBackgroundWanted.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jallerel.dlmf.R;
import com.jallerel.dlmf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrumloopListActivity extends ListActivity
{
	public static final String LOG_TAG = "jallerel";

	private TextView listTextView;
	private EditText editText;
	private DrumloopListAdapter adapter;
	private ListView listView;

	/**
	 * Static, so a loaded ad outlives this activity instance and can be shown the next time the
	 * list is opened; it is null until a load succeeds and after the ad is shown or fails.
	 */
	private static InterstitialAd admobInterstitialAd;

	private SharedPreferences sharedPrefs;
	/**
	 * Milliseconds since the epoch at which an interstitial was last dismissed, read from the
	 * "Interstitial_Last_Shown_Timestamp" preference.
	 */
	private static long timestampOfLastInterstitial;
	/**
	 * 2 * 60 * 1000 = 120000 ms, the minimum gap between interstitials.
	 */
	private static final long TWO_MINUTES = 2 * 60 * 1000;

	/**
	 * Lowercased search text; static so it survives recreation of the activity.
	 */
	private static String lastMadeSearch = "";

	private SoundManager soundManager;

	static
	{
		// A failure to load the native library is only logged, so the class still initialises.
		try
		{
			Log.v(LOG_TAG, "DrumloopListActivity - Before loading native library");
			System.loadLibrary("drumthumper");
		}
		catch (Throwable e)
		{
			Log.v(LOG_TAG, "DrumloopListActivity - Can't load native library Throwable:" + e.getMessage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.custom_list);

		// Phones are locked to portrait, and tablets follow the sensor.
		if(MenuActivity.isTenInchTablet == false && MenuActivity.isSevenInchTablet == false)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}


		editText = findViewById(R.id.editTextInput);
		soundManager = SoundManager.getInstance(this);

		sharedPrefs = getApplicationContext()
				.getSharedPreferences(
						getApplicationContext().getPackageName()
								+ "_preferences", Context.MODE_PRIVATE);

		// The default value is only a fallback, because the key is checked first; if the key is
		// absent, the static field keeps its previous value.
		if(sharedPrefs.contains("Interstitial_Last_Shown_Timestamp"))
		{
			timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis());
		}

		listTextView = findViewById(R.id.listTextView);

		int numberOfFreeChoices =
				getApplicationContext()
						.getSharedPreferences( getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE)
						.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoCredits);

		if(MenuActivity.isPremiumVersion)
		{
			listTextView.setText("Select Drum Loop");
		}
		else
		{
			// Singular wording only for exactly 1; for example, 0 or 3 gives "Credits".
			if(numberOfFreeChoices == 1)
			{
				listTextView.setText("Select Drum Loop\n(You have " + numberOfFreeChoices + " Credit)");
			}
			else
			{
				listTextView.setText("Select Drum Loop\n(You have " + numberOfFreeChoices + " Credits)");
			}
		}


		listView = findViewById(android.R.id.list);

		listView.setFastScrollEnabled(true);

		adapter = new DrumloopListAdapter(this);
		listView.setAdapter(adapter);
		listView.clearFocus();
		// Deferred until the list has been laid out, so setSelection can scroll to the index that
		// PlayActivity reports.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(PlayActivity.getDrumloopNamesIdx());
			}
		});

		if (adapter == null)
		{
			goBack();
		}

		// The watcher is attached afterwards, so this setText does not fire it, and the filter has
		// to be applied by hand here.
		editText.setText(lastMadeSearch);
		adapter.filter(lastMadeSearch);

		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{

			}

			@Override
			public void afterTextChanged(Editable theWatchedText)
			{
				// Lowercased with the default locale before filtering and before being remembered
				// for the next opening.
				String searchString = editText.getText().toString().toLowerCase(Locale.getDefault());

				Log.v("DrumloopListActivity", " searchString:" + searchString + " theWatchedText:" + theWatchedText.toString());

				adapter.filter(searchString);

				lastMadeSearch = searchString;
			}
		});

		// Preloads an ad on creation only when the splash screen did not already show one and the
		// user is not premium.
		if(SplashScreenActivity.hasSplashInterstitialShown == false && MenuActivity.isPremiumVersion == false)
		{
			loadInterstitials();
		}

		// Applied again after setup; phones now get sensor portrait, which allows upside-down
		// portrait, while tablets keep the sensor orientation.
		if(MenuActivity.isTenInchTablet == false && MenuActivity.isSevenInchTablet == false)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A default of 0 makes a missing key count as long ago; for example, now − 0 is far above
		// 120000, so an ad load starts.
		timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", 0);
		if((System.currentTimeMillis() - timestampOfLastInterstitial > TWO_MINUTES) && MenuActivity.isPremiumVersion == false)
		{
			loadInterstitials();
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
	}

	public void goBack()
	{
		// Re-read from preferences, because the dismiss callback writes the timestamp
		// asynchronously with apply.
		timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", 0);
		long timeSinceLastInterstitial = System.currentTimeMillis() - timestampOfLastInterstitial;

		Log.v(LOG_TAG, "goBack it's been since last interstitial " + timeSinceLastInterstitial + "ms timestampOfLastInterstitialClosed:" + timestampOfLastInterstitial);

		if(MenuActivity.isPremiumVersion == false)
		{
			if(admobInterstitialAd != null && timeSinceLastInterstitial > TWO_MINUTES)
			{
				// After show, the callback clears admobInterstitialAd, so the same ad cannot be
				// shown twice.
				admobInterstitialAd.show(this);

				// Tells PlayActivity to grant a credit for the ad that was shown.
				PlayActivity.shouldAddCredit = true;
			}
			else
			{
				// No ad is ready, but the gap has passed, so a load starts for the next exit.
				if(timeSinceLastInterstitial > TWO_MINUTES)
				{
					loadInterstitials();
				}
			}
		}

		if(PlayActivity.isPlayInBackgroundWanted == true)
		{
			Intent intent = new Intent(this, PlayBackgroundService.class);
			stopService(intent);
		}
		else
		{
			soundManager.stopDrumloop();
		}

		// Playback is stopped before finishing, so no loop keeps sounding after the list closes.
		finish();
	}

	@Override
    public void onBackPressed()
    {
		soundManager.stopDrumloop();
		// Cancels any pending sample-stop callbacks, so none of them runs after the screen is
		// gone.
		if(DrumloopListAdapter.sampleToStopHandler != null)
		{
			DrumloopListAdapter.sampleToStopHandler.removeCallbacksAndMessages(null);
		}
		goBack();
    	super.onBackPressed();
    }

	@Override
	public void onPause()
	{
		Log.v("DrumloopListActivity", "onPause called.");

		// Same stop rule as in goBack: the background service is stopped if background play was
		// chosen; otherwise SoundManager stops the loop.
		if(PlayActivity.isPlayInBackgroundWanted == true)
		{
			Intent intent = new Intent(this, PlayBackgroundService.class);
			stopService(intent);
		}
		else
		{
			soundManager.stopDrumloop();
		}

		super.onPause();
	}

	@Override
	public void onStop()
	{
		Log.v("DrumloopListActivity", "onStop called.");

		if(PlayActivity.isPlayInBackgroundWanted == true)
		{
			Intent intent = new Intent(this, PlayBackgroundService.class);
			stopService(intent);
		}
		else
		{
			soundManager.stopDrumloop();
		}

		super.onStop();
	}

	@Override
    public void onDestroy()
    {
        super.onDestroy();
    }

	/**
	 * Builds a request configuration and an ad request, then loads an interstitial asynchronously;
	 * the result arrives only through the callbacks below.
	 */
	private void loadInterstitials()
	{
		List<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("YOUR_TEST_DEVICE_ID_1");
		testDeviceIds.add("YOUR_TEST_DEVICE_ID_2");
		testDeviceIds.add("YOUR_TEST_DEVICE_ID_3");
		testDeviceIds.add("YOUR_TEST_DEVICE_ID_4");
		testDeviceIds.add("YOUR_TEST_DEVICE_ID_5");
		testDeviceIds.add("YOUR_TEST_DEVICE_ID_6");
		testDeviceIds.add("YOUR_TEST_DEVICE_ID_7");
		testDeviceIds.add("YOUR_TEST_DEVICE_ID_8");

		// The list is passed to MobileAds as the set of test device IDs for all later requests.
		RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		Bundle extras = new Bundle();

		//  Builder and initialize the AdRequest
		AdRequest request = new AdRequest.Builder()
				.addNetworkExtrasBundle(AdMobAdapter.class, extras)
				.build();

		InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID", request, new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
			{
				// The admobInterstitialAd reference will be null until
				// an ad is loaded.
				admobInterstitialAd = interstitialAd;
				Log.i(LOG_TAG, "onAdLoaded");

				// Registered on each new ad, so every shown ad records its own dismissal time and
				// triggers the following load.
				admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
				{
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when fullscreen content is dismissed.
						Log.d(LOG_TAG, "The ad was dismissed.");

						SharedPreferences.Editor editor = sharedPrefs.edit();
						// This timestamp is what onResume and goBack compare against TWO_MINUTES.
						editor.putLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis());
						editor.apply();

						// Chains the next load, so an ad is usually ready by the time the
						// two-minute gap has elapsed.
						loadInterstitials();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						// Called when fullscreen content failed to show.
						Log.d(LOG_TAG, "The ad failed to show.");
						admobInterstitialAd = null;
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when fullscreen content is shown.
						// Make sure to set your reference to null so you don't
						// show it a second time.
						admobInterstitialAd = null;
						Log.d(LOG_TAG, "The ad was shown.");
					}
				});
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
			{
				Log.i(LOG_TAG, loadAdError.getMessage());
				// Cleared, so goBack falls through to another load attempt once the gap has
				// passed.
				admobInterstitialAd = null;
			}
		});
	}
}
