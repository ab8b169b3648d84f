/*
 * Shows three alert dialogs that share the file_dialog layout. The basic one only closes itself.
 * The can't-write one shows a lock icon and its button opens settings. The SD error one shows a
 * damage icon and its button reopens the sketch screen. The last two add the given error text in
 * red under their message.
 */
package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class DialogHelper
{
	public static void showBasicDialog(Context context)
	{
		AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		// show() comes first, and the layout then replaces the window's content. The lookups that
		// follow therefore go through the dialog and find the views of file_dialog.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.file_dialog);
			
		// 取消按钮：）
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_button);
		btnCancel.setOnClickListener(new DismissClickListener(dialog));
	}	
	
	public static void showCantWriteDialog(Context context, String error)
	{
		AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.file_dialog);
		
		// 设置图标：）
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon_sd);
		icon.setImageResource(R.drawable.icon_warn_lock);
	
		// 错误消息：）
		TextView mDialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
		// The error is inserted into the HTML as is, after a line break, in red; Html.fromHtml
		// turns the markup into styled text.
		String msg = context.getResources().getString(R.string.cant_write) + "<br><font color=\"red\">" + error + "</font>";
		mDialogMessage.setText(Html.fromHtml(msg));

		// 按钮：）
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_button);
		btnCancel.setText(R.string.failed_button);
		btnCancel.setOnClickListener(new OpenSettingsClickListener(context, dialog));

		

	}
			
	public static void showSdErrorDialog(Context context, String error)
	{
		AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.file_dialog);
		
		// 图标：）
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon_sd);
		icon.setImageResource(R.drawable.icon_warn_damage);
	
		// 错误消息：）
		TextView mDialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
		String msg = context.getResources().getString(R.string.sd_error) + "<br><font color=\"red\">" + error + "</font>";
		mDialogMessage.setText(Html.fromHtml(msg));

		// 按钮：）
		Button btnCancel = (Button) dialog.findViewById(R.id.dialog_button);
		// OpenSketchClickListener casts this context to Activity, so it must be one.
		btnCancel.setOnClickListener(new OpenSketchClickListener(context, dialog));

		
	}
}
