/*
 * Backs the drum loop chooser list. It reads parallel title, style and time arrays from
 * PlayActivity and keeps a working list of titles that filter() narrows by matching text. Each
 * row's lock state is read from shared preferences. Tapping an unlocked row selects that loop in
 * PlayActivity and returns through goBack(); a locked row opens a credit unlock dialog or the
 * shop. The sample icon plays a preview that a shared Handler stops after seven seconds, and the
 * more button opens a dialog that appends the loop, with a chosen name and BPM, to a named
 * playlist. Because the working list can be filtered, click handlers compare its size with the
 * full title array and map a row position back to a full-array index by case-insensitive title
 * search when the sizes differ.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;
import com.jallerel.dlmf.models.PlaylistJSON;
import com.jallerel.dlmf.ui.managers.DrumloopManager;
import com.jallerel.dlmf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Row data sits in static fields, so every instance shares the title arrays, the working list and
 * the preferences handle, and the most recently constructed adapter's values are the ones in use.
 */
public class DrumloopListAdapter extends BaseAdapter implements Filterable, SectionIndexer {

    private static Resources resources;
    private LayoutInflater mInflater;
    /**
     * The 700-slot arrays are replaced in the constructor by whatever PlayActivity returns, so
     * their initial size has no effect once an adapter exists.
     */
    private static String[] drumloopTitles = new String[700];
    private static String[] drumloopStyles = new String[700];
    private static String[] drumloopTimes = new String[700];
    /**
     * Titles the ListView shows. When filter() keeps every title it keeps them in their original
     * order, so equal sizes mean each position equals its index in drumloopTitles. Click handlers
     * rely on that when they test the two sizes.
     */
    private static ArrayList<String> drumloopTitlesAL = new ArrayList<>();
    /**
     * Overwritten by each getView and moreButtonPressed call, so it holds the most recently bound
     * or edited row's title rather than a fixed one.
     */
    private static String title = "";
    /**
     * Maps an uppercase first letter to the lowest index in drumloopTitles whose title starts with
     * that letter.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * The keys of alphaIndexer in sorted order; a section number is an index into this array.
     */
    private String[] sections;
    public ListView listview;
    private Context context;
    private SoundManager soundManager;
    /**
     * Passed to setTextSize(float), which treats the value as scaled pixels; titles of 30 or more
     * characters get the smaller size below.
     */
    private static float dipBigTextSize = 24;
    private static float dipSmallTextSize = 18;
    private DrumloopManager drumloopManager;
    private static Drawable lockedDrawable;
    private static Drawable expandMoreDrawable;
    private static SharedPreferences sharedPrefs = null;
    /**
     * Index in drumloopTitles of the loop whose preview is playing, or -1 when none is; a second
     * tap on the same loop compares against this value to stop it.
     */
    private int idxOfLoopSamplePlaying = -1;
    /**
     * Working-list position of the previewed row, or -1; getView compares it with each row's
     * position to choose the playing icon.
     */
    private int positionOfLoopSamplePlaying = -1;
    private static final int SAMPLE_LENGTH_MS = 7000;
    /**
     * Holds the pending callback that ends a preview. Each new preview, row click and unlock
     * dialog removes that callback first, so an old timer cannot stop a loop started later.
     */
    public static Handler sampleToStopHandler;

    //This is where the library is loaded
    static {
        // Runs once when the class is initialized. Any Throwable, including a failed native load,
        // is logged and swallowed, so the class still loads without the library.
        try {
            Log.v("loopapp", "DrumloopListAdapter - Before loading native library");
            System.loadLibrary("drumthumper");
        } catch (Throwable throwable) {
            Log.v("loopapp", "DrumloopListAdapter - Can't load native library Throwable:" + throwable.getMessage());
        }
    }

