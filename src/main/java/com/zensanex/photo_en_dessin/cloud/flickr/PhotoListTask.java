package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.AsyncTask;

import com.a.a.a_2;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class PhotoListTask extends AsyncTask {

	private WeakReference<FlickrMainActivity> activityRef;

	public PhotoListTask(FlickrMainActivity activity) {
		super();
		activityRef = new WeakReference<FlickrMainActivity>(activity);
	}

	/**
	 * Only params[0] is read, so at least one request must be passed.
	 */
	protected final Object doInBackground(Object params[]) {
		return fetchPhotos((com.a.a.c.a[]) params);
	}

	private com.a.a.e.e fetchPhotos(com.a.a.c.a requests[]) {
		// The weak reference lets the activity be collected while loading. If it is gone, nothing
		// is fetched.
		if (activityRef.get() == null) {
			return null;
		}
		com.a.a.c.d accessToken = requests[0].a();
		com.a.a.e.e result = null;
		FlickrClient.getInstance();
		a_2 api = FlickrClient.createAuthenticatedApi(accessToken.a(),
				accessToken.b());
		Set extras = new HashSet();
		extras.add("url_sq");
		extras.add("url_l");
		extras.add("views");
		com.a.a.d.b params = requests[0].b();
		// The page is read from the activity when the task runs, not when it is created.
		int number = activityRef.get().page;
		try {
			result = api.c().a(params.a(), extras, number);
		} catch (Exception e) {
			// This runs on the worker thread. The result stays null, and that null still reaches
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
