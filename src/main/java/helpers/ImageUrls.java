/*
 * Plain string concatenation with no separator, so base must end with its own delimiter.
 */
package helpers;

/**
 * Image references of the portal's data.
 */
public class ImageUrls {
    /** The reference of image number index under base; "" gives the bare number (an avatar). */
    public static String concat(String base, int index) {
        return base + index;
    }
}
