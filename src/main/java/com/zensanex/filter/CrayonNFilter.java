/*
 * Produces a crayon look from a photo. A shadow threshold screened with a crayon texture is
 * screened onto an engine-saturated colour copy, and sketch lines are multiplied in. A lightly
 * desaturated colour copy is then screened on before a final engine tint. setLine is not
 * overridden, so level stays 2 and the same line texture id is used on every call.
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

public class CrayonNFilter extends BaseFilter {
	
	int level = 2;
	int shadow = 180;

	public CrayonNFilter(Activity activity, Handler handler){
		super(activity, handler);
		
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
		ImageUtils.drawResourceWithMode(activity, temp, FilterResources.pickForSize(temp, R.drawable.crayon_1_480, R.drawable.crayon_1), PorterDuff.Mode.SCREEN);
		// Saturation 50 is for this intermediate colour layer; the final pass sets it to 20.
		engine.setSaturation(50);
		// Unlike the final engine call, setHue and setLightness are not called before this one.
		Bitmap temp1 = engine.process(scaledbitmap, 0);
		ImageUtils.drawWithMode(temp, temp1, PorterDuff.Mode.SCREEN);
		
		temp.recycle();
				
		sendStep(request.taskId, 1002, 30f);
		
		String lineId = FilterResources.line2Textures.get(level);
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
		
		// The original is kept when scaleByFactor returned it unchanged, because scaledbitmap is
		// still drawn on and processed below.
		if(scaledbitmap!=request.bitmap){
			request.bitmap.recycle();
			request.bitmap = null;
		}

		sendStep(request.taskId, 1003, 60f);
		//remove lines background
		LevelsFilter levelsFilter = new LevelsFilter();
		// Input black 60/255 (about 0.24) is far lower than the 140 to 180 used by the other line
		// filters here.
		levelsFilter.setInBlack(60/(float)255);
		
		
		
		levelsFilter.setInWhite(240/(float)255);
		temp = levelsFilter.applyLevels(lineTexture);
		
		sendStep(request.taskId, 1005, 90f);
		ImageUtils.drawWithMode(temp, temp1, PorterDuff.Mode.MULTIPLY);
		
		temp.recycle();
		scaledbitmap = ImageUtils.adjustSaturation(scaledbitmap, 95);
		// temp1 now holds the crayon layer with lines. It is screened onto the 95 saturation copy,
		// and only that copy goes on to the final engine pass.
		ImageUtils.drawWithMode(temp1, scaledbitmap, PorterDuff.Mode.SCREEN);
		temp1.recycle();
		
		engine.setHue(5);
		
        engine.setLightness(15);
		engine.setSaturation(20);
		temp = engine.process(scaledbitmap, 3);
		
		// scaledbitmap is freed after the engine pass because only temp is returned.
		scaledbitmap.recycle();
		scaledbitmap=null;
		
		System.gc();
		return temp;
	}
}
