/*
 * Main-thread handler that receives ImageProcessThread's result codes for ImageCropActivity. On
 * 200 and on every error code it dismisses the progress dialog and calls onProcessingEnded. On 200
 * with a saved image it also opens SketchEdit with the cached origin.png and the activity's
 * output, then finishes the crop screen.
 */
package com.zensanex.photo_en_dessin;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.zensanex.photo_en_dessin.cache.ActivityHandler;
import com.zensanex.photo_en_dessin.cache.ImageCache;

final class CropHandler extends ActivityHandler
{
	final ImageCropActivity activity;
	
	
	
	CropHandler(ImageCropActivity activity, ImageCropActivity baseActivity)
	{
		// Only baseActivity goes to the base class, which keeps it as activityRef; the checks
		// below use that reference.
		super(baseActivity);
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		// Messages arriving after the activity is gone or finishing are dropped before any UI is
		// touched.
		if (activityRef.get() == null || activityRef.get().isFinishing())
		{
			return;
		}
		
		// The base handler sees every message before the switch.
		super.handleMessage(msg);
		
		switch (msg.what)
		{
			// 图片处理完
			case 200:
				if (activity.progressDialog != null)
				{
					activity.progressDialog.dismiss();
				}
				
				activity.onProcessingEnded();
				
				// 保存成功后打开编辑界面
				if (activity.imageSaved)
				{
					String filePath = ImageCache.getFilePath(activityRef.get(),
							ImageCache.cacheDirectory, "origin.png");
					
					Intent intent = new Intent();
					intent.setClass(activity, SketchEdit.class);
					// 裁剪后的文件
					intent.putExtra("cropimage_path",
							Uri.parse("file://" + filePath)
									.toString());
					intent.putExtra("output",
							activity.output.toString());
					activity.startActivity(intent);
					activity.finish();
				}
				
				break;
			
			// Code 566 only refreshes the heap monitor, and only if one exists.
			case 566:
				if (activity.heapMonitor != null)
				{
					activity.heapMonitor.refresh();
				}
				break;
			
			// The storage error codes: ImageProcessThread sends no 200 after them, so the
			// processing ends here.
			default:
				if (activity.progressDialog != null)
				{
					activity.progressDialog.dismiss();
				}
				activity.onProcessingEnded();
				break;
		}
	}
}
