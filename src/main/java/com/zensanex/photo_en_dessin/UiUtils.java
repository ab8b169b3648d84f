/*
 * Static UI helpers: a spinner progress dialog builder, a lazily loaded chalk font, two ways to
 * send an image through ACTION_SEND (through a chooser or straight to one chosen app), and the
 * screen size in pixels.
 */
package com.zensanex.photo_en_dessin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;

public final class UiUtils {
	public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelAble) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Touches outside never dismiss the dialog, and cancelAble decides whether it can be
		// cancelled.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelAble);
		return progressDialog;
	}

	/**
	 * Cached for the process: it is created on the first getChalkTypeface call from that caller's
	 * assets and reused afterwards.
	 */
	private static Typeface chalkTypeface = null;
	public static Typeface getChalkTypeface(Context context) {
		if (chalkTypeface == null) {
			chalkTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Chalkduster.ttf");
		}
		return chalkTypeface;
	}

	public static void shareFile(Context context, String filePath, int format, String title, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		File file = new File(filePath);
		// JPEG by default, and format 1 switches the type to PNG, the same rule as in shareToApp.
		intent.setType("image/jpeg");
		if (1 == format) {
			intent.setType("image/png");
		}
		// attach data
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); 
		// subject
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// text
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Wrapped in a chooser titled with title, so the user picks the receiving app each time.
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void shareToApp(Context context, Uri imageUri, int imageFormat, String emailSubject, String shareText, ResolveInfo app) {
		// A null app makes this a no-op.
		if (app != null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// specified component
			if (app.activityInfo != null) {
				// Targets that one activity, and without activityInfo the intent stays implicit.
				shareIntent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			String packageName = app.activityInfo != null && app.activityInfo.packageName != null ? app.activityInfo.packageName.toLowerCase() : "";
			// Matched on the lowercased package name: for example, com.android.email gets the
			// subject, while a package name without "email" does not.
			if (packageName.contains("email")) {
				// subject only for email apps
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			}
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareText); 
			if (1 == imageFormat) {
				shareIntent.setType("image/png");
			} else {
				shareIntent.setType("image/jpeg");
			}
			context.startActivity(shareIntent);
		}
	}

	/**
	 * 
	 * @return int[] width, height
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics of the default display in pixels, following the current orientation, so width
		// and height swap on rotation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// get screen size
		final int screenHeight = dm.heightPixels;
		final int screenWidth = dm.widthPixels;
		return new int[] {screenWidth, screenHeight};
	}
}
