/*
 * Handles a tap on a grid cell by looking up the photo at that position in the activity's adapter
 * and asking the activity to download its large-size URL. It does nothing when there is no adapter
 * or photo. When storage is unavailable, it shows a short no-SD-card toast instead of downloading.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.googlecode.flickrjandroid.photos.Photo;
import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cache.ImageCache;

final class FlickrItemClickListener implements AdapterView.OnItemClickListener {

	final FlickrMainActivity activity;

	FlickrItemClickListener(FlickrMainActivity owner) {
		super();
		activity = owner;
	}

	public final void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if (activity.adapter == null) {
			return;
		}
		Photo photo = activity.adapter.photos.get(position);
		if (photo == null) {
			return;
		}
		if (!ImageCache.isStorageAvailable()) {
			Toast
					.makeText(activity, activity.getString(R.string.no_sd_card),
							0).show();
			return;
		}
		activity.downloadPhoto(photo.getLargeUrl());
	}
}
