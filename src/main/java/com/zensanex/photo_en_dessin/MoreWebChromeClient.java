/*
 * Hides the More screen's progress bar once the page reports 100 percent loaded; lower progress
 * leaves it as is.
 */
package com.zensanex.photo_en_dessin;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class MoreWebChromeClient
		extends WebChromeClient
{
	final More moreScreen;
	
	
	
	MoreWebChromeClient(More more)
	{
		moreScreen = more;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int newProgress)
	{
		if (newProgress == 100)
		{
			moreScreen.progressBar.setVisibility(View.GONE);
		}
	}
}
