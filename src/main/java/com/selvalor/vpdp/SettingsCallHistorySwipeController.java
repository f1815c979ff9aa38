/*
 * Keeps every row of the call history settings list still. With zero movement flags,
 * ItemTouchHelper starts no drag or swipe, so onMove and onSwiped are never reached from a
 * gesture.
 */
package com.selvalor.vpdp;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback for the call history settings list. Like the other settings lists, its rows
 * neither drag nor swipe, so no buttons are ever uncovered and onDraw has nothing to draw.
 */
public class SettingsCallHistorySwipeController extends ItemTouchHelper.Callback {

    /**
     * Held from construction; since no row button is ever shown, nothing here calls these actions.
     */
    private SettingsCallHistorySwipeControllerActions buttonsActions = null;

    public SettingsCallHistorySwipeController(SettingsCallHistorySwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // false reports that no move took place.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public void onDraw(Canvas c) {
    }
}
