/*
 * Deletes a contacts transcript row on swipe and manages tappable buttons drawn over a dragged
 * item. onSwiped removes the row from the transcript list held in MyApplication, removes the
 * matching entry from the recents list and its rows from the recents database table, then
 * refreshes both adapters. The button flow chains three touch listeners on the RecyclerView, and
 * each one replaces the previous one. A release past 400 px records which side is open, the next
 * press arms the release handler, and that release snaps the item back, hit-tests the rectangles
 * stored by drawButtons and calls the matching ContactsTranscriptSwipeControllerActions hook.
 * swipeBack and buttonShowedState carry state between these listeners and
 * convertToAbsoluteDirection.
 */
package com.selvalor.vpdp;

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

public class ContactsTranscriptSwipeController extends ItemTouchHelper.Callback {

    private static String TAG = ContactsTranscriptSwipeController.class.getCanonicalName();

    /**
     * Stays null when no MainActivity instance exists at construction; onSwiped and the release
     * listener read it without a check, so build the controller while the activity is alive.
     */
    private MyApplication myApp = null;
    /**
     * Set by the first touch listener on release or cancel, and read by convertToAbsoluteDirection
     * to stop the item from completing a swipe.
     */
    private boolean swipeBack = false;
    /**
     * Tracks which side's buttons are open; only RIGHT_VISIBLE makes drawButtons register hit
     * rectangles, and the release listener resets it to GONE.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * Pixel width of one button; twice this value (400) is the drag distance that opens the
     * buttons.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;
    /**
     * Hit rectangles captured during drawing and tested against the release coordinates;
     * buttonInstance is checked before buttonInstance2, so the first match wins.
     */
    private RectF buttonInstance = null;
    private RectF buttonInstance2 = null;
    private RectF buttonInstance3 = null;

