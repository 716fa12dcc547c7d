/*
 * Builds the settings screen from parallel tables. Choice rows open a single-choice dialog, while
 * checkboxes and seek bars write preferences on every change. A few settings are also pushed at
 * once into SoundManager, HapticManager or static flags so they apply without a restart. The
 * tables tie each row's view id, key, items, default and setter together by index, so their
 * lengths and orders must match; applySavedVolumes is shared with the play screen to load every
 * drum volume from its stored percentage.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.ui.managers.HapticManager;
import com.jallerel.dlmf.ui.managers.SoundManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Settings screen. Every change is saved at once in the package's "_preferences" file under the
 * MenuActivity key, and every row shows the stored value, read back with MenuActivity's default.
 */
public class SettingsActivity extends Activity
{
    public static final String LOG_TAG = "jallerel";

    /**
     * Choice rows, in the same order in all four arrays. The first rows, as many as there are int
     * defaults, store the chosen index as an int; the rest store the chosen text as a String.
     */
    private static final int[] CHOICE_BUTTON_IDS = {R.id.drum_kit_button, R.id.metronome_beat_button,
            R.id.metronome_bar_button, R.id.fill_sound_button, R.id.vibration_on_beat_button,
            R.id.vibration_on_bar_button, R.id.performance_mode_button};
    /**
     * Each title heads both the button text and its dialog.
     */
    private static final String[] CHOICE_TITLES = {"Drum Kit", "Metronome Beat Sound",
            "Metronome Bar Sound", "Fill Sound", "Vibration On Beat", "Vibration On Bar",
            "Performance Mode"};
    private static final String[] CHOICE_KEYS = {MenuActivity.KEY_DRUM_KIT_IDX,
            MenuActivity.KEY_METRONOME_BEAT_IDX, MenuActivity.KEY_METRONOME_BAR_IDX,
            MenuActivity.KEY_FILL_SOUND_IDX, MenuActivity.KEY_VIBRATION_ON_BEAT,
            MenuActivity.KEY_VIBRATION_ON_BAR, MenuActivity.KEY_CPP_MODE};
    /**
     * The beat and bar metronome rows offer the same item list, as do the two vibration rows.
     */
    private static final String[][] CHOICE_ITEMS = {MenuActivity.drumKitValues,
            MenuActivity.metronomeSettingDescriptions, MenuActivity.metronomeSettingDescriptions,
            MenuActivity.fillSoundDescriptions, MenuActivity.hapticSettingValues,
            MenuActivity.hapticSettingValues, MenuActivity.performanceModes};
    /**
     * There are four int defaults, so rows 0 to 3 store an index and rows 4 to 6 store text.
     */
    private static final int[] INT_CHOICE_DEFAULTS = {MenuActivity.defaultDrumKitIdx,
            MenuActivity.defaultMetronomeBeatIdx, MenuActivity.defaultMetronomeBarIdx,
            MenuActivity.defaultFillSoundIdx};

    private static final int[] CHECKBOX_IDS = {R.id.intro_checkbox, R.id.long_intro_checkbox,
            R.id.outro_checkbox, R.id.keep_roll_on_checkbox, R.id.swap_hh_with_ride_checkbox,
            R.id.play_in_background_checkbox, R.id.jump_to_next_on_stop_checkbox,
            R.id.animation_checkbox};
    private static final String[] CHECKBOX_KEYS = {MenuActivity.KEY_IS_INTRO_WANTED,
            MenuActivity.KEY_IS_LONG_INTRO_WANTED, MenuActivity.KEY_IS_OUTRO_WANTED,
            MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED, MenuActivity.KEY_IS_SWAP_HH_WITH_RIDE,
            MenuActivity.KEY_IS_PLAY_IN_BACKGROUND_WANTED, MenuActivity.KEY_IS_JUMP_TO_NEXT_ON_STOP,
            MenuActivity.KEY_IS_ANIMATION_WANTED};
    private static final boolean[] CHECKBOX_DEFAULTS = {MenuActivity.defaultIsIntroWanted,
            MenuActivity.defaultIsLongIntroWanted, MenuActivity.defaultIsOutroWanted,
            MenuActivity.defaultIsKeepRollOnWanted, MenuActivity.defaultIsSwapHHWithRide,
            MenuActivity.defaultIsPlayInBackgroundWanted, MenuActivity.defaultIsStopToNext,
            MenuActivity.defaultIsAnimationWanted};

