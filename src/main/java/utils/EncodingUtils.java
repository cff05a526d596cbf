/*
 * Encodes the UTF-8 bytes of a text as URL-safe Base64 on one line, with no trailing '=' padding.
 */
package utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Makes the device keys safe to send in a URL.
 */
public class EncodingUtils {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
