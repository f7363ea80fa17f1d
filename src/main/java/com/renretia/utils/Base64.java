package com.renretia.utils;

/**
 * Base64 decoding as android.util.Base64 does it: line breaks and other whitespace are skipped.
 */
public class Base64 {
    /**
     * Decodes standard Base64 text; flags are accepted for compatibility, padding is optional.
     */
    public static byte[] decode(String str, int flags) {
        // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks.
        // flags is never read.
        return java.util.Base64.getMimeDecoder().decode(str);
    }
}
