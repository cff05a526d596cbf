/*
 * Photos and posters keep only Glide's decoded, transformed result on disk, while other images
 * leave the choice to Glide's AUTOMATIC strategy.
 */
package cache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide's disk cache strategies for the kinds of images the app loads.
 */
public class CacheStrategy {
    public static final DiskCacheStrategy PHOTO = DiskCacheStrategy.RESOURCE;
    public static final DiskCacheStrategy POSTER = DiskCacheStrategy.RESOURCE;
    public static final DiskCacheStrategy STANDARD = DiskCacheStrategy.AUTOMATIC;
}
