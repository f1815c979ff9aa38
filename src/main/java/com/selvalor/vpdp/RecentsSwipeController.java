/*
 * Drives swipe-to-reveal on the recents list through ItemTouchHelper callbacks and a chain of
 * touch listeners set on the RecyclerView. While no button is shown, onChildDraw installs a
 * listener that, on finger up, uses the last dX to decide whether the row stays open past
 * buttonWidth. If it does, that listener is replaced by one waiting for the next touch down, and
 * then by one for the next touch up, which closes the row, restores clickability and hit-tests the
 * tap against buttonInstance. onDraw paints the button for currentItemViewHolder and records its
 * rectangle, and swipeBack and buttonShowedState carry the state between these steps until the
 * final touch up resets them.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe callback for the recents list. Swiping a row to the left uncovers a Delete button behind
 * it; a tap on that button goes to buttonsActions.onRightClicked with the row's position. A swipe
 * carried through to the end is handled as the same tap.
 */
public class RecentsSwipeController extends ItemTouchHelper.Callback {

    private static String TAG = "com.selvalor.vpdp.RecentsSwipeController";

    /**
     * Stays null when no MainActivity exists at construction; onSwiped then skips the adapter
     * refresh.
     */
    private MyApplication myApp = null;

    /**
     * Set on finger up or cancel. While it is true, convertToAbsoluteDirection reports no
     * direction, so the row snaps back and keeps its button shown.
     */
    private boolean swipeBack = false;
    /**
     * Which side's button is held open; GONE means the row follows the finger normally.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;

    /**
     * Width in pixels of the button area: a release must pass it for the row to stay open, and an
     * open row is drawn at least this far to the left.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;
    /**
     * Rectangle of the Delete button from the last draw, set only while the right button is shown;
     * the touch-up listener hit-tests taps against it.
     */
    private RectF buttonInstance = null;

    /**
     * Last row passed to onChildDraw; onDraw paints its button until the closing tap clears this
     * field.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;

    private RecentsSwipeControllerActions buttonsActions = null;

    public RecentsSwipeController(RecentsSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        myApp = (MyApplication) mainActivity.getApplicationContext();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only leftward swipes are allowed, and the drag flags are 0, so rows never move.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        android.util.Log.d(TAG, "onSwiped : direction: " + direction + ", id: " + viewHolder.getBindingAdapterPosition());
        if (buttonsActions != null) {
            buttonsActions.onRightClicked(viewHolder.getBindingAdapterPosition());
        }
        // A kept row is not removed: bind it again so it slides back into view.
        if (myApp != null && myApp.adapter_recents != null) {
            myApp.adapter_recents.notifyDataSetChanged();
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipeBack) {
            // Keeps cancelling the swipe while a button stays open, and clears itself once none
            // is, so later gestures swipe normally.
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (buttonShowedState != ButtonsState.GONE) {
                if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                    // Pins an open row at least buttonWidth to the left: a dX of -50 while it
                    // springs back is drawn as -200, so the button area stays uncovered, and the
                    // row ignores clicks meanwhile.
                    dX = Math.min(dX, -buttonWidth);
                    viewHolder.itemView.setClickable(false);
                    viewHolder.itemView.setLongClickable(false);
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                // Reinstalled on every draw while no button is open, so the listener holds the
                // latest dX when the finger lifts.
                setTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        // With no button open, this is the only draw of the row, because the swipe branch above
        // only installs the touch listener.
        if (buttonShowedState == ButtonsState.GONE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        this.currentItemViewHolder = viewHolder;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // UP or CANCEL ends the gesture; returning false leaves each event to the
                // RecyclerView and ItemTouchHelper.
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // Example: with buttonWidth 200, a release at dX -230 opens the right button,
                    // while one at -150 leaves the state GONE and the row slides back.
                    if (dX < -buttonWidth) buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    else if (dX > buttonWidth) buttonShowedState = ButtonsState.LEFT_VISIBLE;

                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        // Turns off clicks on all visible rows, so the next tap reaches only the
                        // button handling.
                        setItemsClickable(recyclerView, false);
                    }
                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchDownListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new touch down arms the touch-up listener that closes the open row.
                    setTouchUpListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchUpListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Draws the row back at dX 0 to close it, then replaces this listener with one
                    // that ignores all events.
                    RecentsSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    viewHolder.itemView.setClickable(true);
                    viewHolder.itemView.setLongClickable(true);
                    swipeBack = false;

                    // Tap coordinates and buttonInstance are both relative to the RecyclerView; a
                    // tap outside the button only closes the row.
                    if (buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getBindingAdapterPosition());
                        } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getBindingAdapterPosition());
                        }
                    }
                    // Reset only after the hit test, which reads the state to pick the callback.
                    buttonShowedState = ButtonsState.GONE;
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
        // Reaches only the child views attached now; rows bound later keep their own clickable
        // setting.
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) return;

        // The padding trims the left edge: 200 - 10 gives a 190-pixel rectangle flush with the
        // row's right edge.
        float buttonWidthWithoutPadding = buttonWidth - buttonPadding;
        float corners = 16;

        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        RectF rightButton = new RectF(itemView.getRight() - buttonWidthWithoutPadding, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.Red));
        c.drawRoundRect(rightButton, corners, corners, p);
        drawText("Delete", c, rightButton, p);

        // Cleared on each draw so a stale rectangle never matches; only an open right button can
        // be hit, even though Delete is painted whenever a row is current.
        buttonInstance = null;
        if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = rightButton;
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p) {
        float textSize = 30;
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(textSize);

        float textWidth = p.measureText(text);
        // Centres the text by its measured width; adding half the text size to centerY places the
        // baseline, so a row from 0 to 100 gets its baseline at 50 + 15 = 65.
        c.drawText(text, button.centerX() - textWidth / 2, button.centerY() + textSize / 2, p);
    }

    /**
     * The owner calls this with the list's canvas on every draw pass.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
