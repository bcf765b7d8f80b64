package com.base.util;

public class StringUtil {
    /**
     * True for null, "" and strings of white space only.
     */
    public static boolean isBlank(String value) {
        // trim only strips characters up to U+0020. A string of non-breaking spaces is therefore
        // not blank.
        return value == null || value.trim().length() == 0;
    }
}
