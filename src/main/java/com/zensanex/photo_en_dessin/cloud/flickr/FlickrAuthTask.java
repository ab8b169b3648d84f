/*
 * Runs off the UI thread and reports back on it through onPostExecute. The first run writes
 * requestToken into the activity and the second run reads it, so the two steps must run in that
 * order on the same activity.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.AsyncTask;

import com.googlecode.flickrjandroid.auth.Permission;
import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthInterface;

/**
 * The OAuth steps of the sign-in. Without a verifier: a request token, and the URL of Flickr's
 * authorization page for it. With the verifier of the callback: the access token with its user.
 * Null when the step fails.
 */
final class FlickrAuthTask extends AsyncTask<String, Void, Object> {

    private final FlickrAuthenActivity activity;

    FlickrAuthTask(FlickrAuthenActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(String... verifier) {
        try {
            OAuthInterface oauthApi = FlickrClient.createApi().getOAuthInterface();
            // The activity runs the task with no argument at start and with one argument from the
            // redirect, so the argument count picks the step.
            if (verifier.length == 0) {
                activity.requestToken = oauthApi.getRequestToken(FlickrAuthenActivity.CALLBACK);
                return oauthApi.buildAuthenticationUrl(Permission.READ, activity.requestToken)
                        .toString();
            }
            return oauthApi.getAccessToken(activity.requestToken.getOauthToken(),
                    activity.requestToken.getOauthTokenSecret(), verifier[0]);
        } catch (Exception e) {
            // Any failure, from the network or the API, is printed and becomes null, which
            // onSignedIn reports with a toast.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        activity.progressDialog.dismiss();
        if (result instanceof String) {
            activity.webView.loadUrl((String) result);
        } else {
            activity.onSignedIn((OAuth) result);
        }
    }
}
