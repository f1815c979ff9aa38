package com.selvalor.vpdp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class VoiceMailSwipeController extends ItemTouchHelper.Callback {

    private static String TAG = "com.selvalor.vpdp.VoiceMailSwipeController";

    private MyApplication myApp = null;

    private boolean swipeBack = false;
    private ButtonsState buttonShowedState = ButtonsState.GONE;

    private static final float buttonWidth = 160;
    private static final float buttonPadding = 10;
    private RectF buttonInstance = null;

    private RecyclerView.ViewHolder currentItemViewHolder = null;

    private VoiceMailSwipeControllerActions buttonsActions = null;

    public VoiceMailSwipeController(VoiceMailSwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;

        MainActivity ma = MainActivity.instance();
        if( ma == null ) {
            return;
        }
        myApp = (MyApplication) ma.getApplicationContext();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder.getAdapterPosition() == 9) return makeMovementFlags(0, 0);
        if (viewHolder.getAdapterPosition() == 10) return makeMovementFlags(0, 0);
        return makeMovementFlags(0, ItemTouchHelper.START);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        android.util.Log.d("20200813", "onMove : orig: " + viewHolder.getAdapterPosition() + ", target: " + target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        android.util.Log.d(TAG, "20210701 20200812 onSwiped : direction: " + direction + ", id: " + viewHolder.getBindingAdapterPosition());
        MainActivity ma = MainActivity.instance();
        if( ma == null ) {
            return;
        }
        MyApplication myApp = (MyApplication) ma.getApplicationContext();
        if( myApp == null ) {
            return;
        }

        VoiceMailListItems tmp = null;
        try {
            tmp = myApp.voiceMailListItemsArrayList.get(viewHolder.getBindingAdapterPosition());
        } catch( Exception e ) {
            e.printStackTrace();
            return;
        }

        if( tmp == null ) {
            return;
        }

        myApp.voiceMailListItemsArrayList.remove(viewHolder.getBindingAdapterPosition());
        ma.SaveVoiceMailListItemsArrayList(myApp.voiceMailListItemsArrayList);
        if( myApp.voiceMailListItemsArrayList.size() == 0 ) {
            if( myApp.adapter_voiceMailEdit != null ) {
                myApp.adapter_voiceMailEdit.notifyDataSetChanged();
            }
            if( myApp.adapter_voiceMail != null ) {
                myApp.adapter_voiceMail.notifyDataSetChanged();
            }
        }

        final RecyclerView.ViewHolder viewHolder1 = viewHolder;
        ma.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( myApp.adapter_voiceMail != null ) {
                    myApp.adapter_voiceMail.notifyItemRemoved(viewHolder1.getBindingAdapterPosition());
                }
            }
        });

        // Recount unread voice mails after the removal
        int unReadVoiceMailCount = 0;
        for( int i=0; i<myApp.voiceMailListItemsArrayList.size(); i++ ) {
            VoiceMailListItems tmp2 = null;
            try {
                tmp2 = myApp.voiceMailListItemsArrayList.get(i);
            } catch( Exception e ) {
                e.printStackTrace();
                continue;
            }

            if( tmp2 == null ) {
                continue;
            }

            if( tmp2.getState() == 0 ) {
                unReadVoiceMailCount++;
            }
        }

        myApp.voiceMailCnt = unReadVoiceMailCount;

        BottomNavigationView navView = (BottomNavigationView) ma.findViewById(R.id.nav_view);
        if( navView != null ) {
            final int unReadVoiceMailCountFinal = unReadVoiceMailCount;
            ma.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final BottomNavigationView navBar = (BottomNavigationView) ma.findViewById(R.id.nav_view);

                    Log.cwd(TAG, "20210602 20200304 - removeBadge l:173");
                    MainActivity.removeBadge(navBar, R.id.navigation_voicemail);

                    if (unReadVoiceMailCountFinal >= 1) {
                        try {
                            MainActivity.showBadge(ma, navBar, R.id.navigation_voicemail, String.valueOf(unReadVoiceMailCountFinal));
                        } catch( Exception e ) {
                            e.printStackTrace();
                            MainActivity.showBadge(ma, navBar, R.id.navigation_voicemail, "");
                        }
                    }
                    SharedPreferences pref = ma.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = pref.edit();
                    prefsEditor.putString("VOICE_MAIL_COUNT", String.valueOf(myApp.voiceMailCnt));
                    prefsEditor.apply();

                    Log.cwd(TAG, "20210714 20210602 20200304 - myApp.voiceMailCnt : " + myApp.voiceMailCnt);

                    if (myApp.voiceMailCnt >= 1) {

                        BottomNavigationView navBar2 = (BottomNavigationView) ma.findViewById(R.id.nav_view);

                        try {
                            MainActivity.removeBadge(navBar2, R.id.navigation_voicemail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            MainActivity.showBadge(ma, navBar2, R.id.navigation_voicemail, String.valueOf(myApp.voiceMailCnt));
                        } catch (Exception e) {
                            e.printStackTrace();
                            MainActivity.showBadge(ma, navBar2, R.id.navigation_voicemail, "");
                        }

                        String NOTIFICATION_CHANNEL_ID = ma.getString(R.string.default_notification_channel_id_vm1);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                pendingIntent = PendingIntent.getActivity(ma.getApplicationContext(), 0,
                                        new Intent(ma.getApplicationContext(), MainActivity.class),
                                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntent = PendingIntent.getActivity(ma.getApplicationContext(), 0,
                                        new Intent(ma.getApplicationContext(), MainActivity.class),
                                        PendingIntent.FLAG_ONE_SHOT);
                            }

                            Bitmap icon = BitmapFactory.decodeResource(ma.getResources(), R.mipmap.ic_launcher);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(ma.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                                    .setCategory(Notification.CATEGORY_ALARM)
                                    .setPriority(Notification.PRIORITY_LOW)
                                    .setLargeIcon(icon)
                                    .setSmallIcon(R.drawable.ic_icon_small_brand_color)
                                    .setNumber(myApp.voiceMailCnt)
                                    .setContentTitle("Unread VoiceMail : " + myApp.voiceMailCnt);

                            builder.setDefaults(0);
                            builder.setContentIntent(pendingIntent);
                            builder.setChannelId(ma.getString(R.string.default_notification_channel_id_vm1));

                            NotificationManager notificationManager = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.notify(1226, builder.build());
                                Log.linphone("20200305", "notificationManager.notify(1226)");
                            }
                        }
                    } else {
                        BottomNavigationView navBar2 = (BottomNavigationView) ma.findViewById(R.id.nav_view);
                        MainActivity.removeBadge(navBar2, R.id.navigation_voicemail);

                        String NOTIFICATION_CHANNEL_ID = ma.getString(R.string.default_notification_channel_id_vm1);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                pendingIntent = PendingIntent.getActivity(ma.getApplicationContext(), 0,
                                        new Intent(ma.getApplicationContext(), MainActivity.class),
                                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                pendingIntent = PendingIntent.getActivity(ma.getApplicationContext(), 0,
                                        new Intent(ma.getApplicationContext(), MainActivity.class),
                                        PendingIntent.FLAG_ONE_SHOT);
                            }

                            Bitmap icon = BitmapFactory.decodeResource(ma.getResources(), R.mipmap.ic_launcher);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(ma.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                                    .setCategory(Notification.CATEGORY_ALARM)
                                    .setPriority(Notification.PRIORITY_LOW)
                                    .setLargeIcon(icon)
                                    .setSmallIcon(R.drawable.ic_icon_small_brand_color)
                                    .setNumber(myApp.voiceMailCnt)
                                    .setContentTitle("Unread VoiceMail : " + myApp.voiceMailCnt);

                            builder.setDefaults(0);
                            builder.setContentIntent(pendingIntent);
                            builder.setChannelId(ma.getString(R.string.default_notification_channel_id_vm1));

                            NotificationManager notificationManager = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.notify(1226, builder.build());
                                Log.linphone("20200305", "notificationManager.notify(1226)");
                            }
                        }

                        // No unread voice mail left: drop the notification
                        NotificationManager notificationManager = (NotificationManager) ma.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(1226);
                        }

                    }
                }
            });
        }


        myApp.vmControl = 2;
        myApp.vmIdx = (int) (tmp.getTimeStamp() / 1000);
        myApp.vmTimeStamp = tmp.getTimeStamp();
        myApp.vmInfoNum = 1;
        myApp.vmInfoNumTimeStamp[0] = tmp.getTimeStamp();

        TcpVmItemControl tcpVmItemControl = myApp.getTcpVmItemControl();
        if( tcpVmItemControl == null ) {
            tcpVmItemControl = new TcpVmItemControl(ma);
            myApp.setTcpVmItemControl(tcpVmItemControl);
        }
        try {
            Log.cwd(TAG, "20210811 01 - 20210811 01 002 - ready_TCP_VM_ITEM_CONTROL ");
            tcpVmItemControl.ready_TCP_VM_ITEM_CONTROL();
        } catch( Exception e ) {
            e.printStackTrace();
        }
        Log.cwd(TAG, "20210701 - ready_TCP_VM_ITEM_CONTROL : viewHolder.getAdapterPosition() " + viewHolder.getAdapterPosition());
        Log.cwd(TAG, "20210701 - ready_TCP_VM_ITEM_CONTROL : viewHolder.getBindingAdapterPosition() " + viewHolder.getBindingAdapterPosition());
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (swipeBack) {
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
                    dX = Math.min(dX, -buttonWidth);
                    viewHolder.itemView.setClickable(false);
                    viewHolder.itemView.setLongClickable(false);

                    for( int i=0; i<myApp.recyclerView_voiceMail.getAdapter().getItemCount(); i++ ) {
                        try {
                            RecyclerView.ViewHolder viewHolder2 = recyclerView.findViewHolderForAdapterPosition(i);
                            if( viewHolder2 != null ) {
                                viewHolder2.itemView.setClickable(false);
                                viewHolder2.itemView.setLongClickable(false);
                            }
                        } catch( Exception e ) {
                            android.util.Log.d(TAG, "Error : myApp.recyclerView_voiceMail.findViewHolderForAdapterPosition(i) : " + i);
                            e.printStackTrace();
                        }
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            else {
                setTouchListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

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
                swipeBack = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if (swipeBack) {
                    if (dX < -buttonWidth) buttonShowedState = ButtonsState.RIGHT_VISIBLE;
                    else if (dX > buttonWidth) buttonShowedState = ButtonsState.LEFT_VISIBLE;

                    if (buttonShowedState != ButtonsState.GONE) {
                        setTouchDownListener(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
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
                    VoiceMailSwipeController.super.onChildDraw(c, recyclerView, viewHolder, 0F, dY, actionState, isCurrentlyActive);
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setItemsClickable(recyclerView, true);
                    swipeBack = false;

                    if (buttonsActions != null && buttonInstance != null && buttonInstance.contains(event.getX(), event.getY())) {
                        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                            buttonsActions.onLeftClicked(viewHolder.getAdapterPosition());
                        } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                            buttonsActions.onRightClicked(viewHolder.getAdapterPosition());
                        }
                    }
                    buttonShowedState = ButtonsState.GONE;

                    VoiceMailRecyclerViewAdapter.ViewHolder2 r_holder = (VoiceMailRecyclerViewAdapter.ViewHolder2) viewHolder;

                    currentItemViewHolder = null;
                }
                return false;
            }
        });
    }

    private void setItemsClickable(RecyclerView recyclerView, boolean isClickable) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            recyclerView.getChildAt(i).setClickable(isClickable);
        }
    }

    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        MainActivity ma = MainActivity.instance();
        if( ma == null ) {
            return;
        }

        float buttonWidthWithoutPadding = buttonWidth - buttonPadding;
        float corners = 10;

        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        RectF rightButton = new RectF(itemView.getRight() - buttonWidthWithoutPadding, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        p.setColor(ContextCompat.getColor(ma, R.color.Red));
        c.drawRoundRect(rightButton, corners, corners, p);
        drawText("Delete", c, rightButton, p, 1);

        buttonInstance = null;
        if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
            buttonInstance = rightButton;
            VoiceMailRecyclerViewAdapter.ViewHolder2 r_holder = (VoiceMailRecyclerViewAdapter.ViewHolder2) viewHolder;
        }
    }

    private void drawText(String text, Canvas c, RectF button, Paint p, int direction) {
        float textSize = 30;
        p.setColor(Color.WHITE);
        p.setAntiAlias(true);
        p.setTextSize(textSize);

        float textWidth = p.measureText(text);
        c.drawText(text, button.centerX() - textWidth / 2, button.centerY() + textSize / 2, p);
    }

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
        return true;
    }

}
