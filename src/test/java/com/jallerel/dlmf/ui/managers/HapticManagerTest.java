/*
 * Checks HapticManager's strength table, which turns a label into a vibration pattern for the bar
 * pulse or the beat pulse. Also checks that both pulses switch off after a failed vibration.
 * Settings go through static setters, and the manager is a singleton that holds its context and
 * vibrator. setUp and tearDown therefore clear the static instance by reflection, and tearDown
 * sets both pulses back to Off.
 */
package com.jallerel.dlmf.ui.managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HapticManagerTest {

    private Context context;
    private Vibrator vibrator;
    private ShadowVibrator shadowVibrator;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        shadowVibrator = shadowOf(vibrator);
        // The singleton keeps the context of its first caller: build it anew for this test
        ReflectionHelpers.setStaticField(HapticManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        HapticManager.setOnBarHapticEffect("Off");
        HapticManager.setOnBeatHapticEffect("Off");
        ReflectionHelpers.setStaticField(HapticManager.class, "instance", null);
    }

    @Test
    public void strengthTableSetsEachPulse() {
        HapticManager haptics = HapticManager.getInstance(context);
        String[] strengths = {"Very Light", "Light", "Medium", "Strong"};
        // Android patterns start with a wait and then alternate on and off, so Strong waits 50 ms,
        // vibrates 40, pauses 10 and vibrates 25.
        long[][] timings = {{50, 1}, {50, 4, 4, 2}, {50, 10, 10, 5}, {50, 40, 10, 25}};
        for (int i = 0; i < strengths.length; i++) {
            HapticManager.setOnBarHapticEffect(strengths[i]);
            // true plays the bar pulse; false plays the beat pulse.
            haptics.playHapticEffect(true);
            assertArrayEquals(strengths[i], timings[i], shadowVibrator.getPattern());
        }

        // The beat pulse has its own setting
        HapticManager.setOnBeatHapticEffect("Light");
        haptics.playHapticEffect(false);
        assertArrayEquals(timings[1], shadowVibrator.getPattern());

        // Off, an unknown label and null leave the pulse silent
        for (String off : new String[]{"Off", "Loud", null}) {
            // The shadow keeps the last pattern, so without this reset the pattern from the
            // earlier beat pulse would still be read.
            ShadowVibrator.reset();
            HapticManager.setOnBarHapticEffect(off);
            haptics.playHapticEffect(true);
            assertNull(off, shadowVibrator.getPattern());
        }
    }

    @Test
    public void failedVibrationSwitchesBothPulsesOffUntilSetAgain() {
        SharedPreferences prefs = context.getSharedPreferences("com.jallerel.dlmf_preferences", Context.MODE_PRIVATE);
        // Both pulses start on, so the assertions below show that the failure also turned off the
        // pulse that never played.
        prefs.edit().putString("Key_Vibration_On_Bar", "Strong").putString("Key_Vibration_On_Beat", "Light").commit();
        // A device with no vibrator service: the first pulse fails
        Context noVibrator = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                return Context.VIBRATOR_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        // setUp cleared the singleton, so this call builds one around the context that has no
        // vibrator.
        HapticManager haptics = HapticManager.getInstance(noVibrator);
        haptics.playHapticEffect(true);
        assertEquals("Off", prefs.getString("Key_Vibration_On_Bar", null));
        assertEquals("Off", prefs.getString("Key_Vibration_On_Beat", null));

        // Even with a working vibrator, nothing plays until a strength is set again
        ReflectionHelpers.setStaticField(HapticManager.class, "vibrator", vibrator);
        haptics.playHapticEffect(true);
        haptics.playHapticEffect(false);
        assertNull(shadowVibrator.getPattern());
        HapticManager.setOnBeatHapticEffect("Medium");
        haptics.playHapticEffect(false);
        // Same pattern as Medium in the strength table above.
        assertArrayEquals(new long[]{50, 10, 10, 5}, shadowVibrator.getPattern());
    }
}
