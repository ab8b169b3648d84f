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
		long start = System.currentTimeMillis();
		
		Bitmap scaledbitmap = h.a(request.bitmap, request.scale);
		
		sendStep(request.taskId, 1001, 10f);
		
		v thresholdFilter = new v();
		int ShadowLevel = shadow;
		thresholdFilter.a(ShadowLevel);
		// The same threshold runs twice to give two separate bitmaps; temp1 takes the texture and
		// temp is blended into it.
		Bitmap temp = thresholdFilter.a(scaledbitmap);		
		Bitmap temp1 = thresholdFilter.a(scaledbitmap);
		
		h.a(activity, temp1, FilterResources.pickForSize(temp1, R.drawable.halftonebk_480, R.drawable.halftonebk), PorterDuff.Mode.SCREEN);
		com.valtavik.imagefilter.h.a(temp, temp1, PorterDuff.Mode.LIGHTEN);
		temp.recycle();
		
		sendStep(request.taskId, 1002, 40f);
		
		// On a cache miss the texture is built from the full-size request.bitmap, not the scaled
		// one.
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
		
		// Unconditional; request.bitmap is not recycled or nulled here unless scaling returned
		// that same object.
		scaledbitmap.recycle();
		
		sendStep(request.taskId, 1003, 70f);
		//remove lines background
		k levelsFilter = new k();
		// 160/255 ≈ 0.627 and 210/255 ≈ 0.824.
		levelsFilter.a(160/(float)255);
		levelsFilter.b(210/(float)255);
		temp = levelsFilter.a(gettext);
		
		sendStep(request.taskId, 1005, 90f);
		// temp1 takes the darken blend and is returned; temp is released.
		com.valtavik.imagefilter.h.a(temp, temp1, PorterDuff.Mode.DARKEN);
		
		temp.recycle();
		
		System.gc();
		
		long diff = System.currentTimeMillis()-start;
		String tt = "HalftoneFilter time="+ (diff);
		
		return temp1;
	}

}
