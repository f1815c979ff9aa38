package com.selvalor.vpdp;

import android.telecom.InCallService;

public class LiveCallService extends InCallService {
    private static LiveCallService sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the latest created instance until it is destroyed. getInstance returns null before any onCreate.
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    public static LiveCallService getInstance() {
        return sInstance;
    }
}
