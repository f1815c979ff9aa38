/*
 * Static helpers over the SIP core. getLinphoneCalls wraps the core's call array in a fixed-size
 * list, so callers cannot add or remove calls through it.
 */
package com.selvalor.vpdp.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers over the SIP core.
 */
public final class LinphoneUtils {
    private LinphoneUtils() {
    }

    /** The core's calls, in the order it holds them. */
    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return Arrays.asList(lc.getCalls());
    }
}
