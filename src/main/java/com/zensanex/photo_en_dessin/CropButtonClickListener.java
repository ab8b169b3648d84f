/*
 * Handles the crop screen's buttons. Clicks are ignored while processing, while the crop
 * controller is detecting, or when there is no source image. Ratio buttons set a CropMode and then
 * the matching aspect ratio; free uses 0,0. Flip and rotate re-send the stored ratio. Apply and
 * Original start the crop, and Original first switches to CROP_NONE with -1,-1.
 */
package com.zensanex.photo_en_dessin;

import android.view.View;

import com.zensanex.photo_en_dessin.cache.Analytics;

final class CropButtonClickListener implements View.OnClickListener
{
	final ImageCropActivity activity;
	
	
	
	CropButtonClickListener(ImageCropActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		// 処理中は操作を受け付けない
		if (activity.isProcessing
				|| activity.cropController.isDetecting()
				|| activity.sourceImage == null)
		{
			return;
		}
		
		// IDs not listed below fall through and do nothing.
		switch (v.getId())
		{
			case R.id.btn16_9:
				activity.setCropMode(CropMode.CROP_16_9);
				activity.setAspectRatio(16, 9);
				break;
			case R.id.btn9_16:
				activity.setCropMode(CropMode.CROP_9_16);
				activity.setAspectRatio(9, 16);
				break;
			case R.id.btn4_3:
				activity.setCropMode(CropMode.CROP_4_3);
				activity.setAspectRatio(4, 3);
				break;
			case R.id.btn3_4:
				activity.setCropMode(CropMode.CROP_3_4);
				activity.setAspectRatio(3, 4);
				break;
			case R.id.btn1_1:
				activity.setCropMode(CropMode.CROP_1_1);
				activity.setAspectRatio(1, 1);
				break;
			case R.id.btnfree:
				activity.setCropMode(CropMode.CROP_FREE);
				activity.setAspectRatio(0, 0);
				break;
			case R.id.btnCropFlip:
				activity.handleImageFlip();
				// The current ratio from aspectRatio is passed again, so setAspectRatio runs
				// against the flipped image rather than the old one.
				activity.setAspectRatio(
						activity.aspectRatio[0], activity.aspectRatio[1]);
				Analytics.logEvent(activity, "ImageCropActivity/CropFlip");
				break;
			case R.id.btnCropRotate:
				activity.handleImageRotate();
				// Same as for flip: the stored ratio is re-applied after the rotation.
				activity.setAspectRatio(
						activity.aspectRatio[0], activity.aspectRatio[1]);
				Analytics.logEvent(activity, "ImageCropActivity/CropRotate");
				break;
			case R.id.btnCropBack:
				activity.goBack();
				break;
			case R.id.btnCropApply:
				activity.applyCrop();
				Analytics.logEvent(activity, "ImageCropActivity/CropApply");
				break;
			// "元画像"の場合
			case R.id.btnOriginal:
				// The mode and the -1,-1 ratio are set before applyCrop, so the crop runs with
				// CROP_NONE.
				activity.setCropMode(CropMode.CROP_NONE);
				activity.setAspectRatio(-1, -1);
				activity.applyCrop();
				Analytics.logEvent(activity, "ImageCropActivity/CROP_NONE");
				break;
		}
	}
}
