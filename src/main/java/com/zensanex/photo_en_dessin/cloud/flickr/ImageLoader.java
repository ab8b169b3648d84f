/*
 * displayImage shows a cached bitmap at once, and otherwise defers or starts a ThumbnailTask.
 * onLoaded, called from the task's onPostExecute, caches the result and sets it on every view
 * still asking for that URL.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zensanex.photo_en_dessin.cloud.BitmapCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads the grid's thumbnails off the UI thread into a BitmapCache. While busy (a fling) it only
 * shows what is cached and loads the rest once it is idle again.
 */
final class ImageLoader {

    static final int THUMBNAIL_SIZE = 150;

    /**
     * 4 MiB: a 150 × 150 thumbnail at 4 bytes a pixel counts 90,000 bytes, so about 46 of that
     * size fit.
     */
    private final BitmapCache cache = new BitmapCache(4 * 1024 * 1024);
    // The URL each view shows now; a recycled grid cell asks for another.
    private final Map<ImageView, String> requested = new HashMap<ImageView, String>();
    private final Map<ImageView, String> waiting = new HashMap<ImageView, String>();
    private final Set<String> loading = new HashSet<String>();
    private boolean busy;

    void displayImage(String url, ImageView imageView) {
        Bitmap bitmap = cache.get(url);
        // A miss sets null, clearing the image a recycled cell still showed.
        imageView.setImageBitmap(bitmap);
        requested.put(imageView, url);
        // Drops a URL deferred for this view earlier, so nothing is loaded for a request the view
        // has moved on from.
        waiting.remove(imageView);
        if (bitmap != null) {
            return;
        }
        if (busy) {
            waiting.put(imageView, url);
        } else {
            load(url);
        }
    }

    void setBusy(boolean busy) {
        this.busy = busy;
        if (!busy) {
            for (String url : waiting.values()) {
                load(url);
            }
            waiting.clear();
        }
    }

    private void load(String url) {
        // add returns false for a URL already loading, so two views asking for one URL start only
        // one task.
        if (loading.add(url)) {
            new ThumbnailTask(this, url).execute();
        }
    }

    final void onLoaded(String url, Bitmap bitmap) {
        // Removed even on failure, so the next displayImage of that URL tries again.
        loading.remove(url);
        if (bitmap == null) {
            return;
        }
        cache.put(url, bitmap);
        for (Map.Entry<ImageView, String> entry : requested.entrySet()) {
            if (url.equals(entry.getValue())) {
                entry.getKey().setImageBitmap(bitmap);
            }
        }
    }
}
