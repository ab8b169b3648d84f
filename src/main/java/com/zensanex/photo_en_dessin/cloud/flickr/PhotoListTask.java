/*
 * Background task that loads one page of the signed-in user's own photos. The OAuth passed to
 * execute supplies both the access token for an authenticated client and the user whose id is
 * queried. Extras request square and large image URLs plus view counts. The page number comes from
 * the weakly held activity, and the result, null after a failure, goes to onPhotosLoaded.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.AsyncTask;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;
import com.googlecode.flickrjandroid.photos.PhotoList;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public final class PhotoListTask extends AsyncTask {

	private WeakReference<FlickrMainActivity> activityRef;

	public PhotoListTask(FlickrMainActivity activity) {
		super();
		activityRef = new WeakReference<FlickrMainActivity>(activity);
	}

	protected final Object doInBackground(Object params[]) {
		return fetchPhotos((OAuth[]) params);
	}

	private PhotoList fetchPhotos(OAuth requests[]) {
		if (activityRef.get() == null) {
			return null;
		}
		// Unlike PhotoDetailTask, a null OAuth is not checked here, so callers must pass one that
		// carries both a token and a user.
		OAuthToken accessToken = requests[0].getToken();
		PhotoList result = null;
		FlickrClient.getInstance();
		Flickr api = FlickrClient.createAuthenticatedApi(accessToken.getOauthToken(),
				accessToken.getOauthTokenSecret());
		Set extras = new HashSet();
		extras.add("url_sq");
		extras.add("url_l");
		extras.add("views");
		User params = requests[0].getUser();
		// With PER_PAGE 20, page 3 asks for the user's photos 41 to 60.
		int number = activityRef.get().page;
		try {
			result = api.getPeopleInterface().getPhotos(params.getId(), extras,
					FlickrClient.PER_PAGE, number);
		} catch (Exception e) {
			activityRef.get().onLoadError(e);
			e.printStackTrace();
		}
		return result;
	}

	protected final void onPostExecute(Object result) {
		PhotoList photos = (PhotoList) result;
		if (activityRef.get() != null) {
			activityRef.get().onPhotosLoaded(photos);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
