package com.dormedor.aam.util;

/**
 * Base64 encoding, delegated to android.util.Base64 (flags as there; 0 is DEFAULT).
 */
public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