    /**
     * Titles, styles and times come from PlayActivity and must be parallel, because filter() reads
     * all three at the same index. With no titles, or a null one, the activity goes back and
     * construction stops early, leaving alphaIndexer and sections null.
     */
    public DrumloopListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        resources = context.getResources();
        soundManager = SoundManager.getInstance(context);
        drumloopStyles = PlayActivity.getDrumloopStyles();
        drumloopTimes = PlayActivity.getDrumloopTimes();
        drumloopTitles = PlayActivity.getDrumloopNames();
        if (drumloopTitles == null || drumloopTitles.length == 0) {
            ((DrumloopListActivity)context).goBack();
            return;
        }
        // A single null title aborts the same way, after an analytics event when the analytics
        // instance exists. Checking every entry first keeps substring(0, 1) below from being
        // called on null.
        for(int i= 0 ; i < drumloopTitles.length; i++){
            if(drumloopTitles[i] == null){
                if (SplashScreenActivity.mFirebaseAnalytics != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putString("DrumloopListAdapter", "One of tune titles is null");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("DefensiveHandling", bundle);
                }
                ((DrumloopListActivity)context).goBack();
                return;
            }
        }
        // The working list starts as a copy of every title, which is the unfiltered state.
        drumloopTitlesAL = new ArrayList<>(Arrays.asList(drumloopTitles));
        drumloopManager = DrumloopManager.getInstance(context);
        alphaIndexer = new HashMap<>();
        // Example: titles Acid, alt, Blues give A to 0 and B to 2. The title alt uppercases to A,
        // which is already present, so only the first index for each letter is kept.
        for(int i= 0 ; i < drumloopTitles.length; i++){
            String ch = drumloopTitles[i].substring(0, 1);
            ch = ch.toUpperCase();
            if(!alphaIndexer.containsKey(ch)){
                alphaIndexer.put(ch, i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();
        // create a list from the set to sort
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        // String order on the uppercased letters gives the section order, e.g. keys B and A become
        // sections A, B.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        for(int i=0; i < sectionList.size(); i++) {
            sections[i] = sectionList.get(i);
        }
        // Uses the file name that the platform's default preferences use. The lock flags, credits
        // and playlist keys below are all read from this file.
        sharedPrefs = context.getSharedPreferences(
                context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Caches a row's child views on the recycled view through setTag, so findViewById runs only
     * when a row is first inflated.
     */
    static class ViewHolder {
        TextView bpmTextView;
        TextView timeTextView;
        TextView styleTextView;
        TextView drumloopTextView;
        RelativeLayout relativeLayout;
        ImageView lockedImage;
        ImageView moreImage;
        ImageView sampleImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Log.v("DrumloopListAdapter", "getView position:" + position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_all_content, parent, false);
            holder.drumloopTextView = convertView.findViewById(R.id.drumLoopTextView);
            holder.timeTextView = convertView.findViewById(R.id.timeTextView);
            holder.bpmTextView = convertView.findViewById(R.id.bpmTextView);
            holder.styleTextView = convertView.findViewById(R.id.styleTextView);
            holder.relativeLayout = convertView.findViewById(R.id.lineItem);
            holder.lockedImage = convertView.findViewById(R.id.lockedImage);
            holder.moreImage = convertView.findViewById(R.id.moreImage);
            holder.sampleImage = convertView.findViewById(R.id.sampleImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title comes from the working list, so position indexes the possibly filtered list,
        // not drumloopTitles.
        title = drumloopTitlesAL.get(position);
        Log.v("DrumloopListActivity", "titleLength:" + title.length() +" "+title + " pos:" + position + " sel:" + PlayActivity.getDrumloopNamesIdx());

        // Example: a 30-character title is drawn at 18 and a 29-character one at 24.
        if(title.length() >= 30){
            holder.drumloopTextView.setTextSize(dipSmallTextSize);
        } else{
            holder.drumloopTextView.setTextSize(dipBigTextSize);
        }

        holder.drumloopTextView.setText(title);
        // Time, BPM and style shown here come from DrumloopManager by title, not from the parallel
        // arrays that filter() reads.
        Drumloop thisLoop = drumloopManager.getDrumloop(title);
        holder.timeTextView.setText("Time:" + thisLoop.getTime());
        holder.bpmTextView.setText("BPM:" + thisLoop.getRecommendedRPM());
        holder.styleTextView.setText("Style: " + thisLoop.getStyle());
        // A missing key reads as 0, which means locked: grey row, lock icon shown, more button
        // hidden. Any nonzero value, or the premium version, means unlocked. The value is
        // captured here for the row's click listener.
        final int eligibleValue = MenuActivity.isPremiumVersion ? 1 : sharedPrefs.getInt("drumloop_" + title, 0);
        if(eligibleValue == 0) {
            holder.relativeLayout.setBackgroundResource(R.drawable.gradient_grey);
            holder.drumloopTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            holder.timeTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            holder.bpmTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            holder.styleTextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            holder.lockedImage.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.INVISIBLE);
        } else {
            holder.relativeLayout.setBackgroundResource(R.drawable.bg_black_status);
            holder.drumloopTextView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.timeTextView.setTextColor(Color.parseColor("#FBB117"));
            holder.bpmTextView.setTextColor(Color.parseColor("#FBB117"));
            holder.styleTextView.setTextColor(Color.parseColor("#FBB117"));
            holder.lockedImage.setVisibility(View.INVISIBLE);
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreButtonPressed(position);
            }
        });
        // Only the row whose working-list position matches the stored preview position shows the
        // playing icon; every other rebind resets its icon to the idle one.
        if(position == positionOfLoopSamplePlaying){
            holder.sampleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sample_playing));
        } else {
            holder.sampleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sample));
        }
        holder.sampleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("DrumloopListActivity", "Sample pressed position:" + position);
                int idxOfLoop;
                // Differing sizes mean a filter is active, so the full-array index is found by
                // case-insensitive title search. A position beyond the working list sends the
                // activity back instead of reading past its end.
                if(drumloopTitles.length != drumloopTitlesAL.size()) {
                    if(position >= drumloopTitlesAL.size()) {
                        ((DrumloopListActivity) context).goBack();
                        return;
                    }
                    String stringTitle = drumloopTitlesAL.get(position);
                    for(idxOfLoop = 0; idxOfLoop < drumloopTitles.length; idxOfLoop++) {
                        if (stringTitle.equalsIgnoreCase(drumloopTitles[idxOfLoop])){
                            Log.v("DrumloopListActivity", "Sample Searched idxOfLoop:" + idxOfLoop);
                            break;
                        }
                    }
                    // Fall back to the first loop when the title was not found
                    if(idxOfLoop >= drumloopTitles.length) {
                        idxOfLoop = 0;
                    }
                } else {
                    // With no filter, row position and full-array index are the same number.
                    idxOfLoop = position;
                    Log.v("DrumloopListActivity", "Sample Filter not on idxOfLoop:" + idxOfLoop);
                }
                // Any playing loop and pending stop timer are cleared before deciding. So tapping
                // the icon of the loop already previewing reaches the else branch, which leaves
                // playback stopped and clears both markers.
                soundManager.stopDrumloop();
                if(sampleToStopHandler != null) sampleToStopHandler.removeCallbacksAndMessages(null);

                if(idxOfLoop != idxOfLoopSamplePlaying) {
                    // The id is looked up with key idxOfLoop + 1, so title index 0 reads entry 1
                    // and title index 5 reads entry 6.
                    Integer drumloopIdValue = drumloopManager.getAllDrumloops().get(idxOfLoop + 1);
                    Drumloop thisSong = drumloopManager.readXml(drumloopIdValue);
                    soundManager.startDrumloop(thisSong, thisSong.getRecommendedRPM(), false, false, false);
                    idxOfLoopSamplePlaying = idxOfLoop;
                    positionOfLoopSamplePlaying = position;
                    SoundManager soundManagerTemp;
                    // The stop callback gets its own SoundManager reference. If fetching it
                    // throws, the fallback sound pool is loaded, the non-native sounds flag is
                    // set, and that sound mode is written to preferences.
                    try {
                        soundManagerTemp = SoundManager.getInstance(context);
                    } catch (Throwable throwable) {
                        Log.v("loopapp", "SettingsActivity - Can't load native sounds Throwable:" + throwable.getMessage());
                        soundManagerTemp = SoundManager.loadSoundPoolContingency(context);
                        MenuActivity.isNonCPlusPlusSoundsNeeded = true;
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("Key_CPP_MODE", "Quality Sounds");
                        editor.apply();
                    }
                    final SoundManager fSoundManager = soundManagerTemp;
                    // The Handler is created inside a click listener, so it binds to the UI
                    // thread's looper. After 7000 ms it stops the loop, resets both markers and
                    // redraws, so the icon goes back to idle.
                    sampleToStopHandler = new Handler();
                    sampleToStopHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fSoundManager.stopDrumloop();
                            idxOfLoopSamplePlaying = -1;
                            positionOfLoopSamplePlaying = -1;
                            notifyDataSetChanged();
                        }
                    }, SAMPLE_LENGTH_MS);
                } else {
                    idxOfLoopSamplePlaying = -1;
                    positionOfLoopSamplePlaying = -1;
                }
                // Redraws the rows so the sample icons match the new playing state right away.
                notifyDataSetChanged();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTextClick(position, eligibleValue);
            }
        });
        return convertView;
    }

    // "position" is the index in the (possibly filtered) list, not necessarily in drumloopTitles
    private void handleTextClick(int position, int eligibleValue) {
        // Any preview stop timer is removed first, so it cannot run after this click changes
        // screens.
        if(sampleToStopHandler != null) sampleToStopHandler.removeCallbacksAndMessages(null);

        if(eligibleValue == 0) {  // Not eligible
            // Displays tune info or shop to get more credits
            if (drumloopTitles.length != drumloopTitlesAL.size()) {
                String stringTitle = drumloopTitlesAL.get(position);
                for (int idxOfLoop = 0; idxOfLoop < drumloopTitles.length; idxOfLoop++) {
                    if (stringTitle.equalsIgnoreCase(drumloopTitles[idxOfLoop])) {
                        displayLockedInfo(idxOfLoop);
                    }
                }
            } else {
                displayLockedInfo(position);
            }
        } else {  // Eligible
            Log.v("DrumloopListAdapter", "onClick title:" + title + " position:" + position);
            PlayActivity.setFromChooseLoop();

            // Filter may be ON
            if (drumloopTitles.length != drumloopTitlesAL.size()) {
                if(position >= drumloopTitlesAL.size()) {
                    soundManager.stopDrumloop();
                    if(sampleToStopHandler != null) sampleToStopHandler.removeCallbacksAndMessages(null);
                    ((DrumloopListActivity)context).goBack();
                    return;
                }
                String stringTitle = drumloopTitlesAL.get(position);
                // The search does not break on a match, so when several titles match ignoring
                // case, the index of the last one is the one set.
                for (int plainIndex = 0; plainIndex < drumloopTitles.length; plainIndex++) {
                    if (stringTitle.equalsIgnoreCase(drumloopTitles[plainIndex])) {
                        PlayActivity.setDrumloopNamesIdx(plainIndex);
                    }
                }
            } else {
                PlayActivity.setDrumloopNamesIdx(position);
            }
            // The playing loop and its timer are stopped before returning, so no preview keeps
            // sounding after the list closes.
            soundManager.stopDrumloop();
            if(sampleToStopHandler != null) sampleToStopHandler.removeCallbacksAndMessages(null);
            ((DrumloopListActivity)context).goBack();
        }
    }

    @Override
    public int getCount() {
        // Counts the working list, so the ListView sees only the titles that passed the current
        // filter.
        return drumloopTitlesAL.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are the title strings themselves.
        return drumloopTitlesAL.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * finalPos is an index into the full drumloopTitles array. A missing credit count reads as
     * MenuActivity.defaultNoCredits.
     */
    private void displayLockedInfo(final int finalPos) {
        int currentNoOfCredits = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoCredits);

        final String drumLoopTitle = drumloopTitles[finalPos];
        View promptView = View.inflate(context, R.layout.pro_dialog ,null);
        TextView shouldGoProText = promptView.findViewById(R.id.shouldGoProText);

        // The text follows the count: 1 is singular, above 1 is plural, and 0 or less explains how
        // credits are earned.
        if(currentNoOfCredits == 1) {
            shouldGoProText.setText("You have " + currentNoOfCredits + " Credit available. You can use it to unlock this drum loop.");
        } else if (currentNoOfCredits >1) {
            shouldGoProText.setText("You have " + currentNoOfCredits + " Credits available. You can use one of these to unlock this drum loop.");
        } else {
            shouldGoProText.setText("You need to Unlock this drum loop by being loyal. Every time you open the app, you get a Credit.");
        }

        // With exactly zero credits no dialog is built and the shop opens directly. A negative
        // count is not 0, so it still reaches the dialog below.
        if(currentNoOfCredits == 0) {
            if (SplashScreenActivity.mFirebaseAnalytics != null ) {
                Bundle bundle = new Bundle();
                bundle.putString("origin", "ListAdapterZero");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }
            Intent shopIntent = new Intent(context, ShopActivity.class);
            context.startActivity(shopIntent);
            return;
        }
        // The three buttons are set on the created dialog, and each handler dismisses it through
        // this local reference.
        AlertDialog sendDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle("Unlock or Get Premium")
                .setView(promptView)
                .create();

        sendDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDialog.dismiss();
            }
        });

        sendDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Unlock", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDialog.dismiss();

                // The test uses the credit count read when the dialog was built. Storing drumloop_
                // plus the title as 1 makes getView treat that row as unlocked. The count is then
                // read again and lowered by one, e.g. 3 becomes 2, before the loop is selected.
                if(currentNoOfCredits >= 1) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putInt("drumloop_" + drumloopTitles[finalPos], 1);
                    editor.apply();
                    int noUnlocks =  sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoCredits);
                    noUnlocks--;
                    editor = sharedPrefs.edit();
                    editor.putInt("Key_Number_Of_Free_Choices", noUnlocks);
                    editor.apply();

                    PlayActivity.setDrumloopNamesIdx(finalPos);
                    ((DrumloopListActivity)context).goBack();
                } else {
                    // Walks back from finalPos to the nearest lower index whose loop is unlocked,
                    // e.g. finalPos 5 with index 4 locked and index 3 unlocked selects 3.
                    int previousUnlockedIdx = finalPos;
                    while(sharedPrefs.getInt("drumloop_" + drumloopTitles[previousUnlockedIdx], 0) == 0){
                        previousUnlockedIdx -= 1;
                    }
                    PlayActivity.setDrumloopNamesIdx(previousUnlockedIdx);
                    ((DrumloopListActivity)context).goBack();
                }
            }
        });

        sendDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Premium Version", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDialog.dismiss();
                if (SplashScreenActivity.mFirebaseAnalytics != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "ListAdapterPremium");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                Intent shopIntent = new Intent(context, ShopActivity.class);
                context.startActivity(shopIntent);
            }
        });

        // Any playing loop and preview timer are stopped before the dialog appears.
        soundManager.stopDrumloop();
        if(sampleToStopHandler != null) sampleToStopHandler.removeCallbacksAndMessages(null);
        sendDialog.show();

        sendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    @Override
    public int getPositionForSection(int section) {
        // Looks up the section letter, then its first title index. Both were computed once in the
        // constructor from the full title array.
        return alphaIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public Filter getFilter() {
        return null;
    }


    public void filter(String charText) {
        Log.v("DrumloopListAdapter", "filter charText:" + charText);
        // Matching is case-insensitive because both the text and each field are lowercased with
        // the default locale.
        charText = charText.toLowerCase(Locale.getDefault());
        drumloopTitlesAL.clear();
        // Empty text restores every title, fetching them again from PlayActivity if the array is
        // null. If it is still null, the method returns with the working list left empty and no
        // redraw.
        if (charText.length() == 0) {
            if(drumloopTitles == null) {
                drumloopTitles = PlayActivity.getDrumloopNames();
                if(drumloopTitles == null) return;
            }
            drumloopTitlesAL = new ArrayList<>(Arrays.asList(drumloopTitles));
        } else {
            for (int i = 0; i < drumloopTitles.length; i++) {
                // A title is kept when its time, style or title contains the text. Example: "rock"
                // keeps a loop styled Rock and one titled Hard Rock, in their original order.
                // Times, styles and titles are all read at index i, so the three arrays must stay
                // parallel.
                if (drumloopTimes[i].toLowerCase(Locale.getDefault()).contains(charText) || drumloopStyles[i].toLowerCase(Locale.getDefault()).contains(charText) || drumloopTitles[i].toLowerCase(Locale.getDefault()).contains(charText)) {
                    drumloopTitlesAL.add(drumloopTitles[i]);
                }
            }
        }
        // Redraws the list from the new working list; positions now index the filtered titles.
        notifyDataSetChanged();
    }

    /**
     * Builds a dialog that adds the row's loop to a playlist. The loop is looked up by its
     * working-list title, so position must be valid in the current filter.
     */
    private void moreButtonPressed(final int position) {
        title = drumloopTitlesAL.get(position);
        final Drumloop drumloop = drumloopManager.getDrumloop(title);
        // Stored playlist names pass through a TreeSet, so the suggestion array is sorted and
        // holds no duplicates.
        Set<String> playlistSet = sharedPrefs.getStringSet("Key_Playlist_Set", new HashSet<String>());
        TreeSet<String> sortedTreeSet = new TreeSet<>();
        sortedTreeSet.addAll(playlistSet);
        ArrayList<String> listOfStrings = new ArrayList<>();
        listOfStrings.addAll(sortedTreeSet);
        final String[] playlistArray = listOfStrings.toArray(new String[listOfStrings.size()]);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        AlertDialog.Builder builder =  new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle("Add to Playlist");

        final TextView spacerAbovePlaylist = new TextView(context);
        spacerAbovePlaylist.setTextColor(Color.parseColor("#FAFAFA"));
        spacerAbovePlaylist.setText(" ");
        layout.addView(spacerAbovePlaylist);

        final TextView playlistLabel = new TextView(context);
        playlistLabel.setTextColor(Color.parseColor("#FAFAFA"));
        playlistLabel.setText("\tPlaylist Name");
        layout.addView(playlistLabel);

        final AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(context);
        if(playlistArray.length > 0) {
            autoCompleteTextView.setHint("Select Playlist or Create One");
        } else {
            autoCompleteTextView.setHint("Enter Playlist Name");
        }
        autoCompleteTextView.setHintTextColor(Color.parseColor("#FBB117"));
        autoCompleteTextView.setTextColor(Color.parseColor("#FBB117"));
        // Suggestions appear after a single typed character.
        autoCompleteTextView.setThreshold(1);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, playlistArray);
        autoCompleteTextView.setAdapter(adapter);
        // When playlists exist, a touch clears any typed-text filtering on the suggestion adapter
        // and opens the full dropdown. Returning false lets the field still take focus and place
        // the cursor.
        autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(playlistArray.length > 0) {
                    if(!autoCompleteTextView.getText().toString().equals("")){
                        adapter.getFilter().filter(null);
                    }
                    autoCompleteTextView.showDropDown();
                }
                return false;
            }
        });
        layout.addView(autoCompleteTextView);

        final TextView spacerAboveName = new TextView(context);
        spacerAboveName.setTextColor(Color.parseColor("#FAFAFA"));
        spacerAboveName.setText(" ");
        layout.addView(spacerAboveName);

        final TextView nameLabel = new TextView(context);
        nameLabel.setTextColor(Color.parseColor("#FAFAFA"));
        nameLabel.setText("\tName");
        layout.addView(nameLabel);

        final EditText inputName = new EditText(context);
        inputName.setTextColor(Color.parseColor("#FBB117"));
        // Name starts as the loop's title and BPM as its recommended value. The number input type
        // limits BPM entry to digits.
        inputName.setText(drumloop.getTitle());
        layout.addView(inputName);

        final TextView bpmLabel = new TextView(context);
        bpmLabel.setTextColor(Color.parseColor("#FAFAFA"));
        bpmLabel.setText("\tBPM");
        layout.addView(bpmLabel);

        final EditText inputBPM = new EditText(context);
        inputBPM.setTextColor(Color.parseColor("#FBB117"));

        inputBPM.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputBPM.setText("" + drumloop.getRecommendedRPM());
        layout.addView(inputBPM);
        builder.setView(layout);

        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final String name = inputName.getText().toString();
                final String bpm = inputBPM.getText().toString();
                // Example: title Funk 1, bpm 96 and name Mine give the entry Funk 1_96_Mine.
                final String keyEntry = drumloop.getTitle() + "_" + bpm + "_" + name;
                final String playlist = autoCompleteTextView.getText().toString();
                // Each empty field shows a toast and opens a fresh dialog for the same position.
                // The new dialog starts from the defaults, so other typed values are not kept.
                if(playlist == null || playlist.equals("")) {
                    Toast.makeText(context, "You need to enter a playlist name", Toast.LENGTH_SHORT).show();
                    moreButtonPressed(position);
                    return;
                }
                if(name == null || name.equals("")) {
                    Toast.makeText(context, "You need to enter a name", Toast.LENGTH_SHORT).show();
                    moreButtonPressed(position);
                    return;
                }
                if(bpm == null || bpm.equals("")) {
                    Toast.makeText(context, "You need to enter a bpm", Toast.LENGTH_SHORT).show();
                    moreButtonPressed(position);
                    return;
                }
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Copy the stored set; the instance returned by SharedPreferences must not be modified
                Set<String> playlistSet = new HashSet<>(sharedPrefs.getStringSet("Key_Playlist_Set", new HashSet<String>()));
                playlistSet.add(playlist);
                editor.putStringSet("Key_Playlist_Set", playlistSet);
                editor.apply();

                // The entry is stored under the map's current size as a string, so a playlist with
                // 2 entries gets key "2".
                TreeMap<String, String> playlistMap = PlaylistJSON.openPlaylistMapFromPrefs(playlist, context);
                playlistMap.put("" + playlistMap.size(), keyEntry);
                PlaylistJSON.savePlaylistObjectViaJSON(playlist, playlistMap, context);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Called after show() to stretch the dialog window to the full screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
