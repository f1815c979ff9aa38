/*
 * Reveals two action buttons behind a RecyclerView item and turns taps on them into callbacks.
 * Touch handling is a chain of listeners, each replacing the last on the RecyclerView. A release
 * past a 400-pixel horizontal offset shows one side, the next touch-down arms the last stage, and
 * the following touch-up hit-tests the stored button bounds, calls the matching actions method and
 * resets. drawButtons paints the buttons at the item's right edge and records their rectangles for
 * that test. The chain shares swipeBack, buttonShowedState, the rectangles and
 * currentItemViewHolder with the ItemTouchHelper overrides and onDraw.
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

/**
 * ItemTouchHelper callback whose touch state lives in instance fields, so one instance serves one
 * RecyclerView at a time.
 */
public class SettingsDialerSettingsSwipeController extends ItemTouchHelper.Callback {
    private static String TAG = SettingsDialerSettingsSwipeController.class.getCanonicalName();

    /**
     * Set only when MainActivity.instance() exists at construction; the touch-up listener reads
     * the settings list's item count through it.
     */
    private MyApplication myApp = null;

    /**
     * True from a finger release until the revealed buttons are dismissed;
     * convertToAbsoluteDirection reads and updates it.
     */
    private boolean swipeBack = false;
    /**
     * GONE means no buttons are revealed; RIGHT_VISIBLE is set by a leftward drag and LEFT_VISIBLE
     * by a rightward one.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * Pixel width of the first button, which drawButtons widens by 10; the second button uses
     * literal offsets instead.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;

    /**
     * Bounds of the first button from the last draw, or null; the touch-up stage hit-tests it
     * before buttonInstance2.
     */
    private RectF buttonInstance = null;
    private RectF buttonInstance2 = null;
    private RectF buttonInstance3 = null;
    /**
     * Item whose buttons onDraw paints; set to null when the touch-up stage finishes.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    /**
     * May be null; every callback call checks it first.
     */
    private SettingsDialerSettingsSwipeControllerActions buttonsActions = null;

