/*
 * Listens to Facebook ad events for one BaseActivity. A load is only logged. On an error it logs
 * the code, or NULL when no error object is given, and tells the activity. If the activity is not
 * finishing and still has a Facebook view, it destroys that view and falls back to AdMob.
 */
package com.zensanex.photo_en_dessin;

import com.zensanex.photo_en_dessin.cache.Analytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

final class FacebookAdListener implements AdListener
{
	final BaseActivity activity;
	
	
	
	FacebookAdListener(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onError(Ad ad, AdError error)
	{
		Analytics.logEvent(activity.getApplicationContext(), "/ad/fan/error/"
				+ (error != null ? error.getErrorCode() : "NULL"));
		
		activity.onFacebookAdFailed();
		
		// Facebook広告が出ない場合、Admob広告を取得
		if (!activity.isFinishing() && null != activity.facebookAdView)
		{
			// The listener is detached before destroy, so the dead view sends this listener no
			// further events.
			activity.facebookAdView.setAdListener(null);
			activity.facebookAdView.destroy();
			activity.getAdmobAdView();
			activity.fallBackToAdmob();
		}
	}
	
	@Override
	public final void onAdLoaded(Ad fb_adView)
	{
		
		Analytics.logEvent(activity, "/ad/fan/loaded");
	}
	
	@Override
	public final void onAdClicked(Ad ad)
	{
		
	}
}
