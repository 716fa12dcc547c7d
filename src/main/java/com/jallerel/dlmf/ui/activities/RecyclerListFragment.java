/*
 * Hosts one playlist's rows in a RecyclerView created in code, with drag-to-reorder. onCreateView
 * reads the playlist name from the "Playlist_Name" argument, which must be present, before
 * onViewCreated builds the adapter with it. The adapter is wrapped in a
 * SimpleItemTouchHelperCallback, and the resulting ItemTouchHelper is attached to the list;
 * onStartDrag forwards to that helper, so it works only after onViewCreated.
 */
package com.jallerel.dlmf.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerel.dlmf.ui.activities.helper.OnStartDragListener;
import com.jallerel.dlmf.ui.activities.helper.SimpleItemTouchHelperCallback;

/**
 * Shows a playlist's items in a RecyclerView that can be re-ordered via an ItemTouchHelper.
 */
public class RecyclerListFragment extends Fragment implements OnStartDragListener {

    private ItemTouchHelper mItemTouchHelper;
    private String playlistName;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playlistName = getArguments().getString("Playlist_Name");
        // The fragment's whole view is this RecyclerView, which onViewCreated casts back.
        return new RecyclerView(container.getContext());
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerListAdapter recyclerListAdapter = new RecyclerListAdapter(getActivity(), this, playlistName);

        RecyclerView recyclerView = (RecyclerView) view;

        // Tells RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(recyclerListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

}
