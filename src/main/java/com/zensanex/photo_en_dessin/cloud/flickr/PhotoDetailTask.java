package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.AsyncTask;

import com.a.a.a_2;

public final class PhotoDetailTask extends AsyncTask {

	/**
	 * A strong reference, so the activity stays reachable until the task finishes.
	 */
	private final FlickrMainActivity activity;

	public PhotoDetailTask(FlickrMainActivity activity) {
		super();
		this.activity = activity;
	}

	protected final Object doInBackground(Object params[]) {
		return fetchDetail((com.a.a.c.a[]) params);
	}

	private com.a.a.d.b fetchDetail(com.a.a.c.a requests[]) {
		com.a.a.c.a request = requests[0];
		com.a.a.d.b result = null;
		// A null request yields null, which onPostExecute skips.
		if (request == null) {
			return result;
		}
		com.a.a.d.b params = request.b();
		com.a.a.c.d accessToken = request.a();
		try {
			FlickrClient.getInstance();
			a_2 api = FlickrClient.createAuthenticatedApi(accessToken.a(),
					accessToken.b());
			result = api.c().a(params.a());
		} catch (Exception e) {
			// The static error callback runs on the worker thread. onUserLoaded is called only
			// with a non-null result.
			FlickrMainActivity.onUserLoadError();
		}
		return result;
	}

	protected final void onPostExecute(Object result) {
		com.a.a.d.b photo = (com.a.a.d.b) result;
		if (photo != null) {
			activity.onUserLoaded(photo);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
