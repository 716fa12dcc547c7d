/*
 * Exercises the play screen with the real sound manager and its loop thread: playing and stopping,
 * rolls, BPM buttons, background play through the service, loops picked elsewhere, daily credits
 * and stepping through a playlist. Each test seeds preferences, opens the screen through open(),
 * then clicks buttons and polls views while idling the main looper for the loop thread's posts.
 * tearDown closes the screen, stops the loop and asserts its thread ended, so no sound thread
 * outlives a test. The static helpers are shared with SettingsActivityTest.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.widget.TextView;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.PlaylistJSON;
import com.jallerel.dlmf.ui.managers.DrumloopManager;
import com.jallerel.dlmf.ui.managers.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private SharedPreferences prefs;
    /**
     * Hold the screen last opened by open(); open() destroys it before opening another.
     */
    private ActivityController<PlayActivity> controller;
    private PlayActivity activity;

    static SharedPreferences prefs() {
        // Reads the preference file by name, so tests seed and check the same values the screens
        // use.
        return getApplication().getSharedPreferences("com.jallerel.dlmf_preferences", Context.MODE_PRIVATE);
    }

    /** Playlist mode on the loop titled title at bpm, so a test picks a fast BPM. */
    static SharedPreferences.Editor entry(String title, int bpm) {
        // Returns an uncommitted editor so a caller can chain more puts; open() or an explicit
        // commit() stores it.
        return prefs().edit().putBoolean(MenuActivity.KEY_IS_FROM_PLAYLIST, true).putInt(MenuActivity.KEY_PLAYLIST_BPM, bpm)
                .putInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, index(title));
    }

    static int index(String title) {
        // Resolves a title to its position among all loops, used both to seed the play screen and
        // to check what it stored.
        return DrumloopManager.getInstance(getApplication()).getPositionWithinAllLoops(title);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the loop thread's posts meet condition, three seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 10 ms, about three seconds; sleeping lets the loop thread run and
        // idling runs what it posted to the main thread.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never held within the time.
        assertTrue(condition.getAsBoolean());
    }

    private static int beatColour(Activity activity) {
        Object background = activity.findViewById(R.id.beat_indicator_view).getBackground();
        // Any other background gives 0, which matches neither beat colour, so a wait keeps
        // polling.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    /** A later beat's flash, then the next bar's: one whole bar has played. */
    static void waitForBar(Activity activity) throws InterruptedException {
        // Waiting for the other colour first keeps the accent wait from passing at once when the
        // screen is already showing an accent.
        waitFor(() -> beatColour(activity) == Color.parseColor("#FAFAFA"));
        waitFor(() -> beatColour(activity) == Color.parseColor("#FBB117"));
    }

    /** True once the loop thread has ended, waiting a second at most. */
    static boolean loopEnded() throws InterruptedException {
        boolean isEnded = true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches thread classes declared inside SoundManager, which is how the loop thread is
            // told apart from others.
            if (thread.getClass().getEnclosingClass() == SoundManager.class) {
                thread.join(1000);
                // Any sound thread still alive after its one-second join makes the result false;
                // with no such thread the result is true.
                isEnded &= !thread.isAlive();
            }
        }
        return isEnded;
    }

    static ShadowSoundPool pool() throws Exception {
        // Reflection reads the static pool field, hence get(null); the shadow records every play
        // with its volumes.
        Field field = SoundManager.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(null));
    }

    /** Volumes of a raw sound's audible plays; read with no loop running. */
    static List<Float> loudVolumes(int rawId) throws Exception {
        List<Float> volumes = new ArrayList<>();
        for (ShadowSoundPool.Playback playback : pool().getResourcePlaybacks(rawId)) {
            // Plays with zero left volume are skipped, so only heard hits count.
            if (playback.leftVolume > 0) {
                volumes.add(playback.leftVolume);
            }
        }
        return volumes;
    }

    @Before
    public void setUp() {
        prefs = prefs();
        // No count-in, and played by the screen unless a test wants the service.
        prefs.edit().putBoolean(MenuActivity.KEY_IS_INTRO_WANTED, false)
                .putBoolean(MenuActivity.KEY_IS_PLAY_IN_BACKGROUND_WANTED, false).commit();
    }

    @After
    public void tearDown() throws Exception {
        // Passing null only destroys the last screen and opens none.
        open(null);
        SoundManager.getInstance(getApplication()).stopDrumloop();
        // Fails the test if the loop thread is still running after the stop.
        assertTrue(loopEnded());
    }

    /** Closes the last screen, then opens one on state (null: none). */
    private void open(SharedPreferences.Editor state) {
        if (controller != null) {
            // Lifecycle order pause, stop, destroy, as a leaving screen goes through it.
            controller.pause().stop().destroy();
        }
        if (state != null) {
            // Commits before building, so the screen reads the seeded state during setup.
            state.commit();
            controller = Robolectric.buildActivity(PlayActivity.class).setup();
            activity = controller.get();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void playSendsTheLoopToTheSoundPoolRollOnePlaysAndStopEndsIt() throws Exception {
        // 1200 BPM makes one bar pass quickly in real time.
        open(entry("Basic Eight Beat", 1200));
        // Clears plays from earlier tests so the volume checks below see only this test's plays.
        pool().clearPlayed();
        click(R.id.play_button);
        assertEquals("Stop", text(activity, R.id.play_button));
        waitForBar(activity);
        click(R.id.roll_one_button);
        // The roll label changes to its playing text and back once the roll is over, both driven
        // by the loop thread.
        waitFor(() -> text(activity, R.id.roll_one_button).equals("Roll 1 Playing"));
        waitFor(() -> text(activity, R.id.roll_one_button).equals("Roll 1"));

        click(R.id.play_button);
        assertEquals("Play", text(activity, R.id.play_button));
        assertTrue(loopEnded());
        // The standard kit's bass and snare were both heard while the loop ran.
        assertFalse(loudVolumes(R.raw.std_kit_b).isEmpty());
        assertFalse(loudVolumes(R.raw.std_kit_sn).isEmpty());
    }

    @Test
    public void bpmStepsByOneNeverBelowOneAndIsSaved() {
        open(entry("Basic Eight Beat", 2));
        // From 2, the first minus gives 1 and the second stays at 1.
        click(R.id.bpm_minus_button);
        click(R.id.bpm_minus_button);
        assertEquals("1 BPM", text(activity, R.id.bpm_text));
        // From 1, two plus clicks give 3, which is also written as the playlist BPM.
        click(R.id.bpm_plus_button);
        click(R.id.bpm_plus_button);
        assertEquals("3 BPM", text(activity, R.id.bpm_text));
        assertEquals(3, prefs.getInt(MenuActivity.KEY_PLAYLIST_BPM, 0));
    }

    @Test
    public void backgroundPlayShowsTheNotificationAndStopEndsServiceAndLoop() throws Exception {
        // With background play wanted, the play click starts the service rather than playing on
        // the screen.
        open(entry("Basic Eight Beat", 600).putBoolean(MenuActivity.KEY_IS_PLAY_IN_BACKGROUND_WANTED, true));
        click(R.id.play_button);
        // Robolectric only records the start, so the test builds the service from the captured
        // intent itself.
        Intent started = shadowOf(getApplication()).getNextStartedService();
        assertEquals(PlayBackgroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("Basic Eight Beat", started.getStringExtra("KEY_PLAYLIST_DISPLAY_NAME"));

        ServiceController<PlayBackgroundService> service =
                Robolectric.buildService(PlayBackgroundService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The running service has posted exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        // The service's start broadcast reaches the screen, which plays the loop.
        waitForBar(activity);

        click(R.id.play_button);
        // The stop click stops the service; Robolectric records that, and the test destroys the
        // service by hand.
        Intent stopped = shadowOf(getApplication()).getNextStoppedService();
        assertEquals(PlayBackgroundService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        // Runs what the destroy posted to the main looper before checking the thread and the
        // notifications.
        ShadowLooper.idleMainLooper();
        assertTrue(loopEnded());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void loopPickedInTheListAndPlaylistEntryPickedBecomeCurrent() {
        open(entry("Basic Eight Beat", 77));
        // As the loop list does: the loop's own BPM, out of playlist mode.
        PlayActivity.setFromChooseLoop();
        PlayActivity.setDrumloopNamesIdx(index("Jazz Basic One"));
        // The screen picks up the static choices on resume, hence the pause and resume.
        controller.pause().resume();
        assertEquals("Jazz Basic One", text(activity, R.id.loop_title_text));
        assertEquals("120 BPM", text(activity, R.id.bpm_text));
        // A pick from the loop list leaves playlist mode and takes the loop's own 120 BPM.
        assertFalse(prefs.getBoolean(MenuActivity.KEY_IS_FROM_PLAYLIST, true));

        // As the playlist screen does.
        PlayActivity.setFromChooseLoop();
        PlayActivity.setDrumloopNamesIdx(index("Bachata"));
        // The assertions bear out BPM 95, playlist position 3 and display name "Opener".
        PlayActivity.setPlaylistDetails(95, "Gig", 3, "Opener");
        controller.pause().resume();
        assertEquals("Opener", text(activity, R.id.loop_title_text));
        assertEquals("95 BPM", text(activity, R.id.bpm_text));
        assertTrue(prefs.getBoolean(MenuActivity.KEY_IS_FROM_PLAYLIST, false));
        assertEquals(3, prefs.getInt(MenuActivity.KEY_PLAYLIST_POSITION, 0));
    }

    @Test
    public void oneCreditADayAndOneAfterAnInterstitial() {
        // The credits counter's preference key.
        String credits = "Key_Number_Of_Free_Choices";
        open(prefs.edit());
        // A second open on the same day adds nothing, so the count is one above the default.
        open(prefs.edit());
        assertEquals(MenuActivity.defaultNoCredits + 1, prefs.getInt(credits, 0));

        // 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, within int range before widening to long.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000;
        // A last-credit time two days back lets this open grant a second credit.
        open(prefs.edit().putLong(MenuActivity.KEY_LAST_CREDIT_TIMESTAMP, twoDaysAgo));
        assertEquals(MenuActivity.defaultNoCredits + 2, prefs.getInt(credits, 0));

        // Set as after an interstitial; the next resume adds a credit and clears the flag.
        PlayActivity.shouldAddCredit = true;
        controller.pause().resume();
        assertEquals(MenuActivity.defaultNoCredits + 3, prefs.getInt(credits, 0));
        assertFalse(PlayActivity.shouldAddCredit);
    }

    @Test
    public void stopJumpsToTheNextPlaylistEntryAlsoAfterAnOutro() throws Exception {
        // String keys sort lexically; for "0" to "2" that matches playlist order.
        Map<String, String> gig = new TreeMap<>();
        gig.put("0", "Basic Eight Beat_600_Warm Up");
        gig.put("1", "Bachata_700_Middle");
        gig.put("2", "Afrobeat_800_Closer");
        PlaylistJSON.savePlaylistObjectViaJSON("Gig", gig, getApplication());
        open(entry("Basic Eight Beat", 600).putString(MenuActivity.KEY_CURRENT_PLAYLIST, "Gig"));
        assertEquals("Warm Up", text(activity, R.id.loop_title_text));
        click(R.id.play_button);
        // Play then an immediate stop moves to the next entry and stores position 1.
        click(R.id.play_button);
        assertEquals("Middle", text(activity, R.id.loop_title_text));
        assertEquals(1, prefs.getInt(MenuActivity.KEY_PLAYLIST_POSITION, 0));
        assertTrue(loopEnded());

        // With the outro the loop thread ends playback, then the screen jumps.
        prefs.edit().putBoolean(MenuActivity.KEY_IS_OUTRO_WANTED, true).commit();
        // The resume makes the screen read the newly saved outro setting.
        controller.pause().resume();
        click(R.id.play_button);
        click(R.id.play_button);
        // With the outro the jump waits for the loop thread to end, so the title is polled rather
        // than checked at once.
        waitFor(() -> text(activity, R.id.loop_title_text).equals("Closer"));
        assertEquals("Play", text(activity, R.id.play_button));
        assertEquals("800 BPM", text(activity, R.id.bpm_text));
        // The jump also stores Afrobeat's loop index and shows the entry's 800 BPM.
        assertEquals(index("Afrobeat"), prefs.getInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, -1));
    }
}
