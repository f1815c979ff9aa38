/*
 * An ItemTouchHelper callback whose movement flags allow neither drag nor swipe. It has the same
 * constructor and onDraw(Canvas) shape as BlockListSwipeController. onSwiped reports a binding
 * adapter position to the actions object only if swipe flags are ever turned on.
 */
package com.selvalor.vpdp;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback for the block list edit screen. As in the other edit screens, rows take no drag
 * or swipe here: numbers are checked and deleted with the toolbar buttons. A swipe, were one
 * enabled, would hand its row to buttonsActions.onRightClicked.
 */
public class BlockListEditSwipeController extends ItemTouchHelper.Callback {

    /**
     * May be null, and onSwiped then does nothing.
     */
    private BlockListEditSwipeControllerActions buttonsActions = null;

    public BlockListEditSwipeController(BlockListEditSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // With no drag or swipe directions, ItemTouchHelper starts neither gesture.
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false tells ItemTouchHelper that no move took place; with no drag flags, no
        // drag starts to ask for one.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // A position of -1 (NO_POSITION) comes when the row is no longer bound to the adapter, for
        // example after a data change during the gesture. The check keeps such a position from
        // reaching the actions.
        int position = viewHolder.getBindingAdapterPosition();
        if (buttonsActions != null && position >= 0) {
            buttonsActions.onRightClicked(position);
        }
    }

    /**
     * Not an ItemTouchHelper override; the owner calls it on each draw. With no swipe there is
     * nothing to paint behind a row.
     */
    public void onDraw(Canvas c) {
    }
}
