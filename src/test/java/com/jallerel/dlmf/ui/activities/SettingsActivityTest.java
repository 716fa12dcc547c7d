/*
 * Sets each option on the settings screen and checks both what it stores in preferences and what
 * it shows after recreation, then checks that the play screen plays with the saved kit and snare
 * volume. Options also live in static fields of PlayActivity, HapticManager and SoundManager, so
 * tearDown puts those back to MenuActivity's defaults and stops any loop before the next test.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.ui.managers.HapticManager;
import com.jallerel.dlmf.ui.managers.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() throws Exception {
        // The settings' statics outlive the test.
        PlayActivity.isPlayInBackgroundWanted = MenuActivity.defaultIsPlayInBackgroundWanted;
        HapticManager.setOnBeatHapticEffect(MenuActivity.defaultVibrationOnBeat);
        SoundManager.setDrumKit(MenuActivity.defaultDrumKitIdx);
        // The sound manager keeps the snare ratio and rate across tests, so both go back to 1.
        SoundManager soundManager = SoundManager.getInstance(getApplication());
        soundManager.setSNVolumeRatio(1f);
        soundManager.setRate(1f);
        soundManager.stopDrumloop();
        // Fails the test if a loop thread is still running.
        assertTrue(PlayActivityTest.loopEnded());
    }

    private static void choose(Activity activity, int buttonId, int item) {
        activity.findViewById(buttonId).performClick();
        // Clicks the item at that index in the list dialog the button opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void choicesSwitchPitchAndVolumeAreSavedAndReadBackAfterRecreation() {
        SharedPreferences prefs = PlayActivityTest.prefs();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Activity activity = controller.get();
        // Kit item 2 is stored as index 2 and shown as "Rock".
        choose(activity, R.id.drum_kit_button, 2);
        choose(activity, R.id.vibration_on_beat_button, 3);
        // One click leaves the option off, so it started on.
        activity.findViewById(R.id.play_in_background_checkbox).performClick();
        ((SeekBar) activity.findViewById(R.id.pitch_seekbar)).setProgress(120);
        ((SeekBar) activity.findViewById(R.id.snare_volume_seekbar)).setProgress(40);

        assertEquals(2, prefs.getInt(MenuActivity.KEY_DRUM_KIT_IDX, -1));
        assertEquals("Medium", prefs.getString(MenuActivity.KEY_VIBRATION_ON_BEAT, null));
        assertFalse(prefs.getBoolean(MenuActivity.KEY_IS_PLAY_IN_BACKGROUND_WANTED, true));
        assertFalse(PlayActivity.isPlayInBackgroundWanted);
        assertEquals(120, prefs.getInt(MenuActivity.KEY_PITCH, -1));
        assertEquals("40", prefs.getString(MenuActivity.KEY_SNARE_VOLUME, null));

        // The recreated screen reads each option back from preferences.
        activity = controller.recreate().get();
        assertEquals("Drum Kit: Rock", PlayActivityTest.text(activity, R.id.drum_kit_button));
        assertEquals("Vibration On Beat: Medium", PlayActivityTest.text(activity, R.id.vibration_on_beat_button));
        assertFalse(((CheckBox) activity.findViewById(R.id.play_in_background_checkbox)).isChecked());
        assertEquals(120, ((SeekBar) activity.findViewById(R.id.pitch_seekbar)).getProgress());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.snare_volume_seekbar)).getProgress());
    }

    @Test
    public void aLowerSnareVolumeAndAnotherKitAreHeardOnThePlayScreen() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The kit is chosen by its index, so the list position and kit index are the same.
        choose(settings, R.id.drum_kit_button, SoundManager.JAZZ_KIT_IDX);
        ((SeekBar) settings.findViewById(R.id.snare_volume_seekbar)).setProgress(40);
        settings.findViewById(R.id.intro_checkbox).performClick();
        // Turns background play off, so the play screen plays the loop itself and its beats can be
        // watched.
        settings.findViewById(R.id.play_in_background_checkbox).performClick();

        PlayActivityTest.entry("Basic Eight Beat", 600).commit();

        // The play screen applies the saved volumes and kit when it shows.
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        // Drops plays from earlier tests so only this loop's plays are counted.
        PlayActivityTest.pool().clearPlayed();
        controller.get().findViewById(R.id.play_button).performClick();
        PlayActivityTest.waitForBar(controller.get());
        controller.pause().stop().destroy();
        // The loop must have ended before the recorded plays are read.
        assertTrue(PlayActivityTest.loopEnded());

        List<Float> bass = PlayActivityTest.loudVolumes(R.raw.jazz_kit_b);
        List<Float> snare = PlayActivityTest.loudVolumes(R.raw.jazz_kit_sn);
        assertFalse(snare.isEmpty());
        for (float volume : snare) {
            // A 40 % slider gives a 0.4 ratio: every snare hit plays at 0.4 times the bass volume,
            // within 0.0001.
            assertEquals(0.4f * bass.get(0), volume, 0.0001f);
        }
        // No standard-kit bass was heard, so the jazz kit replaced it.
        assertTrue(PlayActivityTest.loudVolumes(R.raw.std_kit_b).isEmpty());
    }
}
