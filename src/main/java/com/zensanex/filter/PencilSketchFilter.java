/*
 * Builds a pencil-drawing bitmap in layers. Two threshold passes of the scaled source, one at
 * m_shadow and one at 140, are each screened with a size-chosen pencil drawable and merged with
 * DARKEN. A line texture for m_line comes from ImageCache or is made by SketchFilter and saved; it
 * is then level-adjusted and multiplied onto the merged layer, which is returned. Intermediate
 * bitmaps are recycled once merged, and sendStep reports progress between stages.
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
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.imagefilter.ThresholdFilter;

import java.io.IOException;

/**
 * Filter creates pencil sketch drawing of an image. The depth and shadow effect
 * can controlled by values of depth and shadow.
 * 
 */
public class PencilSketchFilter extends BaseFilter {
	
	/**
	 * Defines depth of line for this filter.
	 */
	int m_line = 6;

	/**
	 * Controls the shadow of image to gray scale.
	 */
	int m_shadow = 70;
	
	public PencilSketchFilter(Activity activity, Handler handler)
	{
		super(activity, handler);
	}
	
	@Override
	public final void setLine(int line) {
		// The result picks the texture in FilterResources.lineTextures and sets the SketchFilter
		// tone.
		m_line = FilterConfig.incrementThenTriple(line);
	}
	
	@Override
	public final void setShadow(int shadow) {
		// Stored as given and used as the first threshold level in applyFilter.
		m_shadow = shadow;
	}
	
	@Override
	public final Bitmap applyFilter(FilterRequest request) 
	{
		// Scaling may return the request bitmap itself, which is why bmSrc is recycled below only
		// when it differs.
		Bitmap bmSrc = ImageUtils.scaleByFactor(request.bitmap, request.scale);
		sendStep(request.taskId, 1001, 10.0);
		
		ThresholdFilter thresholdFilter = new ThresholdFilter();
		thresholdFilter.setThreshold(m_shadow);
		Bitmap shadow = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, shadow,
				FilterResources.pickForSize(shadow, R.drawable.pencil_3_480, R.drawable.pencil_3), PorterDuff.Mode.SCREEN);

		thresholdFilter.setThreshold(140);
		// Second pass at a fixed 140 on the same scaled source; this layer collects the others.
		Bitmap bmSketch = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, bmSketch,
				FilterResources.pickForSize(bmSketch, R.drawable.pencil_5_480, R.drawable.pencil_5), PorterDuff.Mode.SCREEN);
		
		if (!bmSrc.equals(request.bitmap))
			bmSrc.recycle();

		ImageUtils.drawWithMode(shadow, bmSketch, PorterDuff.Mode.DARKEN);
		shadow.recycle();

		sendStep(request.taskId, 1002, 50.0);

		String textId = FilterResources.lineTextures.get(m_line);
		int min = Math.min(request.bitmap.getWidth(), request.bitmap.getHeight());
		// Cached textures are keyed by texture id and the shorter side of the unscaled input.
		Bitmap texture = ImageCache.get(activity, textId, min);
		
		if (texture == null) {
			SketchFilter sketchFilter = new SketchFilter();
			sketchFilter.setTone(m_line);
			// Built from the full-size request bitmap rather than bmSrc, which may already be
			// recycled; a failed save below still leaves the texture in use for this call.
			texture = sketchFilter.process(request.bitmap);

			try {
				ImageCache.saveBitmap(activity, texture, textId);
			} catch (IOException e) {
				e.printStackTrace();
				Message msg = Message.obtain(handler, Integer.valueOf("" + e.getMessage()).intValue(), e.getCause() == null ? "" : e.getCause().getMessage());
				if (handler != null)
					handler.sendMessage(msg);
			}
		}

		sendStep(request.taskId, 1005, 80.0);

		LevelsFilter lvf = new LevelsFilter();
		// Black and white points are fractions: 80/255 ≈ 0.31 and 240/255 ≈ 0.94.
		lvf.setInBlack(80f / 255f);
		lvf.setInWhite(240f / 255f);
		Bitmap texture2 = lvf.applyLevels(texture);

		sendStep(request.taskId, 1005, 90.0);

		ImageUtils.drawWithMode(texture2, bmSketch, PorterDuff.Mode.MULTIPLY);
		texture2.recycle();

		System.gc();

		// bmSketch is the one layer not recycled; the caller receives it.
		return bmSketch;
	}
}
