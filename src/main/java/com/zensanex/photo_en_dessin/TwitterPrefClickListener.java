/*
 * Reacts to clicks on the Twitter account checkbox preference. An unchecked box asks for
 * confirmation through a Yes/No dialog whose listeners reach the activity through this object. A
 * checked box starts TwitterVerifyActivity for a result.
 */
package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.zensanex.photo_en_dessin.cloud.twitter.TwitterVerifyActivity;

final class TwitterPrefClickListener implements Preference.OnPreferenceClickListener {

	final AccountMgrActivity activity;
	private final IconCheckBoxPreference checkPref;

	TwitterPrefClickListener(AccountMgrActivity activity, IconCheckBoxPreference checkPref) {
		this.activity = activity;
		this.checkPref = checkPref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (!checkPref.isChecked()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setPositiveButton(R.string.yes, new TwitterDisconnectListener(this));
			builder.setNegativeButton(R.string.no, new TwitterDisconnectCancelListener(this));
			// Not cancelable, so the dialog closes only through Yes or No, and each of them ends
			// in updateTwitterState.
			AlertDialog dialog = builder.setCancelable(false).setMessage(R.string.settings_confirm_dialog_mesasge).create();
			dialog.show();
		} else {
			activity.updateTwitterState();
			checkPref.setSummaryOn(null);
			// Request code 2, distinct from the 3 used by the Flickr flow.
			activity.startActivityForResult(new Intent(activity, TwitterVerifyActivity.class),
					2);
		}
		return false;
	}
}
