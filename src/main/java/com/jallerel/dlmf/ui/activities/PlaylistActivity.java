/*
 * Shows one playlist, named by the "Playlist_Name" intent extra, by hosting RecyclerListFragment
 * with that name as its argument, and lets the user delete the playlist. Leaving, by the back
 * button or after deletion, goes through goBack, which stops playback either by stopping
 * PlayBackgroundService or through SoundManager, depending on
 * PlayActivity.isPlayInBackgroundWanted, then finishes. Deletion removes the name from the
 * "Key_Playlist_Set" string set in the default SharedPreferences and saves an emptied map under
 * the playlist's name through PlaylistJSON.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.PlaylistJSON;
import com.jallerel.dlmf.ui.managers.SoundManager;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/*
 * This Activity shows the Drumloops of one playlist for the user to select,
 * and lets the user remove the playlist.
 */
public class PlaylistActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so shared by all instances and reassigned on each onCreate.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor editor;
    private ImageView removePlaylistImageView;
    private static final String LOG_TAG = "jallerel";
    /**
     * Stays empty when the intent has no extras, but becomes null when the extras lack the key.
     */
    private String playlistName = "";
    private SoundManager soundManager; //Getting reference in onCreate and stopping sound in goBack when not playing in background.

    static {
        // Runs once, when the class is first loaded; any failure, including a missing library, is
        // only logged, so the activity still opens.
        try {
            Log.v(LOG_TAG, "PlaylistActivity - Before loading native library");
            System.loadLibrary("drumthumper");
        }  catch (Throwable t) {
            Log.v(LOG_TAG, "PlaylistActivity - Can't load native library Throwable:" + t.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(LOG_TAG,"PlaylistActivity - onCreate called");

        // requestWindowFeature must come before setContentView, so the window is set up first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            playlistName = extras.getString("Playlist_Name");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.playlist);

        // Tablet flags come from MenuActivity: tablets follow the sensor, phones are locked to
        // portrait.
        if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Kept so goBack can stop the loop directly when playback is not running through the
        // background service.
        soundManager = SoundManager.getInstance(this);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPrefs.edit();

        ((TextView)findViewById(R.id.listTextView)).setText("Select Drumloop from " + playlistName);

        removePlaylistImageView = findViewById(R.id.removePlaylistImageView);
        removePlaylistImageView.setOnClickListener(this);

        // replace swaps out any fragment already in R.id.content; the playlist name reaches
        // RecyclerListFragment as its "Playlist_Name" argument.
        Fragment fragment = new RecyclerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Playlist_Name",playlistName);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();

        if (MenuActivity.isTenInchTablet || MenuActivity.isSevenInchTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        Log.v(LOG_TAG,"PlaylistActivity - onResume called");
        super.onResume();
    }

    /**
     * With background play wanted, the service is stopped and its onDestroy broadcasts the stop;
     * otherwise SoundManager stops the loop directly. Either way the activity then finishes.
     */
    public void goBack() {

        if(PlayActivity.isPlayInBackgroundWanted == true) {
            stopService(new Intent(PlaylistActivity.this, PlayBackgroundService.class));
        }
        else {
            soundManager.stopDrumloop();
        }
        finish();
    }

    public void onBackPressed()
    {
        // Playback is stopped and finish() called before the default back handling runs.
        goBack();
        super.onBackPressed();
    }

    /*
     * Shows Dialog for confirmation of Removal of playlist
     * On Remove, the playlist is removed from "Key_Playlist_Set" in SharedPreferences
     * All the playlist's drumloops are removed from JSON. While the JSON object remains.
     */
    @Override
    public void onClick(View view) {

        // The id check makes removal happen only for the remove icon.
        if(view.getId()==R.id.removePlaylistImageView) {

            Log.v(LOG_TAG,"PlaylistActivity - removePlaylistImageView called");

            final AlertDialog.Builder dialogConfirmation = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            dialogConfirmation.setMessage("Are you sure you wish to remove this playlist and all its loops from the playlist?")
                    .setTitle("Remove " + playlistName);

            // Buttons are set on the built dialog, before show().
            final AlertDialog removePlaylistDialog = dialogConfirmation.create();

            // Cancel only closes the dialog; nothing is changed.
            removePlaylistDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            removePlaylistDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    final android.content.SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Copy, as the set returned by SharedPreferences must not be modified
                    Set<String> playlistSet = new HashSet<String>(sharedPrefs.getStringSet("Key_Playlist_Set",new HashSet<String>()));
                    // Removing a name that is not in the set leaves the set unchanged; apply()
                    // updates memory at once and writes to disk later.
                    playlistSet.remove(playlistName);
                    editor.putStringSet("Key_Playlist_Set",playlistSet);
                    editor.apply();

                    //getting treemap from the playlist's JSON
                    TreeMap<String, String> playlistTreeMap = PlaylistJSON.openPlaylistMapFromPrefs(playlistName,PlaylistActivity.this);
                    // Emptying the treemap
                    playlistTreeMap.clear();
                    //Saving the empty treemap into the Json of Prefs
                    PlaylistJSON.savePlaylistObjectViaJSON(playlistName,playlistTreeMap, PlaylistActivity.this);
                    //Go back will stop service, if playing, and call finish()
                    goBack();
                }
            });

            // show() does not block; removal happens only in the Remove button's callback.
            removePlaylistDialog.show();
        }
    }
}
