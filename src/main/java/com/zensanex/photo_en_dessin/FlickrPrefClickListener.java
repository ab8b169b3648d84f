/*
 * Reacts to clicks on the Flickr account checkbox preference. An unchecked box asks for
 * confirmation through a Yes/No dialog whose listeners reach the activity through this object. A
 * checked box starts FlickrAuthenActivity for a result.
 */
package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.zensanex.photo_en_dessin.cloud.flickr.FlickrAuthenActivity;

final class FlickrPrefClickListener implements Preference.OnPreferenceClickListener {

	final AccountMgrActivity activity;
	private final IconCheckBoxPreference checkPref;

	FlickrPrefClickListener(AccountMgrActivity activity, IconCheckBoxPreference checkPref) {
		this.activity = activity;
		this.checkPref = checkPref;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (!checkPref.isChecked()) {// disconnect
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setPositiveButton(R.string.yes, new FlickrDisconnectListener(this));
			builder.setNegativeButton(R.string.no, new FlickrDisconnectCancelListener(this));
			// Not cancelable, so the dialog closes only through Yes or No, and each of them ends
			// in updateFlickrState.
			AlertDialog dialog = builder.setCancelable(false).setMessage(R.string.settings_confirm_dialog_mesasge).create();
			dialog.show();
		} else {
			activity.updateFlickrState();
			checkPref.setSummaryOn(null);
			// Request code 3, distinct from the 2 used by the Twitter flow.
			activity.startActivityForResult(new Intent(activity, FlickrAuthenActivity.class),
					3);
		}
		return false;
	}
}
