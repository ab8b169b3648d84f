/*
 * Handles taps on a failed upload's cancel button: it parses the upload id from the view's tag,
 * stores it as the activity's selected item and shows dialog 2.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {

	final UploadListAdapter adapter;
	
    CancelClickListener(final UploadListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        // Untagged views are ignored.
        if (view.getTag() == null) {
            return;
        } else {
            adapter.activity.selectedItemId = Integer
                    .parseInt(view.getTag().toString());
            adapter.activity.showDialog(2);
            return;
        }
    }

}
