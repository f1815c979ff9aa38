/*
 * Gives the SelvaLorFeatures settings list an ItemTouchHelper callback under which no row moves:
 * the flags block every gesture, and the move and swipe callbacks leave the adapter unchanged. The
 * constructor only stores the actions object.
 */
package com.selvalor.vpdp;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback of the SelvaLorFeatures settings list. As in the other settings lists, the rows are
 * neither dragged nor swiped: the movement flags are zero, so no row buttons are shown and the
 * actions are never called from a gesture.
 */
public class SettingsSelvaLorFeaturesSwipeController extends ItemTouchHelper.Callback {
    private SettingsSelvaLorFeaturesSwipeControllerActions buttonsActions = null;

    public SettingsSelvaLorFeaturesSwipeController(SettingsSelvaLorFeaturesSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With zero flags, ItemTouchHelper starts no drag or swipe for any row.
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false tells ItemTouchHelper that no move took place, so onMoved never follows.
        return false;
    }

    /**
     * Nothing is removed from the adapter here, so a row would stay in the list.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Called from the list's item decoration on every draw pass. No row shows buttons, so there
     * is nothing to paint.
     */
    public void onDraw(Canvas c) {
    }
}
