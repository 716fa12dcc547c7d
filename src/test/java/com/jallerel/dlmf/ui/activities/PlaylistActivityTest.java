/*
 * Opens a seeded playlist named "Gig" in the playlist screen and checks its rows, each edit made
 * through the rows and dialogs, playlist removal, the grid fragment and a tap that hands an entry
 * to the play screen. Every change is checked by reading the playlist back from preferences, so
 * each test proves the screen saved it, not just showed it. tearDown resets PlayActivity's static
 * pick flags, which otherwise stay set for later tests.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.PlaylistJSON;
import com.jallerel.dlmf.ui.activities.helper.SimpleItemTouchHelperCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the play screen tests use.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("com.jallerel.dlmf_preferences", Context.MODE_PRIVATE);
    private PlaylistActivity screen;
    private RecyclerView recyclerView;

    /** Seeds "Gig" the way the onboarding stores a playlist, then opens it. */
    @Before
    public void setUp() {
        TreeMap<String, String> gig = new TreeMap<>();
        gig.put("0", "Basic Eight Beat_100_Intro");
        gig.put("1", "Blues Rock_90_Slow One");
        // An entry with no display name, so its row shows the loop title.
        gig.put("2", "Bachata_130");
        PlaylistJSON.savePlaylistObjectViaJSON("Gig", gig, context);
        // "Other" is kept in the set so removal can show that only "Gig" leaves it.
        prefs.edit().putStringSet("Key_Playlist_Set", new HashSet<>(Arrays.asList("Gig", "Other"))).commit();

        Intent intent = new Intent(context, PlaylistActivity.class).putExtra("Playlist_Name", "Gig");
        screen = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        // The list is the first child of the content view.
        recyclerView = (RecyclerView) ((ViewGroup) screen.findViewById(R.id.content)).getChildAt(0);
    }

    /** Forgets the pick handed to the play screen, which outlives this test. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(PlayActivity.class, "isFromChooseLoop", false);
        ReflectionHelpers.setStaticField(PlayActivity.class, "isNewPlaylistEntry", false);
    }

    private RecyclerListAdapter.ItemViewHolder row(int position) {
        // Null if the row is not laid out; all three rows fit.
        return (RecyclerListAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    private List<String> saved() {
        return new ArrayList<>(PlaylistJSON.openPlaylistMapFromPrefs("Gig", context).values());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the button click posted before the test reads the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void entriesShowInOrder() {
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        String[] titles = {"Intro", "Slow One", "Bachata"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(i).drumLoopTextView.getText().toString());
        }
        assertEquals("BPM: 130", row(2).bpmTextView.getText().toString());
        // BPM comes from the entry, the style from the loop's own data.
        assertEquals("Style: Latin", row(2).styleTextView.getText().toString());
    }

    @Test
    public void removeEditAndDragAreEachSaved() {
        // Removes "Slow One"; once confirmed, "Bachata_130" moves to row 1.
        row(1).removeView.performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Basic Eight Beat_100_Intro", "Bachata_130"), saved());

        // An emptied BPM is refused
        row(1).editView.performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(edit).getView()).getChildAt(3)).setText("");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("You need to enter a bpm", ShadowToast.getTextOfLatestToast());
        // The refused edit leaves the saved entries unchanged.
        assertEquals(Arrays.asList("Basic Eight Beat_100_Intro", "Bachata_130"), saved());

        // The two-part entry comes back in three parts
        row(1).editView.performClick();
        edit = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(edit).getView();
        assertEquals("Bachata", ((EditText) form.getChildAt(1)).getText().toString());
        ((EditText) form.getChildAt(1)).setText("Last Dance");
        ((EditText) form.getChildAt(3)).setText("120");
        click(edit, DialogInterface.BUTTON_POSITIVE);
        // Saving writes the entry in full as title, BPM and new name.
        assertEquals(Arrays.asList("Basic Eight Beat_100_Intro", "Bachata_120_Last Dance"), saved());

        // A drag step, as the touch helper reports it
        new SimpleItemTouchHelperCallback((RecyclerListAdapter) recyclerView.getAdapter()).onMove(recyclerView, row(0), row(1));
        assertEquals(Arrays.asList("Bachata_120_Last Dance", "Basic Eight Beat_100_Intro"), saved());
    }

    @Test
    public void removingThePlaylistEmptiesItAndTakesItOutOfTheSet() {
        screen.findViewById(R.id.removePlaylistImageView).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), saved());
        assertEquals(Collections.singleton("Other"), prefs.getStringSet("Key_Playlist_Set", null));
        // Removing the playlist also closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gridFragmentShowsTheNamedPlaylist() {
        Bundle bundle = new Bundle();
        bundle.putString("Playlist_Name", "Gig");
        Fragment grid = new RecyclerGridFragment();
        // The fragment finds its playlist through the "Playlist_Name" argument.
        grid.setArguments(bundle);
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.content, grid).commitNow();
        // The fragment's view is the list itself, holding the same three entries.
        assertEquals(3, ((RecyclerView) grid.getView()).getAdapter().getItemCount());
    }

    @Test
    public void tappingAnEntryHandsItsLoopToThePlayScreen() {
        // Starting from 0 makes the change from the tap visible.
        PlayActivity.setDrumloopNamesIdx(0);
        row(1).bpmTextView.performClick();
        // Row 1 is "Blues Rock", and 18 is the loop index the play screen receives for it.
        assertEquals(18, PlayActivity.getDrumloopNamesIdx());
        assertTrue(screen.isFinishing());
    }
}
