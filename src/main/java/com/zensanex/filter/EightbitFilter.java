/*
 * Creates a pixel-art look. A mosaic is applied to the full-size original, saturation is lowered,
 * and the result is scaled and tinted through the shared engine. The mosaic is cached under one
 * fixed id, so mosaicSize takes effect only when that entry has to be rebuilt.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.MosaicFilter;
import com.valtavik.imagefilter.SaturationFilter;

import java.io.IOException;

public class EightbitFilter extends BaseFilter {
	int mosaicSize = 6;
	
	public EightbitFilter(Activity activity, Handler handler){
		super(activity, handler);
		
	}
	
	@Override
	public final void setMosaic(int mosaic) {		
		this.mosaicSize = mosaic;
	}
		
	@Override
	public final Bitmap applyFilter(FilterRequest request) {
		sendStep(request.taskId, 1002, 10f);
		// Unlike the other filters, request.scale is applied after the mosaic, so cell sizes are
		// set in pixels of the original.
		int maxsize = Math.min(request.bitmap.getWidth(), request.bitmap.getHeight());
		
		Bitmap dim = ImageCache.get(activity, "mosaic.png", maxsize);
		if (dim==null){
			MosaicFilter mosaicFilter = new MosaicFilter();
			mosaicFilter.setCellSize(mosaicSize);
	
			dim = mosaicFilter.applyMosaic(request.bitmap);
	
			try {
				ImageCache.saveBitmap(activity, dim, "mosaic.png");
			} catch(IOException ex){
				ex.printStackTrace();
				Message msg = Message.obtain(handler, Integer.valueOf(ex.getMessage()+""), ex.getCause()==null?"":ex.getCause().getMessage());
		        if (handler != null)
		        	handler.sendMessage(msg);
			}
		}
		
		// The original is recycled unconditionally here, since every later step works from dim.
		request.bitmap.recycle();
		request.bitmap = null;
		sendStep(request.taskId, 1003, 70f);
		//saturation
		SaturationFilter satFilter = new SaturationFilter();
		satFilter.setLevel(30);
		Bitmap temp1 = satFilter.applySaturation(dim);
		Bitmap temp = ImageUtils.scaleByFactor(temp1, request.scale);
		
		sendStep(request.taskId, 1005, 90f);
		
		engine.setHue(10);
		
		engine.setSaturation(30);
        engine.setLightness(0);
		temp1 = engine.process(temp, 3);
		
		System.gc();
		return temp1;
	}

}
