/*
 * Runs a RecyclerView ItemTouchHelper callback for the settings list. It tracks whether a row's
 * action buttons are open, paints two rounded buttons at the row's right edge, and sends taps on
 * them to a SettingsAppearanceSwipeControllerActions. Touch handling is a chain of RecyclerView
 * touch listeners, each replacing the one before: the first waits for a release and picks the open
 * side from dX, the second waits for a new press, and the third handles the release that follows.
 * The touch-up stage hit-tests against rectangles stored by drawButtons, so a row must be drawn
 * before a tap on it can dispatch. onDraw paints nothing until currentItemViewHolder is set.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SettingsAppearanceSwipeController extends ItemTouchHelper.Callback {

    /**
     * Log tag used by the catch block in the touch-up listener.
     */
    private static String TAG = "com.selvalor.vpdp.SettingsAppearanceSwipeController";

    /**
     * Assigned only when MainActivity.instance() is non-null at construction; the touch-up
     * listener reads recyclerView_settings through it.
     */
    private MyApplication myApp = null;

    /**
     * Set when a touch ends with ACTION_UP or ACTION_CANCEL; while it is true,
     * convertToAbsoluteDirection reports no direction.
     */
    private boolean swipeBack = false;

    /**
     * Side whose buttons are open. setTouchListener sets it from dX, and the touch-up stage resets
     * it to GONE.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * Each button is drawn 200 - 10 = 190 px wide, with the 10 px padding used as the gap between
     * the two buttons.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;

    /**
     * Hit areas from the last drawButtons call, read by the touch-up listener; buttonInstance maps
     * to the first callback of each side and buttonInstance2 to the second.
     */
    private RectF buttonInstance = null;
    private RectF buttonInstance2 = null;
    private RectF buttonInstance3 = null;
    /**
     * Row whose buttons onDraw paints; cleared after a tap-up is handled.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    private SettingsAppearanceSwipeControllerActions buttonsActions;

    public SettingsAppearanceSwipeController(SettingsAppearanceSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }
        myApp = (MyApplication) mainActivity.getApplicationContext();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }


    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }



    /**
     * Both the drag and swipe flags are zero, so ItemTouchHelper starts neither gesture on its
     * own.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, 0);
    }



    /**
     * Returning false refuses every reorder request.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }



    /**
     * While swipeBack is set, this returns 0 so the released row settles with no direction.
     * swipeBack stays true only while buttons are open; for example, a release with RIGHT_VISIBLE
     * keeps it true, while one with GONE clears it so the next call falls through to super.
     */
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }




    /**
     * First stage of the listener chain. dX and the other drawing arguments are captured when the
     * listener is installed, not read from the event. With dX = -450 the right buttons open; with
     * dX = -300 the earlier state is kept. The listener returns false so the RecyclerView still
     * handles every event.
     */
    private void setTouchListener(final Canvas c,
                                  final RecyclerView recyclerView,
                                  final RecyclerView.ViewHolder viewHolder,
                                  final float dX, final float dY,
                                  final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    if (dX < -400) {
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    } else if (dX > 400) {
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;
                    }

                    // The chain advances and child clicks are disabled only when a side is open,
                    // which stops the row's own click from firing on the button tap.
                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setItemsClickable(recyclerView, false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Second stage: ignores everything until a fresh ACTION_DOWN, then installs the touch-up stage
     * in its place.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchDownListener(final Canvas c,
                                      final RecyclerView recyclerView,
                                      final RecyclerView.ViewHolder viewHolder,
                                      final float dX, final float dY,
                                      final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTouchUpListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                return false;
            }
        });
    }

    /**
     * Third stage: on every event it re-enables click and long-click on this row and on every
     * bound row before checking for ACTION_UP.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchUpListener(final Canvas c,
                                    final RecyclerView recyclerView,
                                    final RecyclerView.ViewHolder viewHolder,
                                    final float dX, final float dY,
                                    final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewHolder.itemView.setClickable(true);
                viewHolder.itemView.setLongClickable(true);

                // Iterates over the settings adapter's item count but looks holders up in the
                // recyclerView argument; positions without a bound holder return null and are
                // skipped.
                for (int i=0; i < myApp.recyclerView_settings.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder viewHolderOther = null;
                    try {
                        viewHolderOther = recyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolderOther != null) {
                            viewHolderOther.itemView.setClickable(true);
                            viewHolderOther.itemView.setLongClickable(true);
                        }
                    }
                    catch (Exception e) {
                        Log.d(TAG,"Error : myApp.recyclerView_recents.findViewHolderForAdapterPosition(i) : "+i);
                        e.printStackTrace();

                    }
                }

                // Redrawing with dX 0 slides the row back, and the no-op listener ends the chain
                // so later touches are not intercepted.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SettingsAppearanceSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0, dY, actionState, isCurrentlyActive);
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // Taps are tested against buttonInstance first; the open side then chooses
                    // between the left and right callbacks for that button.
                    if (buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
                        }
                        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    }
                    else if (buttonsActions != null && buttonInstance2 != null && buttonInstance2.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked2(viewHolder.getAdapterPosition());
                        }
                        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked2(viewHolder.getAdapterPosition());
                        }
                    }
                    // State is reset whether or not a button was hit, so any tap closes the
                    // buttons.
                    buttonShowedState = ButtonsState.GONE;
                    // View type 1 is cast to ViewHolder1; every other type is cast to ViewHolder2.
                    if (viewHolder.getItemViewType() == 1) {
                        SettingsAppearanceRecyclerViewAdpater.ViewHolder1 holder = (SettingsAppearanceRecyclerViewAdpater.ViewHolder1) viewHolder;
                    }
                    else {
                        SettingsAppearanceRecyclerViewAdpater.ViewHolder2 holder = (SettingsAppearanceRecyclerViewAdpater.ViewHolder2) viewHolder;
                    }

                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    /**
     * Only currently attached children are changed, not rows that are off screen.
     */
    private void setItemsClickable(RecyclerView recyclerView,
                                   boolean isClickable) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }


    /**
     * Both buttons sit at the row's right edge. With right = 1080, the first button spans 890 to
     * 1080 and the second spans 1080 - 380 - 10 = 690 to 1080 - 190 - 10 = 880, leaving a 10 px
     * gap.
     */
    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) {
            return;
        }

        float buttonWidthWithoutPadding = buttonWidth - buttonPadding;
        float corners = 16;

        View itemView = viewHolder.itemView;
        Paint paint = new Paint();

        RectF leftButton = new RectF(itemView.getRight() - buttonWidthWithoutPadding, itemView.getTop(), itemView.getRight(), itemView.getBottom());

        paint.setColor(ContextCompat.getColor(mainActivity, R.color.LightSteelBlue));
        c.drawRoundRect(leftButton, corners, corners, paint);
        drawText("DEL", c, leftButton, paint, 2);

        Resources res = MainActivity.instance().getResources();
        Bitmap bitmapIcon = BitmapFactory.decodeResource(res,R.drawable.ic_account_circle_black_24dp);
        // The icon is centred with integer padding: for a 150 px button and a 48 px icon, (150 -
        // 48) / 2 = 51.
        int paddingTop2 = (int) (leftButton.height() - bitmapIcon.getHeight()) / 2;
        int paddingLeft2 = (int) (leftButton.width() - bitmapIcon.getWidth()) / 2;
        c.drawBitmap(bitmapIcon, leftButton.left + paddingLeft2, leftButton.top + paddingTop2, null);


        RectF rightButton = new RectF(itemView.getRight() - buttonWidthWithoutPadding * 2 - buttonPadding, itemView.getTop(), itemView.getRight() - buttonWidthWithoutPadding - buttonPadding, itemView.getBottom());

        paint.setColor(ContextCompat.getColor(mainActivity, R.color.LightSalmon));
        c.drawRoundRect(rightButton, corners, corners, paint);
        drawText("DEL1", c, rightButton, paint, 3);

        // Centered using the first icon's size
        Bitmap bitmapIcon2 = BitmapFactory.decodeResource(res,R.drawable.ic_toolbar_trash);
        paddingTop2 = (int) (rightButton.height() - bitmapIcon.getHeight()) / 2;
        paddingLeft2 = (int) (rightButton.width() - bitmapIcon.getWidth()) / 2;
        c.drawBitmap(bitmapIcon2, rightButton.left + paddingLeft2, rightButton.top + paddingTop2, null);

        // buttonInstance is cleared on every draw, and both rectangles are stored only in
        // RIGHT_VISIBLE; in any other state the first button cannot be hit and buttonInstance2
        // keeps its earlier value.
        buttonInstance = null;
        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
        }
        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = leftButton;
            buttonInstance2 = rightButton;
            if (viewHolder.getItemViewType() == 1) {
                SettingsAppearanceRecyclerViewAdpater.ViewHolder1 holder = (SettingsAppearanceRecyclerViewAdpater.ViewHolder1) viewHolder;
            }
            else {
                SettingsAppearanceRecyclerViewAdpater.ViewHolder2 holder = (SettingsAppearanceRecyclerViewAdpater.ViewHolder2) viewHolder;
            }
        }
    }

    /**
     * Called from outside with the list's canvas; it draws only for the row held in
     * currentItemViewHolder.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder);
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int side) {
    }

}
