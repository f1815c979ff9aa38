/*
 * Briefly shows the activation layout, then closes itself 300 ms after every start with a slide
 * transition.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class ActivationActivity extends AppCompatActivity { 
    private Context mContext;
    private ActivationActivity activationActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);

        mContext = this;
        activationActivity = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A no-argument Handler binds to the current thread's looper, which is the main one
        // because onStart runs on the UI thread. Calling overridePendingTransition right after
        // finish applies the slide to the closing animation.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_bottom);
            }
        }, 300);
    }
}
