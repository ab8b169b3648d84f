/*
 * Gives a dry gouache look. The scaled photo is embossed, given a light white overlay, lowered in
 * saturation twice and tinted through the shared engine. It uses no cache or texture, and its last
 * progress step is sent after the engine pass.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.valtavik.imagefilter.EmbossFilter;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.SaturationFilter;

public class GouacheDryFilter extends BaseFilter {
	
	int taskId;

	public GouacheDryFilter(Activity activity, Handler handler){
		super(activity, handler);
		
	}
	
	public final Bitmap applyFilter(final FilterRequest request) {
		Bitmap scaledbitmap = ImageUtils.scaleByFactor(request.bitmap, request.scale);
		
		this.taskId = request.taskId;
		sendStep(request.taskId, 1001, 10f);
		
		EmbossFilter filter = new EmbossFilter();
		
		Bitmap dim = filter.applyEmboss(scaledbitmap);
		
		// Only dim is used after the emboss, so the scaled copy is freed at once.
		scaledbitmap.recycle();
		scaledbitmap = null;
		
		sendStep(request.taskId, 1002, 30f);
		
		//white overlay
		ImageUtils.applyWhiteOverlay(dim, 10f);
		dim = ImageUtils.adjustSaturation(dim, 50);
		
		sendStep(request.taskId, 1003, 60f);
		
		SaturationFilter satFilter = new SaturationFilter();
		satFilter.setLevel(9);
		dim = satFilter.applySaturation(dim);

		// setHue, setLightness and setSaturation are all called before the engine runs.
		engine.setHue(0);
		engine.setLightness(10);
		engine.setSaturation(10);
		dim = engine.process(dim, 3);
		sendStep(request.taskId, 1005, 90f);
		
		System.gc();
		
		return dim;
	}
}
