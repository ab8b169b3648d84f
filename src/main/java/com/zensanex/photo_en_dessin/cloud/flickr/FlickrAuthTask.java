package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.AsyncTask;

/**
 * The OAuth exchange for the named account: request token, authorization, access token with its
 * user. Null when any step fails.
 */
final class FlickrAuthTask extends AsyncTask<String, Void, com.a.a.c.a> {

    private final FlickrAuthenActivity activity;

    FlickrAuthTask(FlickrAuthenActivity activity) {
        this.activity = activity;
    }

    @Override
    protected com.a.a.c.a doInBackground(String... userNames) {
        try {
            FlickrClient.getInstance();
            com.a.a.c.c oauthApi = FlickrClient.createApi().a();
            com.a.a.c.d requestToken = oauthApi.a().a();
            String verifier = oauthApi.a(requestToken, userNames[0]);
            return oauthApi.b(requestToken, verifier);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(com.a.a.c.a oauth) {
        activity.onSignedIn(oauth);
    }
}
