/*
 * Runs the play screen and keeps its state across the other screens. onCreate builds the loop name
 * arrays once per process and restores the last loop, playlist and BPM from preferences. onResume
 * rereads the settings, takes any pick staged by the list screens through the static setters, then
 * saves and shows the result. Playback goes straight to SoundManager or, in background mode,
 * through PlayBackgroundService, whose broadcasts come back to drumloopReceiver; SoundManager's
 * loop thread calls the static methods, which reach the showing instance through visibleInstance
 * and run on its UI thread.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;
import com.jallerel.dlmf.models.PlaylistJSON;
import com.jallerel.dlmf.ui.managers.AlphabeticalAdapter;
import com.jallerel.dlmf.ui.managers.DrumloopManager;
import com.jallerel.dlmf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * The play screen: plays the current drum loop at the current BPM, either directly through
 * SoundManager or through PlayBackgroundService when background play is wanted.
 */
public class PlayActivity extends Activity implements View.OnClickListener
{
    private static final String LOG_TAG = "jallerel";
    private static final String KEY_NUMBER_OF_FREE_CHOICES = "Key_Number_Of_Free_Choices";
    /**
     * 24 hours in milliseconds, 86,400,000, the least gap between two daily credits.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final int FIRST_BEAT_COLOUR = Color.parseColor("#FBB117");
    private static final int OTHER_BEAT_COLOUR = Color.parseColor("#FAFAFA");

    /**
     * Set from outside; the next onResume adds one credit and clears it.
     */
    public static boolean shouldAddCredit = false;
    /**
     * The settings screen's checkbox also writes this, and onResume rereads it from preferences
     * every time.
     */
    public static boolean isPlayInBackgroundWanted = MenuActivity.defaultIsPlayInBackgroundWanted;

    /**
     * Parallel arrays in DrumloopManager's order, built once per process.
     */
    private static String[] drumloopNames;
    private static String[] drumloopStyles;
    private static String[] drumloopTimes;
    /**
     * Index of the current loop in the name arrays. It is static so list screens can move it with
     * setDrumloopNamesIdx before this screen resumes, and onResume then saves it.
     */
    private static int drumloopNamesIdx = MenuActivity.defaultDrumloopNamesIdx;

    /**
     * Set by the list screens; taken when the play screen shows again.
     */
    private static boolean isFromChooseLoop = false;
    /**
     * A staged playlist pick, held until onResume copies it into the instance fields and clears
     * this flag.
     */
    private static boolean isNewPlaylistEntry = false;
    private static int newPlaylistBpm;
    private static String newPlaylistName;
    private static int newPlaylistPosition;
    private static String newPlaylistLoopTitle;

    /**
     * The play screen that is showing, for the calls from SoundManager's loop thread; null when
     * none is.
     */
    private static volatile PlayActivity visibleInstance;

    /**
     * The file named by the package name plus MenuActivity.PREF_SUFFIX, where this screen saves
     * its place and reads the settings.
     */
    private SharedPreferences sharedPrefs;
    private SoundManager soundManager;
    private DrumloopManager drumloopManager;

    private TextView loopTitleTextView;
    private TextView bpmTextView;
    private Button playButton;
    private Button rollOneButton;
    private Button rollTwoButton;
    private View beatIndicatorView;

    private Drumloop drumloop;
    private String loopDisplayTitle;
    private int bpm;
    /**
     * Tracks playback only as this screen sees it: play sets it, showStopped clears it, and it
     * stays true during an outro until stopAfterOutro.
     */
    private boolean isPlaying = false;
    private boolean isFromPlaylist;
    private String currentPlaylist;
    /**
     * Zero-based rank of the entry in the playlist's position order, not its stored key.
     */
    private int playlistPosition;

    private boolean isIntroWanted;
    private boolean isOutroWanted;
    private boolean isKeepRollOnWanted;
    private boolean isAnimationWanted;
    private boolean isJumpToNextOnStop;
    private int fillSoundIdx;
    private int drumKitIdx;

