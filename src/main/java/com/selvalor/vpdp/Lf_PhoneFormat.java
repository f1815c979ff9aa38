/*
 * Turns raw phone-number strings into display text with dashes, parentheses and spaces. The static
 * number method strips separators, then picks a layout by length and leading prefix, and passes
 * any other input to PhoneNumberUtils. FormatUtil.phone is a separate dash-only scheme. Neither
 * keeps state. FormatUtil is an inner, non-static class, so creating it needs an enclosing
 * Lf_PhoneFormat instance.
 */
package com.selvalor.vpdp;

import android.os.Build;
import android.telephony.PhoneNumberUtils;

import java.util.Locale;

public class Lf_PhoneFormat {
	public final static String TAG = Lf_PhoneFormat.class.getName();
	
	public class FormatUtil {
        /**
         * Returns "" for null. Strings that match no pattern come back unchanged, because
         * replaceFirst only rewrites a match.
         */
        public String phone(String str) {
            if(str == null) {
                return "";
            } else {
                int length = str.length();
                // Eight digits split 4-4 and twelve digits split 4-4-4, e.g. "123456789012"
                // becomes "1234-5678-9012".
                if(length == 8) {
                    return str.replaceFirst("^([0-9]{4})([0-9]{4})$", "$1-$2");
                }
                if (length == 12) {
                    return str.replaceFirst("(^[0-9]{4})([0-9]{4})([0-9]{4})$", "$1-$2-$3");
                }
                // A leading "02" or a three-digit group comes first, then 3 or 4 digits, then the
                // last four: "0212345678" gives "02-1234-5678" and "01012345678" gives
                // "010-1234-5678". The three-digit alternative has no anchor, so when there are
                // extra leading characters the match starts later and those characters stay in
                // front.
                return str.replaceFirst("(^02|[0-9]{3})([0-9]{3,4})([0-9]{4})$", "$1-$2-$3");
            }
        }
    }

