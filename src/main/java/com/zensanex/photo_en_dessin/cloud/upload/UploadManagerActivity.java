/*
 * Shows UploadPhotoService.uploads, the service's static list, through an UploadListAdapter, and
 * listens to the service only while resumed. The row images store their item's id in
 * selectedItemId before retrySelected runs or dialog 2 opens. Both of those look the item up again
 * with UploadPhotoService.find. A retry puts a FAILED item back to WAITING and starts the service,
 * and a cancel removes it from the list.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.valtavik.imagefilter.ImageUtils;
import com.zensanex.photo_en_dessin.R;

import java.io.File;
import java.util.HashMap;

/**
 * Lists the uploads of this process with their state. A failed one can be retried (its refresh
 * image) or cancelled (its cancel image, dialog 2).
 */
public class UploadManagerActivity extends ListActivity implements UploadCallback {

    /** Id of the upload whose cancel or refresh image was tapped. */
    int selectedItemId;

    private UploadListAdapter adapter;

    /** Thumbnails by file path, decoded once. */
    private final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new UploadListAdapter(this, this, UploadPhotoService.uploads);
        setListAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UploadPhotoService.listener = this;
        // Redraws on resume, since changes made while the activity was paused sent no callback
        // here.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Clears the listener only if it is still this activity, leaving another activity's
        // registration in place.
        if (UploadPhotoService.listener == this)
            UploadPhotoService.listener = null;
        super.onPause();
    }

    @Override
    public void onCallback() {
        adapter.notifyDataSetChanged();
    }

    /** Puts the thumbnail of filePath into imageView. */
    void showThumbnail(ImageView imageView, String filePath) {
        Bitmap thumbnail = thumbnails.get(filePath);
        if (thumbnail == null) {
            // Each path is decoded once through ImageUtils.loadScaledBitmap with 96 and true; the
            // map keeps every thumbnail for the activity's lifetime.
            thumbnail = ImageUtils.loadScaledBitmap(this, Uri.fromFile(new File(filePath)), 96, true);
            thumbnails.put(filePath, thumbnail);
        }
        imageView.setImageBitmap(thumbnail);
    }

    /** Queues the selected failed upload again. */
    void retrySelected() {
        UploadItem item = UploadPhotoService.find(selectedItemId);
        // Only a FAILED item is queued again; an unknown id or any other status does nothing.
        if (item != null && item.status == UploadStatus.FAILED) {
            item.status = UploadStatus.WAITING;
            adapter.notifyDataSetChanged();
            startService(new Intent(this, UploadPhotoService.class));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 2)
            return null;
        // Dialog 2 removes the failed upload selected by its cancel image.
        return new AlertDialog.Builder(this)
                .setMessage(R.string.upload_cancel_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UploadItem item = UploadPhotoService.find(selectedItemId);
                        // Checked again on confirm, since the item may have been removed or
                        // changed since the dialog opened.
                        if (item != null && item.status == UploadStatus.FAILED) {
                            UploadPhotoService.uploads.remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
