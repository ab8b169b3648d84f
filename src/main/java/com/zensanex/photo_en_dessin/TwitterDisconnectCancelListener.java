/*
 * Handles the No button of the Twitter disconnect confirmation: nothing is cleared, and
 * updateTwitterState on the activity is called.
 */
package com.zensanex.photo_en_dessin;

import android.content.DialogInterface;

final class TwitterDisconnectCancelListener implements DialogInterface.OnClickListener {

	final TwitterPrefClickListener parent;
	TwitterDisconnectCancelListener(TwitterPrefClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// restore state
		parent.activity.updateTwitterState();
	}
}
