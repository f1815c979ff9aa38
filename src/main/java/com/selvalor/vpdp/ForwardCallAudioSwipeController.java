/*
 * Handles swipe gestures on the forward-call audio list through ItemTouchHelper. It decides which
 * rows may be swiped, and when a swipe completes it blanks that row's data and clears its hotkey
 * preferences. It also runs a chain of RecyclerView touch listeners for a button-reveal mode. In
 * that chain, setTouchListener picks a side on release, setTouchDownListener waits for the next
 * press, and setTouchUpListener hit-tests the buttons, calls
 * ForwardCallAudioSwipeControllerActions and resets. Each link replaces the RecyclerView's single
 * touch listener. swipeBack, buttonShowedState, the button rectangles and currentItemViewHolder
 * are shared between these listeners, convertToAbsoluteDirection and drawButtons.
 */
package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

public class ForwardCallAudioSwipeController extends ItemTouchHelper.Callback
{
    private static String TAG = ForwardCallAudioSwipeController.class.getCanonicalName();
    /**
     * Set only when MainActivity.instance() is non-null at construction. getMovementFlags
     * dereferences it, so the controller must be built while that activity exists.
     */
    private MyApplication myApp = null;
    /**
     * Set by the release listener on ACTION_UP or ACTION_CANCEL. While it is true,
     * convertToAbsoluteDirection returns 0, so ItemTouchHelper gets no swipe direction for the
     * row.
     */
    private boolean swipeBack = false;
    /**
     * Which side's buttons are revealed. It is set from the drag distance on release and reset to
     * GONE after the following tap is handled.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * Button geometry in pixels: each button spans buttonWidth - buttonPadding = 190, with a 10 px
     * gap between the two. For a row whose right edge is at 1080, the first button covers x 890 to
     * 1080 and the second 690 to 880.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;
    /**
     * Hit rectangles published by drawButtons and read by the touch-up listener.
     */
    private RectF buttonInstance = null;
    private RectF buttonInstance2 = null;
    private RectF buttonInstance3 = null;
    /**
     * The row whose buttons onDraw paints; it is set to null after a tap is handled on release.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    private ForwardCallAudioSwipeControllerActions buttonsActions;

    /**
     * The actions callback may be null, in which case the touch-up listener ignores taps. The
     * application object is taken from MainActivity rather than from a passed Context.
     */
    public ForwardCallAudioSwipeController(ForwardCallAudioSwipeControllerActions buttonsActions)
    {
        this.buttonsActions = buttonsActions;
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;
        myApp = (MyApplication)ma.getApplicationContext();
    }

