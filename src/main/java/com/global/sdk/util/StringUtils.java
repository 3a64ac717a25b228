package com.global.sdk.util;

import java.math.BigDecimal;

public class StringUtils {

    /**
     * Null-safe equals; false when the first string is null.
     */
    public static boolean isEquals(String str1, String str2) {
        // isEquals(null, null) is false.
        return str1 != null && str1.equals(str2);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNoEmpty(String str) {
        return !isEmpty(str);
    }

    public static float toFloat(String str, float def) {
        if (str == null) {
            return def;
        }
        try {
            // Trimmed first, so " 2.5 " gives 2.5f.
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 0 when the text is not a number; a decimal text is cut to its whole part.
     */
    public static long toLong(String str) {
        if (str == null) {
            return 0;
        }
        try {
            // The fraction is cut toward zero: "12.9" gives 12, "-12.9" gives -12; past the long
            // range only the low 64 bits are kept.
            return new BigDecimal(str.trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Keeps only the digits, e.g. "22.000 VND" -> "22000".
     */
    public static String getNumbers(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII digits are kept; a sign or decimal point is dropped, so "-1.5" gives
            // "15".
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