    /**
     * While non-null, onDraw paints the buttons over this holder; the release listener sets it
     * back to null.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;

    private ContactsTranscriptSwipeControllerActions buttonsActions = null;

    public ContactsTranscriptSwipeController(ContactsTranscriptSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;
        myApp = (MyApplication) ma.getApplicationContext();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Reports no drag and no swipe directions for every item, so ItemTouchHelper starts
        // neither gesture by itself.
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reordering is refused, so this callback never changes the list order.
        return false;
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
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Log.d("20200830", "onSwiped() : " + direction);

        // Position in the binding adapter, used directly as the index into
        // contactsTranscriptListItemsArrayList, so that list and the adapter must stay in step.
        int position = viewHolder.getBindingAdapterPosition();

        ContactsTranscriptListItems item = myApp.contactsTranscriptListItemsArrayList.get(position);
        // Builds a recents entry from the transcript item's fields, with zeros in two slots the
        // transcript item does not supply; whether the remove below matches anything depends on
        // how RecentsListItems defines equality.
        RecentsListItems removeItem = new RecentsListItems(item.getId(), item.getPhoneName(), item.getPhoneNumber(), item.getDateTimeStart(), item.getDateTimeEnd(), item.getDirection(), item.getCaption(), 0, 0, item.getCallIndex(), item.getFlag1(), item.getFlag2(), item.getFlag3());

        Log.d("20200830", "01 - myApp.recentsListItemsArrayList.size() : " + myApp.recentsListItemsArrayList.size());
        myApp.recentsListItemsArrayList.remove(removeItem);
        // Remove the first recents entry with the same id
        for (int i = 0; i < myApp.recentsListItemsArrayList.size(); i++) {
            // Setting i to the old size ends the loop right after one removal. With size 5 and a
            // match at index 1, i becomes 5, then 6 after the increment, and the test fails, so
            // any later entry with the same id stays.
            if (myApp.recentsListItemsArrayList.get(i).getId() == item.getId()) {
                int size = myApp.recentsListItemsArrayList.size();
                myApp.recentsListItemsArrayList.remove(i);
                i = size;
            }
        }
        if (myApp.adapter_recents != null) {
            myApp.adapter_recents.notifyDataSetChanged();
        }

        Log.d("20200830", "02 - myApp.recentsListItemsArrayList.size() : " + myApp.recentsListItemsArrayList.size());

        MainActivity ma = MainActivity.instance();
        if (ma != null) {
            // The database step runs only when MainActivity exists; otherwise the in-memory lists
            // still change but the stored rows stay.
            DBAdapter dba = new DBAdapter(ma, null, ParameterID.DB_TABLE_NAME_RECENTS);
            dba.open();
            // Deletes the rows whose h_index equals the item id, then VACUUM rebuilds the SQLite
            // file to reclaim the freed space before the connection is closed.
            dba.deleteTable("h_index", item.getId());
            final String SQL_VACUUM = "VACUUM";
            dba.execSQL(SQL_VACUUM);
            dba.close();
            if (myApp.adapter_recents != null) {
                myApp.adapter_recents.notifyDataSetChanged();
            }
        }


        myApp.contactsTranscriptListItemsArrayList.remove(position);

        // Shows the list while at least one row remains, and switches to the empty view once the
        // last row has been swiped away.
        if (myApp.contactsTranscriptListItemsArrayList.size() >= 1) {
            myApp.recyclerView_contactsTranscript.setVisibility(View.VISIBLE);
            myApp.emptyView_contactsTranscript.setVisibility(View.GONE);
        } else {
            myApp.recyclerView_contactsTranscript.setVisibility(View.GONE);
            myApp.emptyView_contactsTranscript.setVisibility(View.VISIBLE);
        }

        myApp.adapter_contactsTranscript.notifyDataSetChanged();
    }

    // Keeps the item from being swiped away while the buttons are shown
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipeBack) {
            // Returning 0 tells ItemTouchHelper there is no swipe direction, so the item settles
            // back instead of leaving. swipeBack stays true only while buttons remain open, so
            // later calls keep blocking the swipe.
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * Installs the first listener of the chain; dX and the other arguments are captured when it is
     * installed, not read from later events.
     */
    private void setTouchListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a release or a cancel sets swipeBack; any other action sets it back to
                // false.
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // With buttonWidth 200, a dX of -450 passes the -400 threshold and opens the
                    // right buttons, and 450 opens the left ones. A dX of -300 leaves the state as
                    // it was.
                    if (dX < -buttonWidth * 2) {
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    } else if (dX > buttonWidth * 2) {
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;
                    }

