/*
 * Background worker for ImageCropActivity that saves the chosen bitmap as origin.png in the image
 * cache. It first checks storage, then shrinks the bitmap to the first filter size and saves it,
 * recording success in imageSaved. The bitmap is recycled and cleared whatever happens. Results go
 * to the activity's handler as message codes: 4352 when storage is unavailable, a parsed code on
 * IOException, 200 otherwise.
 */
package com.zensanex.photo_en_dessin;

import android.os.Message;

import com.zensanex.filter.FilterResources;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.ImageUtils;

import java.io.IOException;

final class ImageProcessThread extends Thread
{
	final ImageCropActivity activity;
	
	
	
	ImageProcessThread(ImageCropActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// 保存先が使えない場合
		if (!ImageCache.isStorageAvailable())
		{
			activity.handler.sendEmptyMessage(4352);
			
			// 释放旧图像
			if (activity.bitmap != null
					&& !activity.bitmap.isRecycled())
			{
				activity.bitmap.recycle();
				activity.bitmap = null;
			}
			
			return;
		}
		
		try
		{
			// If the bitmap is already null or recycled nothing is saved, yet 200 is still sent;
			// imageSaved then keeps its earlier value.
			if (activity.bitmap != null
					&& !activity.bitmap.isRecycled())
			{
				// 画像を縮小して origin.png として保存
				activity.bitmap = ImageUtils
						.shrinkToFit(activity.bitmap, FilterResources.sizes[0]);
				activity.imageSaved = ImageCache
						.saveBitmap(activity, activity.bitmap, "origin.png");
				
			}
		}
		catch (IOException e)
		{
			// 例外メッセージはメッセージコード
			Message msg = Message.obtain(activity.handler, Integer.valueOf("" + e.getMessage()),
					e.getCause() == null ? "" : e.getCause().getMessage());
			activity.handler.sendMessage(msg);
			// Returning here skips the 200, so CropHandler's default branch ends the processing.
			// The finally block still recycles the bitmap first.
			return;
		}
		finally
		{
			// 加工作業の完成：画像の回収
			if (activity.bitmap != null
					&& !activity.bitmap.isRecycled())
			{
				activity.bitmap.recycle();
				activity.bitmap = null;
			}
		}
		
		
		activity.handler.sendEmptyMessage(200);
	}
}
