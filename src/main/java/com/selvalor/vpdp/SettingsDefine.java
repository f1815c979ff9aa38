package com.selvalor.vpdp;

/**
 * Preference keys shared by the settings code.
 */
public class SettingsDefine {
    /** "1" when the user's age may be used, "0" when not (from FEATURE_CTRL USER_AGE). */
    public static final String PREFS_USER_AGE_ENABLE = "PREFS_USER_AGE_ENABLE";
    /** The user's age in years, 0 when unknown. */
    public static final String PREFS_USER_AGE = "PREFS_USER_AGE";
    /** Speaker mode at call start; the dialer settings' speaker mode page writes this key. */
    public static final String PREFS_SPEAKER_MODE = "SPEAKER_PHONE_MODE";
}
