/*
 * Button handler for the can't-write dialog. It starts SettingActivity from the given context and
 * then dismisses the dialog.
 */
package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class OpenSettingsClickListener implements View.OnClickListener
{
	private final Context mContext;
	private final AlertDialog mDialog;
	
	
	
	OpenSettingsClickListener(Context context, AlertDialog dialog)
	{
		this.mContext = context;
		this.mDialog = dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		// 启动设置界面：）
		Intent intent = new Intent(mContext, SettingActivity.class);
		mContext.startActivity(intent);
		mDialog.dismiss();
	}
}
