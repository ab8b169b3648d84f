/*
 * Builds a halftone drawing. A shadow threshold copy screened with a halftone background is
 * combined with a plain copy at the same threshold. Sketch lines from a cached or freshly built
 * line texture are then darkened onto it. temp1 collects every layer and is returned; line level
 * and threshold come from setLine and setShadow.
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

public class HalftoneFilter extends BaseFilter {

	int level = 2;
	int shadow = 90;
	
	public HalftoneFilter(Activity activity, Handler handler){
		super(activity, handler);
		
	}
	
	@Override
	public final void setLine(int line) {		
		level = FilterConfig.increment(line);
	}
	
	@Override
	public final void setShadow(int shadow) {		
		this.shadow = shadow;
	}

	@Override
	public final Bitmap applyFilter(FilterRequest request) {
		Bitmap scaledbitmap = ImageUtils.scaleByFactor(request.bitmap, request.scale);
		
		sendStep(request.taskId, 1001, 10f);
		
		ThresholdFilter thresholdFilter = new ThresholdFilter();
		thresholdFilter.setThreshold(shadow);
		Bitmap temp = thresholdFilter.applyThreshold(scaledbitmap);		
		Bitmap temp1 = thresholdFilter.applyThreshold(scaledbitmap);
		
		ImageUtils.drawResourceWithMode(activity, temp1, FilterResources.pickForSize(temp1, R.drawable.halftonebk_480, R.drawable.halftonebk), PorterDuff.Mode.SCREEN);
		// LIGHTEN keeps the lighter of the plain and textured threshold copies in temp1, after
		// which temp is freed.
		ImageUtils.drawWithMode(temp, temp1, PorterDuff.Mode.LIGHTEN);
		temp.recycle();
		
		sendStep(request.taskId, 1002, 40f);
		
		String lineId = FilterResources.line2Textures.get(level);
		// The cache lookup uses the shorter side of the unscaled original, which is also the image
		// the sketch is built from.
		int maxsize = Math.min(request.bitmap.getWidth(), request.bitmap.getHeight());
		
		Bitmap lineTexture = ImageCache.get(activity, lineId, maxsize);
		
		if (lineTexture==null){
			SketchFilter sketchLocalFilter = new SketchFilter();
			sketchLocalFilter.setTone(level);
			lineTexture = sketchLocalFilter.process(request.bitmap);
			try {
				ImageCache.saveBitmap(activity, lineTexture, lineId);
			} catch(IOException ex){
				ex.printStackTrace();
				Message m = Message.obtain(handler, Integer.valueOf(ex.getMessage()+""), ex.getCause()==null?"":ex.getCause().getMessage());
		        if (handler != null)
		        	handler.sendMessage(m);
			}
		}
		
		// The scaled copy is freed once the sketch exists. Unlike the other line filters, this one
		// does not null request.bitmap.
		scaledbitmap.recycle();
		
		sendStep(request.taskId, 1003, 70f);
		//remove lines background
		LevelsFilter levelsFilter = new LevelsFilter();
		levelsFilter.setInBlack(160/(float)255);
		levelsFilter.setInWhite(210/(float)255);
		temp = levelsFilter.applyLevels(lineTexture);
		
		sendStep(request.taskId, 1005, 90f);
		// DARKEN, rather than the MULTIPLY used by the other line filters, puts the levelled lines
		// onto temp1 by keeping the darker pixel.
		ImageUtils.drawWithMode(temp, temp1, PorterDuff.Mode.DARKEN);
		
		temp.recycle();
		
		System.gc();
		
		return temp1;
	}

}
