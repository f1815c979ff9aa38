/*
 * Sends the launcher badge broadcast carrying the count, this app's package name and the class of
 * its launcher activity. Clearing the badge is the same broadcast with a count of 0. Nothing is
 * sent when the package has no launch intent, or when that intent names no component, because the
 * class name could not be filled in.
 */
package com.selvalor.vpdp;

import android.content.Context;
import android.content.Intent;

/**
 * The unread voicemail count on the app's launcher icon, for launchers that take the badge
 * broadcast.
 */
public class BadgeUtils {

    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) return;
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }
}
