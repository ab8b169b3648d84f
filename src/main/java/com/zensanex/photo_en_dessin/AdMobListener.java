/*
 * Listens to AdMob banner events for one BaseActivity. A loaded ad is logged to Analytics. When a
 * click takes the user out of the app, ads are switched off on the activity and the event is
 * logged under the activity's class name.
 */
package com.zensanex.photo_en_dessin;

import com.zensanex.photo_en_dessin.cache.Analytics;

/**
 * Only the load hook and onAdLeftApplication() do any work for the owning activity.
 */
final class AdMobListener extends com.google.android.gms.ads.AdListener
{
	final BaseActivity activity;
	
	
	
	AdMobListener(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onAdLoaded()
	{
		Analytics.logEvent(activity, "/ad/admob/loaded");
	}
	
	@Override
	public final void onAdFailedToLoad(int error)
	{
		
	}
	
	@Override
	public final void onAdClosed()
	{
		
	}
	
	@Override
	public final void onAdLeftApplication()
	{
		// The flag is cleared before logging, so ads stay off even if the logging call throws.
		activity.adsEnabled = false;
		// Errors as well as Exceptions are caught and printed here, so a logging failure cannot
		// escape into the ad library's callback.
		try
		{
			Analytics.logEvent(activity, "admob/" + activity.getClass().getSimpleName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onAdOpened()
	{
		
	}
}
