/*
 * Receives a download's outcome for FlickrListCloud. Message 50 loads the saved file as a Drawable
 * into the cloud's imageView and passes the path to returnPhoto. Message 51 shows the retry
 * dialog.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.zensanex.photo_en_dessin.cache.ActivityHandler;

final class ImageLoadHandler extends ActivityHandler {
	final FlickrListCloud cloud;

	ImageLoadHandler(FlickrListCloud owner, FlickrListCloud activity) {
		super(activity);
		cloud = owner;
	}

	public final void handleMessage(Message msg) {
		// Nothing is handled once the activity is gone or finishing.
		if (activityRef.get() == null || activityRef.get().isFinishing()) {
			return;
		}
		super.handleMessage(msg);
		switch (msg.what) {
		case 50:
			String filePath = (String) msg.obj;
			Drawable drawable = Drawable.createFromPath(filePath);
			cloud.imageView.setImageDrawable(drawable);
			cloud.returnPhoto(filePath);
			break;
		case 51:
			cloud.showRetryDialog();
			break;
		}
	}
}
