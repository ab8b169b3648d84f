/*
 * Caches the five row views that getView looks up once per inflated row; it is stored in the row's
 * tag so recycled rows are rebound without searching again.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds pointers to the views used as list items.
 */
final class ViewHolder {

    public TextView socialName;

    public ImageView fileImage;

    public TextView fileName;

    public ImageView statusImage;

    public ImageView cancelButton;

    final UploadListAdapter adapter;
    
    ViewHolder(final UploadListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
