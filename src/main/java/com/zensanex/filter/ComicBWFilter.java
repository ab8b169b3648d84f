/*
 * Makes a black and white comic look. A shadow threshold screened with a dot pattern is multiplied
 * onto a second threshold at 30, and sketch lines from a cached or freshly built line texture are
 * multiplied on top. temp1, the 30 threshold copy, collects every layer and is returned.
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

public class ComicBWFilter extends BaseFilter {
	
	int level = 2;
	int shadow = 90;
	
	public ComicBWFilter(Activity activity, Handler handler){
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
		ImageUtils.drawResourceWithMode(activity, temp, FilterResources.pickForSize(temp, R.drawable.dot_1_480, R.drawable.dot_1), PorterDuff.Mode.SCREEN);
		thresholdFilter.setThreshold(30);
		Bitmap temp1 = thresholdFilter.applyThreshold(scaledbitmap);
		// Both thresholds exist now, so scaledbitmap is freed. The original is kept because the
		// sketch below is built from it and it is recycled later.
		if(!scaledbitmap.equals(request.bitmap)){
			scaledbitmap.recycle();
		}
		ImageUtils.drawWithMode(temp, temp1, PorterDuff.Mode.MULTIPLY);
		temp.recycle();
		
		
		sendStep(request.taskId, 1002, 40f);
		
		String lineId = FilterResources.line2Textures.get(level);
		int maxsize = Math.min(request.bitmap.getWidth(), request.bitmap.getHeight());
		
		Bitmap lineTexture = ImageCache.get(activity, lineId, maxsize);
		
		// Without a cached texture, the sketch is built from the full-size original and saved
		// under the level's id for later calls.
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
		
		// After this the request holds no bitmap, so callers cannot reuse request.bitmap after
		// applyFilter.
		request.bitmap.recycle();
		request.bitmap = null;
		
		sendStep(request.taskId, 1002, 70f);
		//remove lines background
		LevelsFilter levelsFilter = new LevelsFilter();
		// 180/255 (about 0.71) and 240/255 (about 0.94) set the input range that is stretched to
		// full black and white.
		levelsFilter.setInBlack(180/(float)255);
		levelsFilter.setInWhite(240/(float)255);
		temp = levelsFilter.applyLevels(lineTexture);
		
		sendStep(request.taskId, 1005, 90f);
		ImageUtils.drawWithMode(temp, temp1, PorterDuff.Mode.MULTIPLY);
		
		temp.recycle();
		
		System.gc();
		
		return temp1;
	}

}
