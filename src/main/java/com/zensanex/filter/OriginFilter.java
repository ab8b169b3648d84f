/*
 * Returns the request's bitmap scaled by the request's factor with no other effect; FilterConfig
 * compares only its hue, lightness and saturation.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.valtavik.imagefilter.ImageUtils;

/**
 * Filter returns the source image, only scaled.
 * 
 */
public class OriginFilter extends BaseFilter {
	
	public OriginFilter(Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	@Override
	public final Bitmap applyFilter(FilterRequest request) 
	{
		return ImageUtils.scaleByFactor(request.bitmap, request.scale);
	}
}
