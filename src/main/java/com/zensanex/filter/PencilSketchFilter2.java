/*
 * Builds a pencil drawing from three threshold layers of the scaled source, at m_shadow, 120 and
 * 40. Each layer is screened with a size-chosen pencil drawable. The dark layer is merged into the
 * 120 layer with DARKEN. That result is multiplied into the 40 layer after the 40 layer gets a
 * white overlay. A line texture for m_line is read from ImageCache, or made by SketchFilter and
 * saved, then leveled and multiplied on; the 40 layer is returned. Each intermediate bitmap is
 * recycled after its last use, and sendStep reports progress.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.ThresholdFilter;

import java.io.IOException;

/**
 * Filter creates pencil sketch drawing of an image, the only difference with
 * {@link PencilSketchFilter} is about the algorithm in details.<br>
 * The depth and shadow effect can controlled by values of depth and shadow.
 * 
 */
public class PencilSketchFilter2 extends BaseFilter {
	
	/**
	 * Defines depth of line for this filter.
	 */
	int m_line = 2;
	/**
	 * Controls the shadow of image to gray scale.
	 */
	int m_shadow = 80;
	
	public PencilSketchFilter2(Activity activity, Handler handler)
	{
		super(activity, handler);
	}
	
	@Override
	public final void setLine(int line) {
		// A setting of 0 gives 1 and 1 gives the default 2; the result keys
		// FilterResources.line2Textures and sets the SketchFilter tone.
		m_line = FilterConfig.increment(line);
	}

	@Override
	public final void setShadow(int shadow) {
		m_shadow = shadow;		
	}
	
	@Override
	public final Bitmap applyFilter(FilterRequest request) 
	{
		Bitmap bmSrc = ImageUtils.scaleByFactor(request.bitmap, request.scale);
			
		sendStep(request.taskId, 1001, 10.0);

		ThresholdFilter thresholdFilter = new ThresholdFilter();
		thresholdFilter.setThreshold(m_shadow);
		// First of the three threshold layers; the next two use the fixed levels 120 and 40.
		Bitmap dark = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, dark,
				FilterResources.pickForSize(dark, R.drawable.pencil_6_480, R.drawable.pencil_6), PorterDuff.Mode.SCREEN);

		thresholdFilter.setThreshold(120);
		Bitmap bmSketch = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, bmSketch,
				FilterResources.pickForSize(bmSketch, R.drawable.pencil_5_480, R.drawable.pencil_5), PorterDuff.Mode.SCREEN);

		// The dark layer is merged into bmSketch and then freed.
		ImageUtils.drawWithMode(dark, bmSketch, PorterDuff.Mode.DARKEN);
		dark.recycle();

		thresholdFilter.setThreshold(40);
		Bitmap light = thresholdFilter.applyThreshold(bmSrc);
		// The 40 pass is the last use of the scaled source, so it can be recycled here when
		// scaling made a copy.
		if (!bmSrc.equals(request.bitmap))
			bmSrc.recycle();

		ImageUtils.drawResourceWithMode(activity, light,
				FilterResources.pickForSize(light, R.drawable.pencil_1_480, R.drawable.pencil_1), PorterDuff.Mode.SCREEN);

		// light is brightened by a 50 white overlay before bmSketch is multiplied into it.
		ImageUtils.applyWhiteOverlay(light, 50.0F);
		ImageUtils.drawWithMode(bmSketch, light, PorterDuff.Mode.MULTIPLY);
		bmSketch.recycle();

		sendStep(request.taskId, 1002, 40.0);
		
		String textId = FilterResources.line2Textures.get(m_line);
		int min = Math.min(request.bitmap.getWidth(), request.bitmap.getHeight());
		// Cached by texture id plus the shorter side of the unscaled bitmap; on a miss the texture
		// is built from the full-size request bitmap.
		Bitmap texture = ImageCache.get(activity, textId, min);

		if (texture == null) {
			SketchFilter drawingFilter = new SketchFilter();
			drawingFilter.setTone(m_line);
			texture = drawingFilter.process(request.bitmap);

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
		// 140/255 ≈ 0.55 and 230/255 ≈ 0.90, a narrower input range than PencilSketchFilter's
		// 80..240.
		lvf.setInBlack(140f / 255f);
		lvf.setInWhite(230f / 255f);
		Bitmap texture2 = lvf.applyLevels(texture);

		sendStep(request.taskId, 1005, 90.0);

		ImageUtils.drawWithMode(texture2, light, PorterDuff.Mode.MULTIPLY);
		texture2.recycle();

		System.gc();

		return light;
	}
}
