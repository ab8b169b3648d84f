/*
 * Turns a clicked row into a source index for SketchActivity, then closes the dialog. Below FROYO
 * the missing Facebook row is made up for by adding one. For example, Flickr at position 0 becomes
 * 1, the same index it has in the three-row list.
 */
package com.zensanex.photo_en_dessin;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

final class CloudItemClickListener implements AdapterView.OnItemClickListener
{
	final CloudAppsDialog dialog;
	
	
	
	CloudItemClickListener(CloudAppsDialog cloudAppsDialog)
	{
		this.dialog = cloudAppsDialog;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Facebookの項目がない場合は番号をずらす
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			dialog.sketchActivity.selectCloudSource(position + 1);
		else
			dialog.sketchActivity.selectCloudSource(position);
		dialog.dismiss();
	}
}
