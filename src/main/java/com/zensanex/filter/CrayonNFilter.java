package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.h;
import com.valtavik.imagefilter.k;
import com.valtavik.imagefilter.r;
import com.valtavik.imagefilter.v;

import java.io.IOException;

public class CrayonNFilter extends BaseFilter {
	
	/**
	 * setLine is not overridden, so level stays 2 and the same line texture entry is always used.
	 */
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
		long start = System.currentTimeMillis();
		
		Bitmap scaledbitmap = h.a(request.bitmap, request.scale);
				
		sendStep(request.taskId, 1001, 10f);
		
		v thresholdFilter = new v();
		int ShadowLevel = shadow;
		thresholdFilter.a(ShadowLevel);
		Bitmap temp = thresholdFilter.a(scaledbitmap);
		h.a(activity, temp, FilterResources.pickForSize(temp, R.drawable.crayon_1_480, R.drawable.crayon_1), PorterDuff.Mode.SCREEN);
		engine.a(50);
		// Unlike the final engine call, engine.b and engine.c are not called before this one.
		Bitmap temp1 = engine.a(scaledbitmap, 0);
		// temp1 carries on and temp is released next.
		com.valtavik.imagefilter.h.a(temp, temp1, PorterDuff.Mode.SCREEN);
		
		temp.recycle();
				
		sendStep(request.taskId, 1002, 30f);
		
		String lineId = FilterResources.line2Textures.get(level);
		int maxsize = Math.min(request.bitmap.getWidth(), request.bitmap.getHeight());
		
		Bitmap gettext = ImageCache.get(activity, lineId, maxsize);
		if (gettext==null){
			r sketchLocalFilter = new com.valtavik.imagefilter.r();
			sketchLocalFilter.a(level);
			gettext = sketchLocalFilter.a(request.bitmap);
			try {

				ImageCache.put(activity, gettext, lineId);
			} catch(IOException ex){
				ex.printStackTrace();
				Message m = Message.obtain(handler, Integer.valueOf(ex.getMessage()+""), ex.getCause()==null?"":ex.getCause().getMessage());
		        handler.sendMessage(m);
			}
		}
		
		// Recycle the original only when scaling made a separate bitmap, because scaledbitmap is
		// still read below.
		if(scaledbitmap!=request.bitmap){
			request.bitmap.recycle();
			request.bitmap = null;
		}

		sendStep(request.taskId, 1003, 60f);
		//remove lines background
		k levelsFilter = new k();
		// 60/255 ≈ 0.235 and 240/255 ≈ 0.941.
		levelsFilter.a(60/(float)255);
		
		
		
		levelsFilter.b(240/(float)255);
		temp = levelsFilter.a(gettext);
		
		sendStep(request.taskId, 1005, 90f);
		// temp1 receives the multiply blend and is later blended into scaledbitmap.
		h.a(temp, temp1, PorterDuff.Mode.MULTIPLY);
		
		temp.recycle();
		scaledbitmap = h.b(scaledbitmap, 95);
		h.a(temp1, scaledbitmap, PorterDuff.Mode.SCREEN);
		temp1.recycle();
		
		engine.b(5);
		
        engine.c(15);
		engine.a(20);
		temp = engine.a(scaledbitmap, 3);
		
		// Released only after the engine has produced the returned bitmap.
		scaledbitmap.recycle();
		scaledbitmap=null;
		
		System.gc();
		long diff = System.currentTimeMillis()-start;
		String tt = "CrayonNFilter time="+ (diff);
		return temp;
	}
}
