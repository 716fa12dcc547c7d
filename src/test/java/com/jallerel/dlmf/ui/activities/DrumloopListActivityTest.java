/*
 * Robolectric tests for the loop list screen. Each test opens the list the way the app does: it
 * sets up the play screen, writes the free-choice credit count to preferences, clicks the loops
 * button and builds the list from the intent that click started. Tests then drive rows through the
 * adapter, type into the search box and press dialog buttons. A "drumloop_<title>" preference set
 * to 1 marks a loop as unlocked. Static fields in PlayActivity, DrumloopListActivity and
 * MenuActivity outlive a test, so tearDown resets them through reflection.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.PlaylistJSON;
import com.jallerel.dlmf.ui.managers.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Running on Robolectric lets activities, dialogs, toasts and SoundPool work inside the JVM, where
 * shadows can inspect them.
 */
@RunWith(RobolectricTestRunner.class)
public class DrumloopListActivityTest {

    /** Place of "Basic Eight Beat" in the title order. */
    private static final int EIGHT_BEAT = 14;

    /**
     * This is the package's default preference file, so values written here are the ones the
     * screens read.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.jallerel.dlmf_preferences", Context.MODE_PRIVATE);
    private DrumloopListActivity list;
    private ListView listView;
    private DrumloopListAdapter adapter;

    /** Forgets the pick handed to the play screen and the search, which outlive this test. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(PlayActivity.class, "isFromChooseLoop", false);
        ReflectionHelpers.setStaticField(DrumloopListActivity.class, "lastMadeSearch", "");
        // The premium flag is a public static, so it is reset directly.
        MenuActivity.isPremiumVersion = false;
    }

    /** Opens the list from the play screen's loops button, as the app does, with an empty search. */
    private void openList(int credits) {
        // Releases the shared SoundManager pool before the play screen is set up.
        SoundManager.getInstance(RuntimeEnvironment.getApplication()).releaseSoundPool();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // The count is written after the play screen is set up and before the click, so the list
        // opened by the click reads this value.
        prefs.edit().putInt("Key_Number_Of_Free_Choices", credits).commit();
        play.findViewById(R.id.loops_button).performClick();
        // The started intent carries whatever the play screen put in it, and the list is built
        // from that intent.
        list = Robolectric.buildActivity(DrumloopListActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
        listView = list.findViewById(android.R.id.list);
        adapter = (DrumloopListAdapter) listView.getAdapter();
        // Setting the text runs the filter, so the adapter shows every loop.
        search("");
    }

    private View row(int position) {
        // Passing a null convertView inflates a new row each time, with the adapter's click
        // listeners attached to it.
        return adapter.getView(position, null, listView);
    }

    private void search(String text) {
        ((EditText) list.findViewById(R.id.editTextInput)).setText(text);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted to the main looper before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchFiltersByTitleStyleOrTimeAndAPickedRowGivesItsPlaceInAllLoops() {
        openList(1);
        // 28 rows, one for each file in the manager's id array.
        assertEquals(28, adapter.getCount());
        assertArrayEquals(new Object[] {"A", "B", "C", "D", "J", "S"}, adapter.getSections());
        // Section 2 is "C". The A titles fill rows 0–10 and the B titles rows 11–19, so the first
        // C title is at row 20.
        assertEquals(20, adapter.getPositionForSection(2));

        search("Eight");
        assertEquals("Basic Eight Beat", adapter.getItem(0));
        assertEquals(1, adapter.getCount());
        search("6/8");
        assertEquals(2, adapter.getCount());
        search("jazz");
        assertEquals(5, adapter.getCount());

        // Unlocks Jazz Basic One, so clicking its row picks it without asking about credits.
        prefs.edit().putInt("drumloop_Jazz Basic One", 1).commit();
        row(2).performClick();
        // The row is the third in the filtered list, but the index handed on is its place among
        // all loops: 25.
        assertEquals(25, PlayActivity.getDrumloopNamesIdx());
        assertTrue(list.isFinishing());
    }

    @Test
    public void sampleButtonPlaysTheLoopUntilItsAutoStop() throws InterruptedException {
        openList(1);
        // The pool is a static field of SoundManager; clearing it means only plays from this click
        // count.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
        pool.clearPlayed();

        row(EIGHT_BEAT).findViewById(R.id.sampleImage).performClick();
        // Polls for up to 200 × 10 ms = 2 s, because the sample plays on SoundManager's own
        // thread.
        for (int i = 0; i < 200 && !pool.wasResourcePlayed(R.raw.std_kit_b); i++) {
            Thread.sleep(10);
        }
        assertTrue(pool.wasResourcePlayed(R.raw.std_kit_b));

        // Moves the main looper clock ahead 7 s so the posted auto stop runs, then waits up to 5 s
        // for the loop thread to end.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        Thread loop = ReflectionHelpers.getStaticField(SoundManager.class, "drumloopThread");
        loop.join(5000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void lockedLoopUsesACreditOrOpensTheShop() {
        openList(2);
        // Row 0 is Abaqua, which is locked. The neutral button spends a credit: 2 becomes 1,
        // Abaqua is stored as unlocked, and index 0 goes to the play screen.
        row(0).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, prefs.getInt("drumloop_Abaqua", 0));
        assertEquals(1, prefs.getInt("Key_Number_Of_Free_Choices", -1));
        assertEquals(0, PlayActivity.getDrumloopNamesIdx());
        assertTrue(list.isFinishing());

        openList(0);
        // Clears the earlier dialog, so a null result proves that no new dialog opened with zero
        // credits.
        ShadowAlertDialog.reset();
        row(1).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ShopActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumUnlocksEveryLoop() {
        // Set before openList, so the rows are built with premium on.
        MenuActivity.isPremiumVersion = true;
        openList(0);
        View eightBeat = row(EIGHT_BEAT);
        assertEquals(View.INVISIBLE, eightBeat.findViewById(R.id.lockedImage).getVisibility());
        eightBeat.performClick();
        assertEquals(EIGHT_BEAT, PlayActivity.getDrumloopNamesIdx());
        assertTrue(list.isFinishing());
    }

    /** A screen that finishes in onCreate is never shown, so only onCreate runs. */
    @Test
    public void aNullTitleSendsTheListBack() {
        // Saves the real array so the finally block can restore it for later tests.
        String[] names = PlayActivity.getDrumloopNames();
        ReflectionHelpers.setStaticField(PlayActivity.class, "drumloopNames", new String[] {"Abaqua", null});
        try {
            list = Robolectric.buildActivity(DrumloopListActivity.class).create().get();
            assertTrue(list.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(PlayActivity.class, "drumloopNames", names);
        }
    }

    /** The new entry's key is the entry count, and "10" must read back after "9". */
    @Test
    public void addToPlaylistSavesTheEntryLastAndRefusesAnEmptyField() {
        // Basic Eight Beat is unlocked, so its row's more button works, and the playlist set
        // already holds "Gig".
        prefs.edit().putInt("drumloop_Basic Eight Beat", 1).putStringSet("Key_Playlist_Set", Collections.singleton("Gig")).commit();
        TreeMap<String, String> gig = new TreeMap<>();
        for (int i = 0; i < 10; i++) {
            // Keys "0" to "9", so the new entry's key is "10". As a string, "10" sorts between "1"
            // and "2".
            gig.put("" + i, "Bachata_130_Song " + i);
        }
        PlaylistJSON.savePlaylistObjectViaJSON("Gig", gig, RuntimeEnvironment.getApplication());
        openList(1);
        row(EIGHT_BEAT).findViewById(R.id.moreImage).performClick();

        // The form's playlist, name and BPM boxes (name and BPM start filled); each round empties one
        String[] toasts = {"You need to enter a playlist name", "You need to enter a name", "You need to enter a bpm", null};
        // Child indexes, inside the dialog's view, of the playlist, name and BPM boxes.
        int[] boxes = {2, 5, 7};
        for (int round = 0; round < toasts.length; round++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Box number `round` is left empty; in round 3 no box is emptied, so every field is
            // filled and the entry saves.
            for (int box = 0; box < boxes.length; box++) {
                ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(boxes[box]))
                        .setText(box == round ? "" : box == 0 ? "Gig" : box == 1 ? "Opener" : "95");
            }
            // Clears earlier toasts, so a null text in the last round means no toast was shown.
            ShadowToast.reset();
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(toasts[round], ShadowToast.getTextOfLatestToast());
        }
        // Only the last round saved
        Map<String, String> saved = PlaylistJSON.openPlaylistMapFromPrefs("Gig", list);
        // The 10 entries written before the test plus the one saved in the last round.
        assertEquals(11, saved.size());
        // The saved value is the title, the BPM and the name, joined by underscores.
        assertEquals("Basic Eight Beat_95_Opener", new ArrayList<>(saved.values()).get(10));
        // The set is unchanged, because "Gig" was already in it.
        assertEquals(Collections.singleton("Gig"), prefs.getStringSet("Key_Playlist_Set", null));
    }
}
