/*
 * An LRU cache of bitmaps whose capacity is measured in the bytes BitmapCache.byteCount reports
 * for each stored value, not in entries.
 */
package com.zensanex.photo_en_dessin.cloud;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache {
	final BitmapCache owner;

	BitmapLruCache(BitmapCache bitmapCache, int size) {
		super(size);
		this.owner = bitmapCache;
	}

	@Override
	protected final int sizeOf(Object key, Object value) {
		return BitmapCache.byteCount((Bitmap) value);
	}
}
