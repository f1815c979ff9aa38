/*
 * Blocks swipes on the notice row and leaves every other row to BlockListSwipeController's
 * movement flags.
 */
package com.selvalor.vpdp;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback for the speed dial list: the block list's, with a slot row's position being its
 * hotkey number, so that buttonsActions.onRightClicked clears that slot. Row 0, the notice, takes
 * no swipe.
 */
public class SpeedDialListSwipeController extends BlockListSwipeController {

    public SpeedDialListSwipeController(SpeedDialListSwipeControllerActions buttonsActions) {
        super(buttonsActions);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Zero drag and swipe flags make ItemTouchHelper ignore gestures on adapter position 0, so
        // that row cannot be swiped.
        if (viewHolder.getBindingAdapterPosition() == 0) return makeMovementFlags(0, 0);
        return super.getMovementFlags(recyclerView, viewHolder);
    }
}
