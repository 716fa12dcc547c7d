package com.jallerel.dlmf.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.ui.activities.helper.OnStartDragListener;
import com.jallerel.dlmf.ui.activities.helper.SimpleItemTouchHelperCallback;

//Grid fragment for RecyclerList
public class RecyclerGridFragment extends Fragment implements OnStartDragListener {

    private ItemTouchHelper mItemTouchHelper;
    private String playlistName;

    //The fragment's view is a plain RecyclerView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Like RecyclerListFragment, it is given the playlist as the "Playlist_Name" argument.
        playlistName = getArguments().getString("Playlist_Name");
        return new RecyclerView(container.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The fragment itself is the drag listener, so the adapter's items can start drags through
        // onStartDrag.
        RecyclerListAdapter adapter = new RecyclerListAdapter(getActivity(),this,playlistName);
        RecyclerView recyclerView = (RecyclerView) view;

        // The list's size does not depend on its contents, so item changes don't force a relayout
        // of the RecyclerView.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        //Number of columns comes from the grid_columns integer resource
        int columns = getResources().getInteger(R.integer.grid_columns);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));

        // The callback wraps the same adapter the list shows, so touch moves act on that data.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    //Starts dragging the given item to reorder it.
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Only valid after onViewCreated, which creates mItemTouchHelper.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
