/*
 * Blank checks for strings that treat null like empty.
 */
package com.renvinix.znlib.util;

/**
 * String checks.
 */
public class StringUtil {

    /** True for null, "" and text made only of blanks. */
    public static boolean isNullString(String str) {
        // trim drops characters up to and including space, so "\t\n" also counts as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNullString(String str) {
        return !isNullString(str);
    }
}
