/*
 * Vibrates once per beat, with one strength for the first beat of a bar and another for the other
 * beats. The strengths live in static fields: the two setters turn a label into a duration for
 * devices before Android O and into a waveform with amplitudes for O and later. getInstance
 * applies saved preferences once, when the single instance is created. playHapticEffect picks the
 * set that matches the beat and does nothing while that set's duration is zero.
 */
package com.jallerel.dlmf.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.jallerel.dlmf.ui.activities.MenuActivity;

public class HapticManager {
    /**
     * Created on the first call and never replaced, so the Context from that call is the one kept.
     */
    private static HapticManager instance = null;

    private Context mContext;

    private static Vibrator vibrator = null;
    /**
     * Durations in milliseconds for devices before O; zero means off.
     */
    private static int onBarLength;
    private static int onBeatLength;
    /**
     * Timings alternate silent and vibrating segments in milliseconds and pair by index with the
     * amplitudes, which run from 0 to 255: {50, 20, 10, 20} with {0, 255, 0, 255} is 50 ms silent,
     * 20 ms full, 10 ms silent, then 20 ms full.
     */
    private static long[] vibratePatternOnBar = new long[]{50, 20, 10, 20};
    private static int[] amplitudeOnBar = new int[]{0, 255, 0, 255};
    private static long[] vibratePatternOnBeat = new long[]{50, 10};
    private static int[] amplitudeOnBeat = new int[]{0, 255, 0, 255};

    public static HapticManager getInstance(Context context) {
        if (instance == null) {
            instance = new HapticManager(context);
            // Preferences are read only here, on first creation; later changes must go through the
            // static setters.
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            // Without a saved key a duration stays at its initial zero, so that beat type does not
            // vibrate until a setter runs.
            if (prefs.contains("Key_Vibration_On_Beat")) {
                String vibrationStrengthOnBeat = prefs.getString("Key_Vibration_On_Beat", MenuActivity.defaultVibrationOnBeat);
                setOnBeatHapticEffect(vibrationStrengthOnBeat);
            }
            if (prefs.contains("Key_Vibration_On_Bar")) {
                String vibrationStrengthOnBar = prefs.getString("Key_Vibration_On_Bar", MenuActivity.defaultVibrationOnBeat);
                setOnBarHapticEffect(vibrationStrengthOnBar);
            }
        }
        return instance;
    }

    private HapticManager(Context context) {
        // Singleton (call getInstance to get instance of this class)
        mContext = context;
        try {
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception e) {
            Log.e("HapticManager", "Exception on instantiating haptic launcher: " + e.getMessage());
        }
    }

    public void playHapticEffect(boolean isFirstBeat) {
        // Off and unknown labels leave the duration at zero, so the call returns before touching
        // the vibrator.
        if (isFirstBeat && onBarLength == 0) {
            return;
        }
        if (!isFirstBeat && onBeatLength == 0) {
            return;
        }
        try {
            if (isFirstBeat) {
                // Have to differentiate between earlier and newer devices to set the right feedback type
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A repeat index of -1 plays the waveform once.
                    vibrator.vibrate(VibrationEffect.createWaveform(vibratePatternOnBar, amplitudeOnBar, -1));
                } else {
                    // A single pulse of onBarLength milliseconds; the waveform arrays are not used
                    // on these devices.
                    vibrator.vibrate(onBarLength);
                }
            }
            else {
                // Have to differentiate between earlier and newer devices to set the right feedback type
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(vibratePatternOnBeat, amplitudeOnBeat, -1));
                } else {
                    vibrator.vibrate(onBeatLength);
                }
            }
        } catch (Exception e) {
            // Vibrating failed, so the stored settings are reset to the defaults and vibration is switched off
            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Key_Vibration_On_Beat", MenuActivity.defaultVibrationOnBeat);
            editor.putString("Key_Vibration_On_Bar", MenuActivity.defaultVibrationOnBar);
            // commit writes synchronously, so the defaults are stored before this call returns.
            editor.commit();
            // With both durations at zero, later calls return early until a setter runs again.
            onBarLength = 0;
            onBeatLength = 0;
        }
    }

    /**
     * Labels must match exactly, case included, and null or any unknown label acts as Off.
     * Example: Medium gives 25 ms before O, and from O on gives 50 ms silent, 10 ms at 125, 10 ms
     * silent, then 5 ms at 75.
     */
    public static void setOnBarHapticEffect(String vibrationStrength) {
        if ("Off".equals(vibrationStrength)) {
            onBarLength = 0;
            vibratePatternOnBar = new long[]{50, 0};
            amplitudeOnBar = new int[]{0, 0};
        } else if ("Very Light".equals(vibrationStrength)) {
            onBarLength = 1;
            vibratePatternOnBar = new long[]{50, 1};
            amplitudeOnBar = new int[]{0, 1};
        } else if ("Light".equals(vibrationStrength)) {
            onBarLength = 10;
            vibratePatternOnBar = new long[]{50, 4, 4, 2};
            amplitudeOnBar = new int[]{0, 50, 0, 25};
        } else if ("Medium".equals(vibrationStrength)) {
            onBarLength = 25;
            vibratePatternOnBar = new long[]{50, 10, 10, 5};
            amplitudeOnBar = new int[]{0, 125, 0, 75};
        } else if ("Strong".equals(vibrationStrength)) {
            onBarLength = 75;
            vibratePatternOnBar = new long[]{50, 40, 10, 25};
            amplitudeOnBar = new int[]{0, 250, 0, 125};
        } else {
            onBarLength = 0;
            vibratePatternOnBar = new long[]{50, 0};
            amplitudeOnBar = new int[]{0, 0};
        }
    }

    /**
     * Applies the same table to the beat fields; bar and beat are set independently and may
     * differ.
     */
    public static void setOnBeatHapticEffect(String vibrationStrength) {
        if ("Off".equals(vibrationStrength)) {
            onBeatLength = 0;
            vibratePatternOnBeat = new long[]{50, 0};
            amplitudeOnBeat = new int[]{0, 0};
        } else if ("Very Light".equals(vibrationStrength)) {
            onBeatLength = 1;
            vibratePatternOnBeat = new long[]{50, 1};
            amplitudeOnBeat = new int[]{0, 1};
        } else if ("Light".equals(vibrationStrength)) {
            onBeatLength = 10;
            vibratePatternOnBeat = new long[]{50, 4, 4, 2};
            amplitudeOnBeat = new int[]{0, 50, 0, 25};
        } else if ("Medium".equals(vibrationStrength)) {
            onBeatLength = 25;
            vibratePatternOnBeat = new long[]{50, 10, 10, 5};
            amplitudeOnBeat = new int[]{0, 125, 0, 75};
        } else if ("Strong".equals(vibrationStrength)) {
            onBeatLength = 75;
            vibratePatternOnBeat = new long[]{50, 40, 10, 25};
            amplitudeOnBeat = new int[]{0, 250, 0, 125};
        } else {
            onBeatLength = 0;
            vibratePatternOnBeat = new long[]{50, 0};
            amplitudeOnBeat = new int[]{0, 0};
        }
    }
}
