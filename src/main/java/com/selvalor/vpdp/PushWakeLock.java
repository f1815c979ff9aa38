/*
 * Holds one static screen-waking wake lock for incoming pushes. acquireCpuWakeLock creates and
 * acquires it only when the field is null, and releaseCpuLock releases it and clears the field so
 * the next acquire builds a fresh one. Repeated acquires before a release do nothing, so one
 * release undoes any number of them.
 */
package com.selvalor.vpdp;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 푸시 수신시 wakelock 잡고 해제
 */
public class PushWakeLock {
    private static boolean isScreenLock;
    private static PowerManager.WakeLock sCpuWakeLock;
    private static KeyguardManager.KeyguardLock mKeyguardLock;

    static void acquireCpuWakeLock(Context context) {
        Log.e("PushWakeLock", "Acquiring cpu wake lock");
        Log.e("PushWakeLock", "wake sCpuWakeLock = " + sCpuWakeLock );
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // 화면을 켜고, 해제 후에도 잠시 켜진 상태 유지
        sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                PowerManager.ON_AFTER_RELEASE|
                PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "vpdpv2:hello");

        // No timeout is given, so the lock stays held until releaseCpuLock runs.
        sCpuWakeLock.acquire();


    }

    static void releaseCpuLock() {
        Log.linphone("PushWakeLock", "Releasing cpu wake lock");

        Log.linphone("PushWakeLock", "relase sCpuWakeLock = " + sCpuWakeLock );

        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }


    }

}
