/*
 * Handles the Yes button of the Flickr disconnect confirmation: initialises the Flickr client with
 * the activity, clears AccountStore, and only then calls updateFlickrState, so the refresh follows
 * the clearing.
 */
package com.zensanex.photo_en_dessin;

import android.content.DialogInterface;

import com.zensanex.photo_en_dessin.cloud.flickr.FlickrClient;
import com.zensanex.photo_en_dessin.cache.AccountStore;

final class FlickrDisconnectListener implements DialogInterface.OnClickListener {

	final FlickrPrefClickListener parent;
	FlickrDisconnectListener(FlickrPrefClickListener parent) {
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		FlickrClient.getInstance();
		FlickrClient.initCloud(parent.activity);
		AccountStore.clear(parent.activity);
		parent.activity.updateFlickrState();
	}
}
