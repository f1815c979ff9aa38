/*
 * Turns a voicemail list row into a swipe-to-reveal control and deletes voicemails on swipe. When
 * a drag is released far enough sideways, a chain of RecyclerView touch listeners takes over, each
 * replacing the last. The release handler records which side's buttons show. The next handler
 * waits for a new press. The last one, on lift, snaps the row back, hit-tests the rectangles
 * stored by drawButtons and calls the matching VoiceMailEditSwipeControllerActions method.
 * onSwiped removes the item from the shared MyApplication list, saves the list, refreshes adapters
 * and the unread badge, and prepares a TcpVmItemControl request from the removed item's timestamp.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class VoiceMailEditSwipeController extends ItemTouchHelper.Callback {
    private static String TAG = "com.selvalor.vpdp.VoiceMailEditSwipeController";
    /**
     * Taken from MainActivity at construction and stays null if no MainActivity instance existed
     * then; setTouchUpListener reads recyclerView_settings from it.
     */
    private MyApplication myApp = null;
    /**
     * Set true when a touch lifts or is cancelled; convertToAbsoluteDirection consumes it and
     * keeps it true only while buttons remain shown.
     */
    private boolean swipeBack = false;
    /**
     * Which side's buttons are revealed; set from the release offset in setTouchListener and reset
     * to GONE when the follow-up tap lifts.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    /**
     * Button geometry in pixels for drawButtons; the +10 offsets there make each button 190 wide,
     * with buttonPadding as the gap between the two.
     */
    private static final float buttonWidth = 200;
    private static final float buttonPadding = 10;
    /**
     * Hit rectangles from the latest drawButtons call, tested against the lifting tap's
     * coordinates in setTouchUpListener.
     */
    private RectF buttonInstance = null;
    private RectF buttonInstance2 = null;
    private RectF buttonInstance3 = null;
    /**
     * Row whose buttons onDraw paints; cleared when the tap after a reveal lifts.
     */
    private RecyclerView.ViewHolder currentItemViewHolder = null;
    private VoiceMailEditSwipeControllerActions buttonsActions;

    /**
     * Resolving MyApplication needs a live MainActivity; without one only the callbacks are kept.
     */
    public VoiceMailEditSwipeController(VoiceMailEditSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;

        MainActivity ma = MainActivity.instance();
        if( ma == null ) return;

        myApp = (MyApplication) ma.getApplicationContext();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero for both drag and swipe, so no directions are reported for any row.
        int dragFlags = 0;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Only logs the two positions and returns true; the list itself is not reordered here.
        android.util.Log.d("20200813","onMove : orig: " + viewHolder.getAdapterPosition() + ", target: " + target.getAdapterPosition());

        return true;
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
        android.util.Log.d(TAG,"20210324 - 20200812 onSwiped : direction: " + direction + ", id: " + viewHolder.getAdapterPosition());

        MainActivity ma = MainActivity.instance();
        if( ma == null ) return;

        MyApplication myApp = (MyApplication)ma.getApplicationContext();
        if( myApp == null ) return;

        // The item is read before removal because remove(int) shifts later items down, and its
        // timestamp is still needed for the server fields below.
        VoiceMailListItems vmi = myApp.voiceMailListItemsArrayList.get(viewHolder.getAdapterPosition());

        // 리스트에서 해당 번호 제거
        myApp.voiceMailListItemsArrayList.remove(viewHolder.getAdapterPosition());

        // 내부 파일 저장 (리스트에 동기화)
        ma.SaveVoiceMailListItemsArrayList(myApp.voiceMailListItemsArrayList);

        // When the last item is gone, both adapters get a full refresh here, on the calling
        // thread, in addition to the queued notifyItemRemoved calls.
        if( myApp.voiceMailListItemsArrayList.size() == 0 ) {
            if (myApp.adapter_voiceMailEdit != null) {
                myApp.adapter_voiceMailEdit.notifyDataSetChanged();
            }
            if (myApp.adapter_voiceMail != null) {
                myApp.adapter_voiceMail.notifyDataSetChanged();
            }
        }

        // 미읽음 보이스메일 개수 갱신
        int unReadVoiceMailCount = 0;
        // State 0 counts as unread; e.g. remaining states 0, 1, 0 give a badge count of 2.
        for( int i = 0 ; i < myApp.voiceMailListItemsArrayList.size() ; i++ ) {
            if( myApp.voiceMailListItemsArrayList.get(i).getState() == 0 ) unReadVoiceMailCount++;
        }

        BottomNavigationView bnv = (BottomNavigationView)ma.findViewById(R.id.nav_view);
        if (bnv != null) {
            final int unReadVoiceMailCountFinal = unReadVoiceMailCount;
            // The outer lookup only decides whether to post; the Runnable looks the view up again
            // on the UI thread.
            ma.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationView bnv = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                            Log.cwd(TAG,"20210602 20200304 - removeBadge l:165");
                            // The old badge is always removed first, so with zero unread none
                            // remains; if showing the count throws, an empty badge is shown
                            // instead.
                            MainActivity.removeBadge( bnv, R.id.navigation_voicemail);
                            if( unReadVoiceMailCountFinal >= 1 ) {
                                try{
                                    MainActivity.showBadge(ma, bnv, R.id.navigation_voicemail, String.valueOf(unReadVoiceMailCountFinal));
                                }catch (Exception ex) {
                                    ex.printStackTrace();
                                    MainActivity.showBadge(ma, bnv, R.id.navigation_voicemail, "");
                                }
                            }
                        }
                    }
            );
        }

        ma.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (myApp.adapter_voiceMailEdit != null) {
                            // The adapter position is read when this Runnable runs, not when it
                            // was posted.
                            myApp.adapter_voiceMailEdit.notifyItemRemoved(viewHolder.getAdapterPosition());
                        }
                        if (myApp.adapter_voiceMail != null) {
                            myApp.adapter_voiceMail.notifyItemRemoved(viewHolder.getAdapterPosition());
                        }
                    }
                }
        );

        // 서버 동기화
        myApp.vmControl = 2;
        // The timestamp is divided by 1000 and cast to int; e.g. 1700000000123 becomes 1700000000.
        // A null timestamp throws here when unboxed.
        myApp.vmIdx = (int)(vmi.getTimeStamp() / 1000);// 현재 VM 타임 스탬프(수신시간)
        myApp.vmTimeStamp = vmi.getTimeStamp();
        // Exactly one timestamp entry is described, stored in slot 0.
        myApp.vmInfoNum = 1;
        myApp.vmInfoNumTimeStamp[0] = vmi.getTimeStamp();

        // Created once, kept in MyApplication and reused by later swipes.
        TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();
        if (tcpVmItemControl == null) {
            tcpVmItemControl = new TcpVmItemControl(ma);
            myApp.setTcpVmItemControl(tcpVmItemControl);
        }
        // All vm fields above are filled before this call; an exception from it is only printed,
        // and the item stays removed locally.
        try  {
            Log.cwd(TAG,"20210811 01 005 - ready_TCP_VM_ITEM_CONTROL ");
            tcpVmItemControl.ready_TCP_VM_ITEM_CONTROL();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 reports no swipe direction, so the released row returns instead of being
        // dismissed; swipeBack stays true only while buttons are shown, so normal conversion
        // resumes once they are hidden.
        if (swipeBack) {
            swipeBack = buttonShowedState != ButtonsState.GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    /**
     * First link of the listener chain. Canvas, offsets and state are captured here and handed on,
     * so later listeners use the dX from when this was installed.
     */
    private void setTouchListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a lift or cancel acts; other events pass straight through.
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    // More than 400 px left reveals the right buttons, more than 400 right the
                    // left ones; e.g. dX -450 gives RIGHT_VISIBLE, while -300 leaves the earlier
                    // state unchanged.
                    if (dX < -400) {
                        buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    } else if( dX > 400) {
                        buttonShowedState = ButtonsState.LEFT_VISIBLE;
                    }

                    if (buttonShowedState != ButtonsState.GONE) {
                        // With buttons shown, the next press is awaited and row clicks are turned
                        // off so that press reaches the buttons, not the row.
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setItemsClickable(recyclerView, false);
                    }
                }
                // Returning false lets RecyclerView and ItemTouchHelper still receive every event.
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchDownListener(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder,
                                      final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        // Replaces the previous listener, since a view holds only one, and arms the lift handler
        // on the next press.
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
        // Last link: every event restores clickability, and the lift completes the button tap.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewHolder.itemView.setClickable(true);
                viewHolder.itemView.setLongClickable(true);


                // 리셋
                RecyclerView.ViewHolder vh2 = null;
                // Bounded by the item count of myApp.recyclerView_settings's adapter; positions
                // with no bound view return null and are skipped.
                for (int i = 0; i < myApp.recyclerView_settings.getAdapter().getItemCount(); i++) {
                    try {
                        vh2 = recyclerView.findViewHolderForAdapterPosition(i);
                        if (vh2 == null) continue;
                        vh2.itemView.setClickable(true);
                        vh2.itemView.setLongClickable(true);
                    } catch (Exception ex) {
                        android.util.Log.d(TAG, "Error : myApp.recyclerView_recents.findViewHolderForAdapterPosition(i) : " + i);
                        ex.printStackTrace();
                    }
                }


                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // Draws the row at dX 0 so it snaps back, then the no-op listener below ends
                    // the chain.
                    VoiceMailEditSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    // The first rectangle triggers the plain callbacks and the second the 2
                    // variants, chosen by the revealed side; a tap outside both only hides the
                    // buttons.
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
                    // Reset only after dispatch, which still needs the revealed side.
                    buttonShowedState = ButtonsState.GONE;
                    VoiceMailRecyclerViewAdapter.ViewHolder2 vh = (VoiceMailRecyclerViewAdapter.ViewHolder2) viewHolder;
                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    private void setItemsClickable(RecyclerView recyclerView,
                                   boolean isClickable) {
        // Only views currently attached as children change, not off-screen items.
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        MainActivity ma = MainActivity.instance();
        if( ma == null ) return;

        View itemView = viewHolder.itemView;

        Paint p = new Paint();

        // Spans right-190 to right; for a row whose right edge is 1080 this is 890 to 1080.
        RectF rightButton = new RectF(itemView.getRight() - buttonWidth + 10, itemView.getTop(), itemView.getRight(),            itemView.getBottom());
        p.setColor(ContextCompat.getColor(ma, R.color.LightSteelBlue));
        c.drawRoundRect(rightButton, 16, 16, p);
        drawText("DEL", c, rightButton, p,2);

        Resources r = ma.getResources();
        Bitmap iconBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_account_circle_black_24dp);
        // Offsets centre the icon inside the button.
        int drawY = (int) (rightButton.height() - iconBitmap.getHeight()) / 2;
        int drawX = (int) (rightButton.width() - iconBitmap.getWidth()) / 2;
        c.drawBitmap(iconBitmap, rightButton.left + drawX, rightButton.top + drawY, null);


        // Sits one padding further left: for right edge 1080 it spans 690 to 880, leaving a 10 px
        // gap before the first button.
        RectF rightButton2 = new RectF(itemView.getRight() - buttonWidth * 2 + 20 - buttonPadding,            itemView.getTop(), itemView.getRight() - buttonWidth + 10 - buttonPadding,            itemView.getBottom());
        p.setColor(ContextCompat.getColor(ma, R.color.LightSalmon));
        c.drawRoundRect(rightButton2, 16, 16, p);
        drawText("DEL1", c, rightButton2, p,3);
        Bitmap iconBitmap4 = BitmapFactory.decodeResource(r, R.drawable.ic_toolbar_trash);
        int drawY2 = (int) (rightButton2.height() - iconBitmap.getHeight()) / 2;
        int drawX2 = (int) (rightButton2.width() - iconBitmap.getWidth()) / 2;
        c.drawBitmap(iconBitmap4, rightButton2.left + drawX2, rightButton2.top + drawY2, null);

        // Cleared on every draw and set only while the right side is revealed, so taps register
        // only on a row drawn in that state.
        buttonInstance = null;
        if (buttonShowedState != ButtonsState.LEFT_VISIBLE && buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = rightButton;
            buttonInstance2 = rightButton2;
            VoiceMailRecyclerViewAdapter.ViewHolder2 vh = (VoiceMailRecyclerViewAdapter.ViewHolder2) viewHolder;
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int tag) {
    }

    /**
     * Paints buttons only while a current row is set.
     */
    public void onDraw(Canvas c) {
        if (currentItemViewHolder != null) {
            drawButtons(c, currentItemViewHolder);
        }
    }

}
