package com.selvalor.vpdp;

/**
 * Preference keys shared by the settings code.
 */
public class SettingsDefine {
    /** "1" when the user's age may be used, "0" when not (from FEATURE_CTRL USER_AGE). */
    public static final String PREFS_USER_AGE_ENABLE = "PREFS_USER_AGE_ENABLE";
    /** The user's age in years, 0 when unknown. */
    public static final String PREFS_USER_AGE = "PREFS_USER_AGE";
    /** The speakerphone choice of the dialer settings, also read as "SPEAKER_PHONE_MODE". */
    public static final String PREFS_SPEAKER_MODE = "SPEAKER_PHONE_MODE";
}
