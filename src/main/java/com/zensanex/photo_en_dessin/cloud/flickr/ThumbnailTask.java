/*
 * Fetches the whole image into memory with FlickrListCloud.downloadToStream, reads its size, then
 * decodes it at a power-of-two sample size. onPostExecute hands the bitmap, or null on failure, to
 * ImageLoader.onLoaded.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;

/**
 * Downloads one thumbnail and decodes it no larger than needed for the grid.
 */
final class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

    private final ImageLoader loader;
    private final String url;

    ThumbnailTask(ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!FlickrListCloud.downloadToStream(url, bytes)) {
            return null;
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        // Doubles the sample while the short side would stay at least THUMBNAIL_SIZE. For 1024 ×
        // 768, 768/2 = 384 and 768/4 = 192 pass but 768/8 = 96 fails, so the image decodes at
        // sample 4, as 256 × 192.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2)
                >= ImageLoader.THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Bytes that aren't an image leave the bounds at -1, so the loop never runs and this
        // decode returns null.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        loader.onLoaded(url, bitmap);
    }
}
