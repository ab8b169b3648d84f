/*
 * Turns the request bitmap into a high-contrast drawing. A cached or freshly sketched texture,
 * picked by level from line2Textures, goes through levels and is inverted into the background. The
 * scaled preview is thresholded at intensity, screened with a pencil drawable and inverted. That
 * result is then blended with the background by SCREEN and returned. Progress goes to sendStep
 * between stages, and each bitmap is recycled after its last read.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.InvertFilter;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.imagefilter.ThresholdFilter;

import java.io.IOException;

public class BlackboardFilter extends BaseFilter {

	/**
	 * level picks the texture name and the SketchFilter tone. intensity is the threshold, and
	 * setShadow replaces it.
	 */
	int level = 2;
	int intensity = 128;
	
	public BlackboardFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	@Override
	public final void setLine(int line) {
		level = FilterConfig.increment(line);
	}
	
	@Override
	public final void setShadow(int shadow) {
		intensity = shadow;
	}
	
	@Override
	public final Bitmap applyFilter(FilterRequest filterRequest) {
		Bitmap preview = ImageUtils.scaleByFactor(filterRequest.bitmap, filterRequest.scale);
		
		sendStep(filterRequest.taskId, 1002, 10.0);
		
		// Both the size of the cache lookup and the sketch on a cache miss read the full-size
		// source, so the source can only be recycled after this block.
		String textureName = FilterResources.line2Textures.get(level);
		int px = Math.min(filterRequest.bitmap.getWidth(), filterRequest.bitmap.getHeight());
		Bitmap texture = ImageCache.get(activity, textureName, px);
		
		if (texture == null) {
			SketchFilter sketch = new SketchFilter();
			sketch.setTone(level);
			texture = sketch.process(filterRequest.bitmap);
			// If saving fails, the new texture is still used, and the handler, if present, gets
			// the code parsed from the exception message.
			try {
				ImageCache.saveBitmap(activity, texture, textureName);
			} catch (IOException e) {
				e.printStackTrace();
				// the message of the exception holds the error code
				Message message = Message.obtain(handler, Integer.valueOf("" + e.getMessage()).intValue(),
						e.getCause() == null ? "" : e.getCause().getMessage());
				if (handler != null)
					handler.sendMessage(message);
			}
		}
		
		// clean memory
		if (!preview.equals(filterRequest.bitmap)) {
			filterRequest.bitmap.recycle();
			filterRequest.bitmap = null;
		}
		
		sendStep(filterRequest.taskId, 1003, 40.0);
		
		// Sets the input black point to 180/255 (about 0.71) and the white point to 240/255 (about
		// 0.94) on the texture, which is then inverted into background.
		LevelsFilter levelsf = new LevelsFilter();
		levelsf.setInBlack(180.0f/255.0f);
		levelsf.setInWhite(240.0f/255.0f);
		texture = levelsf.applyLevels(texture);
		
		InvertFilter inv = new InvertFilter();
		Bitmap background = inv.invertBitmap(texture);
		
		sendStep(filterRequest.taskId, 1004, 80.0);
		
		// intensity stays at 128 unless setShadow changed it. This is preview's last read, so
		// preview is recycled next.
		ThresholdFilter thresh = new ThresholdFilter();
		thresh.setThreshold(intensity);
		Bitmap drawing = thresh.applyThreshold(preview);
		
		// clean memory
		preview.recycle();
		
		// pickForSize chooses between the 480 and the default pencil drawable by drawing's size,
		// and the chosen one is blended with drawing in SCREEN mode.
		ImageUtils.drawResourceWithMode(activity, drawing, FilterResources.pickForSize(drawing, R.drawable.pencil_3_480, R.drawable.pencil_3), PorterDuff.Mode.SCREEN);
		
		// preview is reused to hold the inverted drawing, which becomes the returned result after
		// the final SCREEN blend with background.
		preview = inv.invertBitmap(drawing);
		
		sendStep(filterRequest.taskId, 1005, 90.0);
		
		ImageUtils.drawWithMode(background, preview, PorterDuff.Mode.SCREEN);
		background.recycle();
		
		// clean memory
		System.gc();
		
		return preview;
	}

}
