/*
 * Thresholds the full-size request bitmap and then scales the result, reporting progress through
 * sendStep before and after.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.ThresholdFilter;

public class WaterColorFilter extends BaseFilter {

	/**
	 * Threshold value, 90 by default, replaced by setShadow.
	 */
	int quality = 90;
	
	public WaterColorFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public final void setShadow(int shadow) {
		quality = shadow;
	}
	
	@Override
	public final Bitmap applyFilter(FilterRequest filterRequest) {
		sendStep(filterRequest.taskId, 1002, 20.0);
		
		ThresholdFilter thresh = new ThresholdFilter();
		thresh.setThreshold(quality);
		// Thresholding runs before scaling, so it works on the source at full size.
		Bitmap preview = thresh.applyThreshold(filterRequest.bitmap);

		preview = ImageUtils.scaleByFactor(preview, filterRequest.scale);
		
		sendStep(filterRequest.taskId, 1005, 90.0);
		
		// clean memory
		System.gc();
		
		return preview;
	}
}
