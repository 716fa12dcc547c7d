/*
 * Shows the help layout full screen with no title bar, keeps the screen on while it is open, and
 * sets the orientation by device size.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jallerel.dlmf.R;

/**
 * Help screen: a scrolling text describing each screen. Back returns to the menu.
 */
public class GeneralHelpActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.general_help);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet)
        {
            // Tablets follow the sensor and phones stay portrait, as on the other screens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
