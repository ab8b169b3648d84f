/*
 * Base for the Flickr screens that turn a chosen photo into a file. download remembers the target
 * path and URL, creates the folders and starts a SaveImageThread; retryDownload starts another
 * thread with the same values; returnPhoto ends the activity with the file. The handler is an
 * ImageLoadHandler created in onCreate. ThumbnailTask also uses downloadToStream to fetch
 * thumbnails into memory.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cloud.CloudBaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a photo of the cloud into a file, shows it in imageView and returns it to the caller
 * as a gallery pick does (RESULT_OK, the file's Uri as data). A failed download asks to retry.
 */
public class FlickrListCloud extends CloudBaseActivity {

    ImageView imageView;
    Handler handler;

    private String filePath;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new ImageLoadHandler(this, this);
    }

    final void download(String filePath, String imageUrl) {
        this.filePath = filePath;
        this.imageUrl = imageUrl;
        // Creates the missing parent folders before the thread writes the file; the result of
        // mkdirs is not checked.
        new File(filePath).getParentFile().mkdirs();
        retryDownload();
    }

    /**
     * Reuses the path and URL stored by the last download, so it must only follow a call to
     * download.
     */
    final void retryDownload() {
        new SaveImageThread(this, filePath, imageUrl).start();
    }

    final void showRetryDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.an_error_occurred)
                .setPositiveButton(R.string.flickr_retry, new CloudRetryClickListener(this))
                .setNegativeButton(R.string.cancel, new CloudNoOpClickListener(this)).show();
    }

    final void returnPhoto(String filePath) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(filePath))));
        finish();
    }

    /**
     * Copies what the URL holds into the stream; false when it can't be read completely.
     */
    static boolean downloadToStream(String url, OutputStream outStream) {
        try {
            // The output stream is not closed here, since the caller owns it. Any IOException,
            // including one midway, returns false, and the bytes already written stay in
            // outStream.
            InputStream in = new URL(url).openStream();
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    outStream.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
