/*
 * Hands every long-press drag and every side swipe on the speed dial edit list to the adapter
 * given to it, while ItemTouchHelper tracks the gestures. The adapter is fixed at construction.
 */
package com.selvalor.vpdp;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch-helper callback of the speed dial edit list: a long press drags a row up or down to
 * reorder the slots, and a swipe to either side clears a slot. Row r shows slot r + 1, and the
 * adapter's onItemMove and onItemDismiss take slot numbers, so positions are passed on plus one.
 */
public class SpeedDialListEditModeSimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final SpeedDialListEditModeItemTouchHelperAdapter mAdapter;

    public SpeedDialListEditModeSimpleItemTouchHelperCallback(SpeedDialListEditModeItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Drags move only vertically. The swipe flags use START and END, which follow the layout
        // direction, so a right-to-left layout swaps the sides, but a swipe to either side still
        // clears the slot.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // For example, dragging row 0 over row 2 calls onItemMove(1, 3). Returning true tells
        // ItemTouchHelper that the move took place, so it calls onMoved and goes on dragging from
        // the new position.
        mAdapter.onItemMove(viewHolder.getBindingAdapterPosition() + 1, target.getBindingAdapterPosition() + 1);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // A swipe on row 4 clears slot 5. getBindingAdapterPosition returns NO_POSITION (-1) for a
        // row that is no longer bound, which would give slot 0.
        mAdapter.onItemDismiss(viewHolder.getBindingAdapterPosition() + 1);
    }
}
