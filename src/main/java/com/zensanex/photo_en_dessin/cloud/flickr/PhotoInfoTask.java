package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class PhotoInfoTask extends AsyncTask {

	private WeakReference<FlickrMainActivity> activityRef;

	public PhotoInfoTask(FlickrMainActivity activity) {
		super();
		activityRef = new WeakReference<FlickrMainActivity>(activity);
	}

	/**
	 * Task parameters are ignored.
	 */
	protected final Object doInBackground(Object params[]) {
		return fetchInfo();
	}

	private com.a.a.e.e fetchInfo() {
		if (activityRef.get() == null) {
			return null;
		}
		com.a.a.e.e result = null;
		FlickrClient.getInstance();
		// This call is not authenticated. If getPhotosApi returns null, the call below throws
		// inside the try and is reported like any load error.
		com.a.a.b.a api = FlickrClient.getPhotosApi();
		Set extras = new HashSet();
		extras.add("tags");
		extras.add("geo");
		extras.add("owner_name");
		extras.add("views");
		int number = activityRef.get().page;
		try {
			result = api.a(extras, number);
		} catch (Exception e) {
			// This is called on the worker thread, and afterwards null is passed to
			// onPhotosLoaded.
			activityRef.get().onLoadError(e);
			e.printStackTrace();
		}
		return result;
	}

	protected final void onPostExecute(Object result) {
		com.a.a.e.e photos = (com.a.a.e.e) result;
		if (activityRef.get() != null) {
			activityRef.get().onPhotosLoaded(photos);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
