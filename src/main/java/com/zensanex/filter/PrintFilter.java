/*
 * Turns an image into a print-like bitmap from stacked threshold layers of the scaled source.
 * Levels 20, 35, 50, 90, 128 and 170 are each screened with their own size-chosen drawable. Each
 * is merged into the next layer with DARKEN and then recycled, so mask6 ends up holding all six. A
 * further pass at 128 is multiplied with another drawable, and mask6 is screened onto it. A line
 * texture taken from ImageCache or made by SketchFilter is then leveled and multiplied on, and
 * that last layer is returned.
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
 * Filter creates print of an image. The depth effect can be defined by values
 * of depth.
 * 
 */
public class PrintFilter extends BaseFilter {

	/**
	 * Defines depth of line for this filter.
	 */
	int m_line = 2;

	public PrintFilter(Activity activity, Handler handler)
	{
		super(activity, handler);
	}
	
	@Override
	public final void setLine(int line) {
		// line + 1, so the default 2 comes from a setting of 1; it picks the entry in
		// FilterResources.line2Textures and the SketchFilter tone.
		m_line = FilterConfig.increment(line);
	}
	
	@Override
	public final Bitmap applyFilter(FilterRequest request) 
	{
		// scaleByFactor may hand back the request bitmap, so bmSrc is recycled later only when it
		// is a separate copy.
		Bitmap bmSrc = ImageUtils.scaleByFactor(request.bitmap, request.scale);
		sendStep(request.taskId, 1001, 10.0);

		ThresholdFilter thresholdFilter = new ThresholdFilter();
		thresholdFilter.setThreshold(20);
		Bitmap mask1 = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, mask1,
				FilterResources.pickForSize(mask1, R.drawable.money_1_480, R.drawable.money_1), PorterDuff.Mode.SCREEN);

		thresholdFilter.setThreshold(35);
		Bitmap mask2 = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, mask2,
				FilterResources.pickForSize(mask2, R.drawable.money_2_480, R.drawable.money_2), PorterDuff.Mode.SCREEN);

		// Each merge writes the lower layer into the next one, after which the lower layer is no
		// longer needed.
		ImageUtils.drawWithMode(mask1, mask2, PorterDuff.Mode.DARKEN);
		mask1.recycle();

		sendStep(request.taskId, 1002, 40.0);

		thresholdFilter.setThreshold(50);
		Bitmap mask3 = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, mask3,
				FilterResources.pickForSize(mask3, R.drawable.money_3_480, R.drawable.money_3), PorterDuff.Mode.SCREEN);

		ImageUtils.drawWithMode(mask2, mask3, PorterDuff.Mode.DARKEN);
		mask2.recycle();

		thresholdFilter.setThreshold(90);
		Bitmap mask4 = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, mask4,
				FilterResources.pickForSize(mask4, R.drawable.money_4_480, R.drawable.money_4), PorterDuff.Mode.SCREEN);

		ImageUtils.drawWithMode(mask3, mask4, PorterDuff.Mode.DARKEN);
		mask3.recycle();

		thresholdFilter.setThreshold(128);
		Bitmap mask5 = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, mask5,
				FilterResources.pickForSize(mask5, R.drawable.money_5_480, R.drawable.money_5), PorterDuff.Mode.SCREEN);

		ImageUtils.drawWithMode(mask4, mask5, PorterDuff.Mode.DARKEN);
		mask4.recycle();

		sendStep(request.taskId, 1002, 50.0);

		thresholdFilter.setThreshold(170);
		Bitmap mask6 = thresholdFilter.applyThreshold(bmSrc);

		ImageUtils.drawResourceWithMode(activity, mask6,
				FilterResources.pickForSize(mask6, R.drawable.money_6_480, R.drawable.money_6), PorterDuff.Mode.SCREEN);

		ImageUtils.drawWithMode(mask5, mask6, PorterDuff.Mode.DARKEN);
		mask5.recycle();

		thresholdFilter.setThreshold(128);
		// Same 128 level as mask5, but this copy is the base that collects the result; bmSrc has
		// no use after it.
		Bitmap mask0 = thresholdFilter.applyThreshold(bmSrc);
		if (!bmSrc.equals(request.bitmap))
			bmSrc.recycle();

		ImageUtils.drawResourceWithMode(activity, mask0,
				FilterResources.pickForSize(mask6, R.drawable.money_0_480, R.drawable.money_0), PorterDuff.Mode.MULTIPLY);

		// mask6, holding the six merged layers, is screened onto the multiplied base and then
		// freed.
		ImageUtils.drawWithMode(mask6, mask0, PorterDuff.Mode.SCREEN);
		mask6.recycle();

		sendStep(request.taskId, 1002, 60.0);
		
		String textId = FilterResources.line2Textures.get(m_line);
		int min = Math.min(request.bitmap.getWidth(), request.bitmap.getHeight());
		// Looked up by texture id and the shorter side of the unscaled bitmap. On a miss,
		// SketchFilter builds it from the full-size request bitmap, and it is saved for later
		// calls.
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

		sendStep(request.taskId, 1005, 90.0);

		LevelsFilter lvf = new LevelsFilter();
		lvf.setInBlack(170f / 255f);
		// 170/255 ≈ 0.67 and 220/255 ≈ 0.86, the narrowest input range of the three sketch filters
		// here.
		lvf.setInWhite(220f / 255f);
		Bitmap texture2 = lvf.applyLevels(texture);

		ImageUtils.drawWithMode(texture2, mask0, PorterDuff.Mode.MULTIPLY);
		texture2.recycle();

		System.gc();

		// mask0 is the only layer not recycled; the caller receives it.
		return mask0;
	}
}