    /**
     * Drum volume rows. Volumes are stored as Strings holding a percentage from 0 to 100, e.g.
     * "80", and given to SoundManager as a ratio, e.g. 0.8.
     */
    private static final int[] VOLUME_SEEKBAR_IDS = {R.id.bass_drum_volume_seekbar,
            R.id.snare_volume_seekbar, R.id.snare_rim_volume_seekbar, R.id.high_tom_volume_seekbar,
            R.id.medium_tom_volume_seekbar, R.id.floor_tom_volume_seekbar,
            R.id.closed_hihat_volume_seekbar, R.id.open_hihat_volume_seekbar,
            R.id.crash_volume_seekbar, R.id.choke_volume_seekbar, R.id.ride_volume_seekbar,
            R.id.ride_bell_volume_seekbar, R.id.cow_bell_volume_seekbar,
            R.id.claves_volume_seekbar, R.id.clap_volume_seekbar};
    private static final String[] VOLUME_KEYS = {MenuActivity.KEY_BASS_DRUM_VOLUME,
            MenuActivity.KEY_SNARE_VOLUME, MenuActivity.KEY_SNARE_RIM_VOLUME,
            MenuActivity.KEY_HIGH_TOM_VOLUME, MenuActivity.KEY_MEDIUM_TOM_VOLUME,
            MenuActivity.KEY_FLOOR_TOM_VOLUME, MenuActivity.KEY_CLOSED_HIHAT_VOLUME,
            MenuActivity.KEY_OPEN_HIHAT_VOLUME, MenuActivity.KEY_CRASH_VOLUME,
            MenuActivity.KEY_CHOKE_VOLUME, MenuActivity.KEY_RIDE_VOLUME,
            MenuActivity.KEY_RIDE_BELL_VOLUME, MenuActivity.KEY_COW_BELL_VOLUME,
            MenuActivity.KEY_CLAVES_VOLUME, MenuActivity.KEY_CLAP_VOLUME};
    private static final String[] VOLUME_DEFAULTS = {MenuActivity.defaultBassDrumVolume,
            MenuActivity.defaultSnareVolume, MenuActivity.defaultSnareRimVolume,
            MenuActivity.defaultHighTomVolume, MenuActivity.defaultMediumTomVolume,
            MenuActivity.defaultFloorTomVolume, MenuActivity.defaultClosedHiHatVolume,
            MenuActivity.defaultOpenHiHatVolume, MenuActivity.defaultCrashVolume,
            MenuActivity.defaultChokeVolume, MenuActivity.defaultRideVolume,
            MenuActivity.defaultRideBellVolume, MenuActivity.defaultCowBellVolume,
            MenuActivity.defaultClavesVolume, MenuActivity.defaultClapVolume};
    /**
     * Each setter is paired by index with VOLUME_KEYS; moving one entry without the other would
     * give a drum another drum's volume.
     */
    private static final List<BiConsumer<SoundManager, Float>> VOLUME_SETTERS = Arrays.asList(
            SoundManager::setBVolumeRatio, SoundManager::setSNVolumeRatio,
            SoundManager::setSNARE_RIMVolumeRatio, SoundManager::setHTVolumeRatio,
            SoundManager::setMTVolumeRatio, SoundManager::setFTVolumeRatio,
            SoundManager::setCHHVolumeRatio, SoundManager::setOHHVolumeRatio,
            SoundManager::setCCVolumeRatio, SoundManager::setCHOKEVolumeRatio,
            SoundManager::setRVolumeRatio, SoundManager::setR_BELLVolumeRatio,
            SoundManager::setCOWVolumeRatio, SoundManager::setCLAVESVolumeRatio,
            SoundManager::setCLAPVolumeRatio);

