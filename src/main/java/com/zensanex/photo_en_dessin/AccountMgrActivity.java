/*
 * Shows a settings screen with one checkbox each for Facebook, Twitter and Flickr. A box is
 * checked when that account is connected, and then it shows the account's user name as its checked
 * summary. onCreate loads the preference XML, wires a click listener for each entry and adds a
 * link to the privacy policy screen. The update methods re-read the stored connection state, and
 * onActivityResult reruns them by request code. Pressing Back finishes the screen with RESULT_OK.
 */
package com.zensanex.photo_en_dessin;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.googlecode.flickrjandroid.oauth.OAuth;
import com.zensanex.photo_en_dessin.cache.AccountStore;
import com.zensanex.photo_en_dessin.cache.Analytics;
import com.zensanex.photo_en_dessin.cloud.CloudAccounts;
import com.zensanex.photo_en_dessin.cloud.facebook.Utility;

public class AccountMgrActivity extends PreferenceActivity {
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.account_manage);
		// The layout replaces the default content view, so it has to hold the list that
		// PreferenceActivity fills with the preferences loaded just before.
		setContentView(R.layout.accountmgr_activity);
	
		IconCheckBoxPreference facebookPref = (IconCheckBoxPreference) findPreference("facebook");
		// When Facebook is unavailable, its entry is removed from category_1 instead of being
		// given a state and a listener.
		if(!Utility.isAvailable()){
			PreferenceGroup prefGroup = (PreferenceGroup) findPreference("category_1");
			if(prefGroup != null)
				prefGroup.removePreference(facebookPref);
		} else {
			updateFacebookState();
			facebookPref.setOnPreferenceClickListener(new FacebookPrefClickListener(this, facebookPref));
		}
		
		updateTwitterState();
		final IconCheckBoxPreference twitterPref = (IconCheckBoxPreference) findPreference("twitter");		
		twitterPref.setOnPreferenceClickListener(new TwitterPrefClickListener(this, twitterPref));
		
		updateFlickrState();
		final IconCheckBoxPreference flickrPref = (IconCheckBoxPreference) findPreference("flickr");
		flickrPref.setOnPreferenceClickListener(new FlickrPrefClickListener(this, flickrPref));

		TextView moreLink = (TextView) findViewById(R.id.textview_privacypolicy);
		// Wrapping the text in u tags underlines it, so the TextView reads as a link.
		moreLink.setText(Html.fromHtml("<u>" + getString(R.string.p_policy) + "</u>"));
		moreLink.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountMgrActivity.this , PrivacyPolicyActivity.class);
			    startActivity(intent);
			}
		});
		
		Analytics.track(AccountMgrActivity.this, "AccountMgrActivity");
	}
	
	final void updateFacebookState() {
		final IconCheckBoxPreference facebookPref = (IconCheckBoxPreference) findPreference("facebook");
		// The checked state mirrors the login check. The user name is written only while
		// connected, since an unchecked box shows its off summary instead.
		boolean bConnected = Utility.isLoggedIn(AccountMgrActivity.this);
		facebookPref.setChecked(bConnected);
		if(bConnected) {
			String username = CloudAccounts.getFacebookUserName(this);
			facebookPref.setSummaryOn(username);
		}
	}
	
	/**
	 * The confirmed Facebook disconnect, run by FacebookDisconnectListener.
	 */
	final void disconnectFacebook() {
		Utility.logout(this);
		// Stored account data is wiped along with the session, and the refresh runs last so the
		// box reads the logged-out state.
		AccountStore.clear(this);
		updateFacebookState();
	}
	
	final void updateTwitterState() {
		final IconCheckBoxPreference twitterPref = (IconCheckBoxPreference) findPreference("twitter");
		
		twitterPref.setChecked(CloudAccounts.isTwitterConnected(this));
		
		// isChecked reads back the value that was just set from CloudAccounts.
		if(twitterPref.isChecked()) {
			String username = CloudAccounts.getTwitterUserName(this);
			twitterPref.setSummaryOn(username);
		}
	}
	
	final void updateFlickrState() {
		final IconCheckBoxPreference flickrPref = (IconCheckBoxPreference) findPreference("flickr");
		final OAuth accessToken = CloudAccounts.getFlickrToken(this);
		// Connected only when a token exists and has a user.
		flickrPref.setChecked(accessToken != null && accessToken.getUser() != null);
		if(flickrPref.isChecked()) {
			String username = CloudAccounts.getFlickrUserName(this);
			flickrPref.setSummaryOn(username);
		}
	}
	
	@Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// 1: Facebook, 2: Twitter, 3: Flickr
		if(1 == requestCode) {
			updateFacebookState();	
		} else if(2 == requestCode) {
			updateTwitterState();
		} else if(3 == requestCode) {
			updateFlickrState();
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns RESULT_OK to the caller before finishing, and the key event still goes
			// on to the default handler.
			setResult(RESULT_OK);
			finish();
		}	
		return super.onKeyDown(keyCode, event);
	}	
}
