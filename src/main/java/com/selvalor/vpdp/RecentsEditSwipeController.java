/*
 * Lets rows of the recents edit list be swiped, and tracks a set of buttons revealed behind a
 * swiped row. A finished swipe removes the row's item from the shared app list and from the
 * adapter's list, deletes its database row by id, and switches between the list and an empty view.
 * Three touch listeners replace one another on the RecyclerView: the first records from dX which
 * side is open on release, the second waits for the next down, and the third maps the next up onto
 * the stored button rectangles and calls the actions object. The swipeBack flag links these
 * listeners to convertToAbsoluteDirection. drawButtons paints the buttons and stores their
 * rectangles for that hit test.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecentsEditSwipeController extends ItemTouchHelper.Callback {

    private static String TAG = "com.selvalor.vpdp.RecentsEditSwipeController";
    /**
     * Stays null when MainActivity.instance() returns null at construction; the methods that read
     * the app-wide lists and views go through it.
     */
    private MyApplication myApp = null;

    /**
     * Set true by the first touch listener when the finger lifts or the gesture is cancelled.
     * While it is true, convertToAbsoluteDirection reports no direction, so ItemTouchHelper does
     * not finish the swipe and the row settles back.
     */
    private boolean swipeBack = false;

    /**
     * Which side counts as open; set from dX on release in setTouchListener and reset to GONE on
     * the final up in setTouchUpListener.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;

    /**
     * Pixel sizes; each button is drawn 190 wide (200 minus 10), with a 10 pixel gap between the
     * two.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;
    /**
     * Rectangles last drawn in RIGHT_VISIBLE state, kept for hit testing on the final up.
     */
    private RectF buttonInstance = null;
    private RectF buttonInstance2 = null;
    private RectF buttonInstance3 = null;

    /**
     * Row whose buttons onDraw paints; null means nothing is painted.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;

    /**
     * May be null; every click dispatch checks it first.
     */
    private RecentsEditSwipeControllerActions buttonsActions;

    public RecentsEditSwipeController(RecentsEditSwipeControllerActions buttonsActions){

        // The actions are stored before the early return, so they are kept even when no activity
        // is available.
        this.buttonsActions = buttonsActions;

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null ) return;

        myApp = (MyApplication) mainActivity.getApplicationContext();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions, so ItemTouchHelper starts no drag, whatever isLongPressDragEnabled
        // returns. Rows may be swiped left or right.
        return(makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        // Returning false means no row is ever reordered.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // The position looks up the item object, which is then removed from both lists by
        // reference, so both lists drop that same entry even if they differ in order.
        int inx = viewHolder.getBindingAdapterPosition();
        RecentsListItems recentsListItems = myApp.adapter_recentsEdit.mItems.get(inx);

        Log.d("20200830", "01 - myApp.recentsListItemsArrayList.size() : " + myApp.recentsListItemsArrayList.size());

        //여기서 삭제처리. DB도 삭제처리.
        myApp.recentsListItemsArrayList.remove(recentsListItems);
        myApp.adapter_recentsEdit.mItems.remove(recentsListItems);
        // Rebinds every row instead of animating the single removal.
        if(myApp.adapter_recentsEdit != null) myApp.adapter_recentsEdit.notifyDataSetChanged();

        Log.d("20200830", "02 - myApp.recentsListItemsArrayList.size() : " + myApp.recentsListItemsArrayList.size());

        // One database session per swipe: delete the row with this item's id from the h_index
        // table, VACUUM to shrink the file, then close. With no activity only the in-memory lists
        // change.
        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity != null ) {
            DBAdapter dbAdapter = new DBAdapter(mainActivity, null, "call");
            dbAdapter.open();
            dbAdapter.deleteTable("h_index", recentsListItems.getId());
            dbAdapter.execSQL("VACUUM");
            dbAdapter.close();
        }

        // After swiping away the last item the size is 0, so the list is hidden and the empty view
        // shown.
        if(myApp.recentsListItemsArrayList.size() >= 1){

            myApp.recyclerView_recentsEdit.setVisibility(View.VISIBLE);
            myApp.emptyView_recentsEdit.setVisibility(View.GONE);

        }else{

            myApp.recyclerView_recentsEdit.setVisibility(View.GONE);
            myApp.emptyView_recentsEdit.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // While swipeBack is set the result is 0, so the swipe does not complete. The flag stays
        // set only while buttons are shown, so the next call after they close falls through to the
        // normal direction.
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * First stage; the canvas, holder and dX are those captured when this listener was installed.
     * Each listener returns false, so the RecyclerView still handles every event itself.
     */
    private void setTouchListener(final Canvas c,
                                  final RecyclerView recyclerView,
                                  final RecyclerView.ViewHolder viewHolder,
                                  final float dX, final float dY,
                                  final int actionState, final boolean isCurrentlyActive) {

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // Example: dX of -450 opens RIGHT_VISIBLE, 450 opens LEFT_VISIBLE, and 300
                    // leaves the previous state unchanged.
                    if (dX < -400F) buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    else if (dX > 400F) buttonShowedState = ButtonsState.LEFT_VISIBLE;

                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        // Turns off clicks on the attached rows, so a tap on a button does not
                        // also click the row beneath it.
                        setItemsClickable(recyclerView, false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Second stage: only an ACTION_DOWN moves on to the third stage; other events pass through
     * unchanged.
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
     * Third stage: every event first makes the rows clickable again, and only ACTION_UP closes the
     * row and dispatches a button click.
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

                {
                    viewHolder.itemView.setClickable(true);
                    viewHolder.itemView.setLongClickable(true);

                    for(int i=0; i < myApp.recyclerView_recents.getAdapter().getItemCount(); i++){
                        try {

                            // Positions that have no laid-out holder return null and are skipped.
                            RecyclerView.ViewHolder viewHolder2 = recyclerView.findViewHolderForAdapterPosition(i);

                            if(viewHolder2 != null) {
                                viewHolder2.itemView.setClickable(true);
                                viewHolder2.itemView.setLongClickable(true);
                            }
                        }catch (Exception e){

                            Log.d(TAG, "Error : myApp.recyclerView_recents.findViewHolderForAdapterPosition(i) : " + i);
                            e.printStackTrace();
                        }
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Draws the row at dX 0, putting it back in its closed position.
                    RecentsEditSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    // A listener that ignores every event ends the chain until a new first stage
                    // is installed.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // A point inside buttonInstance calls the first pair of callbacks and one
                    // inside buttonInstance2 the second pair, chosen by the open side. A point
                    // outside both calls nothing.
                    if (buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
                        } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    }
                    else if (buttonsActions != null && buttonInstance2 != null && buttonInstance2.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked2(viewHolder.getAdapterPosition());
                        } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked2(viewHolder.getAdapterPosition());
                        }
                    }
                    // Resetting the state lets the next swipe start from GONE, and clearing the
                    // holder stops onDraw from painting.
                    buttonShowedState = ButtonsState.GONE;
                    RecentsRecyclerViewAdapter.ViewHolder2 vh = (RecentsRecyclerViewAdapter.ViewHolder2) viewHolder;
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    /**
     * Only the currently attached child views are changed.
     */
    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    /**
     * Both buttons sit at the row's right edge. For a right edge of 1080, leftButton spans 890 to
     * 1080 and rightButton spans 690 to 880. Each gets a colour fill with 16 pixel corners and a
     * centred icon.
     */
    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {

        MainActivity mainActivity = MainActivity.instance();
        // Colours and resources are read through the activity, so nothing is drawn without it.
        if( mainActivity == null ) return;

        float buttonWidthWithoutPadding = buttonWidth - buttonPadding;
        float corners = 16;

        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        RectF leftButton = new RectF(itemView.getRight() - buttonWidthWithoutPadding, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.LightSteelBlue));
        c.drawRoundRect(leftButton, corners, corners, p);
        drawText("DEL", c, leftButton, p,2);

        Resources res = MainActivity.instance().getResources();
        Bitmap image = BitmapFactory.decodeResource(res,R.drawable.ic_account_circle_black_24dp);
        // The icon is centred using half the spare space; for example, a 190 wide button and a 72
        // wide bitmap give an offset of 59.
        int hdiff = (int) (leftButton.height() - image.getHeight()) / 2;
        int wdiff = (int) (leftButton.width() - image.getWidth()) / 2;

        c.drawBitmap(image, leftButton.left + wdiff, leftButton.top + hdiff, null);

        RectF rightButton = new RectF(itemView.getRight() - (buttonWidth - buttonPadding) - buttonWidthWithoutPadding - buttonPadding, itemView.getTop(), itemView.getRight() - buttonWidthWithoutPadding - buttonPadding, itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.LightSalmon));
        c.drawRoundRect(rightButton, corners, corners, p);
        drawText("DEL1", c, rightButton, p, 3);

        Bitmap image1 = BitmapFactory.decodeResource(res,R.drawable.ic_toolbar_trash);
        int hdiff1 = (int) (rightButton.height() - image.getHeight()) / 2;
        int wdiff1 = (int) (rightButton.width() - image.getWidth()) / 2;

        c.drawBitmap(image1, rightButton.left + wdiff1, rightButton.top + hdiff1, null);
        // Cleared on every draw, so the first rectangle can only be hit when this draw ran in
        // RIGHT_VISIBLE state; buttonInstance2 keeps its last value.
        buttonInstance = null;

        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {


        } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = leftButton;
            buttonInstance2 = rightButton;
            RecentsRecyclerViewAdapter.ViewHolder2 vh = (RecentsRecyclerViewAdapter.ViewHolder2) viewHolder;
        }
    }

    /**
     * Entry point for callers that own a canvas; it paints only while a current holder is set.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder);
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int inx) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return(true);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Every row may be swiped, starting from anywhere on the row.
        return(true);
    }
}
