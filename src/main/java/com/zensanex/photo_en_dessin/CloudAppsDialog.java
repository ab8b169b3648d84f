/*
 * Untitled dialog that lets SketchActivity's user pick a cloud image source. The constructor
 * builds the content: it sets the chalk typeface and white colour on the title, installs
 * CloudAppsAdapter and routes clicks to CloudItemClickListener. onCreate then sizes the top layout
 * to fit two or three rows.
 */
package com.zensanex.photo_en_dessin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public final class CloudAppsDialog
		extends Dialog
{
	SketchActivity sketchActivity;
	ListView cloudAppsList;
	
	
	
	public CloudAppsDialog(Context context)
	{
		super(context);
		// The context must be a SketchActivity, or this cast throws ClassCastException. The click
		// listener reaches selectCloudSource through this field.
		sketchActivity = (SketchActivity) context;

		// The window feature must be requested before setContentView; afterwards Android rejects
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.getcontent_dialog);
		
		// 1. Typefaceの設定
		Typeface mTypeface = UiUtils.getChalkTypeface(getContext().getApplicationContext());

		// タイトル
		TextView mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTextTitle.setTypeface(mTypeface);
		mTextTitle.setTextColor(Color.WHITE);

		// リスト
		cloudAppsList = (ListView) findViewById(R.id.listCloudApps);

		CloudAppsAdapter adapter = new CloudAppsAdapter(this, getContext());
		cloudAppsList.setAdapter(adapter);
		cloudAppsList.setOnItemClickListener(new CloudItemClickListener(this));
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 高さを設定
		LinearLayout layoutTop = (LinearLayout) this.findViewById(R.id.layoutTop);
		ViewGroup.LayoutParams mLayoutParams = layoutTop.getLayoutParams();
		// The shorter two-line height matches the adapter's two-row list below FROYO.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			mLayoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_height_2_line);
		else
			mLayoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_height);
		
		// The changed params are set back on the layout so the new height is applied.
		layoutTop.setLayoutParams(mLayoutParams);
	}
}
