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

public class ColorPencilFilter extends BaseFilter {

	int level = 2;
	int shadow = 80;
	
	@Override
	public final void setLine(int line) {
		level = FilterConfig.increment(line);
	}
	
	@Override
	public final void setShadow(int shadow) {
		this.shadow = shadow;
	}
	
	public ColorPencilFilter(Activity activity, Handler handler){
		super(activity, handler);
		
	}
	
	/**
	 * Progress steps are 10, 40, 60 and 90 percent, which reach task 2 as 110, 140, 160 and 190.
	 */
	public final Bitmap applyFilter(final FilterRequest request) {
		long start = System.currentTimeMillis();
		
		Bitmap scaledbitmap = com.valtavik.imagefilter.h.a(request.bitmap, request.scale);
		String log = "ColorPencilFilter image= width * height = "+ request.bitmap.getWidth() +"*"+request.bitmap.getHeight()+", scale="+request.scale;
		
		sendStep(request.taskId, 1001, 10f);
		
		v thresholdFilter = new v();
		int ShadowLevel = shadow;
		thresholdFilter.a(ShadowLevel);
		Bitmap temp = thresholdFilter.a(scaledbitmap);
		h.a(activity, temp, FilterResources.pickForSize(temp, R.drawable.pencil_6_480, R.drawable.pencil_6), PorterDuff.Mode.SCREEN);
		thresholdFilter.a(120);
		Bitmap temp1 = thresholdFilter.a(scaledbitmap);
		
		h.a(activity, temp1, FilterResources.pickForSize(temp1, R.drawable.pencil_5_480, R.drawable.pencil_5), PorterDuff.Mode.SCREEN);
		com.valtavik.imagefilter.h.a(temp, temp1, PorterDuff.Mode.DARKEN);
		// Only temp1 carries on from here; temp is no longer needed.
		temp.recycle();
		
		thresholdFilter.a(40);
		temp = thresholdFilter.a(scaledbitmap);
		h.a(activity, temp, FilterResources.pickForSize(temp, R.drawable.pencil_1_480, R.drawable.pencil_1), PorterDuff.Mode.SCREEN);
		h.a(temp, 50.0F);
		com.valtavik.imagefilter.h.a(temp1, temp, PorterDuff.Mode.MULTIPLY);
		temp1.recycle();
				
		sendStep(request.taskId, 1002, 40f);
		
		// On a cache miss the line texture is built from the full-size bitmap, so this must run
		// before that bitmap is recycled.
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
		// 140/255 ≈ 0.549 and 230/255 ≈ 0.902.
		levelsFilter.a(140/(float)255);
		levelsFilter.b(230/(float)255);
		temp1 = levelsFilter.a(gettext);
		sendStep(request.taskId, 1005, 90f);
		
		com.valtavik.imagefilter.h.a(temp1, temp, PorterDuff.Mode.MULTIPLY);
		temp1.recycle();
		scaledbitmap = h.b(scaledbitmap, 90);
		// temp is blended into scaledbitmap, which goes on to the engine; temp is released next.
		com.valtavik.imagefilter.h.a(temp, scaledbitmap, PorterDuff.Mode.SCREEN);
		temp.recycle();
		
		// engine.b, engine.a and engine.c are all called here before the engine runs.
		engine.b(8);
		
		engine.a(20);
        engine.c(0);
		
		temp = engine.a(scaledbitmap, 3);
		
		System.gc();
		long diff = System.currentTimeMillis()-start;
		String tt = "ColorPencilFilter time="+ (diff);
		return temp;
	}

}