                    // Once a side is open, the next press is routed to setTouchDownListener, and
                    // the attached rows stay unclickable until the release listener restores them.
                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setItemsClickable(recyclerView, false);
                    }
                }
                // Returning false lets the RecyclerView process the event normally.
                return false;
            }
        });
    }

    private void setTouchDownListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Only a press advances the chain; the release of that same tap then reaches
                    // the listener installed here.
                    setTouchUpListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                return false;
            }
        });
    }

    private void setTouchUpListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every event after the press. It re-enables click and long-click on this
                // holder and on each holder bound to a position in the transcript adapter;
                // positions with no bound holder return null and are skipped.
                viewHolder.itemView.setClickable(true);
                viewHolder.itemView.setLongClickable(true);

                for (int i = 0; i < myApp.recyclerView_contactsTranscript.getAdapter().getItemCount(); i++) {
                    try {
                        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
                        if (vh != null) {
                            vh.itemView.setClickable(true);
                            vh.itemView.setLongClickable(true);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error : myApp.recyclerView_contactsTranscript.findViewHolderForAdapterPosition(i) : " + i);
                        e.printStackTrace();
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Redraws the item with dX 0 so it appears back at rest, using the canvas
                    // captured when the chain started.
                    ContactsTranscriptSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    // A no-op listener ends the chain, so later touches no longer change the
                    // button state.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;
                    // Tests the release point against buttonInstance first and then
                    // buttonInstance2, and calls the left or right hook for the open side. A
                    // release outside both rectangles only closes the buttons.
                    if (buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
                        } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    } else if (buttonsActions != null && buttonInstance2 != null && buttonInstance2.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked2(viewHolder.getAdapterPosition());
                        } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked2(viewHolder.getAdapterPosition());
                        }
                    }
                    buttonShowedState = ButtonsState.GONE;
                    // The cast throws ClassCastException for any holder that is not a
                    // ContactsTranscriptRecyclerViewAdapter.ViewHolder2.
                    ContactsTranscriptRecyclerViewAdapter.ViewHolder2 vh = (ContactsTranscriptRecyclerViewAdapter.ViewHolder2) viewHolder;
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
        // Covers only the children currently attached to the RecyclerView, not every adapter
        // position.
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        MainActivity ma = MainActivity.instance();
        if (ma == null) return;

        float buttonWidthWithoutPadding = buttonWidth - buttonPadding;
        float corners = 16;
        float buttonPadding2 = Math.abs(buttonPadding);
        View itemView = viewHolder.itemView;
        Paint p = new Paint();
        // The right button is 190 px wide (buttonWidth minus padding) and ends at the item's right
        // edge. For a right edge of 1080 it covers 890 to 1080 across the item's full height.
        RectF buttonLeft = new RectF(itemView.getRight() - buttonWidthWithoutPadding, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(ContextCompat.getColor(ma, R.color.LightSteelBlue));
        c.drawRoundRect(buttonLeft, corners, corners, p);
        drawText("DEL", c, buttonLeft, p, 2);
        Resources resources = MainActivity.instance().getResources();
        Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.ic_account_circle_black_24dp);
        float height = buttonLeft.height() - bm.getHeight();
        // The float is cast to int before halving, so centring uses integer division: a 120 px
        // button with a 48 px icon gives (120-48)/2 = 36 px of top offset.
        int paddingTopForLeftWhenRightOpened = (int) height / 2;
        float width = buttonLeft.width() - bm.getWidth();
        int innerXForLeftWhenRightOpened = (int) width / 2;
        c.drawBitmap(bm, buttonLeft.left + innerXForLeftWhenRightOpened, buttonLeft.top + paddingTopForLeftWhenRightOpened, null);

        // The second button sits left of the first with a 10 px gap. For a right edge of 1080 it
        // spans 1080-380-10 = 690 to 1080-190-10 = 880.
        RectF buttonLeft2 = new RectF(itemView.getRight() - (buttonWidthWithoutPadding * 2) - buttonPadding2, itemView.getTop(), itemView.getRight() - buttonWidthWithoutPadding - buttonPadding2, itemView.getBottom());
        p.setColor(ContextCompat.getColor(ma, R.color.LightSalmon));
        c.drawRoundRect(buttonLeft2, corners, corners, p);
        drawText("DEL1", c, buttonLeft2, p, 3);

        Bitmap bm2 = BitmapFactory.decodeResource(resources, R.drawable.ic_toolbar_trash);
        float height2 = buttonLeft2.height() - bm.getHeight();
        int paddingTopForLeftWhenRightOpened2 = (int) height2 / 2;
        float width2 = buttonLeft2.width() - bm.getWidth();
        int innerXForLeftWhenRightOpened2 = (int) width2 / 2;
        c.drawBitmap(bm2, buttonLeft2.left + innerXForLeftWhenRightOpened2, buttonLeft2.top + paddingTopForLeftWhenRightOpened2, null);

        // Cleared on each draw and set only while the right buttons are open, so the release
        // hit-test can find buttonInstance only in that state.
        buttonInstance = null;
        if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = buttonLeft;
            buttonInstance2 = buttonLeft2;
            ContactsTranscriptRecyclerViewAdapter.ViewHolder2 vh = (ContactsTranscriptRecyclerViewAdapter.ViewHolder2) viewHolder;
        }
    }

    /**
     * Public entry point for painting the buttons; it draws nothing until currentItemViewHolder
     * has been set.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder);
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int position) {
    }

}
