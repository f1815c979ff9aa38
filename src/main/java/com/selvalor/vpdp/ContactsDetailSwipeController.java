/*
 * Implements an ItemTouchHelper callback for the contact-detail list. When a row is swiped, it
 * blanks that entry in the application's shared list and asks the shared adapter, on the UI
 * thread, to redraw that position. A chain of touch listeners on the RecyclerView tracks revealed
 * buttons: a release past 400 pixels records which side is showing, the next press installs a
 * release listener, and that release restores clickability and sends a hit inside a recorded
 * button rectangle to the actions object. The swipeBack flag and buttonShowedState are shared
 * between these listeners, drawButtons and convertToAbsoluteDirection.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ContactsDetailSwipeController extends ItemTouchHelper.Callback{

    private static final float buttonWidth = 200;
    /**
     * Gap in pixels that drawButtons leaves between the two buttons it paints.
     */
    private static final float buttonPadding = 10;

    /**
     * Stays null when no MainActivity instance exists at construction; setTouchUpListener reads it
     * to find the item count.
     */
    private MyApplication myApp = null;

    private static String TAG = "com.selvalor.vpdp.ContactsDetailSwipeController" ;

    /**
     * Set after a release or cancel while button reveal is tracked; while it is true,
     * convertToAbsoluteDirection reports direction 0 instead of the real one.
     */
    private boolean swipeBack = false;

    /**
     * GONE means no buttons are showing; the first listener sets a side from the drag offset, and
     * setTouchUpListener puts it back to GONE after a release.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;

    /**
     * Rectangles used to hit-test the releasing touch in setTouchUpListener; drawButtons assigns
     * them only while the right side is showing.
     */
    private RectF buttonInstance = null;

    private RectF buttonInstance2 = null;

    private RectF buttonInstance3 = null;

    /**
     * Row whose buttons onDraw paints; while it is null onDraw draws nothing, and
     * setTouchUpListener sets it back to null after a release.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;

    private ContactsDetailSwipeControllerActions buttonsActions = null;


    /**
     * Keeps the click receiver and, if the main activity exists, caches its application object
     * cast to MyApplication.
     */
    public ContactsDetailSwipeController(ContactsDetailSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;

        MainActivity mainActivity = MainActivity.instance();
        if(mainActivity == null) {
            return;
        }
        myApp = (MyApplication)mainActivity.getApplicationContext();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags for both drag and swipe, so no direction is enabled for any row.
        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reordering is never accepted.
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

        android.util.Log.d("20200812", "onSwiped : direction: " + direction + ", id: " + viewHolder.getAdapterPosition());

        // Returns without touching the data when the main activity is gone, because the shared
        // list is reached through its application object.
        final MainActivity activity = MainActivity.instance();
        if(activity == null) {
            return;
        }
        final MyApplication myApp = (MyApplication)activity.getApplicationContext();

        // Clear the swiped entry instead of removing it
        myApp.contactsDetailListItemsArrayList.get(viewHolder.getAdapterPosition()).setStrLabel("");
        myApp.contactsDetailListItemsArrayList.get(viewHolder.getAdapterPosition()).setStrName("");
        myApp.contactsDetailListItemsArrayList.get(viewHolder.getAdapterPosition()).setStrPhoneNumber("");
        myApp.contactsDetailListItemsArrayList.get(viewHolder.getAdapterPosition()).setIsFavoritesFlag(0);


        // Posting to the UI thread makes the adapter rebind only this position, so the row shows
        // as blank while list size and positions stay the same; the position is read again when
        // the runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                myApp.adapter_contactsDetail.notifyItemChanged(viewHolder.getAdapterPosition());
            }
        });


    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Reporting 0 keeps the swipe from completing, and swipeBack stays set only while a side
        // is showing. Example: after a release with dX of -450 the state is RIGHT_VISIBLE, so
        // later calls also return 0.
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * Installs the first stage of the listener chain, capturing the drawing arguments so the later
     * stages can redraw the row with the same canvas and offsets.
     */
    private void setTouchListener(final Canvas c,
                                  final RecyclerView recyclerView,
                                  final RecyclerView.ViewHolder viewHolder,
                                  final float dX, final float dY,
                                  final int actionState, final boolean isCurrentlyActive) {

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any release or cancel ends the drag; dX here is the offset captured when this
                // listener was installed, not the live pointer position.
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // Example: dX of -450 (dragged left past 400) shows the right-side buttons and
                    // 450 shows the left ones; a value between -400 and 400 leaves the previous
                    // state as it was.
                    if (dX < -400) {
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    }
                    else if (dX > 400) {
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;
                    }


                    // Only when a side is showing does the chain advance to the press listener,
                    // and the attached rows stop taking clicks so the tap can reach a button.
                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setItemsClickable(recyclerView, false);
                    }
                }
                // Returning false leaves the event to the RecyclerView's normal handling.
                return false;
            }
        });




    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchDownListener(final Canvas c,
                                      final RecyclerView recyclerView,
                                      final RecyclerView.ViewHolder viewHolder,
                                      final float dX, final float dY,
                                      final int actionState,
                                      final boolean isCurrentlyActive) {
        // Waits for the next press, then swaps in the release listener; each setOnTouchListener
        // call replaces the previous listener, so only one stage is active at a time.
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

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchUpListener(final Canvas c,
                                  final RecyclerView recyclerView,
                                  final RecyclerView.ViewHolder viewHolder,
                                  final float dX, final float dY,
                                  final int actionState,
                                  final boolean isCurrentlyActive) {

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Runs on every event, not only the release: it restores click and long-click on
                // the swiped row and on each laid-out row.
                viewHolder.itemView.setClickable(true);
                viewHolder.itemView.setLongClickable(true);

                // The loop bound is the item count of the adapter attached to
                // myApp.recyclerView_settings; positions that have no laid-out holder give null
                // and are skipped.
                for(int i=0; i<myApp.recyclerView_settings.getAdapter().getItemCount(); i++) {
                    try {
                        RecyclerView.ViewHolder recentRecyclerViewHolder_t = recyclerView.findViewHolderForAdapterPosition(i);
                        if (recentRecyclerViewHolder_t != null) {
                            recentRecyclerViewHolder_t.itemView.setClickable(true);
                            recentRecyclerViewHolder_t.itemView.setLongClickable(true);
                        }
                    }
                    catch (Exception ex) {
                        // A failure at one position is logged with its index, and the loop goes on
                        // to the next.
                        android.util.Log.d(TAG, "Error : myApp.recyclerView_recents.findViewHolderForAdapterPosition(i) : " + i);
                        ex.printStackTrace();
                    }
                }



                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Redraws the row at zero horizontal offset so it settles back at its resting
                    // place.
                    ContactsDetailSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY,
                            actionState, isCurrentlyActive);

                    // Replaces the chain with a listener that ignores every event, ending this
                    // reveal cycle.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // The release coordinates are tested against the first button before the
                    // second, and the left or right callback is chosen by which side was showing.
                    // Example: with RIGHT_VISIBLE and a release inside buttonInstance,
                    // onRightClicked receives the row's adapter position.
                    if (buttonsActions != null
                            && buttonInstance != null
                            && buttonInstance.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());

                        }
                        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {

                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    }
                    else if (buttonsActions != null
                            && buttonInstance2 != null
                            && buttonInstance2.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked2(viewHolder.getAdapterPosition());

                        }
                        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {

                            buttonsActions.onRightClicked2(viewHolder.getAdapterPosition());
                        }
                    }
                    // Reset after every release, whether or not a button was hit, so the next drag
                    // starts from GONE.
                    buttonShowedState = ButtonsState.GONE;
                    ContactsDetailRecyclerViewAdapter.ViewHolder2 recentsRecyclerViewHolder = (ContactsDetailRecyclerViewAdapter.ViewHolder2) viewHolder;

                    currentItemViewHolder = null;

                }
                return false;
            }
        });
    }

    private void setItemsClickable(RecyclerView recyclerView,
                                   boolean isClickable) {
        // Only the child views attached right now are changed; rows bound later keep their own
        // clickability.
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    /**
     * Lays out two buttons measured from the row's right edge. Example: with a right edge of 1080,
     * the first covers 890–1080 and the second 690–880, leaving the 10-pixel gap between them.
     */
    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {

        MainActivity         mainActivity         = MainActivity.instance();
        if(mainActivity == null) {
            return;
        }

        View        itemView    = viewHolder.itemView;
        Paint       p           = new Paint();

        RectF buttonDel = new RectF(itemView.getRight() - 190, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.LightSteelBlue));
        c.drawRoundRect(buttonDel, 16, 16, p);
        drawText("DEL", c, buttonDel, p, 2);

        Resources   resources = mainActivity.getResources();
        Bitmap      bitmap  = BitmapFactory.decodeResource(resources, R.drawable.ic_account_circle_black_24dp);
        // Centers the icon in the button; for a 190-wide button and a 48-pixel bitmap the left
        // offset is (190-48)/2 = 71.
        int         top     = (int) (buttonDel.height() - bitmap.getHeight()) / 2;
        int         left    = (int) (buttonDel.width() - bitmap.getWidth()) / 2;
        c.drawBitmap(bitmap, buttonDel.left + left, buttonDel.top + top, null);

        RectF buttonDel2 = new RectF(itemView.getRight() - 380 - buttonPadding, itemView.getTop(), itemView.getRight() - buttonPadding - 190, itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.LightSalmon));
        c.drawRoundRect(buttonDel2, 16, 16, p);
        drawText("DEL1", c, buttonDel2, p, 3);

        Bitmap  bitmap2 = BitmapFactory.decodeResource(resources, R.drawable.ic_toolbar_trash);
        int         top2    = (int) (buttonDel2.height() - bitmap.getHeight()) / 2;
        int         left2   = (int) (buttonDel2.width() - bitmap.getWidth()) / 2;
        c.drawBitmap(bitmap2, buttonDel2.left + left2, buttonDel2.top + top2, null);





        // Cleared on every draw and set again only for the right side, so the first button can be
        // hit-tested only after a right-side draw.
        buttonInstance = null;
        if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = buttonDel;
            buttonInstance2 = buttonDel2;
            ContactsDetailRecyclerViewAdapter.ViewHolder2 recentRecyclerViewHolder_t = (ContactsDetailRecyclerViewAdapter.ViewHolder2) viewHolder;
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int textColor_n) {
    }

    /**
     * Entry point for painting the buttons; it draws nothing until currentItemViewHolder is set.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder);
        }
    }
}
