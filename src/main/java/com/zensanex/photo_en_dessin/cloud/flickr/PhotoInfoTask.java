/*
 * Background task that loads one page of the public interestingness list, requesting tags, geo,
 * owner name and view count extras. Each page holds PER_PAGE photos, and the page number is read
 * from the activity's page field. The activity is held weakly so the task does not keep it alive.
 * Results go to onPhotosLoaded, including null after a failure.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.AsyncTask;

import com.googlecode.flickrjandroid.interestingness.InterestingnessInterface;
import com.googlecode.flickrjandroid.photos.PhotoList;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class PhotoInfoTask extends AsyncTask {

	private WeakReference<FlickrMainActivity> activityRef;

	public PhotoInfoTask(FlickrMainActivity activity) {
		super();
		activityRef = new WeakReference<FlickrMainActivity>(activity);
	}

	protected final Object doInBackground(Object params[]) {
		return fetchInfo();
	}

	private PhotoList fetchInfo() {
		// If the activity has already been collected, no request is made and the result is null.
		if (activityRef.get() == null) {
			return null;
		}
		PhotoList result = null;
		FlickrClient.getInstance();
		InterestingnessInterface api = FlickrClient.getPhotosApi();
		Set extras = new HashSet();
		extras.add("tags");
		extras.add("geo");
		extras.add("owner_name");
		extras.add("views");
		// The page is read when the task runs, so the activity must set it before calling execute.
		int number = activityRef.get().page;
		try {
			result = api.getList((String) null, extras, FlickrClient.PER_PAGE, number);
		} catch (Exception e) {
			activityRef.get().onLoadError(e);
			e.printStackTrace();
		}
		return result;
	}

	protected final void onPostExecute(Object result) {
		PhotoList photos = (PhotoList) result;
		// onPhotosLoaded is skipped if the activity was collected while the request ran.
		if (activityRef.get() != null) {
			activityRef.get().onPhotosLoaded(photos);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
