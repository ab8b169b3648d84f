/*
 * Button handler for the SD error dialog. It starts SketchActivity, dismisses the dialog and then
 * finishes the current screen.
 */
package com.zensanex.photo_en_dessin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class OpenSketchClickListener implements View.OnClickListener
{
	private final Context mContext;
	private final AlertDialog mDialog;
	
	
	
	OpenSketchClickListener(Context context, AlertDialog dialog)
	{
		this.mContext = context;
		this.mDialog = dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		// 打开绘图界面并关闭当前界面
		Intent intent = new Intent(mContext, SketchActivity.class);
		mContext.startActivity(intent);
		mDialog.dismiss();
		((Activity) mContext).finish();
	}
}
