/*
 * View click listener that reloads the owning FlickrMainActivity's content by calling its refresh
 * method on every click.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.view.View;

final class FlickrRefreshClickListener implements View.OnClickListener {

	final FlickrMainActivity activity;

	FlickrRefreshClickListener(FlickrMainActivity owner) {
		super();
		activity = owner;
	}

	public final void onClick(View view) {
		activity.refresh();
	}
}