    /**
     * The application object is taken from the MainActivity singleton, so building this before
     * that activity exists leaves myApp null.
     */
    public SettingsDialerSettingsSwipeController(final SettingsDialerSettingsSwipeControllerActions buttonsActionsInstance) {
        buttonsActions = buttonsActionsInstance;

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null ) {
            return;
        }
        myApp = (MyApplication) mainActivity.getApplicationContext();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero drag and zero swipe flags for every item, so ItemTouchHelper itself starts no drag
        // or swipe.
        return makeMovementFlags(0, 0);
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
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means a drag never reorders items.
        return false;
    }

    /**
     * While swipeBack is set, returning 0 gives ItemTouchHelper no swipe direction, so the item
     * settles back instead of completing a swipe. swipeBack stays true only while a side is still
     * visible. For example, a release at dX -450 leaves RIGHT_VISIBLE and keeps it true, while a
     * release at dX -100 leaves GONE and clears it.
     */
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * First stage of the chain. dX and the other arguments are captured when the listener is
     * installed, so the threshold test uses that offset and not the finger's position at release.
     */
    private void setTouchListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Set on UP or CANCEL and cleared on every other event.
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // Swipe far enough to reveal the buttons on the opposite side
                    if (dX < -400) {
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    }
                    else if (dX > 400) {
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;
                    }

                    // Only a revealed side advances the chain; child views are made unclickable so
                    // the next tap reaches the drawn buttons rather than the item.
                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setItemsClickable(recyclerView, false);
                    }
                }
                // Returning false lets the RecyclerView keep handling every event itself.
                return false;
            }
        });
    }

    /**
     * Second stage: ignores everything until the next ACTION_DOWN, then installs the touch-up
     * stage.
     */
    private void setTouchDownListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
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
     * Final stage. On every event it restores click and long-click on the swiped item and on each
     * bound item. Only on ACTION_UP does it reset the offset, end the chain, dispatch a button tap
     * and clear the state.
     */
    private void setTouchUpListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewHolder.itemView.setClickable(true);
                viewHolder.itemView.setLongClickable(true);
                // The count comes from myApp.recyclerView_settings, but holders are looked up in
                // the recyclerView argument; positions with no bound holder return null and are
                // skipped.
                for(int i = 0;i < myApp.recyclerView_settings.getAdapter().getItemCount();i++){
                    try{
                        RecyclerView.ViewHolder item = recyclerView.findViewHolderForAdapterPosition(i);
                        if(item != null){
                            item.itemView.setClickable(true);
                            item.itemView.setLongClickable(true);
                        }
                    } catch(Exception e) {
                        Log.d( TAG, "Error : myApp.recyclerView_recents.findViewHolderForAdapterPosition(i) : " + i );
                        e.printStackTrace();
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Draws the item back at horizontal offset 0, keeping the captured dY.
                    SettingsDialerSettingsSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    // A no-op listener ends the chain; another reveal needs setTouchListener to be
                    // installed again.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // The first button is tested before the second. With right edge 1080 they
                    // cover 870–1080 and 690–880, so a tap at x 875 goes to the first. The side
                    // state chooses between the left and right callbacks, and the position is read
                    // at tap time.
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

                    // Reset whether or not a button was hit, so a tap elsewhere just closes the
                    // buttons.
                    buttonShowedState = ButtonsState.GONE;
                    if( viewHolder.getItemViewType() == 1 ) {
                        SettingsRecyclerViewAdapter.ViewHolder1 viewHolder1 = (SettingsRecyclerViewAdapter.ViewHolder1)viewHolder;
                    }
                    else {
                        SettingsRecyclerViewAdapter.ViewHolder2 viewHolder2 = (SettingsRecyclerViewAdapter.ViewHolder2)viewHolder;
                    }
                    // Stops onDraw from painting buttons for this item.
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    /**
     * Touches only attached child views, so items bound later keep their own clickable state.
     */
    private void setItemsClickable(RecyclerView recyclerView,boolean isClickable) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    /**
     * Draws nothing when MainActivity is gone. The first button spans right - 210 to right and the
     * second spans right - 390 to right - 200, both at full item height. For an item ending at
     * 1080 that is 870–1080 and 690–880. Each icon is centred by half the size difference.
     */
    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {

        MainActivity mainActivity = MainActivity.instance();
        if( mainActivity == null ) {
            return;
        }

        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        RectF leftButton = new RectF(itemView.getRight() - buttonWidth - 10, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.LightSteelBlue));
        c.drawRoundRect(leftButton, 16, 16, p);
        drawText("DEL", c, leftButton, p, 2);
        Resources res = MainActivity.instance().getResources();
        // The icon is decoded from resources on every draw.
        Bitmap bmp1 = BitmapFactory.decodeResource(res, R.drawable.ic_account_circle_black_24dp);
        int i_top = (int)(leftButton.height() - bmp1.getHeight()) / 2;
        int i_left = (int)(leftButton.width() - bmp1.getWidth()) / 2;
        c.drawBitmap(bmp1, leftButton.left + i_left, leftButton.top + i_top, null);

        RectF leftButton2 = new RectF(itemView.getRight() - 380 - buttonPadding, itemView.getTop(), itemView.getRight() - 190 - buttonPadding, itemView.getBottom());
        p.setColor(ContextCompat.getColor(mainActivity, R.color.LightSalmon));
        c.drawRoundRect(leftButton2, 16, 16, p);
        drawText("DEL1", c, leftButton2, p, 3);
        Bitmap bmp2 = BitmapFactory.decodeResource(res, R.drawable.ic_toolbar_trash);
        i_top = (int)(leftButton2.height() - bmp1.getHeight()) / 2;
        i_left = (int)(leftButton2.width() - bmp1.getWidth()) / 2;
        c.drawBitmap(bmp2, leftButton2.left + i_left, leftButton2.top + i_top, null);

        // Cleared on each draw and set again only for RIGHT_VISIBLE, so with GONE or LEFT_VISIBLE
        // the first button has no hit area; buttonInstance2 keeps its last value.
        buttonInstance = null;

        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
        }
        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = leftButton;
            buttonInstance2 = leftButton2;
            if( viewHolder.getItemViewType() == 2 ) {
                SettingsDialerSettingsRecyclerViewAdapter.ViewHolder2 viewHolder2 = (SettingsDialerSettingsRecyclerViewAdapter.ViewHolder2)viewHolder;
            }
        }
    }

    /**
     * Paints the buttons only while an item is current; the canvas passed in receives them.
     */
    public void onDraw(Canvas c) {
        if( currentItemViewHolder != null ) {
            drawButtons(c, currentItemViewHolder);
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int type) {
    }

}
