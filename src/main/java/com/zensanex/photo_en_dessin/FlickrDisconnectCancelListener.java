/*
 * Handles the No button of the Flickr disconnect confirmation: nothing is cleared, and
 * updateFlickrState on the activity is called.
 */
package com.zensanex.photo_en_dessin;

import android.content.DialogInterface;

final class FlickrDisconnectCancelListener implements DialogInterface.OnClickListener {
	final FlickrPrefClickListener parent;
	FlickrDisconnectCancelListener(FlickrPrefClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// restore state
		parent.activity.updateFlickrState();
	}
}