    /**
     * Opened in onCreate; every listener and choice helper reads and writes through it.
     */
    private SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Tablets follow the sensor and phones stay portrait, as on the other screens.
        if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        sharedPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + MenuActivity.PREF_SUFFIX, Context.MODE_PRIVATE);

        for (int i = 0; i < CHOICE_BUTTON_IDS.length; i++)
        {
            // A final copy of the index, so each listener opens the dialog for its own row.
            final int row = i;
            // Each button shows its stored choice before any dialog opens.
            showChoice(row);
            findViewById(CHOICE_BUTTON_IDS[row]).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showChoiceDialog(row);
                }
            });
        }

        // Each listener is set after the stored value is shown, so showing it saves nothing.
        for (int i = 0; i < CHECKBOX_IDS.length; i++)
        {
            // The key is captured per checkbox, so the shared listener body writes the right
            // preference.
            final String key = CHECKBOX_KEYS[i];
            CheckBox checkBox = findViewById(CHECKBOX_IDS[i]);
            checkBox.setChecked(sharedPrefs.getBoolean(key, CHECKBOX_DEFAULTS[i]));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(key, isChecked);
                    editor.apply();
                    // These two also set static flags read elsewhere, so the change takes hold
                    // without a restart. The other boxes are only stored, and the play screen
                    // rereads them in onResume.
                    if (buttonView.getId() == R.id.swap_hh_with_ride_checkbox)
                    {
                        MenuActivity.isSwapHHWithRide = isChecked;
                    }
                    else if (buttonView.getId() == R.id.play_in_background_checkbox)
                    {
                        PlayActivity.isPlayInBackgroundWanted = isChecked;
                    }
                }
            });
        }

        // The pitch is a percentage of the normal playback rate, e.g. 120 plays at 1.2.
        SeekBar pitchSeekBar = findViewById(R.id.pitch_seekbar);
        // Set before the listener is added, as with the checkboxes, so showing the stored pitch
        // saves nothing.
        pitchSeekBar.setProgress(sharedPrefs.getInt(MenuActivity.KEY_PITCH, MenuActivity.defaultPitch));
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Runs on every step of a drag, whether the user made it or not, and each time
                // saves the value and sets the rate.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt(MenuActivity.KEY_PITCH, progress);
                editor.apply();
                // Example: progress 80 sets rate 0.8.
                SoundManager.getInstance(SettingsActivity.this).setRate(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        for (int i = 0; i < VOLUME_SEEKBAR_IDS.length; i++)
        {
            final String key = VOLUME_KEYS[i];
            SeekBar seekBar = findViewById(VOLUME_SEEKBAR_IDS[i]);
            // Volumes are stored as Strings, so the text is parsed back to a percentage; the
            // fallback is the matching String in VOLUME_DEFAULTS.
            seekBar.setProgress(Integer.parseInt(sharedPrefs.getString(key, VOLUME_DEFAULTS[i])));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Stored as text, so progress 75 becomes "75".
                    editor.putString(key, "" + progress);
                    editor.apply();
                    // Reapplies every drum volume from preferences, not just this one, so the new
                    // value reaches SoundManager.
                    applySavedVolumes(SettingsActivity.this);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }
    }

    /**
     * Gives SoundManager every stored drum volume as a ratio, e.g. "80" becomes 0.8. Used after a
     * change here and when the play screen starts, so the volumes last from one run to the next.
     */
    public static void applySavedVolumes(Context context)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName() + MenuActivity.PREF_SUFFIX, Context.MODE_PRIVATE);
        SoundManager soundManager = SoundManager.getInstance(context);
        for (int i = 0; i < VOLUME_KEYS.length; i++)
        {
            // Read in the same order as VOLUME_SETTERS; a key never saved falls back to its
            // default text.
            int volume = Integer.parseInt(sharedPrefs.getString(VOLUME_KEYS[i], VOLUME_DEFAULTS[i]));
            VOLUME_SETTERS.get(i).accept(soundManager, volume / 100f);
        }
    }

    /**
     * Index of the stored choice in CHOICE_ITEMS[row]. Stored texts are looked up in the items.
     */
    private int getChoiceIdx(int row)
    {
        if (row < INT_CHOICE_DEFAULTS.length)
        {
            // An int row holds the index itself, which is returned without a range check.
            return sharedPrefs.getInt(CHOICE_KEYS[row], INT_CHOICE_DEFAULTS[row]);
        }
        // The performance mode default depends on whether native sounds loaded, so it is read now.
        String[] stringChoiceDefaults = {MenuActivity.defaultVibrationOnBeat,
                MenuActivity.defaultVibrationOnBar, MenuActivity.getDefaultPerformanceMode()};
        // String defaults start at row 4, so row 6, performance mode, takes index 2. The result is
        // -1 when the stored text is not among the row's items.
        String value = sharedPrefs.getString(CHOICE_KEYS[row], stringChoiceDefaults[row - INT_CHOICE_DEFAULTS.length]);
        return Arrays.asList(CHOICE_ITEMS[row]).indexOf(value);
    }

    private void showChoice(int row)
    {
        Button button = findViewById(CHOICE_BUTTON_IDS[row]);
        // For example, "Drum Kit: " followed by the chosen item.
        button.setText(CHOICE_TITLES[row] + ": " + CHOICE_ITEMS[row][getChoiceIdx(row)]);
    }

    private void showChoiceDialog(final int row)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(CHOICE_TITLES[row]);
        // The stored choice is preselected.
        builder.setSingleChoiceItems(CHOICE_ITEMS[row], getChoiceIdx(row), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The dialog is dismissed first, then the choice is saved, then the button text is
                // refreshed.
                dialog.dismiss();
                saveChoice(row, which);
                // Read back after saving, since a failed switch to Smooth Beats stores Quality Sounds.
                showChoice(row);
            }
        });
        builder.create().show();
    }

    private void saveChoice(int row, int which)
    {
        String value = CHOICE_ITEMS[row][which];
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (row < INT_CHOICE_DEFAULTS.length)
        {
            // Int rows store the index of the pick and string rows the text, matching how
            // getChoiceIdx reads them back.
            editor.putInt(CHOICE_KEYS[row], which);
        }
        else
        {
            editor.putString(CHOICE_KEYS[row], value);
        }
        editor.apply();

        int id = CHOICE_BUTTON_IDS[row];
        // Beyond saving, some rows push the new value into the running sound or haptic code at
        // once.
        if (id == R.id.drum_kit_button)
        {
            // Applied now; the play screen also reapplies the stored kit in onResume.
            SoundManager.setDrumKit(which);
        }
        else if (id == R.id.vibration_on_beat_button)
        {
            // Vibration settings go to HapticManager as the item text.
            HapticManager.setOnBeatHapticEffect(value);
        }
        else if (id == R.id.vibration_on_bar_button)
        {
            HapticManager.setOnBarHapticEffect(value);
        }
        else if (id == R.id.performance_mode_button)
        {
            if (MenuActivity.MODE_QUALITY_SOUNDS.equals(value))
            {
                // The flag is set before the SoundManager call in both branches.
                MenuActivity.isSoundPoolModeWanted = true;
                SoundManager.forceNewInstance(this);
            }
            else
            {
                MenuActivity.isSoundPoolModeWanted = false;
                // If the native sounds cannot be loaded, the SoundPool contingency is used instead
                // and "Quality Sounds" is stored.
                try
                {
                    SoundManager.getInstance(this);
                }
                catch (Throwable throwable)
                {
                    Log.v(LOG_TAG, "SettingsActivity - Can't load native sounds Throwable:" + throwable.getMessage());
                    SoundManager.loadSoundPoolContingency(this);
                    MenuActivity.isNonCPlusPlusSoundsNeeded = true;
                    // The chosen mode was already applied above; writing again through the same
                    // editor replaces it with Quality Sounds, which showChoice then reads back.
                    editor.putString(MenuActivity.KEY_CPP_MODE, MenuActivity.MODE_QUALITY_SOUNDS);
                    editor.apply();
                }
            }
        }
    }
}