    /**
     * Long-press dragging is switched on, but getMovementFlags always passes 0 as drag flags and
     * onMove returns false, so no row is ever moved.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Looks the row up in the shared list by adapter position, so that list must be in adapter
     * order. Example: row 2 with a number gets a LEFT swipe, while row 2 with a null or empty
     * number, or row 4, gets none.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // Fixed rows can never be swiped
        if (viewHolder.getAdapterPosition() == 0)
            return makeMovementFlags(0, 0);
        if(viewHolder.getAdapterPosition() == 3)
            return makeMovementFlags(0, 0);
        if(viewHolder.getAdapterPosition() == 4)
            return makeMovementFlags(0, 0);
        if(viewHolder.getAdapterPosition() == 5)
            return makeMovementFlags(0, 0);

        String strPhoneNumber = myApp.forwardCallAudioListItemsArrayList.get(viewHolder.getAdapterPosition()).getStrPhoneNumber();
        if(strPhoneNumber == null) strPhoneNumber = "";

        // Only rows holding a number can be swiped away to the left
        if(strPhoneNumber.length() > 0)
        {
            return makeMovementFlags(0, ItemTouchHelper.LEFT);
        }

        return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        return false;
    }

    /**
     * Clears the swiped entry and its stored hotkey preferences.
     */
    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction)
    {
        Log.d("20200812", "20220906 02 - onSwiped : direction: " + direction + ", id: "+ viewHolder.getAdapterPosition() + " ," + viewHolder.getBindingAdapterPosition());

        // Returns before changing anything when MainActivity.instance() is null.
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;
        MyApplication myApp = (MyApplication)ma.getApplicationContext();

        String strLabel = "";
        strLabel = "";

        // Blanks the row in place instead of removing it, so the list size and the positions of
        // other rows stay the same.
        myApp.forwardCallAudioListItemsArrayList.get(viewHolder.getAdapterPosition()).setStrLabel(strLabel);
        myApp.forwardCallAudioListItemsArrayList.get(viewHolder.getAdapterPosition()).setStrName("");
        myApp.forwardCallAudioListItemsArrayList.get(viewHolder.getAdapterPosition()).setStrPhoneNumber("");
        myApp.forwardCallAudioListItemsArrayList.get(viewHolder.getAdapterPosition()).setIsSelectedFlag(0);

        SharedPreferences sp_prefs = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_Preferences  = sp_prefs.edit();

        // Keys are chosen by binding position: 3, 4 and 5 map to hotkey 02, 03 and 04. Any other
        // position writes no key, but apply() still runs.
        int pos = viewHolder.getBindingAdapterPosition();
        if(pos == 3)
        {
            editor_Preferences.putString("Select_voice_path_hotkey_02", "");
            editor_Preferences.putString("Select_voice_path_hotkey_02_label", "");
        }
        else if(pos == 4)
        {
            editor_Preferences.putString("Select_voice_path_hotkey_03", "");
            editor_Preferences.putString("Select_voice_path_hotkey_03_label", "");
        }
        else if(pos == 5)
        {
            editor_Preferences.putString("Select_voice_path_hotkey_04", "");
            editor_Preferences.putString("Select_voice_path_hotkey_04_label", "");
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this call does not block.
        editor_Preferences.apply();

        // Posted to the UI thread so the adapter rebinds this row with the cleared fields. The
        // position is read again when the Runnable runs.
        ma.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                myApp.adapter_forwardCallAudio.notifyItemChanged(viewHolder.getAdapterPosition());
            }
        });
    }

    /**
     * Example: a release with buttons shown sets swipeBack, so this returns 0 and keeps swipeBack
     * true while the state is not GONE. With the state GONE, it returns 0 once and clears
     * swipeBack, and later calls fall through to the default conversion.
     */
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection)
    {
        if (swipeBack)
        {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;

        }

        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }


    /**
     * Decides on release whether the swipe went far enough to show the buttons.
     */
    private void setTouchListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive)
    {
        // Replaces whatever touch listener the RecyclerView had. dX and the other arguments are
        // the values captured when this listener was installed, not values read from the event.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack)
                {
                    // With the 400 px threshold, dX = -450 reveals the right-side buttons, dX =
                    // 450 the left-side ones, and dX = -300 leaves the state as it was.
                    if (dX < -400)
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    else if (dX > 400)
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;

                    if (buttonShowedState != ButtonsState.GONE)
                    {
                        // The next link is installed, and child rows are made unclickable, only
                        // once a side is revealed. This keeps a tap on the row from firing its own
                        // click while the buttons are up.
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setItemsClickable(recyclerView, false);
                    }
                }
                // Returning false lets the RecyclerView keep handling the same event.
                return false;
            }
        });
    }

    /**
     * Waits for the next ACTION_DOWN, then installs the touch-up listener with the same captured
     * arguments. Other actions pass through untouched.
     */
    private void setTouchDownListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive)
    {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    setTouchUpListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
                return false;
            }
        });
    }

    private void setTouchUpListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive)
    {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Clickability is restored on every event, not only on release. This covers the
                // held row, then each holder found for positions below the item count of
                // myApp.recyclerView_settings's adapter. Positions without a holder return null
                // and are skipped, and an exception for one position is logged without stopping
                // the loop.
                viewHolder.itemView.setClickable(true);
                viewHolder.itemView.setLongClickable(true);

                for(int i = 0; i < myApp.recyclerView_settings.getAdapter().getItemCount(); i++)
                {
                    try
                    {
                        RecyclerView.ViewHolder v_holder = recyclerView.findViewHolderForAdapterPosition(i);
                        if(v_holder != null)
                        {
                            v_holder.itemView.setClickable(true);
                            v_holder.itemView.setLongClickable(true);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d(TAG, "Error : myApp.recyclerView_recents.findViewHolderForAdapterPosition(i) : " + i);
                        e.printStackTrace();
                    }
                }

                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Redraws the row with dX 0, then installs a listener that does nothing, which
                    // ends the chain.
                    ForwardCallAudioSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });

                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // The first button is tested before the second, and with the 10 px gap the two
                    // never overlap. buttonShowedState picks the left or right handler, which
                    // receives the row's current adapter position. A tap outside both buttons only
                    // resets the state.
                    if (buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY()))
                    {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE)
                        {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
                        }
                        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE)
                        {
                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    }
                    else if (buttonsActions != null && buttonInstance2 != null && buttonInstance2.contains(event.getX(), event.getY()))
                    {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE)
                        {
                            buttonsActions.onLeftClicked2(viewHolder.getAdapterPosition());
                        }
                        else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE)
                        {
                            buttonsActions.onRightClicked2(viewHolder.getAdapterPosition());
                        }
                    }


                    // The reset runs whether or not a button was hit, and clearing the held row
                    // stops onDraw from painting buttons.
                    buttonShowedState = ButtonsState.GONE;
                    ForwardCallAudioRecyclerViewAdapter.ViewHolder2 f = (ForwardCallAudioRecyclerViewAdapter.ViewHolder2)viewHolder;
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    /**
     * Only children currently attached are changed; rows attached later keep their own
     * clickability.
     */
    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable)
    {
        for (int i = 0; i < recyclerView.getChildCount(); ++i)
        {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    /**
     * Draws the two action buttons behind the swiped row.
     */
    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder)
    {
        // Draws nothing when MainActivity is gone.
        MainActivity ma = MainActivity.instance();
        if (null == ma) return;

        final View itemView0 = viewHolder.itemView;
        Paint p = new Paint();
        float corners = 16;

        // The first button sits at the row's right edge and spans its full height, with rounded
        // corners of radius 16.
        RectF buttonInstance = new RectF(itemView0.getRight() - (buttonWidth - buttonPadding), itemView0.getTop(), itemView0.getRight(), itemView0.getBottom());
        p.setColor(ContextCompat.getColor(ma, R.color.LightSteelBlue));
        c.drawRoundRect(buttonInstance, corners, corners, p);
        drawText("DEL", c, buttonInstance, p, 2);
        Bitmap myImage = BitmapFactory.decodeResource(MainActivity.instance().getResources(), R.drawable.ic_account_circle_black_24dp);
        // Centers the icon: offset = (button size - icon size) / 2. For example, a 150 px tall
        // button and a 48 px icon give a top offset of 51.
        int btnHeight = (int)(buttonInstance.height()-myImage.getHeight())/2;
        int btnWidth =  (int)(buttonInstance.width()-myImage.getWidth())/2;
        c.drawBitmap(myImage, buttonInstance.left+btnWidth, buttonInstance.top+btnHeight, null);

        // The second button's right edge sits one button width plus one padding (200 px) left of
        // the row's right edge.
        RectF buttonInstance2 = new RectF(itemView0.getRight() - 2 * (buttonWidth - buttonPadding) - buttonPadding, itemView0.getTop(), itemView0.getRight() - (buttonWidth - buttonPadding) - buttonPadding, itemView0.getBottom());
        p.setColor(ContextCompat.getColor(ma, R.color.LightSalmon));
        c.drawRoundRect(buttonInstance2, corners, corners, p);
        drawText("DEL1", c, buttonInstance2, p, 3);
        Bitmap myImage2 = BitmapFactory.decodeResource(MainActivity.instance().getResources(), R.drawable.ic_toolbar_trash);
        int btnHeight2 = (int)(buttonInstance2.height()-myImage.getHeight())/2;
        int btnWidth2 =  (int)(buttonInstance2.width()-myImage.getWidth())/2;
        c.drawBitmap(myImage2, buttonInstance2.left+btnWidth2, buttonInstance2.top+btnHeight2, null);

        // The first rectangle is set to null on every draw and published again only while the
        // right-side buttons show. Otherwise a tap cannot match it.
        this.buttonInstance = null;
        if (buttonShowedState == ButtonsState.RIGHT_VISIBLE)
        {
            this.buttonInstance = buttonInstance;
            this.buttonInstance2 = buttonInstance2;
            ForwardCallAudioRecyclerViewAdapter.ViewHolder2 f = (ForwardCallAudioRecyclerViewAdapter.ViewHolder2)viewHolder;
        }
    }

    /**
     * Must be called by the owner with the canvas to paint on. It paints only while
     * currentItemViewHolder holds a row.
     */
    public void onDraw(Canvas c)
    {
        if (currentItemViewHolder != null)
            drawButtons(c, currentItemViewHolder);
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int n)
    {
    }
}
