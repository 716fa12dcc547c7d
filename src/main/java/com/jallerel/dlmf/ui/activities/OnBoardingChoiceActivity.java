/*
 * Onboarding screen where the user picks a favourite genre from six buttons. Each button stores
 * its genre index under "Key_Favourite_Genre_Idx" and, if SplashScreenActivity has created a
 * Firebase Analytics instance, logs an "onBoarding" event with the genre name. Jazz also sets the
 * drum kit. Every click then opens OnBoardingPlaylistActivity and finishes this screen, and the
 * window is kept in sticky immersive mode whenever it regains focus.
 */
package com.jallerel.dlmf.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.ui.managers.SoundManager;

public class OnBoardingChoiceActivity extends AppCompatActivity implements View.OnClickListener
{
	public static final String LOG_TAG = "jallerel";	

	private Button rockButton;
	private Button popButton;
	private Button latinButton;
	private Button jazzButton;
	private Button africanButton;
	private Button essentialButton;

	/**
	 * Static, but reassigned in each onCreate, so onClick uses the preferences of the latest
	 * instance.
	 */
	private static SharedPreferences sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.onboarding_choice);

		// The same "_preferences" file that the other activities read.
		sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName()+ "_preferences", Context.MODE_PRIVATE);

        rockButton = findViewById(R.id.rock_button);
        rockButton.setOnClickListener(this);

        popButton = findViewById(R.id.pop_button);
        popButton.setOnClickListener(this);

		latinButton = findViewById(R.id.latin_button);
		latinButton.setOnClickListener(this);

		jazzButton = findViewById(R.id.jazz_button);
		jazzButton.setOnClickListener(this);

		africanButton = findViewById(R.id.african_button);
		africanButton.setOnClickListener(this);

		essentialButton = findViewById(R.id.essential_button);
		essentialButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.rock_button)
		{
			// commit writes synchronously, so the genre is stored before the next activity is
			// started below.
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("Key_Favourite_Genre_Idx", MenuActivity.GENRE_ROCK);
			editor.commit();
			// Analytics is skipped when the shared instance was never created; the preference is
			// still saved.
			if (SplashScreenActivity.mFirebaseAnalytics != null) {
				Bundle b = new Bundle();
				b.putString("genre", "Rock");
				SplashScreenActivity.mFirebaseAnalytics.logEvent("onBoarding",b);
			}
		}

		else if (v.getId() == R.id.pop_button)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("Key_Favourite_Genre_Idx", MenuActivity.GENRE_POP);
			editor.commit();
			if (SplashScreenActivity.mFirebaseAnalytics != null) {
				Bundle b = new Bundle();
				b.putString("genre", "Pop");
				SplashScreenActivity.mFirebaseAnalytics.logEvent("onBoarding",b);
			}
		}

		else if (v.getId() == R.id.latin_button)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("Key_Favourite_Genre_Idx", MenuActivity.GENRE_LATIN);
			editor.commit();
			if (SplashScreenActivity.mFirebaseAnalytics != null) {
				Bundle b = new Bundle();
				b.putString("genre", "Latin");
				SplashScreenActivity.mFirebaseAnalytics.logEvent("onBoarding",b);
			}
		}

		else if (v.getId() == R.id.jazz_button)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("Key_Favourite_Genre_Idx", MenuActivity.GENRE_JAZZ);
			editor.commit();

			// Jazz alone also sets Key_Drum_Kit_Idx to the jazz kit. The editor is reused, and this
			// second commit writes the new change.
			editor.putInt("Key_Drum_Kit_Idx", SoundManager.JAZZ_KIT_IDX);
			editor.commit();

			if (SplashScreenActivity.mFirebaseAnalytics != null) {
				Bundle b = new Bundle();
				b.putString("genre", "Jazz");
				SplashScreenActivity.mFirebaseAnalytics.logEvent("onBoarding",b);
			}
		}

		else if (v.getId() == R.id.african_button)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("Key_Favourite_Genre_Idx", MenuActivity.GENRE_AFRICAN);
			editor.commit();
			if (SplashScreenActivity.mFirebaseAnalytics != null) {
				Bundle b = new Bundle();
				b.putString("genre", "African");
				SplashScreenActivity.mFirebaseAnalytics.logEvent("onBoarding",b);
			}
		}

		else if (v.getId() == R.id.essential_button)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("Key_Favourite_Genre_Idx", MenuActivity.GENRE_ESSENTIAL);
			editor.commit();
			if (SplashScreenActivity.mFirebaseAnalytics != null) {
				Bundle b = new Bundle();
				b.putString("genre", "Essential");
				SplashScreenActivity.mFirebaseAnalytics.logEvent("onBoarding",b);
			}
		}
		

		// Reached after every click, including one whose id matches none of the branches, in which
		// case no genre is stored.
		Intent intent = new Intent(this, OnBoardingPlaylistActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		//When the user touches the screen or navigates and view become active again UI is set to full screen
		if(hasFocus){
			setImmersiveStickyMode();
		}
	}

	public void setImmersiveStickyMode() {
		// Sticky immersive mode hides the status and navigation bars; a swipe reveals them
		// briefly, and then they hide again.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
