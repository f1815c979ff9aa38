/*
 * Drives left swipes on contact rows and turns a long enough swipe into an open row with a button
 * showing. The ItemTouchHelper callbacks decide which rows may move and how they are drawn. A
 * chain of touch listeners on the RecyclerView follows the gesture: a release after a long swipe
 * locks the row open, the next press arms the last stage, and the release after that closes the
 * row and sends any button hit to the actions object. swipeBack, buttonShowedState and
 * currentItemViewHolder carry state between these calls. onDraw paints the button for the last row
 * drawn, so the owner has to call it while drawing.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ContactsSwipeController extends ItemTouchHelper.Callback {

    private static String TAG = "com.selvalor.vpdp.ContactsSwipeController";
    /**
     * Taken once in the constructor from the current MainActivity and read by every later
     * callback.
     */
    private MyApplication myApp = null;

    /**
     * Set on a release or cancel. While it is true, convertToAbsoluteDirection reports no
     * direction, so the row is not swiped away.
     */
    private boolean swipeBack = false;
    /**
     * Starts as GONE. It becomes RIGHT_VISIBLE or LEFT_VISIBLE when a release passes the
     * threshold, and returns to GONE after the closing tap.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * The button area is 200 px wide. A release must be more than twice this, 400 px, to open the
     * row, and an open row is held at least 200 px to the left.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;
    /**
     * Hit rectangle of the right button. Each drawButtons call renews it, and it is null unless
     * the right side is showing.
     */
    private RectF buttonInstance = null;
    private RectF buttonInstance2 = null;
    private RectF buttonInstance3 = null;

    /**
     * The last row passed to onChildDraw. onDraw paints buttons for it, and the closing tap clears
     * it.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    private ContactsSwipeControllerActions buttonsActions = null;

    public ContactsSwipeController(ContactsSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;

        MainActivity mainActivity = MainActivity.instance();
        myApp   = (MyApplication) mainActivity.getApplicationContext();

    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The binding adapter position indexes the adapter's rows as shown, filtered or not. Only
        // contact rows (section type 0) swipe; section headers do not.
        if (viewHolder.getBindingAdapterPosition() == RecyclerView.NO_POSITION || myApp.adapter_contacts.mItems.get(viewHolder.getBindingAdapterPosition()).getItemSectionType() != 0) {
            // Headers and rows without a position can be neither dragged nor swiped.
            return makeMovementFlags(0, 0);
        } else {
            // Contact rows can be swiped left only and cannot be dragged.
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Rows are never reordered.
        return false;
    }

    /**
     * A swipe removes nothing, and the row's actions come only from button taps.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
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
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // After a release this returns 0, so ItemTouchHelper treats the swipe as having no
        // direction. swipeBack stays true only while buttons show, so 0 keeps being returned until
        // they close.
        if(swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
            if(buttonShowedState != ButtonsState.GONE){
                if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                    // Keeps an open row at least 200 px to the left: dX -50 becomes -200, while dX
                    // -450 stays -450.
                    dX = Math.min(dX, -buttonWidth);
                    viewHolder.itemView.setClickable(false);
                    viewHolder.itemView.setLongClickable(false);
                    // While the buttons show, click and long click are turned off on every bound
                    // row, so a tap on the button area does not also trigger a row or its menu.
                    // findViewHolderForAdapterPosition returns null for rows that are not laid
                    // out, and those rows are skipped.
                    for (int i = 0; i < myApp.recyclerView_contacts.getAdapter().getItemCount(); i++) {
                        try {
                            RecyclerView.ViewHolder thisItemViewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                            if (thisItemViewHolder != null) {
                                thisItemViewHolder.itemView.setClickable(false);
                                thisItemViewHolder.itemView.setLongClickable(false);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Error: myApp.recyclerView_contacts.findViewHolderForAdapterPosition(i) : " + i);
                            e.printStackTrace();
                        }
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            else {
                // While no buttons show, each swipe frame installs the first stage again with the
                // current dX, so the release is judged against the latest offset.
                setTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        // Rows without buttons are drawn at the raw dX. This covers swipe frames and every other
        // action state.
        if(buttonShowedState == ButtonsState.GONE){
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        currentItemViewHolder = viewHolder;
    }

    /**
     * First stage of the touch chain. On up or cancel it sets swipeBack, and if the captured dX
     * went past 400 px it opens the buttons and moves to the press stage. For example, dX -450
     * gives RIGHT_VISIBLE, while dX -300 leaves GONE and the row returns.
     */
    private void setTouchListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if(swipeBack){
                    if (dX < -buttonWidth*2) {
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    }
                    else if (dX > buttonWidth*2) {
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;
                    }

                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        // Only the attached child views lose click here. Their long click was
                        // already turned off in onChildDraw.
                        setItemsClickable(recyclerView, false);
                    }
                }
                // Returning false passes every event on to the RecyclerView and ItemTouchHelper.
                return false;
            }
        });
    }

    /**
     * Second stage: it waits for the next press on the list while the row is open, then installs
     * the final stage.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchDownListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    setTouchUpListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                return false;
            }
        });
    }

    /**
     * Final stage. Every event of the following gesture turns click and long click back on for
     * bound rows. On up it checks the touch point against the button rectangles in order, and the
     * first one that contains it wins.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTouchUpListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewHolder.itemView.setClickable(true);
                viewHolder.itemView.setLongClickable(true);
                for (int i = 0; i < myApp.recyclerView_contacts.getAdapter().getItemCount(); i++) {
                    try {
                        RecyclerView.ViewHolder thisItemViewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if (thisItemViewHolder != null) {
                            thisItemViewHolder.itemView.setClickable(true);
                            thisItemViewHolder.itemView.setLongClickable(true);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error: myApp.recyclerView_contacts.findViewHolderForAdapterPosition(i) : " + i);
                        e.printStackTrace();
                    }
                }

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Drawing at dX 0 puts the row back in its resting place.
                    ContactsSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    // A listener that passes everything on ends the chain, and the next swipe
                    // frame installs a new first stage.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // Event coordinates are relative to the RecyclerView, the same frame the item
                    // view bounds use when the rectangle is built. The position sent can be
                    // NO_POSITION if the row is no longer bound.
                    if(buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if(buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getBindingAdapterPosition());
                        }
                        else if(buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getBindingAdapterPosition());
                        }
                    }
                    else if(buttonsActions != null && buttonInstance2 != null && buttonInstance2.contains(event.getX(), event.getY())) {
                        if(buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked2(viewHolder.getBindingAdapterPosition());
                        }
                        else if(buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked2(viewHolder.getBindingAdapterPosition());
                        }
                    }
                    else if(buttonsActions != null && buttonInstance3 != null && buttonInstance3.contains(event.getX(), event.getY())) {
                        if(buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked3(viewHolder.getBindingAdapterPosition());
                        }
                        else if(buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked3(viewHolder.getBindingAdapterPosition());
                        }
                    }
                    // State resets after every closing tap, whether it hit a button or not.
                    buttonShowedState = ButtonsState.GONE;
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    /**
     * Changes click only, not long click, and only on the child views attached now.
     */
    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable){
        for(int i = 0; i < recyclerView.getChildCount(); ++i){
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    /**
     * Paints the right button as a rounded rectangle flush with the row's right edge, with the
     * delete icon centred. For example, row right 1080, top 0 and bottom 150 give a rectangle with
     * left 890 and width 190. A 48 by 48 icon then gets margins (150-48)/2 = 51 vertically and
     * (190-48)/2 = 71 horizontally.
     */
    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        MainActivity mainActivity = MainActivity.instance();
        if (mainActivity == null) { return; }

        RectF rightButtons = new RectF(itemView.getRight()-buttonWidth+buttonPadding, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.LightSteelBlue));
        c.drawRoundRect(rightButtons, 16, 16, p);
        drawText("DEL", c, rightButtons, p, 2);
        // The bitmap is decoded from resources again on each call.
        Bitmap delete = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_delete);
        int margin = (int)(rightButtons.height() - delete.getHeight())/2;
        int margin2 = (int)(rightButtons.width() - delete.getWidth())/2;
        Log.d("Swipe", "index: "+viewHolder.getAdapterPosition());
        c.drawBitmap(delete, rightButtons.left + margin2, rightButtons.top + margin, null);

        // Reset on each draw and kept only while the right side is open, so a tap after closing
        // hits nothing.
        buttonInstance = null;
        if(buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = rightButtons;
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int unit) {
    }

    /**
     * Draws nothing once the closing tap has cleared the current row.
     */
    public void onDraw(Canvas c){
        if(currentItemViewHolder != null){
            drawButtons(c, currentItemViewHolder);
        }
    }
}
