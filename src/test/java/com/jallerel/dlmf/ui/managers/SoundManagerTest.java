/*
 * Runs SoundManager's real loop thread against Robolectric's ShadowSoundPool and reads back which
 * raw sounds were played and how loud. Each test builds a Drumloop by hand and starts it. It then
 * either lets a one-tick outro end the run or waits with await and stops it. joinLoop waits for
 * the static loop thread before anything is counted. setUp rebuilds the static pool so recorded
 * playbacks start empty, and tearDown restores the static kit, hi-hat swap and volume ratios.
 */
package com.jallerel.dlmf.ui.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;
import com.jallerel.dlmf.ui.activities.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * The loop thread runs in real time: 6000 bpm makes a tick 10 ms at one tick a beat.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    /**
     * At 6000 bpm a beat is 10 ms, so with two ticks a beat, as in the metronome test, a tick is 5
     * ms.
     */
    private static final int BPM = 6000;

    private Context context;
    private SoundManager soundManager;
    private ShadowSoundPool pool;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A fresh pool built with this test's context (the native stream fails, so SoundPool mode)
        SoundManager.getInstance(context).releaseSoundPool();
        soundManager = SoundManager.getInstance(context);
        // The pool is a private static field reached by reflection; its shadow records every play
        // with its resource and volume.
        pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
        pool.clearPlayed();
    }

    @After
    public void tearDown() throws InterruptedException {
        soundManager.stopDrumloop();
        joinLoop();
        MenuActivity.isSwapHHWithRide = false;
        SoundManager.setDrumKit(SoundManager.STD_KIT_IDX);
        soundManager.setCHHVolumeRatio(1.0f);
        soundManager.setFTVolumeRatio(1.0f);
    }

    private static Drumloop loop(String title, int ticksInBeat, int ticksInLoop) {
        // Arguments in getter order: title, style, time, recommended RPM, ticks in a beat, ticks
        // in the loop.
        return new Drumloop(title, "Rock", "4/4", 100, ticksInBeat, ticksInLoop);
    }

    private static void hits(TreeMap<Integer, List<String>> pattern, int tick, String... drums) {
        pattern.put(tick, new ArrayList<>(Arrays.asList(drums)));
    }

    private static void joinLoop() throws InterruptedException {
        Thread thread = ReflectionHelpers.getStaticField(SoundManager.class, "drumloopThread");
        // Null while no loop has been started. Otherwise this waits up to 5 s and fails if the
        // thread is still alive, so a loop that never ends cannot hang the test.
        if (thread != null) {
            thread.join(5000);
            assertFalse("loop thread still running", thread.isAlive());
        }
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 s), then checks once more; false on timeout
        // makes the caller's assertTrue fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The shadow's list is not thread-safe: a read that clashes with the loop thread is retried. */
    private int count(int rawId) {
        while (true) {
            try {
                return pool.getResourcePlaybacks(rawId).size();
            } catch (RuntimeException clash) {
                // read again
            }
        }
    }

    private boolean heard(int rawId) {
        for (ShadowSoundPool.Playback playback : pool.getResourcePlaybacks(rawId)) {
            // A playback at left volume 0 is silent and does not count as heard.
            if (playback.leftVolume > 0) {
                return true;
            }
        }
        return false;
    }

    private float volume(int rawId) {
        List<ShadowSoundPool.Playback> playbacks = pool.getResourcePlaybacks(rawId);
        // Volume of the latest play of that resource; a resource never played throws here.
        return playbacks.get(playbacks.size() - 1).leftVolume;
    }

    /** Plays the sounds once as a one-tick outro: the loop ends by itself after it. */
    private void playOnce(String... drums) throws InterruptedException {
        Drumloop drumloop = loop("Test", 1, 1);
        hits(drumloop.getOutroLoop(), 0, drums);
        // The same flags as the first run in finishingEndsOnACrashOrAfterTheOutroPass, with which
        // the run ends by itself, so joinLoop returns after the outro tick.
        soundManager.startDrumloop(drumloop, BPM, false, true, false);
        joinLoop();
    }

    /** Starts the loop, waits for its main pattern (a bass drum on tick 0), stops it and counts the sticks. */
    private int sticksBeforeMainLoop(Drumloop drumloop) throws InterruptedException {
        pool.clearPlayed();
        hits(drumloop.getMainLoop(), 0, SoundManager.B);
        soundManager.startDrumloop(drumloop, BPM, true, false, false);
        // Once a bass drum is heard the main loop has begun, so the sticks counted after stopping
        // are those of the count-in.
        assertTrue(await(() -> count(R.raw.std_kit_b) > 0));
        soundManager.stopDrumloop();
        joinLoop();
        return count(R.raw.std_kit_sticks);
    }

    @Test
    public void kitFallbackOrder() throws InterruptedException {
        // Native lookup: the chosen kit, then the standard kit, then the jazz kit, else the standard snare
        SoundManager.setDrumKit(SoundManager.ROCK_KIT_IDX);
        assertEquals(SoundManager.BUFFER_ID_ROCK_KIT_SN, SoundManager.getDrumIndex("SN", "ROCK"));
        assertEquals(SoundManager.BUFFER_ID_STD_KIT_SNARE_RIM, SoundManager.getDrumIndex("SNARE_RIM", "ROCK"));
        assertEquals(SoundManager.BUFFER_ID_JAZZ_KIT_SN_SWISH, SoundManager.getDrumIndex("SN_SWISH", "ROCK"));
        SoundManager.setDrumKit(SoundManager.STD_KIT_IDX);
        assertEquals(SoundManager.BUFFER_ID_JAZZ_KIT_SN_SWISH, SoundManager.getDrumIndex("SN_SWISH", "STD"));
        assertEquals(SoundManager.BUFFER_ID_STD_KIT_SN, SoundManager.getDrumIndex("NO_SUCH_DRUM", "STD"));

        // SoundPool play takes the same order
        SoundManager.setDrumKit(SoundManager.ROCK_KIT_IDX);
        playOnce(SoundManager.SN, SoundManager.SNARE_RIM, "SN_SWISH");
        assertTrue(heard(R.raw.rock_kit_sn));
        assertTrue(heard(R.raw.std_kit_snare_rim));
        assertTrue(heard(R.raw.jazz_kit_sn_swish));
        // Each sound comes from the first kit that has it and from no other: the rock snare ends
        // the lookup before the standard snare, and the standard rim ends it before the jazz rim.
        assertFalse(heard(R.raw.std_kit_sn) || heard(R.raw.jazz_kit_snare_rim));
        SoundManager.setDrumKit(SoundManager.STD_KIT_IDX);
        pool.clearPlayed();
        playOnce("SN_SWISH");
        assertTrue(heard(R.raw.jazz_kit_sn_swish));
    }

    @Test
    public void hiHatAndRideSwapPlacesForLoudAndSoftHits() throws InterruptedException {
        MenuActivity.isSwapHHWithRide = true;
        // With the swap on, a loud closed hi-hat plays the ride sample and a soft ride plays the
        // soft closed hi-hat.
        playOnce(SoundManager.CHH, SoundManager.R_SOFT);
        assertTrue(heard(R.raw.std_kit_r));
        assertTrue(heard(R.raw.std_kit_chh_soft));
        assertFalse(heard(R.raw.std_kit_chh));
    }

    @Test
    public void softSoundsPlayAtThreeTenthsAndVolumeRatiosScaleTheirDrums() throws InterruptedException {
        soundManager.setCHHVolumeRatio(0.5f);
        soundManager.setFTVolumeRatio(0.5f);
        playOnce(SoundManager.B, SoundManager.SN, SoundManager.SN_SOFT, SoundManager.OHH_SOFT,
                SoundManager.CHH, SoundManager.CHH_SOFT, SoundManager.FT_SOFT);
        // The bass drum, with no ratio applied, gives the full volume the others are compared
        // with.
        float full = volume(R.raw.std_kit_b);
        assertTrue(full > 0);
        assertEquals(full, volume(R.raw.std_kit_sn), 1e-4f);
        assertEquals(0.3f * full, volume(R.raw.std_kit_sn_soft), 1e-4f);
        // 0.3 for every soft sound, whatever its RATIO_*_SOFT constant
        assertEquals(0.3f * full, volume(R.raw.std_kit_ohh_soft), 1e-4f);
        // a lowered hi-hat is heard lower, its soft hit too, and so is a lowered floor tom's soft hit
        assertEquals(0.5f * full, volume(R.raw.std_kit_chh), 1e-4f);
        // Soft hit and ratio multiply: 0.3 times the hi-hat's 0.5 is 0.15.
        assertEquals(0.15f * full, volume(R.raw.std_kit_chh_soft), 1e-4f);
        // The soft floor tom plays the floor tom sample, at 0.3 times the floor tom's 0.5.
        assertEquals(0.15f * full, volume(R.raw.std_kit_ft), 1e-4f);
    }

    @Test
    public void introLongIntroAndMetronomeTicks() throws InterruptedException {
        // A one-bar count-in: sticks on each of the four beats
        assertEquals(4, sticksBeforeMainLoop(loop("Test", 1, 4)));

        // A long intro counts in two bars, for a one-bar loop over two passes, for a two-bar loop in one
        context.getSharedPreferences("com.jallerel.dlmf_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("Key_Is_Long_Intro_Wanted", true)
                .putInt("Key_Metronome_Beat_Idx", 2)
                .putInt("Key_Metronome_Bar_Idx", 1).commit();
        // 8 sticks both times: the 4-tick loop gives two 4-beat passes, and the 8-tick loop gives
        // one 8-beat pass.
        assertEquals(8, sticksBeforeMainLoop(loop("Test", 1, 4)));
        assertEquals(8, sticksBeforeMainLoop(loop("Test", 1, 8)));

        // A metronome gets no count-in and plays the bar sound on tick 0 and the beat sound on the other beats
        pool.clearPlayed();
        // Two ticks a beat over 8 ticks is four beats: one bell on tick 0 and claves on ticks 2, 4
        // and 6, so three claves a bar.
        Drumloop metronome = loop("Metronome 4/4", 2, 8);
        hits(metronome.getMainLoop(), 0, SoundManager.B);
        soundManager.startDrumloop(metronome, BPM, true, false, false);
        assertTrue(await(() -> count(R.raw.std_kit_claves) >= 6));
        soundManager.stopDrumloop();
        joinLoop();
        int bars = count(R.raw.std_kit_metronome_bell);
        int beats = count(R.raw.std_kit_claves);
        // Stopping can cut the last bar anywhere after its bell, leaving 0 to 3 claves in it; with
        // 3 bells, anywhere from 6 to 9 claves passes.
        assertTrue(beats <= 3 * bars && beats >= 3 * (bars - 1));
        assertFalse(pool.wasResourcePlayed(R.raw.std_kit_sticks));
        assertFalse(pool.wasResourcePlayed(R.raw.std_kit_metronome_click));
        // The bass drum written on tick 0 is not played, so the metronome sounds replace the
        // pattern.
        assertFalse(pool.wasResourcePlayed(R.raw.std_kit_b));
    }

    @Test
    public void finishingEndsOnACrashOrAfterTheOutroPass() throws InterruptedException {
        // No outro ticks: tick 0 of the main loop with its hi-hat turned into a crash, then the loop ends
        Drumloop drumloop = loop("Test", 1, 2);
        hits(drumloop.getMainLoop(), 0, SoundManager.B, SoundManager.CHH);
        hits(drumloop.getMainLoop(), 1, SoundManager.SN);
        soundManager.startDrumloop(drumloop, BPM, false, true, false);
        joinLoop();
        assertTrue(heard(R.raw.std_kit_cc));
        assertTrue(heard(R.raw.std_kit_b));
        // The snare on tick 1 never plays, and the hi-hat is heard only as the crash.
        assertFalse(heard(R.raw.std_kit_chh) || heard(R.raw.std_kit_sn));

        // Outro ticks: the whole outro plays as written instead of the main loop, then the loop ends
        pool.clearPlayed();
        hits(drumloop.getOutroLoop(), 0, SoundManager.CHH);
        hits(drumloop.getOutroLoop(), 1, SoundManager.SN);
        soundManager.startDrumloop(drumloop, BPM, false, true, false);
        joinLoop();
        assertTrue(heard(R.raw.std_kit_chh));
        assertTrue(heard(R.raw.std_kit_sn));
        // Neither the main loop's bass drum nor a crash is heard: the outro replaced the main loop
        // and keeps its hi-hat.
        assertFalse(heard(R.raw.std_kit_cc) || heard(R.raw.std_kit_b));
    }

    @Test
    public void keepRollRepeatsTheRollUntilTheSameRollIsAskedAgain() throws InterruptedException {
        Drumloop drumloop = loop("Test", 1, 1);
        hits(drumloop.getMainLoop(), 0, SoundManager.B);
        hits(drumloop.getDrumRoll1(), 0, SoundManager.CC);
        soundManager.startDrumloop(drumloop, BPM, false, false, false);
        // The roll is asked for only once the main loop is heard.
        assertTrue(await(() -> count(R.raw.std_kit_b) > 0));

        // Without keep-roll a roll plays one pass; with it the roll repeats
        soundManager.updateClick(drumloop, BPM, false, 1, true);
        // The roll is one tick long, so three crashes mean it has played at least three passes.
        assertTrue(await(() -> count(R.raw.std_kit_cc) >= 3));

        // Asking for the latched roll again switches it off, and the main loop comes back
        soundManager.updateClick(drumloop, BPM, false, 1, true);
        // Counted after the second request, so more than two further bass hits show the main loop
        // is playing again.
        int bassHits = count(R.raw.std_kit_b);
        assertTrue(await(() -> count(R.raw.std_kit_b) > bassHits + 2));
    }
}
