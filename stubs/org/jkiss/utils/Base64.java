package org.jkiss.utils;

/**
 * Stand-in for the host's API: Base64 decoding that allows line breaks, as pasted keys have them.
 */
public class Base64 {
    public static byte[] decode(String value) {
        return java.util.Base64.getMimeDecoder().decode(value);
    }
}