	/**
	 * Null or empty input gives "". Strings starting with "*" or containing "," are returned
	 * before separators are stripped, so they keep their exact form.
	 */
	public static String number(String strNumber) {
		if (strNumber == null) return "";
		if (strNumber.length() <= 0) return "";
		if (strNumber.startsWith("*", 0)) return strNumber;
        if (strNumber.contains(",")) return strNumber;
        
		// Lengths below count the characters left after stripping, so "(234) 567-8901" is measured
		// as 10.
		strNumber = PhoneNumberUtils.stripSeparators(strNumber);
		
		String strFormat = "";
		// Locale strings such as "en_US" select this branch. The other branch uses the same table
		// except for the "9999" case.
		if (Locale.getDefault().toString().endsWith("_US")) {
			// [US]
			if (strNumber.length() == 1) {
				strFormat = strNumber.replaceFirst("^([0-9]{1})$", "$1");
			} else if (strNumber.length() == 2) {
				strFormat = strNumber.replaceFirst("^([0-9]{2})$", "$1");
			} else if (strNumber.length() == 3) {
				strFormat = strNumber.replaceFirst("^([0-9]{3})$", "$1");
			} else if (strNumber.length() == 4) {
				// Under a US locale "9999" stays whole instead of becoming "999-9".
				if (strNumber.equalsIgnoreCase("9999")) {
					strFormat = strNumber.replaceFirst("^([0-9]{3})([0-9]{1})$", "$1$2");
				} else {
					strFormat = strNumber.replaceFirst("^([0-9]{3})([0-9]{1})$", "$1-$2");
				}
			} else if (strNumber.length() == 5) {
				strFormat = strNumber.replaceFirst("^([0-9]{3})([0-9]{2})$", "$1-$2");
			} else if (strNumber.length() == 6) {
				strFormat = strNumber.replaceFirst("^([0-9]{3})([0-9]{3})$", "$1-$2");
			} else if (strNumber.length() == 7) {
				strFormat = strNumber.replaceFirst("(^[0-9]{3})([0-9]{4})$", "$1-$2");
			} else if (strNumber.length() == 8) {
				strFormat = strNumber.replaceFirst("(^[0-9]{3})([0-9]{3})([0-9]{2})$", "($1) $2-$3");
			} else if (strNumber.length() == 9) {
				strFormat = strNumber.replaceFirst("(^[0-9]{3})([0-9]{3})([0-9]{3})$", "($1) $2-$3");
			} else if (strNumber.length() == 10) {
				// Ten digits give "(234) 567-8901". Eight and nine digits use the same layout with
				// a shorter last group.
				strFormat = strNumber.replaceFirst("(^[0-9]{3})([0-9]{3})([0-9]{4})$", "($1) $2-$3");
			} else if ((strNumber.length() == 11) && (strNumber.startsWith("1"))) {
				// An 11-digit number led by 1 keeps the 1 in front: "12345678901" gives "1 (234)
				// 567-8901".
				strFormat = strNumber.replaceFirst("(^[0-1]{1})([0-9]{3})([0-9]{3})([0-9]{4})$", "$1 ($2) $3-$4");
			} else if ((strNumber.length() == 12) && (strNumber.startsWith("11"))) {
				strFormat = strNumber.replaceFirst("(^[0-1]{2})([0-9]{3})([0-9]{3})([0-9]{4})$", "$1 ($2) $3-$4");
			} else if ((strNumber.length() == 12) && (strNumber.startsWith("+1"))) {
				strFormat = strNumber.replaceFirst("(^[+]{1})([1]{1})([0-9]{3})([0-9]{3})([0-9]{4})$",
						"$1$2 ($3) $4-$5");
			} else if (Build.VERSION.SDK_INT >= 21) { /* Android API 21(Android 5.0) */
				strFormat = PhoneNumberUtils.formatNumber(strNumber,
						Locale.getDefault().getCountry());
			} else {
				strFormat = PhoneNumberUtils.formatNumber(strNumber);
			}
		} else {
			// [Other locales]
			if (strNumber.length() == 1) {
				strFormat = strNumber.replaceFirst("^([0-9]{1})$", "$1");
			} else if (strNumber.length() == 2) {
				strFormat = strNumber.replaceFirst("^([0-9]{2})$", "$1");
			} else if (strNumber.length() == 3) {
				strFormat = strNumber.replaceFirst("^([0-9]{3})$", "$1");
			} else if (strNumber.length() == 4) {
				strFormat = strNumber.replaceFirst("^([0-9]{3})([0-9]{1})$", "$1-$2");
			} else if (strNumber.length() == 5) {
				strFormat = strNumber.replaceFirst("^([0-9]{3})([0-9]{2})$", "$1-$2");
			} else if (strNumber.length() == 6) {
				strFormat = strNumber.replaceFirst("^([0-9]{3})([0-9]{3})$", "$1-$2");
			} else if (strNumber.length() == 7) {
				strFormat = strNumber.replaceFirst("(^[0-9]{3})([0-9]{4})$", "$1-$2");
			} else if (strNumber.length() == 8) {
				strFormat = strNumber.replaceFirst("(^[0-9]{3})([0-9]{3})([0-9]{2})$", "($1) $2-$3");
			} else if (strNumber.length() == 9) {
				strFormat = strNumber.replaceFirst("(^[0-9]{3})([0-9]{3})([0-9]{3})$", "($1) $2-$3");
			} else if (strNumber.length() == 10) {
				strFormat = strNumber.replaceFirst("(^[0-9]{3})([0-9]{3})([0-9]{4})$", "($1) $2-$3");
			} else if ((strNumber.length() == 11) && (strNumber.startsWith("1"))) {
				strFormat = strNumber.replaceFirst("(^[0-1]{1})([0-9]{3})([0-9]{3})([0-9]{4})$", "$1 ($2) $3-$4");
			} else if ((strNumber.length() == 12) && (strNumber.startsWith("11"))) {
				strFormat = strNumber.replaceFirst("(^[0-1]{2})([0-9]{3})([0-9]{3})([0-9]{4})$", "$1 ($2) $3-$4");
			} else if ((strNumber.length() == 12) && (strNumber.startsWith("+1"))) {
				strFormat = strNumber.replaceFirst("(^[+]{1})([1]{1})([0-9]{3})([0-9]{3})([0-9]{4})$",
						"$1$2 ($3) $4-$5");
			} else if (Build.VERSION.SDK_INT >= 21) { /* Android API 21(Android 5.0) */
				strFormat = PhoneNumberUtils.formatNumber(strNumber,
						Locale.getDefault().getCountry());
			} else {
				strFormat = PhoneNumberUtils.formatNumber(strNumber);
			}
		}
		
		// A null or empty platform result falls back to the stripped number, so any non-empty
		// input yields a non-empty string.
		if( strFormat == null || strFormat.length() == 0) {
			strFormat = strNumber;
		}
		
		return strFormat;
	}

}
