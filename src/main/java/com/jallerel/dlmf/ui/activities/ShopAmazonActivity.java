/*
 * Shows a simpler shop screen without in-app billing: one button opens the app's store page in
 * another app, another opens the terms page, and a back arrow returns to the menu. onCreate sets
 * the single layout, the orientation and the preferences, and onResume binds the click listeners
 * each time the screen is shown.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.jallerel.dlmf.R;

public class ShopAmazonActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "ShopAmazon";

    private static Button buyAmazonProButton;
    private static Button termsOfUseButton;

    private static SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.shop_amazon);
        // One layout serves all devices; only the orientation rule differs, letting tablets rotate
        // and keeping phones in portrait.
        if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Uses the same preferences file name as ShopActivity.
        sharedPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are rebound on every resume, mirroring ShopActivity.
        buyAmazonProButton = findViewById(R.id.amazon_pro_button);
        buyAmazonProButton.setOnClickListener(this);

        termsOfUseButton = findViewById(R.id.terms_of_use_button);
        termsOfUseButton.setOnClickListener(this);

        findViewById(R.id.back_arrow_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_arrow_view) {
            // When this screen is the only one in its task, the menu is started and this screen
            // finished, so the back arrow never leaves the app.
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else if (v.getId() == R.id.amazon_pro_button) {
            Log.v(LOG_TAG, "Amazon Pro button clicked");
            // Purchase happens in the store app, so this screen only hands off the view intent and
            // learns nothing about the result.
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=APP_PACKAGE_PLACEHOLDER"));
            // A missing handler for the link raises ActivityNotFoundException, which becomes a
            // short notice instead of a crash.
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need a browser application installed to view this.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.terms_of_use_button) {
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://shop-app.example/privacypolicy.html"));
            try {
                startActivity(viewIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need a browser application installed to view this.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
