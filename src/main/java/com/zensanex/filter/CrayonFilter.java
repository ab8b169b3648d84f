/*
 * Turns the request bitmap into a layered drawing. Two thresholds of the scaled preview, each
 * screened with its own pencil drawable, are darkened together into foreground. A hue-shifted,
 * low-saturation edge image of the preview is then screened with foreground. Last, a cached or
 * freshly sketched texture chosen by level goes through levels and is multiplied with it. Progress
 * goes to sendStep after each stage, and intermediate bitmaps are recycled after their last use.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.EdgeFilter;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.imagefilter.ThresholdFilter;

import java.io.IOException;

public class CrayonFilter extends BaseFilter {

	/**
	 * level picks the texture name and the SketchFilter tone. intensity is the first threshold,
	 * and setShadow replaces it.
	 */
	int level = 6;
	int intensity = 128;
	
	public CrayonFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public final void setLine(int line) {
		level = FilterConfig.incrementThenTriple(line);
	}
	
	@Override
	public final void setShadow(int shadow) {
		intensity = shadow;
	}
	
	@Override
	public final Bitmap applyFilter(FilterRequest filterRequest) {
		Bitmap preview = ImageUtils.scaleByFactor(filterRequest.bitmap, filterRequest.scale);
		
		sendStep(filterRequest.taskId, 1001, 10.0);
		
		// One ThresholdFilter serves both passes: first at intensity for background, then reset to
		// 180 for foreground, so each setThreshold must come before its applyThreshold.
		ThresholdFilter thresh = new ThresholdFilter();
		thresh.setThreshold(intensity);
		
		Bitmap background = thresh.applyThreshold(preview);
		// pickForSize chooses the 480 or the default variant of each pencil drawable by the size
		// of the bitmap it is blended with.
		ImageUtils.drawResourceWithMode(activity, background, FilterResources.pickForSize(background, R.drawable.pencil_2_480, R.drawable.pencil_2), PorterDuff.Mode.SCREEN);
		
		thresh.setThreshold(180);
		Bitmap foreground = thresh.applyThreshold(preview);
		ImageUtils.drawResourceWithMode(activity, foreground, FilterResources.pickForSize(foreground, R.drawable.pencil_5_480, R.drawable.pencil_5), PorterDuff.Mode.SCREEN);

		// This DARKEN blend is background's last use, so background is recycled right after it.
		ImageUtils.drawWithMode(background, foreground, PorterDuff.Mode.DARKEN);
		background.recycle();

		sendStep(filterRequest.taskId, 1002, 30.0);
		
		EdgeFilter edgef = new EdgeFilter();
		edgef.setRadius(256);

		// This edge pass reads preview a third time, so preview outlives both threshold passes.
		Bitmap edges = edgef.applyEdge(preview);
		edges = ImageUtils.hueShift(edges);
		edges = ImageUtils.adjustSaturation(edges, 20);

		ImageUtils.drawWithMode(foreground, edges, PorterDuff.Mode.SCREEN);
		foreground.recycle();
		
		sendStep(filterRequest.taskId, 1003, 60.0);
		
		// The texture is looked up at the shorter side of the full-size source, and on a miss it
		// is sketched from that source.
		String textureName = FilterResources.lineTextures.get(level);
		int px = Math.min(filterRequest.bitmap.getWidth(), filterRequest.bitmap.getHeight());
		Bitmap texture = ImageCache.get(activity, textureName, px);
		
		if (texture == null) {
			SketchFilter crayon = new SketchFilter();
			crayon.setTone(level);
			texture = crayon.process(filterRequest.bitmap);
			try {
				// A failed save leaves the fresh texture in use, and the handler, if present, gets
				// the code parsed from the exception message.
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
		
		sendStep(filterRequest.taskId, 1005, 90.0);
		
		LevelsFilter levelsf = new LevelsFilter();
		levelsf.setInBlack(60.0f/255.0f);
		levelsf.setInWhite(240.0f/255.0f);
		
		// Levels run with the input black point at 60/255 (about 0.24) and the white point at
		// 240/255 (about 0.94).
		Bitmap stroke = levelsf.applyLevels(texture);
		
		// clean memory
		if (!preview.equals(filterRequest.bitmap)) {
			preview.recycle();
		}
		
		ImageUtils.drawWithMode(stroke, edges, PorterDuff.Mode.MULTIPLY);
		stroke.recycle();
		
		// clean memory
		System.gc();
		
		// edges, the second argument of both the SCREEN and MULTIPLY blends, is the returned
		// result.
		return edges;
	}

}
