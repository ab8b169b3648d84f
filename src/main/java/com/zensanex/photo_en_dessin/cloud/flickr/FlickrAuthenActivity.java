/*
 * onCreate drives the sign-in. It shows the progress dialog and starts the first FlickrAuthTask,
 * whose result page loads into the WebView. The WebViewClient then watches every navigation, and
 * when the callback URL appears it shows the dialog again and starts the second task. webView,
 * progressDialog and requestToken are package-visible so that FlickrAuthTask can use them.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.googlecode.flickrjandroid.oauth.OAuthToken;
import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.UiUtils;
import com.zensanex.photo_en_dessin.cloud.CloudAccounts;

/**
 * Signs in to Flickr: FlickrAuthTask gets a request token and Flickr's authorization page opens
 * in the WebView; its redirect to the callback carries the verifier, which FlickrAuthTask
 * exchanges for the access token and user, saved with CloudAccounts.
 */
public class FlickrAuthenActivity extends Activity {

    // Must equal the callback the request token is asked for with, or the redirect would load in
    // the WebView instead of being caught here.
    static final String CALLBACK = "sketchguru-flickr:///";

    WebView webView;
    ProgressDialog progressDialog;
    /**
     * Set by the first FlickrAuthTask run and read by the second; it lives only in this activity
     * instance.
     */
    OAuthToken requestToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_authentication);
        // Every exit other than a saved account reports cancelled.
        setResult(Activity.RESULT_CANCELED);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load every other page itself; returning true keeps
            // it from loading the callback URL.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK)) {
                    return false;
                }
                progressDialog.show();
                new FlickrAuthTask(FlickrAuthenActivity.this)
                        .execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
                return true;
            }
        });
        progressDialog = UiUtils.createProgressDialog(this, getString(R.string.gen_author_req), false);
        progressDialog.show();
        new FlickrAuthTask(this).execute();
    }

    final void onSignedIn(OAuth oauth) {
        // On failure the activity stays open and its result stays RESULT_CANCELED.
        if (oauth == null) {
            Toast.makeText(this, getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
            return;
        }
        // Requires the access token step to have filled in the user; its name and id are saved
        // with the pair through the five-argument, Flickr, saveAccount.
        CloudAccounts.saveAccount(this, oauth.getUser().getUsername(), oauth.getUser().getId(),
                oauth.getToken().getOauthToken(), oauth.getToken().getOauthTokenSecret());
        setResult(Activity.RESULT_OK);
        finish();
    }
}
