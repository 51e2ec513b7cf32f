package org.jkiss.utils;

/**
 * Stand-in for the host's API: the host's string helpers.
 */
public class CommonUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Anything but "true" (in any case) reads as false; only a missing value gives the default.
     */
    public static boolean getBoolean(String value, boolean defaultValue) {
        return isEmpty(value) ? defaultValue : Boolean.parseBoolean(value);
    }
}
