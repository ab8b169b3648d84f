/*
 * Loads the page named by the more_url string into a WebView with a MoreWebChromeClient, which is
 * given the activity and so can reach the package-visible progressBar.
 */
package com.zensanex.photo_en_dessin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * The "more apps" web page, with a progress bar until it has loaded.
 */
public final class More extends Activity {

	View progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);

		progressBar = findViewById(R.id.progressBar);
		WebView webView = (WebView) findViewById(R.id.webviewMore);
		webView.setWebChromeClient(new MoreWebChromeClient(this));
		webView.loadUrl(getString(R.string.more_url));
	}
}
