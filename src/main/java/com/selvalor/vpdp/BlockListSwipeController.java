/*
 * Lets a block list row move toward the start edge and paints a rounded salmon button with a trash
 * icon behind it. onChildDraw records the row and its offset while the swipe is in progress.
 * onDraw, which the owner calls, paints from that shared state. onSwiped and clearView drop the
 * row so that painting stops. Painting takes its colour and icon from MainActivity.instance() and
 * draws nothing while that returns null.
 */
package com.selvalor.vpdp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback for the block list. Swiping a row to the start edge uncovers a delete button
 * behind it; a finished swipe hands the row's position to buttonsActions.onRightClicked, which
 * unblocks the number and removes the row.
 */
public class BlockListSwipeController extends ItemTouchHelper.Callback {

    private static String TAG = "com.selvalor.vpdp.BlockListSwipeController";

    /**
     * Sizes are in canvas pixels, as in the other swipe controllers.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;

    /**
     * Row being swiped and its offset, painted by onDraw until the swipe ends.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    /**
     * The dX from ItemTouchHelper: negative means the row is shifted left, which is the only case
     * onDraw paints.
     */
    private float currentDX = 0;

    private BlockListSwipeControllerActions buttonsActions = null;

    public BlockListSwipeController(BlockListSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No drag directions, and swipe only toward START, so a swipe toward the end edge is not
        // taken.
        return makeMovementFlags(0, ItemTouchHelper.START);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Rows cannot be reordered.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        android.util.Log.d(TAG, "onSwiped : direction: " + direction + ", position: " + viewHolder.getBindingAdapterPosition());

        // Dropped before the actions run, so onDraw stops painting a button for a row that the
        // actions may remove.
        currentItemViewHolder = null;

        int position = viewHolder.getBindingAdapterPosition();
        // Skips -1 (NO_POSITION), which comes when the row has already left the adapter.
        if (buttonsActions != null && position >= 0) {
            buttonsActions.onRightClicked(position);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only swipe frames update the row and offset that onDraw reads.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            currentItemViewHolder = viewHolder;
            currentDX = dX;
        }
        // super moves the row view by dX, and the button that onDraw paints shows in the space
        // this uncovers.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Clears the state only for the recorded row, so a clearView for another holder leaves an
        // active swipe's state in place.
        if (currentItemViewHolder == viewHolder) currentItemViewHolder = null;
    }

    /**
     * Not an ItemTouchHelper override. The owner calls this with the list canvas on each draw; it
     * paints the delete button behind the row while the row is moved towards the start edge.
     */
    public void onDraw(Canvas c) {
        // A row at rest (dX 0), or one moved to the right, gets no button.
        if (currentItemViewHolder != null && currentDX < 0) {
            drawButtons(c, currentItemViewHolder);
        }
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        MainActivity mainActivity = MainActivity.instance();
        // The colour and the drawable need a Context; without the activity nothing is painted.
        if (mainActivity == null) return;

        View itemView = viewHolder.itemView;
        // A new Paint every frame, with only its colour set.
        Paint p = new Paint();

        // The button's place depends only on the row's bounds, not on dX, so the moving row
        // uncovers it bit by bit. buttonWidth 200 minus padding 10 gives 190 px: on a row whose
        // right edge is 1080, the button spans 890 to 1080 and is inset on its left side only.
        RectF rightButton = new RectF(itemView.getRight() - buttonWidth + buttonPadding, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.LightSalmon));
        // Corner radius of 16 px on both axes.
        c.drawRoundRect(rightButton, 16, 16, p);

        Drawable trash = ContextCompat.getDrawable(mainActivity, R.drawable.ic_toolbar_trash);
        // The button has already been painted by this point; a missing icon skips only the icon.
        if (trash == null) return;
        int w = trash.getIntrinsicWidth(), h = trash.getIntrinsicHeight();
        // Centres the icon in the button. A 48 by 48 icon in the button from 890 to 1080, on a row
        // from top 0 to 150, has its centre at (985, 75) and gets bounds from 961,51 to 1009,99.
        int left = (int) (rightButton.centerX() - w / 2f), top = (int) (rightButton.centerY() - h / 2f);
        trash.setBounds(left, top, left + w, top + h);
        trash.draw(c);
    }
}
