/*
 * Shows a playlist's saved entries as rows and lets the user open, rename, re-time, remove or
 * drag-reorder them. The constructor copies the saved map's values into namesAndBPMsList, the one
 * in-memory copy that every row, dialog and move reads and edits. onBindViewHolder splits each
 * entry into loop name, BPM and title, looks the loop up through DrumloopManager for style and
 * time, and wires the row's click targets. Remove, edit and move rebuild a TreeMap keyed by each
 * entry's list index, save it through PlaylistJSON, then notify the RecyclerView; a dismiss only
 * edits the list.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;
import com.jallerel.dlmf.models.PlaylistJSON;
import com.jallerel.dlmf.ui.activities.helper.ItemTouchHelperAdapter;
import com.jallerel.dlmf.ui.activities.helper.ItemTouchHelperViewHolder;
import com.jallerel.dlmf.ui.activities.helper.OnStartDragListener;
import com.jallerel.dlmf.ui.managers.DrumloopManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

    private final String LOG_TAG = "jallerel";
    private static SharedPreferences sharedPrefs;

    /**
     * Entries in display order, each a "loopName_bpm" or "loopName_bpm_title" string; an entry's
     * position becomes its key whenever the list is saved.
     */
    private final List<String> namesAndBPMsList = new ArrayList<>();
    private final OnStartDragListener mDragStartListener;
    private String playlistName;
    private Context context;
    private DrumloopManager drumloopManager;

    /**
     * Loads the playlist by name through PlaylistJSON and keeps only the map's values, in the
     * map's iteration order; the keys are dropped and rebuilt from list positions on each save.
     */
    public RecyclerListAdapter(Context context, OnStartDragListener dragStartListener, String playlistName) {
        Log.v(LOG_TAG, "RecyclerListAdapter - constructor called");
        this.context = context;
        mDragStartListener = dragStartListener;
        this.playlistName = playlistName;

        this.drumloopManager = DrumloopManager.getInstance(this.context);
        Map<String, String> namesAndBPMsMap = PlaylistJSON.openPlaylistMapFromPrefs(playlistName, context);
        for (Map.Entry<String, String> entry : namesAndBPMsMap.entrySet()) {
            namesAndBPMsList.add(entry.getValue());
        }
    }

    /**
     * Inflates one playlist_item row without attaching it, since RecyclerView adds the row itself.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.playlist_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Fills a row from its entry and attaches its click handlers; the listeners capture this
     * bind's position, parsed values and bpm, so they act on the entry as it stood when the row
     * was last bound.
     */
    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Set on every bind because holders are reused between rows.
        holder.relativeLayout.setBackgroundResource(R.drawable.bg_black_status);

        String name = namesAndBPMsList.get(position);
        // Entries are stored as "loopName_bpm" or "loopName_bpm_title"; a title may hold "_" itself
        String values[] = name.split("_", 3);
        String loopTitle, drumLoopName;
        // Worked example: "kick_120_My_Song" splits into ["kick", "120", "My_Song"], giving loop
        // "kick" and title "My_Song"; "kick_120" splits into two parts and the loop name doubles
        // as the title.
        if (values.length > 2) {
            loopTitle = values[2];
            drumLoopName = values[0];
        }
        else {
            loopTitle = values[0];
            drumLoopName = values[0];
        }
        // Needs the second part to be an integer; "kick_120" gives 120.
        final int bpm = Integer.parseInt(values[1]);
        holder.drumLoopTextView.setText(loopTitle);
        holder.bpmTextView.setText("BPM: "+bpm);

        Drumloop dl = drumloopManager.getDrumloop(drumLoopName);
        // With no matching loop the row keeps the title and BPM just set, but this bind gives it
        // no time, no style and no click handlers.
        if (dl == null) {
            return;
        }
        String style = dl.getStyle();
        String time = dl.getTime();
        holder.timeTextView.setText("Time: "+time);
        holder.styleTextView.setText("Style: "+style);

        // Tapping the handle only swaps its icon; dragging comes from the ItemTouchHelper that the
        // fragment attaches.
        holder.handleView.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         Log.v("RecyclerListAdapter", "handle setOnClickListener called");
                                                         holder.handleView.setImageResource(R.drawable.ic_reorder_white_selected);
                                                     }
                                                 });


        // The title, time, BPM and style texts all open the same loop in the player.
        holder.drumLoopTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTextClick(position, drumLoopName, bpm, loopTitle);
            }
        });
        holder.timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTextClick(position, drumLoopName, bpm, loopTitle);
            }
        });
        holder.bpmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTextClick(position, drumLoopName, bpm, loopTitle);
            }
        });
        holder.styleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTextClick(position, drumLoopName, bpm, loopTitle);
            }
        });

        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.v("RecyclerListAdapter", "Remove Clicked");
                // Analytics is optional: the event is logged only when SplashScreenActivity's
                // static instance has been set.
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle params = new Bundle();
                    params.putString("Manage", "Remove");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Playlist", params);
                }
                String message;
                if (values.length > 2)
                    message = "Remove " + loopTitle;
                else
                    message = "Remove " + drumLoopName;
                // Built with create() and given its buttons afterwards through setButton, so each
                // button's listener can refer to the dialog it dismisses.
                final AlertDialog removeLoopDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                        .setTitle(playlistName)
                        .setMessage(message)
                        .create();
                removeLoopDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeLoopDialog.dismiss();
                    }
                });

                removeLoopDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        // Rebuilds the stored entry from its parsed parts to find it in the list;
                        // because split stopped at three parts the title comes back whole, so
                        // "kick_120_My_Song" is rebuilt exactly.
                        String newLoopName;
                        if (values.length > 2)
                            newLoopName  = drumLoopName+"_"+bpm +"_"+loopTitle;
                        else
                            newLoopName  = drumLoopName+"_"+bpm;
                        // List.remove(Object) drops only the first equal entry, so a playlist
                        // holding the same entry twice loses one copy per removal.
                        namesAndBPMsList.remove(newLoopName);
                        // Re-keys the remaining entries "0", "1", ... by position and overwrites
                        // the saved playlist of the same name.
                        TreeMap<String, String> namesAndBPMsMap = new TreeMap<>();
                        for (int i = 0; i < namesAndBPMsList.size(); i++) {
                            namesAndBPMsMap.put("" + i, namesAndBPMsList.get(i));
                        }
                        PlaylistJSON.savePlaylistObjectViaJSON(playlistName, namesAndBPMsMap, context);
                        removeLoopDialog.dismiss();
                        // A full refresh rebinds every row, so the listeners capture the shifted
                        // positions.
                        notifyDataSetChanged();
                    }
                });
                removeLoopDialog.show();
            }
        });

        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.v("RecyclerListAdapter", "Edit More Drawable Clicked");
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle params = new Bundle();
                    params.putString("Manage", "Edit");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Playlist", params);
                }

                // The name field is prefilled with the title when there is one, else with the loop
                // name.
                String changeTo;
                if (values.length > 2)
                    changeTo = loopTitle;
                else
                    changeTo = drumLoopName;

                final String dialogLoopName = changeTo;
                // The dialog body is built in code: a vertical layout holding a label and an input
                // for the name, then the same for the BPM.
                LinearLayout lay = new LinearLayout(context);
                lay.setOrientation(LinearLayout.VERTICAL);

                // Set up the builder
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setTitle("Edit Song");

                final TextView textViewName = new TextView(context);
                textViewName.setTextColor(Color.parseColor("#FAFAFA"));
                textViewName.setText("Name");
                lay.addView(textViewName);
                final EditText inputName = new EditText(context);
                inputName.setTextColor(Color.parseColor("#FBB117"));
                inputName.setText(changeTo);
                lay.addView(inputName);

                final TextView textViewBPM = new TextView(context);
                textViewBPM.setTextColor(Color.parseColor("#FAFAFA"));
                textViewBPM.setText("BPM");
                lay.addView(textViewBPM);
                final EditText inputBPM = new EditText(context);
                inputBPM.setTextColor(Color.parseColor("#FBB117"));
                // A number input limits the BPM field to digits, which the Integer.parseInt in
                // onBindViewHolder relies on.
                inputBPM.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputBPM.setText("" + bpm);
                lay.addView(inputBPM);
                builder.setView(lay);

                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Key of the entry being replaced; it is computed before the local String
                        // bpm below is declared, so it still uses the int bpm captured at bind
                        // time.
                        String newLoopName;
                        if (values.length > 2)
                            newLoopName  = drumLoopName+"_"+bpm +"_"+dialogLoopName;
                        else
                            newLoopName  = drumLoopName+"_"+bpm;

                        String loopName = inputName.getText().toString();
                        // From here to the end of this method, this String shadows the captured
                        // int bpm.
                        String bpm = inputBPM.getText().toString();
                        // An emptied BPM is refused, as in the loop list's add dialog; saved, it
                        // could not be read back.
                        if (bpm.equals("")) {
                            Toast.makeText(context, "You need to enter a bpm", Toast.LENGTH_SHORT).show();
                            // Returning skips the save; a builder button still closes the dialog
                            // once this listener ends, so the edit is dropped rather than left
                            // open.
                            return;
                        }
                            // The edited entry always gets three parts, even if it had two:
                            // "kick_120" renamed "Groove" at BPM 100 becomes "kick_100_Groove"; an
                            // empty name gives "kick_100_", which parses back with an empty title.
                            String addLoopName = drumLoopName+"_"+bpm + "_"+loopName;
                            namesAndBPMsList.remove(newLoopName);
                            // Appended, so an edited entry moves to the bottom of the playlist.
                            namesAndBPMsList.add(addLoopName);
                            TreeMap<String,String> namesAndBPMsMap = new TreeMap<>();
                            for (int idx = 0; idx < namesAndBPMsList.size(); idx++) {
                                namesAndBPMsMap.put(""+idx,namesAndBPMsList.get(idx));
                            }
                            PlaylistJSON.savePlaylistObjectViaJSON(playlistName,namesAndBPMsMap, context);
                            dialogInterface.cancel();
                            notifyDataSetChanged();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // The window size is set after show(), widening the dialog to the full width while
                // its height follows its content.
                AlertDialog editDialog = builder.create();
                editDialog.show();
                int width = WindowManager.LayoutParams.MATCH_PARENT;
                int height = WindowManager.LayoutParams.WRAP_CONTENT;
                editDialog.getWindow().setLayout(width, height);

            }
        });


    }

    /**
     * Hands the loop's index, BPM, title, playlist name and row position to PlayActivity's static
     * setters, and calls goBack() only after they are all set. The context must be a
     * PlaylistActivity, or the cast throws ClassCastException.
     */
    private void handleTextClick(int position, String drumLoopName, int bpm, String loopTitle) {
        PlayActivity.setFromChooseLoop();
        Log.v("DrumloopListAdapter", "onClick title:"+ drumLoopName+" position:"+position);
        // Turns the loop name into its index among all the loops DrumloopManager holds.
        PlayActivity.setDrumloopNamesIdx(drumloopManager.getPositionWithinAllLoops(drumLoopName));
        PlayActivity.setPlaylistDetails(bpm, playlistName, position,loopTitle );

        ((PlaylistActivity) context).goBack();
    }

    /**
     * Drops the row from the list and animates its removal; unlike the remove dialog, nothing is
     * saved here, so the stored playlist keeps the entry.
     */
    @Override
    public void onItemDismiss(int position) {
        namesAndBPMsList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Swaps the two positions and saves the whole re-keyed list on every call, so the stored order
     * follows each step of a drag. Example: moving row 0 to 1 in [A, B, C] gives [B, A, C], saved
     * as "0"→B, "1"→A, "2"→C. Returning true accepts the move.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Log.v(LOG_TAG, "onItemMove called");
        Collections.swap(namesAndBPMsList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        //update playlistMap since order has changed
        TreeMap<String,String> namesAndBPMsMap = new TreeMap<>();
        for (int idx = 0; idx < namesAndBPMsList.size(); idx++) {
            Log.v(LOG_TAG, "onItemMove item["+idx+"]:"+namesAndBPMsList.get(idx));
            namesAndBPMsMap.put(""+idx,namesAndBPMsList.get(idx));
        }
        PlaylistJSON.savePlaylistObjectViaJSON(playlistName, namesAndBPMsMap, context);

        return true;
    }

    @Override
    public int getItemCount() {
        return namesAndBPMsList.size();
    }

    /**
     * Looks up a row's views by id once per inflated row, and changes the row's look when the
     * touch helper selects or clears it.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final RelativeLayout relativeLayout;
        public final TextView drumLoopTextView;
        public final TextView bpmTextView;
        public final TextView styleTextView;
        public final ImageView handleView;
        public final ImageView removeView;
        public final ImageView editView;
        public final TextView timeTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.lineItem);
            drumLoopTextView = itemView.findViewById(R.id.drumLoopTextView);
            handleView = itemView.findViewById(R.id.handle);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            bpmTextView = itemView.findViewById(R.id.bpmTextView);
            styleTextView = itemView.findViewById(R.id.styleTextView);
            removeView = itemView.findViewById(R.id.removeView);
            editView = itemView.findViewById(R.id.editView);

        }


        /**
         * Marks the row as picked up, with a black background and the selected handle icon.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.BLACK);
            ImageView handleView = itemView.findViewById(R.id.handle);
            handleView.setImageResource(R.drawable.ic_reorder_white_selected);
        }

        @Override
        public void onItemClear() {
            // Clears the black set while selected.
            itemView.setBackgroundColor(Color.TRANSPARENT);
            // Also replaces the selected icon that a tap on the handle leaves behind.
            ImageView handleView = itemView.findViewById(R.id.handle);
            handleView.setImageResource(R.drawable.ic_reorder_white);
        }

      }
}
