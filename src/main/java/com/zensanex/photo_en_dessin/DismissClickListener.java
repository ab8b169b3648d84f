/*
 * Closes the dialog it was built with when its view is clicked; DialogHelper uses it for the basic
 * dialog's button.
 */
package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener
{
	private final AlertDialog mDialog;
	
	
	
	DismissClickListener(AlertDialog mDialog)
	{
		this.mDialog = mDialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		mDialog.dismiss();
	}
}
