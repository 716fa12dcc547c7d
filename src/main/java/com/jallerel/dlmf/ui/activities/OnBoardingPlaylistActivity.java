/*
 * Lets the user name a first playlist during onboarding, then fills it with a fixed set of drum
 * loops chosen by the favourite genre stored in shared preferences. onCreate reads the genre index
 * and premium flag and pre-fills a default name for that genre. onClick keeps the typed name if
 * there is one, adds it to the stored set of playlist names, builds an ordered map of loop entries
 * and saves it through PlaylistJSON. It then writes the preference keys that select the new
 * playlist and turn off onboarding. Control passes to the shop screen for non-premium users or to
 * the menu for premium users, and this activity finishes.
 */
package com.jallerel.dlmf.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;
import com.jallerel.dlmf.models.PlaylistJSON;
import com.jallerel.dlmf.ui.managers.DrumloopManager;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * The activity is its own click listener; onCreate attaches it to the next button, the only view
 * whose click does anything beyond finishing.
 */
public class OnBoardingPlaylistActivity extends AppCompatActivity
        implements View.OnClickListener {

    public static final String LOG_TAG = "jallerel";

    /**
     * Read once in onCreate from "Key_Is_Premium_Version"; onClick uses it to choose between the
     * shop screen and the menu.
     */
    private boolean isPremiumVersion = false;
    /**
     * Static and assigned in onCreate, so onClick relies on onCreate having run first; onClick
     * both reads and edits this same preferences instance.
     */
    private static SharedPreferences sharedPrefs = null;
    /**
     * Overwritten in onCreate from preferences; the same value picks both the default name and the
     * seeded loops in onClick, which keeps the two in step.
     */
    private static int favouriteGenreIdx = MenuActivity.defaultFavouriteGenreIdx;
    private DrumloopManager drumLoopManager = null;

    private EditText editText;
    private Button nextButton;

    /**
     * Holds the genre default until onClick replaces it with typed text. It then serves as the set
     * entry, the JSON key, the current-playlist value and the analytics parameter.
     */
    private String newPlaylistName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView; calling it after content is
        // added throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.onboarding_playlistname);

        // The package name plus "_preferences" is the file name Android uses for default shared
        // preferences, so values written there elsewhere in the app are read here.
        OnBoardingPlaylistActivity.sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", MODE_PRIVATE);
        // A missing key counts as non-premium, which routes the user to the shop after saving.
        isPremiumVersion = OnBoardingPlaylistActivity.sharedPrefs.getBoolean("Key_Is_Premium_Version", false);

        // onClick uses this manager to parse loop definitions from XML resources and to find each
        // loop's position in the full loop list.
        drumLoopManager = DrumloopManager.getInstance(getApplicationContext());

        editText = findViewById(R.id.playlistNameEditText);

        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        // Falls back to the menu's default index when no favourite genre has been stored.
        OnBoardingPlaylistActivity.favouriteGenreIdx = OnBoardingPlaylistActivity.sharedPrefs.getInt("Key_Favourite_Genre_Idx", MenuActivity.defaultFavouriteGenreIdx);
        // Each branch sets the hint and the stored default to the same text, so leaving the field
        // blank still names the playlist after the genre; for example GENRE_JAZZ gives "My Jazz
        // Playlist".
        if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_ROCK) {
            editText.setHint("My Rock Playlist");
            newPlaylistName = "My Rock Playlist";


        } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_POP) {
            editText.setHint("My Pop Playlist");
            newPlaylistName = "My Pop Playlist";

        } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_LATIN) {
            editText.setHint("My Latin Playlist");
            newPlaylistName = "My Latin Playlist";

        } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_JAZZ) {
            editText.setHint("My Jazz Playlist");
            newPlaylistName = "My Jazz Playlist";

        } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_AFRICAN) {
            editText.setHint("My African Playlist");
            newPlaylistName = "My African Playlist";

        } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_ESSENTIAL) {
            editText.setHint("My Essential Playlist");
            newPlaylistName = "My Essential Playlist";

        } else {
            editText.setHint("My Essential Playlist");
            newPlaylistName = "My Essential Playlist";
        }
    }

    @Override
    public void onClick(View view) {
        // Only the next button saves anything; finish() at the end runs for every click.
        if (view.getId() == R.id.next_button) {
            // Only an empty string or exactly one space keeps the genre default. Any other text,
            // including "  " or a name with surrounding spaces, is used exactly as typed.
            if (editText.getText().toString() != null &&
                    !editText.getText().toString().equals("") &&
                    !editText.getText().toString().equals(" ")) {
                String newName = editText.getText().toString();
                Log.v(LOG_TAG, "newName:" + newName);
                newPlaylistName = newName;
            }

            // This single editor carries every write below; each apply or commit stores whatever
            // has been staged on it so far.
            SharedPreferences.Editor editor = OnBoardingPlaylistActivity.sharedPrefs.edit();

            // Copy, since the set returned by getStringSet must not be modified
            Set<String> playlistSet = new HashSet<String>(OnBoardingPlaylistActivity.sharedPrefs.getStringSet("Key_Playlist_Set", new HashSet<String>()));
            // Adding a name that is already in the set leaves the set unchanged, so re-entering an
            // existing name adds no duplicate entry.
            playlistSet.add(newPlaylistName);
            editor.putStringSet("Key_Playlist_Set", playlistSet);
            // apply writes asynchronously; the later commits on this editor write synchronously.
            editor.apply();

            // The map is fetched for this name, and the branch below writes keys "0" upward into
            // it, replacing any entries already under those keys.
            TreeMap<String, String> playlistTreeMap = PlaylistJSON.openPlaylistMapFromPrefs(newPlaylistName, getApplicationContext());

            // Keys are decimal strings in a TreeMap, so they sort as strings; that matches numeric
            // order only up to "9", which covers the six entries used here. Each value is title,
            // "_", recommended RPM, "_", title; a loop titled X at 120 gives "X_120_X". Rock and
            // Pop add six loops (keys 0–5), and the other branches add five (keys 0–4).
            if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_ROCK) {
                Drumloop drumLoop = drumLoopManager.readXml(R.xml.aerosmith_walk_this_way);
                playlistTreeMap.put(String.valueOf(0), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());
                // The first loop is kept so that, once the list is built, its list position and
                // tempo become the starting selection.
                Drumloop firstDrumLoop = drumLoop;

                drumLoop = drumLoopManager.readXml(R.xml.alice_cooper_schools_out);
                playlistTreeMap.put(String.valueOf(1), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.asking_alexandria_moving_on);
                playlistTreeMap.put(String.valueOf(2), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.basic_eight_beat);
                playlistTreeMap.put(String.valueOf(3), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.blues_rock);
                playlistTreeMap.put(String.valueOf(4), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.country_rock);
                playlistTreeMap.put(String.valueOf(5), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                // Stores where the first loop sits among all loops, plus its recommended RPM as
                // the playlist BPM. commit writes synchronously before the JSON save below.
                editor.putInt("Key_Drumloop_Names_Idx", drumLoopManager.getPositionWithinAllLoops(firstDrumLoop.getTitle()));
                editor.putInt("Key_Playlist_BPM", firstDrumLoop.getRecommendedRPM());
                editor.commit();

            } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_POP) {
                Drumloop drumLoop = drumLoopManager.readXml(R.xml.alanis_morissette_you_oughta_know);
                playlistTreeMap.put(String.valueOf(0), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());
                Drumloop firstDrumLoop = drumLoop;

                drumLoop = drumLoopManager.readXml(R.xml.amy_winehouse_valerie);
                playlistTreeMap.put(String.valueOf(1), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.ballad_pattern_one);
                playlistTreeMap.put(String.valueOf(2), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.disco_pattern_one);
                playlistTreeMap.put(String.valueOf(3), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.dua_lipa_dont_start_now);
                playlistTreeMap.put(String.valueOf(4), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.black_eyed_peas_boom_boom_pow);
                playlistTreeMap.put(String.valueOf(5), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                editor.putInt("Key_Drumloop_Names_Idx", drumLoopManager.getPositionWithinAllLoops(firstDrumLoop.getTitle()));
                editor.putInt("Key_Playlist_BPM", firstDrumLoop.getRecommendedRPM());
                editor.commit();

            } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_LATIN) {
                Drumloop drumLoop = drumLoopManager.readXml(R.xml.afoxe);
                playlistTreeMap.put(String.valueOf(0), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());
                Drumloop firstDrumLoop = drumLoop;

                drumLoop = drumLoopManager.readXml(R.xml.baiao_one);
                playlistTreeMap.put(String.valueOf(1), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.bachata);
                playlistTreeMap.put(String.valueOf(2), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.beguine);
                playlistTreeMap.put(String.valueOf(3), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.bossa_nova_pattern_one);
                playlistTreeMap.put(String.valueOf(4), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                editor.putInt("Key_Drumloop_Names_Idx", drumLoopManager.getPositionWithinAllLoops(firstDrumLoop.getTitle()));
                editor.putInt("Key_Playlist_BPM", firstDrumLoop.getRecommendedRPM());
                editor.commit();

            } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_JAZZ) {
                Drumloop drumLoop = drumLoopManager.readXml(R.xml.benny_goodman_sing_sing_sing);
                playlistTreeMap.put(String.valueOf(0), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());
                Drumloop firstDrumLoop = drumLoop;

                drumLoop = drumLoopManager.readXml(R.xml.dave_brubeck_take_five);
                playlistTreeMap.put(String.valueOf(1), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.jazz_basic_one);
                playlistTreeMap.put(String.valueOf(2), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.shuffle_pattern_one);
                playlistTreeMap.put(String.valueOf(3), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.swing_slow_pattern_one);
                playlistTreeMap.put(String.valueOf(4), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                editor.putInt("Key_Drumloop_Names_Idx", drumLoopManager.getPositionWithinAllLoops(firstDrumLoop.getTitle()));
                editor.putInt("Key_Playlist_BPM", firstDrumLoop.getRecommendedRPM());
                editor.commit();

            } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_AFRICAN) {
                Drumloop drumLoop = drumLoopManager.readXml(R.xml.abaqua);
                playlistTreeMap.put(String.valueOf(0), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());
                Drumloop firstDrumLoop = drumLoop;

                drumLoop = drumLoopManager.readXml(R.xml.afrobeat);
                playlistTreeMap.put(String.valueOf(1), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.afrocuban);
                playlistTreeMap.put(String.valueOf(2), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.afrocuban_bembe_claves);
                playlistTreeMap.put(String.valueOf(3), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.afro_rock);
                playlistTreeMap.put(String.valueOf(4), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                editor.putInt("Key_Drumloop_Names_Idx", drumLoopManager.getPositionWithinAllLoops(firstDrumLoop.getTitle()));
                editor.putInt("Key_Playlist_BPM", firstDrumLoop.getRecommendedRPM());
                editor.commit();

            } else if (OnBoardingPlaylistActivity.favouriteGenreIdx == MenuActivity.GENRE_ESSENTIAL) {
                Drumloop drumLoop = drumLoopManager.readXml(R.xml.alanis_morissette_you_oughta_know);
                playlistTreeMap.put(String.valueOf(0), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());
                Drumloop firstDrumLoop = drumLoop;

                drumLoop = drumLoopManager.readXml(R.xml.basic_eight_beat);
                playlistTreeMap.put(String.valueOf(1), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.country_pattern_one);
                playlistTreeMap.put(String.valueOf(2), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.disco_pattern_one);
                playlistTreeMap.put(String.valueOf(3), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.swing_slow_pattern_one);
                playlistTreeMap.put(String.valueOf(4), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                editor.putInt("Key_Drumloop_Names_Idx", drumLoopManager.getPositionWithinAllLoops(firstDrumLoop.getTitle()));
                editor.putInt("Key_Playlist_BPM", firstDrumLoop.getRecommendedRPM());
                editor.commit();

            } else {
                Drumloop drumLoop = drumLoopManager.readXml(R.xml.alanis_morissette_you_oughta_know);
                playlistTreeMap.put(String.valueOf(0), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());
                Drumloop firstDrumLoop = drumLoop;

                drumLoop = drumLoopManager.readXml(R.xml.basic_eight_beat);
                playlistTreeMap.put(String.valueOf(1), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.country_pattern_one);
                playlistTreeMap.put(String.valueOf(2), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.disco_pattern_one);
                playlistTreeMap.put(String.valueOf(3), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                drumLoop = drumLoopManager.readXml(R.xml.swing_slow_pattern_one);
                playlistTreeMap.put(String.valueOf(4), drumLoop.getTitle() + "_" + String.valueOf(drumLoop.getRecommendedRPM()) + "_" + drumLoop.getTitle());

                editor.putInt("Key_Drumloop_Names_Idx", drumLoopManager.getPositionWithinAllLoops(firstDrumLoop.getTitle()));
                editor.putInt("Key_Playlist_BPM", firstDrumLoop.getRecommendedRPM());
                editor.commit();
            }

            // Persists the filled map under the playlist name so the playlist exists before the
            // next screen opens.
            PlaylistJSON.savePlaylistObjectViaJSON(newPlaylistName, playlistTreeMap, getApplicationContext());

            // Marks playback as coming from a playlist and makes the new playlist the current one.
            editor.putBoolean("Key_Is_From_Playlist", true);
            editor.putString("Key_Current_Playlist", newPlaylistName);

            // The playlist starts at the menu's default position.
            editor.putInt("Key_Playlist_Position", MenuActivity.defaultPlaylistPosition);
            editor.commit();

            // Written and committed separately from the playlist keys; commit returns only after
            // the write, so the flag is stored before the next activity starts.
            editor.putBoolean("Key_Is_On_Boarding", false);
            editor.commit();

            // The analytics instance is a static on SplashScreenActivity; when it is null the
            // event is skipped and saving still completes.
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("playlistName", newPlaylistName);
                SplashScreenActivity.mFirebaseAnalytics.logEvent("onBoarding", bundle);
            }

            // Non-premium users see the shop next and premium users go straight to the menu.
            if (isPremiumVersion == false) {
                Intent shopIntent = new Intent(OnBoardingPlaylistActivity.this,
                        ShopActivity.class);
                startActivity(shopIntent);
            } else {
                Intent menuIntent = new Intent(OnBoardingPlaylistActivity.this,
                        MenuActivity.class);
                startActivity(menuIntent);
            }
        }

        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setImmersiveStickyMode();
        }
    }

    /**
     * Hides the status and navigation bars; with the sticky flag, a swipe reveals them briefly and
     * they then hide again without further calls.
     */
    public void setImmersiveStickyMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
