/*
 * Turns a press-and-hold into repeated clicks by posting handlerRunnable on a main-looper Handler.
 * ACTION_DOWN clicks at once and schedules the first repeat after initialInterval. Each run
 * schedules the next one after normalInterval and then clicks. UP, CANCEL or a disabled view end
 * the repeats through stop, which also clears the pressed state.
 */
package com.selvalor.vpdp;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once when the view is pressed and, while it is held, clicks again
 * after initialInterval ms and then every normalInterval ms until it is released. The keypad's
 * delete key uses it so that holding the key keeps deleting.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    /**
     * The next run is posted before the click, so the click's own work does not push back the
     * schedule.
     */
    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // touchedView is null after stop, so a run that is already executing does nothing.
            if (touchedView == null) return;
            // Stops repeating once the view is disabled, e.g. while a call is being set up.
            if (touchedView.isEnabled()) {
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(touchedView);
            } else {
                stop();
            }
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    private void stop() {
        handler.removeCallbacks(handlerRunnable);
        if (touchedView != null) {
            touchedView.setPressed(false);
        }
        touchedView = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any repeat left from an earlier press, so two chains never run at once.
                handler.removeCallbacks(handlerRunnable);
                touchedView = view;
                touchedView.setPressed(true);
                handler.postDelayed(handlerRunnable, initialInterval);
                clickListener.onClick(view);
                // Returning true consumes the down event, so the later UP and CANCEL reach this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stop();
                return true;
        }
        // Other actions such as MOVE are not consumed, and repeating continues even if the finger
        // slides off the view.
        return false;
    }
}
