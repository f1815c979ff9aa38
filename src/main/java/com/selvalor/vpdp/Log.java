/*
 * Thin static wrappers over android.util.Log. Each method passes tag and message straight through,
 * with no filtering or formatting, so the many channels differ only in level. e, exception and
 * null_pointer log at error, while i, v and w log at their own levels. Every other channel, d
 * included, logs at debug. TAG returns its argument unchanged.
 */
package com.selvalor.vpdp;

/**
 * The app's log: each channel hands on to android.util.Log under the caller's tag.
 */
public class Log {
    /**
     * Adds no prefix and does no shortening: the tag is exactly the name passed.
     */
    public static String TAG(String name) { return name; }

    /**
     * No method adds its own name to the output, so a line from d1 and one from tcp differ only in
     * tag and message.
     */
    public static void d(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void d1(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void d2(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void d4(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void d5(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void i(String tag, String msg) { android.util.Log.i(tag, msg); }
    public static void v(String tag, String msg) { android.util.Log.v(tag, msg); }
    public static void w(String tag, String msg) { android.util.Log.w(tag, msg); }
    public static void e(String tag, String msg) { android.util.Log.e(tag, msg); }
    /**
     * Same output as e: only the caller's tag and message show which path logged it.
     */
    public static void exception(String tag, String msg) { android.util.Log.e(tag, msg); }
    public static void null_pointer(String tag, String msg) { android.util.Log.e(tag, msg); }
    public static void cwd(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void bt(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void choi(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void tcp(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void linphone(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void activityOpen(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void networkChanged(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void txAppControl(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void txGetVmInfo(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void log20160715test(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void log20170629(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void log20170831GpsInfo(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void log_20190317(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void log_20190321(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void log_ConnectionDataDtmf(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void log_deConnectionClose(String tag, String msg) { android.util.Log.d(tag, msg); }
    public static void log_deConnectionCloseResult(String tag, String msg) { android.util.Log.d(tag, msg); }
}
