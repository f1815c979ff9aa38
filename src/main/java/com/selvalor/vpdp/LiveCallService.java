package com.selvalor.vpdp;

import android.telecom.InCallService;

public class LiveCallService extends InCallService {
    private static LiveCallService sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the latest created instance. getInstance returns null before any onCreate.
        sInstance = this;
    }

    public static LiveCallService getInstance() {
        return sInstance;
    }
}
