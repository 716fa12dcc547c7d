/*
 * Drives the onboarding flow through its real screens: welcome, genre choice, playlist naming,
 * then the screen the naming step opens. Each step clicks a button, checks the clicked screen is
 * finishing, and builds the next activity from the intent that click started, so the captured
 * intents are what link the screens. After the flow, the tests read shared preferences to check
 * the stored genre, kit, playlist entries, current-entry keys and the onboarding flag.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.PlaylistJSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    /**
     * The screens write to this and the tests only read it, except for the premium flag the
     * blank-name test seeds before the flow.
     */
    private final SharedPreferences prefs = MenuActivityTest.prefs();

    @After
    public void tearDown() throws InterruptedException {
        MenuActivityTest.finishAppThreads();
    }

    /** Clicks the view and returns the screen it opens, checking the clicked screen closes. */
    private Intent click(Activity screen, int viewId) {
        // The clicked screen must close itself as it moves on, which the next line asserts.
        screen.findViewById(viewId).performClick();
        assertTrue(screen.isFinishing());
        // Returns the intent Robolectric recorded for the next activity; if the click started
        // none, callers fail when they read its component.
        return shadowOf(screen).getNextStartedActivity();
    }

    private Intent namePlaylist(Intent playlistStep, String typedName) {
        // Built from the intent the choice screen sent, so whatever the chosen genre put in it
        // reaches the naming step.
        OnBoardingPlaylistActivity naming =
                Robolectric.buildActivity(OnBoardingPlaylistActivity.class, playlistStep).setup().get();
        ((EditText) naming.findViewById(R.id.playlistNameEditText)).setText(typedName);
        return click(naming, R.id.next_button);
    }

    private Intent choose(int genreButton) {
        OnBoardingWelcomeActivity welcome = Robolectric.buildActivity(OnBoardingWelcomeActivity.class).setup().get();
        // The welcome screen is built with no intent; its next button must lead to the genre
        // choice screen.
        Intent choice = click(welcome, R.id.next_button);
        assertEquals(OnBoardingChoiceActivity.class.getName(), choice.getComponent().getClassName());
        Intent playlistStep = click(Robolectric.buildActivity(OnBoardingChoiceActivity.class, choice).setup().get(), genreButton);
        assertEquals(OnBoardingPlaylistActivity.class.getName(), playlistStep.getComponent().getClassName());
        return playlistStep;
    }

    @Test
    public void jazzAndTypedNameStorePlaylistAndOpenShop() {
        // The jazz path with a typed name; a non-premium user (no premium flag seeded) is expected
        // to land on the shop.
        Intent next = namePlaylist(choose(R.id.jazz_button), "Gig Night");

        assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
        // Jazz stores genre index 3 and drum kit index 1, where the rock path stores kit 0.
        assertEquals(3, prefs.getInt(MenuActivity.KEY_FAVOURITE_GENRE_IDX, -1));
        assertEquals(1, prefs.getInt(MenuActivity.KEY_DRUM_KIT_IDX, -1));
        assertTrue(prefs.getStringSet(MenuActivity.KEY_PLAYLIST_SET, null).contains("Gig Night"));
        // Each stored entry reads loop title, BPM and display name joined by underscores, in the
        // order the stored map returns them.
        assertEquals(Arrays.asList(
                "Benny Goodman Sing Sing Sing_200_Benny Goodman Sing Sing Sing",
                "Dave Brubeck Take Five_170_Dave Brubeck Take Five",
                "Jazz Basic One_120_Jazz Basic One",
                "Shuffle Pattern One_110_Shuffle Pattern One",
                "Swing Slow Pattern One_80_Swing Slow Pattern One"),
                new ArrayList<>(PlaylistJSON.openPlaylistMapFromPrefs("Gig Night", RuntimeEnvironment.getApplication()).values()));
        // The first entry becomes current: position 0, its loop index and its 200 BPM, which all
        // come from "Benny Goodman Sing Sing Sing_200_...".
        assertEquals("Gig Night", prefs.getString(MenuActivity.KEY_CURRENT_PLAYLIST, null));
        assertTrue(prefs.getBoolean(MenuActivity.KEY_IS_FROM_PLAYLIST, false));
        assertEquals(0, prefs.getInt(MenuActivity.KEY_PLAYLIST_POSITION, -1));
        // Benny Goodman is the 17th loop in title order.
        assertEquals(16, prefs.getInt(MenuActivity.KEY_DRUMLOOP_NAMES_IDX, -1));
        assertEquals(200, prefs.getInt(MenuActivity.KEY_PLAYLIST_BPM, -1));
        assertFalse(prefs.getBoolean(MenuActivity.KEY_HAS_NOT_DONE_ONBOARDING, true));
    }

    @Test
    public void blankNameKeepsGenreNameAndPremiumUserGoesToMenu() {
        // Committed before the flow so the naming screen reads it when it picks where to go.
        prefs.edit().putBoolean(MenuActivity.KEY_IS_PREMIUM_VERSION, true).commit();
        // A single space counts as no name, so the playlist keeps the genre's default name.
        Intent next = namePlaylist(choose(R.id.rock_button), " ");

        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("My Rock Playlist", prefs.getString(MenuActivity.KEY_CURRENT_PLAYLIST, null));
        assertEquals(6, PlaylistJSON.openPlaylistMapFromPrefs("My Rock Playlist", RuntimeEnvironment.getApplication()).size());
        // The default of 0 means this passes both when kit 0 is stored and when no kit is stored.
        assertEquals(0, prefs.getInt(MenuActivity.KEY_DRUM_KIT_IDX, 0));
    }
}
