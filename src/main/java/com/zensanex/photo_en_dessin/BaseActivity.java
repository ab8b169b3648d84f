/*
 * Base for screens that show a banner ad inside the LinearLayout with id logo_lo. On each resume
 * it hides that layout when AdConfig.adsRemoved is set. Otherwise it tries a Facebook banner first
 * and sets up an AdMob banner only when the Facebook setup declines. Each banner view is built and
 * loaded once and then kept across resumes until onDestroy removes and destroys it.
 * onFacebookAdFailed and fallBackToAdmob let other code in the package mark the Facebook banner as
 * failed and switch to AdMob.
 */
package com.zensanex.photo_en_dessin;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zensanex.photo_en_dessin.cache.AccountStore;
import com.zensanex.photo_en_dessin.cache.AdConfig;
import com.zensanex.photo_en_dessin.cache.Analytics;
import com.zensanex.photo_en_dessin.cache.DeviceUtils;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdView;

public abstract class BaseActivity extends Activity {	
	
	/**
	 * Built on the first AdMob setup and reused afterwards. It is reset to null only in onDestroy.
	 */
	private AdView admobView;	
	protected LinearLayout logoLayout;
	protected boolean adsEnabled = true;
	com.facebook.ads.AdView facebookAdView;
    /**
     * Once set, setupFacebookBanner returns false, so later resumes go straight to AdMob. No shown
     * code clears it.
     */
    boolean facebookAdFailed;
	
	@Override
	protected void onResume() {	    
	    // Looked up on every resume, so a screen whose layout lacks this view shows no ads at all.
	    logoLayout = (LinearLayout) findViewById(R.id.logo_lo);
	    if(logoLayout != null) {
		    if(AdConfig.adsRemoved) {
		    	logoLayout.setVisibility(android.view.View.GONE);
		    } else {
		    	if(!setupFacebookBanner())
		    		setupAdmobBanner();
		    }
	    }
		super.onResume();
	}
	
	private void setupAdmobBanner() {

		if(AdConfig.admobDisabled)
			return;
		
		try {
			// Only the first call builds and loads a banner. Later resumes leave the existing one
			// in place.
			if(admobView == null) {
				admobView = new com.google.android.gms.ads.AdView(this);
				admobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
				admobView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				admobView.setAdListener(new AdMobListener(this));
				new AdLogger();
		
				AdView adView = admobView;
				LinearLayout layout = logoLayout; 

				try {
					layout.removeAllViews();
					ViewGroup.LayoutParams params = layout.getLayoutParams();
					params.height = com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(this);
					// Fall back to a height chosen by screen size
					if(params.height < 35) {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int w = dm.widthPixels;
						int h = dm.heightPixels;
						// Height in pixels chosen from the screen size. Width 320 gives 50,
						// 480x800 gives 75 and 720x1280 gives 100. 1080x1920 fails every earlier
						// test and gives 150, while 1440x2560 gives 100 because its height exceeds
						// 1920.
						params.height = 
								w <= 240 ? 37 : 
									(w > 240 && w <= 320) ? 50 : 
										(w > 320 && h <= 855) ? 75 : 
											(w > 320 && h <= 1280) || w <= 1079 || h > 1920 ? 100: 150;
					}
					layout.setLayoutParams(params);
					
					if(adView != null) {
						// A view can have only one parent, so it is detached from any earlier one
						// before addView.
						ViewGroup group = (ViewGroup) adView.getParent();
						if(group != null)
							group.removeAllViews();
						
						layout.addView(adView);
						
						adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
					}	
				} catch(Exception e) {
					e.printStackTrace();
				} catch(NoClassDefFoundError e) {
					e.printStackTrace();
				} catch(OutOfMemoryError e) {
					e.printStackTrace();
				}		
			}
		} catch(Error e) {
			// Errors thrown while the view is built, outside the inner try, are logged and
			// reported to analytics here.
			e.printStackTrace();
			Analytics.track(this, "AdmobError");
		} catch(Exception e) {
			e.printStackTrace();
			Analytics.track(this, "AdmobException");
		}
	}
	
	private boolean setupFacebookBanner() {

		// Facebook is tried only when it is enabled, has not failed before, a subclass supplies a
		// placement id and the network is up.
		if(AdConfig.facebookDisabled || facebookAdFailed || getFacebookPlacementId() == null || !AccountStore.isNetworkAvailable(getApplicationContext()))
			return false;
		
		try {
			if(facebookAdView == null) {
				boolean bLargeScreen = DeviceUtils.isLargeScreen(getApplicationContext());
				AdSize facebookAdSize = bLargeScreen ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
				facebookAdView = new com.facebook.ads.AdView(this, getFacebookPlacementId(), facebookAdSize);
				facebookAdView.setAdListener(new FacebookAdListener(this));
				new AdLogger();
		
				com.facebook.ads.AdView adView = facebookAdView;
				LinearLayout layout = logoLayout; 

				try {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					
					layout.removeAllViews();
					ViewGroup.LayoutParams params = layout.getLayoutParams();
					boolean bLargeLayout = DeviceUtils.isLargeScreen(this);
					AdSize layoutAdSize = bLargeLayout ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
					// The minimum banner height is converted from dp to pixels. For example, 50 ×
					// density 2.0 gives 100 px. The layout height is only raised to this value,
					// never lowered.
					int minHeight = (int) (layoutAdSize.getHeight() * dm.density); 
					if(params.height < minHeight) {
						params.height = minHeight;
					}
					layout.setLayoutParams(params);
					
					if(adView != null) {
						ViewGroup group = (ViewGroup) adView.getParent();
						if(group != null)
							group.removeAllViews();
						
						layout.addView(adView);				
						adView.loadAd();
						Analytics.track(getApplicationContext(), "/ad/fan/request");
					}	
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch(Error e) {
			e.printStackTrace();
			Analytics.track(this, "FbAdError");
		}

		// Returns true whenever the preconditions pass, including when the banner already exists,
		// so onResume skips AdMob.
		return true;
	}

	void onFacebookAdFailed() {
		facebookAdFailed = true;
	}

	AdView getAdmobAdView() {
		return admobView;
	}

	// After a Facebook error, the AdMob banner takes the Facebook banner's place.
	void fallBackToAdmob() {
		setupAdmobBanner();
	}

    /**
     * The base returns null, which turns Facebook banners off. Subclasses return an id to turn
     * them on.
     */
    protected String getFacebookPlacementId() {
        return null;
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(logoLayout != null)
			logoLayout.removeAllViews();
		if(admobView != null) {
			admobView.destroy();
			admobView = null;
		}
		
		if(facebookAdView != null) {
			// The listener is cleared before destroy, so no ad callbacks reach this finishing
			// activity.
			facebookAdView.setAdListener(null);
			facebookAdView.destroy();
			facebookAdView = null;
		}
	}
	
	protected final void openSketchActivity() {
		// This activity is finished after starting SketchActivity, so Back does not return here.
		Intent intent = new Intent(this, SketchActivity.class);
		startActivity(intent);
		finish();
	}
}
