/*
 * Paints a gouache look by smart-blurring the scaled photo, then hue shifting it, adding a white
 * overlay and lowering saturation. The blur is cached under one id for scale 1 and another for any
 * other scale. While applyFilter runs, this object is FilterLib's static progress listener. Blur
 * progress therefore arrives through setProgress, which uses the taskId stored at the start. The
 * listener is cleared before returning.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.FilterLib;
import com.valtavik.imagefilter.ProgressListener;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.SmartBlurProcessor;

import java.io.IOException;

public class GouacheFilter extends BaseFilter implements ProgressListener {
	
	/**
	 * Kept for the progress callback setProgress(int), which has no access to the request.
	 */
	int taskId;
	public GouacheFilter(Activity activity, Handler handler){
		super(activity, handler);
	}
	
	@Override
	public final Bitmap applyFilter(final FilterRequest request) {
		Bitmap scaledbitmap = ImageUtils.scaleByFactor(request.bitmap, request.scale);
		
		this.taskId = request.taskId;
		sendProgress(request.taskId, 1002, 20f, "smartblur");
		
		FilterLib.progressListener = this;
		int maxsize = Math.min(scaledbitmap.getWidth(), scaledbitmap.getHeight());
		String smartBlurId;
		
		// The comparison is exact, so any other scale, such as 0.5, shares the smartblurscale.png
		// entry.
		if (request.scale==1d)
			smartBlurId = "smartblur.png";
		else 
			smartBlurId = "smartblurscale.png";
		
		Bitmap dim = ImageCache.get(activity, smartBlurId, maxsize);
		
		if (dim==null){
			SmartBlurProcessor filter = new SmartBlurProcessor(this);
			filter.init();
			filter.prepare();
			filter.configure();
			
			dim = filter.process(scaledbitmap);
			try {
				ImageCache.saveBitmap(activity, dim, smartBlurId);
			} catch(IOException ex){
				ex.printStackTrace();
				Message m = Message.obtain(handler, Integer.valueOf(ex.getMessage()+""), ex.getCause()==null?"":ex.getCause().getMessage());
		        if (handler != null)
		        	handler.sendMessage(m);
			}
		}
		
		scaledbitmap.recycle();
		
		sendStep(request.taskId, 1005, 90f);
		
		dim = ImageUtils.hueShift(dim);
		//white overlay
		ImageUtils.applyWhiteOverlay(dim, 10f);
		
		dim = ImageUtils.adjustSaturation(dim, 5);
		
		FilterLib.progressListener = null;
		
		System.gc();
		
		return dim;
	}

	// Smart blur progress; for tasks other than 0 it is mapped into the 20..90 range
	@Override
	public final void setProgress(int progress) {
		// On task 1, progress 50 becomes (int)(0.5*70+20) = 55; 0 maps to 20 and 100 to 90,
		// matching the steps sent before and after the blur.
		if (taskId==0)
			sendProgress(taskId, 1002, progress, "smartblur");
		else sendProgress(taskId, 1002, (int)(progress/100d*70+20), "smartblur");
	}
}
