/*
 * Background task that loads the signed-in user's profile. Given an OAuth holding a user and an
 * access token, it builds an authenticated Flickr client and fetches that user's info by id. A
 * non-null result is handed to FlickrMainActivity.onUserLoaded on the UI thread.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.AsyncTask;

import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.googlecode.flickrjandroid.people.User;

public final class PhotoDetailTask extends AsyncTask {

	private final FlickrMainActivity activity;

	public PhotoDetailTask(FlickrMainActivity activity) {
		super();
		this.activity = activity;
	}

	protected final Object doInBackground(Object params[]) {
		return fetchDetail((OAuth[]) params);
	}

	private User fetchDetail(OAuth requests[]) {
		OAuth request = requests[0];
		User result = null;
		// A null OAuth yields a null result, which onPostExecute ignores.
		if (request == null) {
			return result;
		}
		User user = request.getUser();
		OAuthToken accessToken = request.getToken();
		try {
			FlickrClient.getInstance();
			Flickr api = FlickrClient.createAuthenticatedApi(accessToken.getOauthToken(),
					accessToken.getOauthTokenSecret());
			result = api.getPeopleInterface().getInfo(user.getId());
		} catch (Exception e) {
			// Any failure is reported through the static onUserLoadError and leaves the result
			// null, so onUserLoaded is not called.
			FlickrMainActivity.onUserLoadError();
		}
		return result;
	}

	protected final void onPostExecute(Object result) {
		User user = (User) result;
		if (user != null) {
			activity.onUserLoaded(user);
		}
	}

	protected final void onPreExecute() {
		super.onPreExecute();
	}

}
