/*
 * Turns the request bitmap into a stylised drawing in stages, reporting progress through sendStep
 * between them. An edge image of the scaled preview is hue-shifted, whitened, saturated and
 * inverted to form the background. A cached or freshly sketched texture chosen by level is
 * inverted and blended onto it with SCREEN. A second edge pass produces the outline, which is
 * darkened against the background and desaturated to give the result. Bitmaps are recycled once
 * their last use is past.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.EdgeFilter;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.InvertFilter;
import com.valtavik.imagefilter.SketchFilter;

import java.io.IOException;

public class BlackboardColorFilter extends BaseFilter {

	/**
	 * Chooses the name in FilterResources.lineTextures and the SketchFilter tone; setLine replaces
	 * it.
	 */
	int level = 6;
	
	public BlackboardColorFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public final void setLine(int line) {
		level = FilterConfig.incrementThenTriple(line);
	}
	
	@Override
	public final Bitmap applyFilter(FilterRequest filterRequest) {
		// scaleByFactor may return the same object as the original, which is checked before
		// recycling.
		Bitmap preview = ImageUtils.scaleByFactor(filterRequest.bitmap, filterRequest.scale);
		
		sendStep(filterRequest.taskId, 1001, 10.0);
		
		EdgeFilter edgef = new EdgeFilter();
		edgef.setRadius(30);
		Bitmap background = edgef.applyEdge(preview);
		
		background = ImageUtils.hueShift(background);
		ImageUtils.applyWhiteOverlay(background, 60.0f);
		background = ImageUtils.adjustSaturation(background, 100);
		
		InvertFilter inv = new InvertFilter();
		background = inv.invertBitmap(background);
		
		sendStep(filterRequest.taskId, 1002, 30.0);
		
		// The cache lookup is sized by the shorter side of the full-size source, and on a miss the
		// texture is sketched from that same source, so the source must not be recycled before
		// this point.
		String textureName = FilterResources.lineTextures.get(level);
		int px = Math.min(filterRequest.bitmap.getWidth(), filterRequest.bitmap.getHeight());
		Bitmap texture = ImageCache.get(activity, textureName, px);
		
		if (texture == null) {
			SketchFilter crayon = new SketchFilter();
			crayon.setTone(level);
			texture = crayon.process(filterRequest.bitmap);
			// A failed save does not stop the filter: the texture just sketched is still used, and
			// the handler, if present, receives the code carried in the exception message.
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
		
		texture = inv.invertBitmap(texture);
		
		// clean memory
		if (!filterRequest.bitmap.equals(preview)) {
			filterRequest.bitmap.recycle();
			filterRequest.bitmap = null;
		}
		
		// texture is recycled right after this SCREEN blend, while background goes on into the
		// DARKEN step.
		ImageUtils.drawWithMode(texture, background, PorterDuff.Mode.SCREEN);
		texture.recycle();
		
		sendStep(filterRequest.taskId, 1003, 60.0);
		
		// The second edge pass reads preview again, which is why preview is recycled only after
		// it.
		edgef.setRadius(30);
		Bitmap outline = edgef.applyEdge(preview);
		
		// clean memory
		preview.recycle();
		
		outline = ImageUtils.hueShift(outline);
		ImageUtils.applyWhiteOverlay(outline, 60.0f);
		outline = ImageUtils.adjustSaturation(outline, 100);
		
		ImageUtils.drawWithMode(background, outline, PorterDuff.Mode.DARKEN);
		background.recycle();
		
		sendStep(filterRequest.taskId, 1005, 90.0);
		
		// The result is outline with saturation adjusted at 50, stored back into preview.
		preview = ImageUtils.adjustSaturation(outline, 50);
		
		// clean memory
		System.gc();
		
		return preview;
	}

}