    /**
     * Receives the start and stop broadcasts of PlayBackgroundService while this screen exists.
     */
    private final BroadcastReceiver drumloopReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reads the same extra names that play puts on the service intent, and starts sound
            // through the same SoundManager call as foreground play.
            if ("Start_Drumloop_Broadcast".equals(intent.getAction()))
            {
                Bundle extras = intent.getExtras();
                soundManager.startDrumloop((Drumloop) extras.get("KEY_DRUMLOOP"), extras.getInt("KEY_BPM"),
                        extras.getBoolean("KEY_IS_INTRO_WANTED"), extras.getBoolean("KEY_IS_FINISH_ON_OUTRO"),
                        extras.getBoolean("KEY_IS_ANIMATION_WANTED"));
            }
            else if ("Stop_Drumloop_Broadcast".equals(intent.getAction()))
            {
                // Resets the buttons as well as the sound, so the screen matches a stop that came
                // from the service.
                soundManager.stopDrumloop();
                showStopped();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.play);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Tablets follow the sensor; phones are locked to portrait.
        if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        loopTitleTextView = findViewById(R.id.loop_title_text);
        bpmTextView = findViewById(R.id.bpm_text);
        playButton = findViewById(R.id.play_button);
        rollOneButton = findViewById(R.id.roll_one_button);
        rollTwoButton = findViewById(R.id.roll_two_button);
        beatIndicatorView = findViewById(R.id.beat_indicator_view);
        playButton.setOnClickListener(this);
        rollOneButton.setOnClickListener(this);
        rollTwoButton.setOnClickListener(this);
        findViewById(R.id.bpm_minus_button).setOnClickListener(this);
        findViewById(R.id.bpm_plus_button).setOnClickListener(this);
        findViewById(R.id.fill_button).setOnClickListener(this);
        findViewById(R.id.loops_button).setOnClickListener(this);
        findViewById(R.id.playlists_button).setOnClickListener(this);

        sharedPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + MenuActivity.PREF_SUFFIX, Context.MODE_PRIVATE);
        soundManager = SoundManager.getInstance(this);
        drumloopManager = DrumloopManager.getInstance(this);

        if (drumloopNames == null)
        {
            // Places in getAllDrumloops start at 1; index 0 of the arrays is place 1.
            Map<Integer, Integer> allDrumloops = drumloopManager.getAllDrumloops();
            String[] names = new String[allDrumloops.size()];
            String[] styles = new String[allDrumloops.size()];
            String[] times = new String[allDrumloops.size()];
            for (int i = 0; i < names.length; i++)
            {
                // For example, three loops give places 1 to 3, which are read into indices 0 to 2.
                // Each loop is read in full just for its title, style and time.
                Drumloop loop = drumloopManager.readXml(allDrumloops.get(i + 1));
                names[i] = loop.getTitle();
                styles[i] = loop.getStyle();
                times[i] = loop.getTime();
            }
            drumloopStyles = styles;
            drumloopTimes = times;
            // Assigned last because it is the array the null check above tests. If readXml throws,
            // this stays null and the build is tried again on the next onCreate.
            drumloopNames = names;
        }

        // Restores the last loop, playlist and position written by saveState, falling back to
        // MenuActivity's defaults on a first run.
        drumloopNamesIdx = sharedPrefs.getInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, MenuActivity.defaultDrumloopNamesIdx);
        isFromPlaylist = sharedPrefs.getBoolean(MenuActivity.KEY_IS_FROM_PLAYLIST, MenuActivity.defaultIsFromPlaylist);
        currentPlaylist = sharedPrefs.getString(MenuActivity.KEY_CURRENT_PLAYLIST, MenuActivity.defaultCurrentPlaylist);
        playlistPosition = sharedPrefs.getInt(MenuActivity.KEY_PLAYLIST_POSITION, MenuActivity.defaultPlaylistPosition);
        drumloop = drumloopManager.getDrumloop(drumloopNames[drumloopNamesIdx]);
        loopDisplayTitle = drumloop.getTitle();
        if (isFromPlaylist)
        {
            // In playlist mode the saved playlist BPM wins over the loop's own, and the entry's
            // third part, its name, is shown instead of the loop title when present.
            bpm = sharedPrefs.getInt(MenuActivity.KEY_PLAYLIST_BPM, MenuActivity.defaultPlaylistBPM);
            String[] entry = getPlaylistEntry(playlistPosition);
            if (entry != null && entry.length > 2)
            {
                loopDisplayTitle = entry[2];
            }
        }
        else
        {
            // Outside playlist mode the BPM always restarts at the loop's recommended value, since
            // saveState keeps no BPM in that mode.
            bpm = drumloop.getRecommendedRPM();
        }

        // One credit a day for opening the app.
        if (System.currentTimeMillis() - sharedPrefs.getLong(MenuActivity.KEY_LAST_CREDIT_TIMESTAMP, 0) > ONE_DAY)
        {
            // On a first run the stored time is 0, so the gap is far over a day and a credit is
            // added; the time stored next holds off another credit for 24 hours.
            addCredit();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putLong(MenuActivity.KEY_LAST_CREDIT_TIMESTAMP, System.currentTimeMillis());
            editor.apply();
        }

        // The receiver is registered here and dropped only in onDestroy, not onPause, so
        // background playback can still reset this screen's buttons.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Start_Drumloop_Broadcast");
        filter.addAction("Stop_Drumloop_Broadcast");
        // From Android 13 a receiver registered at run time must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(drumloopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(drumloopReceiver, filter);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Set here and cleared in onPause, so calls from the loop thread reach only a screen that
        // is in front.
        visibleInstance = this;

        isPlayInBackgroundWanted = sharedPrefs.getBoolean(MenuActivity.KEY_IS_PLAY_IN_BACKGROUND_WANTED, MenuActivity.defaultIsPlayInBackgroundWanted);
        isIntroWanted = sharedPrefs.getBoolean(MenuActivity.KEY_IS_INTRO_WANTED, MenuActivity.defaultIsIntroWanted);
        isOutroWanted = sharedPrefs.getBoolean(MenuActivity.KEY_IS_OUTRO_WANTED, MenuActivity.defaultIsOutroWanted);
        isKeepRollOnWanted = sharedPrefs.getBoolean(MenuActivity.KEY_IS_KEEP_ROLL_ON_WANTED, MenuActivity.defaultIsKeepRollOnWanted);
        isAnimationWanted = sharedPrefs.getBoolean(MenuActivity.KEY_IS_ANIMATION_WANTED, MenuActivity.defaultIsAnimationWanted);
        // Every play setting is reread here because the settings screen can change them while this
        // one is paused.
        isJumpToNextOnStop = sharedPrefs.getBoolean(MenuActivity.KEY_IS_JUMP_TO_NEXT_ON_STOP, MenuActivity.defaultIsStopToNext);
        fillSoundIdx = sharedPrefs.getInt(MenuActivity.KEY_FILL_SOUND_IDX, MenuActivity.defaultFillSoundIdx);
        drumKitIdx = sharedPrefs.getInt(MenuActivity.KEY_DRUM_KIT_IDX, MenuActivity.defaultDrumKitIdx);
        SoundManager.setDrumKit(drumKitIdx);
        soundManager.setRate(sharedPrefs.getInt(MenuActivity.KEY_PITCH, MenuActivity.defaultPitch) / 100f);
        SettingsActivity.applySavedVolumes(this);

        if (shouldAddCredit)
        {
            addCredit();
            shouldAddCredit = false;
        }

        // Precedence: a staged playlist entry wins. Failing that, a chosen loop or a moved index
        // leaves playlist mode at the loop's recommended BPM. Otherwise, as on return from
        // settings, the BPM and title are kept.
        Drumloop loopAtIdx = drumloopManager.getDrumloop(drumloopNames[drumloopNamesIdx]);
        if (isNewPlaylistEntry)
        {
            isFromPlaylist = true;
            currentPlaylist = newPlaylistName;
            playlistPosition = newPlaylistPosition;
            bpm = newPlaylistBpm;
            loopDisplayTitle = newPlaylistLoopTitle;
        }
        else if (isFromChooseLoop || !loopAtIdx.getTitle().equals(drumloop.getTitle()))
        {
            // A loop unlocked in the list moves the index without setFromChooseLoop; it is taken
            // the same way.
            isFromPlaylist = false;
            bpm = loopAtIdx.getRecommendedRPM();
            loopDisplayTitle = loopAtIdx.getTitle();
        }
        // Both flags are cleared on every resume, so a staged pick is applied once and not again
        // after a later pause.
        isNewPlaylistEntry = false;
        isFromChooseLoop = false;
        drumloop = loopAtIdx;

        saveState();
        showLoop();
    }

    @Override
    protected void onPause()
    {
        // Only this instance clears the reference, so a newer play screen that resumed before this
        // one paused stays reachable.
        if (visibleInstance == this)
        {
            visibleInstance = null;
        }

        // Leaving the screen stops playback unless it plays in background.
        if (!isPlayInBackgroundWanted)
        {
            // In background mode, playback and isPlaying carry on here, and the buttons are reset
            // later by the stop broadcast.
            soundManager.stopDrumloop();
            showStopped();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Matches the registration in onCreate, so the receiver lives exactly as long as the
        // screen.
        unregisterReceiver(drumloopReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.play_button)
        {
            if (isPlaying)
            {
                stop();
            }
            else
            {
                play();
            }
        }
        else if (v.getId() == R.id.bpm_minus_button)
        {
            // BPM is kept at 1 or above; there is no upper bound here.
            if (bpm > 1)
            {
                changeBpm(bpm - 1);
            }
        }
        else if (v.getId() == R.id.bpm_plus_button)
        {
            changeBpm(bpm + 1);
        }
        else if (v.getId() == R.id.roll_one_button)
        {
            if (isPlaying)
            {
                // Rolls act only while playing. The third argument stays false for no outro and
                // the fourth names the roll, while other calls pass -1 for none.
                soundManager.updateClick(drumloop, bpm, false, 1, isKeepRollOnWanted);
            }
        }
        else if (v.getId() == R.id.roll_two_button)
        {
            if (isPlaying)
            {
                soundManager.updateClick(drumloop, bpm, false, 2, isKeepRollOnWanted);
            }
        }
        else if (v.getId() == R.id.fill_button)
        {
            // fillSoundIdx indexes MenuActivity.fillSoundValues; the sound plays at ratio 1.0
            // whether or not a loop is playing.
            SoundManager.playAccompanyingSound(MenuActivity.fillSoundValues[fillSoundIdx], 1.0f);
        }
        else if (v.getId() == R.id.loops_button)
        {
            startActivity(new Intent(this, DrumloopListActivity.class));
        }
        else if (v.getId() == R.id.playlists_button)
        {
            showPlaylists();
        }
    }

    private void play()
    {
        Log.v(LOG_TAG, "PlayActivity - play " + drumloop.getTitle() + " at " + bpm);
        if (isPlayInBackgroundWanted)
        {
            // The service shows the notification and broadcasts the start to drumloopReceiver.
            Intent intent = new Intent(this, PlayBackgroundService.class);
            intent.putExtra("KEY_DRUMLOOP", drumloop);
            intent.putExtra("KEY_BPM", bpm);
            intent.putExtra("KEY_IS_INTRO_WANTED", isIntroWanted);
            // Play from this screen never finishes on the outro, so this extra is always false.
            intent.putExtra("KEY_IS_FINISH_ON_OUTRO", false);
            intent.putExtra("KEY_IS_ANIMATION_WANTED", isAnimationWanted);
            intent.putExtra("KEY_DRUMKIT_PREFIX", SoundManager.getDrumKitPrefix(drumKitIdx));
            if (isFromPlaylist)
            {
                // The entry's display name is added only in playlist mode.
                intent.putExtra("KEY_PLAYLIST_DISPLAY_NAME", loopDisplayTitle);
            }
            startForegroundService(intent);
        }
        else
        {
            soundManager.startDrumloop(drumloop, bpm, isIntroWanted, false, isAnimationWanted);
        }
        // Set at once, before any start broadcast arrives, so a quick second tap already goes to
        // stop.
        isPlaying = true;
        playButton.setText("Stop");
    }

    private void stop()
    {
        // With an outro, the method returns before showStopped, so the screen stays in the playing
        // state until the loop thread calls stopAfterOutro; a tap in the meantime sends the outro
        // request again.
        if (isOutroWanted)
        {
            // The loop thread plays the outro, ends playback and calls stopAfterOutro.
            soundManager.updateClick(drumloop, bpm, true, -1, isKeepRollOnWanted);
            return;
        }

        if (isPlayInBackgroundWanted)
        {
            // The service's onDestroy broadcasts the stop.
            stopService(new Intent(this, PlayBackgroundService.class));
        }
        else
        {
            soundManager.stopDrumloop();
        }
        // Without an outro the screen resets at once and may move on to the next playlist entry.
        showStopped();
        jumpToNextOnStop();
    }

    private void changeBpm(int newBpm)
    {
        bpm = newBpm;
        if (isPlaying)
        {
            // While playing, the new tempo reaches SoundManager at once, with -1 for no roll.
            soundManager.updateClick(drumloop, bpm, false, -1, isKeepRollOnWanted);
        }
        saveState();
        showLoop();
    }

    /**
     * In playlist mode with jump to next on stop, the playlist's next entry becomes current; after
     * the last entry nothing changes.
     */
    private void jumpToNextOnStop()
    {
        if (isFromPlaylist && isJumpToNextOnStop)
        {
            // Example: at position 2 of a three-entry playlist, position 3 is past the end, so
            // null comes back and the current entry stays.
            String[] entry = getPlaylistEntry(playlistPosition + 1);
            if (entry != null)
            {
                playlistPosition++;
                // The entry's loop title sets both the index into the name arrays and the loop
                // itself, and its second part sets the BPM.
                drumloopNamesIdx = drumloopManager.getPositionWithinAllLoops(entry[0]);
                drumloop = drumloopManager.getDrumloop(entry[0]);
                bpm = Integer.parseInt(entry[1]);
                // A two-part entry has no name, so the loop title is shown instead.
                loopDisplayTitle = entry.length > 2 ? entry[2] : entry[0];
                saveState();
                showLoop();
            }
        }
    }

    /**
     * The current playlist's entry at position, in the playlist screen's order, split into loop
     * title, BPM and name; null past the last entry.
     */
    private String[] getPlaylistEntry(int position)
    {
        // Values come back in POSITION_ORDER, so the list index is a rank: with keys "0", "2" and
        // "5", position 1 is the entry under "2".
        List<String> entries = new ArrayList<>(PlaylistJSON.openPlaylistMapFromPrefs(currentPlaylist, this).values());
        if (position >= entries.size())
        {
            return null;
        }
        // The limit of 3 leaves any underscores in the name intact: "Funk_96_warm_up" splits into
        // "Funk", "96" and "warm_up".
        return entries.get(position).split("_", 3);
    }

    private void showPlaylists()
    {
        // Sorted, as AlphabeticalAdapter's sections expect.
        final List<String> playlists = new ArrayList<>(new TreeSet<>(
                sharedPrefs.getStringSet(MenuActivity.KEY_PLAYLIST_SET, new HashSet<String>())));
        // indexOf marks the current playlist as checked and gives -1 when it is not in the set.
        AlphabeticalAdapter adapter = new AlphabeticalAdapter(this, android.R.layout.simple_list_item_single_choice,
                playlists, playlists.indexOf(currentPlaylist));

        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle("Playlists")
                .setAdapter(adapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(PlayActivity.this, PlaylistActivity.class);
                        // The chosen name travels in the Playlist_Name extra; the list is final so
                        // the listener can read it.
                        intent.putExtra("Playlist_Name", playlists.get(which));
                        startActivity(intent);
                    }
                })
                .show();
    }

    private void addCredit()
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // A missing count starts from MenuActivity.defaultNoCredits, so the first credit stores
        // that default plus one.
        editor.putInt(KEY_NUMBER_OF_FREE_CHOICES, sharedPrefs.getInt(KEY_NUMBER_OF_FREE_CHOICES, MenuActivity.defaultNoCredits) + 1);
        editor.apply();
    }

    private void saveState()
    {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, drumloopNamesIdx);
        editor.putBoolean(MenuActivity.KEY_IS_FROM_PLAYLIST, isFromPlaylist);
        editor.putString(MenuActivity.KEY_CURRENT_PLAYLIST, currentPlaylist);
        editor.putInt(MenuActivity.KEY_PLAYLIST_POSITION, playlistPosition);
        if (isFromPlaylist)
        {
            // The playlist BPM is written only in playlist mode, so a tempo set outside it is lost
            // when the screen is built again.
            editor.putInt(MenuActivity.KEY_PLAYLIST_BPM, bpm);
        }
        editor.apply();
    }

    private void showLoop()
    {
        loopTitleTextView.setText(loopDisplayTitle);
        bpmTextView.setText(bpm + " BPM");
    }

    private void showStopped()
    {
        // Resets the flag and the labels only; stopping the sound is up to the caller.
        isPlaying = false;
        playButton.setText("Play");
        rollOneButton.setText("Roll 1");
        rollTwoButton.setText("Roll 2");
    }

    /**
     * Runs the change on the UI thread of the play screen that is showing; does nothing when none
     * is.
     */
    private static void runOnVisibleScreen(final Consumer<PlayActivity> change)
    {
        // visibleInstance is read once into a local, so a null set by onPause between the check
        // and the post cannot reach the lambda.
        final PlayActivity activity = visibleInstance;
        if (activity != null)
        {
            activity.runOnUiThread(() -> change.accept(activity));
        }
    }

    public static void rollOneStarted()
    {
        runOnVisibleScreen(activity -> activity.rollOneButton.setText("Roll 1 Playing"));
    }

    public static void rollTwoStarted()
    {
        runOnVisibleScreen(activity -> activity.rollTwoButton.setText("Roll 2 Playing"));
    }

    public static void turnOffDrumRollOneButton()
    {
        runOnVisibleScreen(activity -> activity.rollOneButton.setText("Roll 1"));
    }

    public static void turnOffDrumRollTwoButton()
    {
        runOnVisibleScreen(activity -> activity.rollTwoButton.setText("Roll 2"));
    }

    public static void outroRollStarted()
    {
        runOnVisibleScreen(activity -> activity.playButton.setText("Ending"));
    }

    /**
     * Flashes the beat indicator, one colour on the bar's first beat and another on the rest,
     * fading out within beatLength ms.
     */
    public static void doAnimation(final boolean isFirstBeat, final float beatLength)
    {
        runOnVisibleScreen(activity -> {
            // Alpha is reset to 1 before each fade, so a beat that arrives before the last fade
            // ends starts from full again. The float length is cut to whole milliseconds, so 500.7
            // gives 500.
            activity.beatIndicatorView.setBackgroundColor(isFirstBeat ? FIRST_BEAT_COLOUR : OTHER_BEAT_COLOUR);
            activity.beatIndicatorView.setAlpha(1f);
            activity.beatIndicatorView.animate().alpha(0f).setDuration((long) beatLength);
        });
    }

    /**
     * The loop thread has ended playback after the outro; the screen returns to stopped, as after
     * Stop.
     */
    public static void stopAfterOutro()
    {
        runOnVisibleScreen(activity -> {
            activity.showStopped();
            // After the outro the screen may move to the next playlist entry, just as stop does
            // without one.
            activity.jumpToNextOnStop();
        });
    }

    public static String[] getDrumloopNames()
    {
        // Returns the arrays themselves; they are null until the first play screen in the process
        // is created.
        return drumloopNames;
    }

    public static String[] getDrumloopStyles()
    {
        return drumloopStyles;
    }

    public static String[] getDrumloopTimes()
    {
        return drumloopTimes;
    }

    public static int getDrumloopNamesIdx()
    {
        return drumloopNamesIdx;
    }

    public static void setDrumloopNamesIdx(int idx)
    {
        // Not saved here; the next onResume of the play screen writes it through saveState.
        drumloopNamesIdx = idx;
    }

    /**
     * A list screen picked the loop at the current index; the play screen takes it at its
     * recommended BPM, out of playlist mode, unless setPlaylistDetails follows.
     */
    public static void setFromChooseLoop()
    {
        // Clears any pending playlist entry, so whichever of the two setters is called later wins.
        isFromChooseLoop = true;
        isNewPlaylistEntry = false;
    }

    /**
     * A playlist entry was picked; the play screen takes it in playlist mode.
     */
    public static void setPlaylistDetails(int bpm, String playlistName, int position, String loopTitle)
    {
        newPlaylistBpm = bpm;
        newPlaylistName = playlistName;
        newPlaylistPosition = position;
        newPlaylistLoopTitle = loopTitle;
        // Leaves isFromChooseLoop as it is; onResume tests the playlist entry first, so this still
        // wins.
        isNewPlaylistEntry = true;
    }
}
