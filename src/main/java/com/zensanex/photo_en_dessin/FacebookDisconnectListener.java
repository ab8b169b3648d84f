/*
 * Yes-button handler of the Facebook disconnect dialog; it reaches the activity through the click
 * listener that created it and calls disconnectFacebook there.
 */
package com.zensanex.photo_en_dessin;

import android.content.DialogInterface;

final class FacebookDisconnectListener implements DialogInterface.OnClickListener {

	final FacebookPrefClickListener parent;

	FacebookDisconnectListener(FacebookPrefClickListener parent) {
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs the confirmed disconnect; which is ignored.
		parent.activity.disconnectFacebook();
	}
}
