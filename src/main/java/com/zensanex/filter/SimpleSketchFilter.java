/*
 * Produces levelled line art for the current line level. The texture name comes from
 * line2Textures, and a cached bitmap of that name is reused when found. Otherwise SketchFilter
 * draws it from the unscaled request bitmap and the result is saved. The line art is then scaled
 * and passed through a levels filter.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.SketchFilter;

import java.io.IOException;

/**
 * Line art from SketchFilter, cached per line level, scaled, then levelled.
 */
public class SimpleSketchFilter extends BaseFilter {

	/**
	 * Key into line2Textures, whose keys are 1 to 5; the default 2 names "line2.png".
	 */
	int lineIndex = 2;
	
	public SimpleSketchFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public final void setLine(int line) {
		lineIndex = FilterConfig.increment(line);
	}

	@Override
	public final Bitmap applyFilter(FilterRequest filterRequest) {
		sendStep(filterRequest.taskId, 1002, 10);
		
		Bitmap lineBitmap = null;
		/* Line */
		int minPreviewSize = Math.min(filterRequest.bitmap.getWidth(), filterRequest.bitmap.getHeight());
		String resourceName = FilterResources.line2Textures.get(lineIndex);
		lineBitmap = ImageCache.get(activity, resourceName, minPreviewSize);
		
		if(lineBitmap == null){
			SketchFilter sketchProcessor = new SketchFilter();
			sketchProcessor.setTone(lineIndex);	
			
			lineBitmap = sketchProcessor.process(filterRequest.bitmap);
			
			// A failed save is reported to the handler, but the computed line art still goes on
			// through scaling and levels.
			try {
				ImageCache.saveBitmap(activity, lineBitmap, resourceName);
			} catch (IOException e) {
				e.printStackTrace();	
				
				String messageNumber = "" + e.getMessage();
				Message message = Message.obtain(
						handler, 
						Integer.valueOf(messageNumber),
						e.getCause() == null ? "" : e.getCause().getMessage()
				);
				if (handler != null)
					handler.sendMessage(message);
			}
		}
			
		Bitmap scaledBitmap = ImageUtils.scaleByFactor(lineBitmap, filterRequest.scale);
		
		sendStep(filterRequest.taskId, 1005, 80);
		
		LevelsFilter levelsFilter = new LevelsFilter();
		// On a 0–1 scale these are 170/255 and 220/255. They are applied after scaling, so the
		// cached line art stays unlevelled.
		levelsFilter.setInBlack(0.6666667f);
		levelsFilter.setInWhite(0.8627451f);
		Bitmap  resultBitmap = levelsFilter.applyLevels(scaledBitmap);
		System.gc();
		
	
		return resultBitmap;
	}

}
