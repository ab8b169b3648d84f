/*
 * Reads the upload id from the tapped view's tag and hands it to the activity through
 * selectedItemId, then calls retrySelected, which reads it back.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

import android.view.View;

/**
 * Used on the refresh image of a failed upload. It stores the row's upload id in the activity and
 * queues that upload again.
 */
final class RefreshClickListener implements View.OnClickListener {

    final UploadListAdapter adapter;

    RefreshClickListener(final UploadListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        // An untagged view is ignored; a tag whose text isn't a decimal int throws
        // NumberFormatException.
        if (view.getTag() == null)
            return;
        adapter.activity.selectedItemId = Integer.parseInt(view.getTag().toString());
        adapter.activity.retrySelected();
    }
}
