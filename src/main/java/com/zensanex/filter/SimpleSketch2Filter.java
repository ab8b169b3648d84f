/*
 * Produces line art for the current line level. The texture name comes from lineTextures, and a
 * cached bitmap of that name is used if found. Otherwise SketchFilter draws it from the unscaled
 * request bitmap and saves it. The line art is then scaled by the request factor and returned.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.SketchFilter;

import java.io.IOException;

/**
 * Line art from SketchFilter, cached per line level, then scaled by the request factor.
 */
public class SimpleSketch2Filter extends BaseFilter {

	/**
	 * Key into lineTextures, whose keys are 3, 6, 9, 12 and 15; the default 6 names "line.png".
	 */
	int lineIndex = 6;	
	public SimpleSketch2Filter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public final void setLine(int line) {
		lineIndex = FilterConfig.incrementThenTriple(line);
	}

	@Override
	public final Bitmap applyFilter(FilterRequest filterRequest) {
		sendStep(filterRequest.taskId, 1002, 10);
		
		Bitmap lineBitmap = null;
		/* Line */
		int minPreviewSize = Math.min(filterRequest.bitmap.getWidth(), filterRequest.bitmap.getHeight());
		String resourceName = FilterResources.lineTextures.get(lineIndex);
		lineBitmap = ImageCache.get(activity, resourceName, minPreviewSize);
		
		if(lineBitmap == null){
			SketchFilter sketch2Processor = new SketchFilter();
			sketch2Processor.setTone(lineIndex);	
			
			lineBitmap = sketch2Processor.process(filterRequest.bitmap);
			
			// On a failed save the handler gets a message built from the exception, and the
			// computed line art is still returned.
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
			
		// Scaling comes after caching, so the cache keeps the unscaled line art.
		Bitmap scaledBitmap = ImageUtils.scaleByFactor(lineBitmap, filterRequest.scale);
		
		sendStep(filterRequest.taskId, 1005, 80);
		
		System.gc();	
		
		return scaledBitmap;
	}

}
