/*
 * Builds, without showing, an alert that tells the user to reinstall, whose single OK button opens
 * the app link.
 */
package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.content.Context;

/**
 * tip user to reinstall app.
 * */

public final class ReinstallDialog {   
	/**
	 * Read by OpenAppUrlListener to resolve the link and start the viewer.
	 */
	Context context;

	public ReinstallDialog(Context context) {
		this.context = context;
	}

	public AlertDialog createDialog() {
		final AlertDialog alertDialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dearuser_title);
		builder.setMessage(R.string.reinstall_tip);
		builder.setPositiveButton(R.string.dearuser_OK, new OpenAppUrlListener(this));
		alertDialog = builder.create();

		return alertDialog;
	}
}
