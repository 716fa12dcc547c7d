package com.jallerel.dlmf.ui.activities.helper;

/**
 * Interface to listen for a move or dismissal event from a {@link androidx.recyclerview.widget.ItemTouchHelper.Callback}.
 *
 */
public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    /**
     * SimpleItemTouchHelperCallback ignores the returned value and always treats the move as
     * accepted.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
