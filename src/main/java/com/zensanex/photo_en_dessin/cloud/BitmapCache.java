/*
 * Wraps a BitmapLruCache, passing itself in, and casts what it returns back to Bitmap; the byte
 * limit is measured with byteCount.
 */
package com.zensanex.photo_en_dessin.cloud;

import android.graphics.Bitmap;

/**
 * Bitmaps in memory by key, the least recently used dropped once their bytes pass the limit.
 */
public final class BitmapCache {

    private final BitmapLruCache cache;

    public BitmapCache(int maxBytes) {
        cache = new BitmapLruCache(this, maxBytes);
    }

    public Bitmap get(String key) {
        return (Bitmap) cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    /**
     * Row bytes times height: a 100 × 100 bitmap at 4 bytes a pixel counts 400 × 100 = 40,000
     * bytes.
     */
    static int byteCount(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
