/*
 * Opens the link held in the dearuser_appurl string resource with an ACTION_VIEW intent when the
 * reinstall dialog's button is pressed.
 */
package com.zensanex.photo_en_dessin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenAppUrlListener implements DialogInterface.OnClickListener {
	final ReinstallDialog owner;

	OpenAppUrlListener(ReinstallDialog dialog) {
		owner = dialog;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(owner.context.getResources().getString(R.string.dearuser_appurl));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Needed because the owner's context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.context.startActivity(intent);
	}
}
