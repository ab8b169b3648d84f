/*
 * Turns a photo into a coloured pencil drawing. Thresholded copies with pencil textures and a
 * sketch line texture are layered over a desaturated colour copy, which the shared engine then
 * tints. Line level and shadow threshold come from setLine and setShadow before applyFilter runs.
 * The line texture is read from ImageCache when present; otherwise it is built from the full-size
 * original and saved. Progress goes out at fixed steps 1001 to 1005.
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
	
	public final Bitmap applyFilter(final FilterRequest request) {
		Bitmap scaledbitmap = ImageUtils.scaleByFactor(request.bitmap, request.scale);
		
		sendStep(request.taskId, 1001, 10f);
		
		ThresholdFilter thresholdFilter = new ThresholdFilter();
		thresholdFilter.setThreshold(shadow);
		Bitmap temp = thresholdFilter.applyThreshold(scaledbitmap);
		ImageUtils.drawResourceWithMode(activity, temp, FilterResources.pickForSize(temp, R.drawable.pencil_6_480, R.drawable.pencil_6), PorterDuff.Mode.SCREEN);
		thresholdFilter.setThreshold(120);
		// Each threshold pass reads scaledbitmap, so the shadow, 120 and 40 passes are
		// independent; the 40 pass gets a white overlay before it is multiplied onto the first
		// two.
		Bitmap temp1 = thresholdFilter.applyThreshold(scaledbitmap);
		
		ImageUtils.drawResourceWithMode(activity, temp1, FilterResources.pickForSize(temp1, R.drawable.pencil_5_480, R.drawable.pencil_5), PorterDuff.Mode.SCREEN);
		// drawWithMode draws its first bitmap onto its second, so temp1 keeps the darker of both
		// textured layers and temp can be recycled.
		ImageUtils.drawWithMode(temp, temp1, PorterDuff.Mode.DARKEN);
		temp.recycle();
		
		thresholdFilter.setThreshold(40);
		temp = thresholdFilter.applyThreshold(scaledbitmap);
		ImageUtils.drawResourceWithMode(activity, temp, FilterResources.pickForSize(temp, R.drawable.pencil_1_480, R.drawable.pencil_1), PorterDuff.Mode.SCREEN);
		ImageUtils.applyWhiteOverlay(temp, 50.0F);
		ImageUtils.drawWithMode(temp1, temp, PorterDuff.Mode.MULTIPLY);
		temp1.recycle();
				
		sendStep(request.taskId, 1002, 40f);
		
		String lineId = FilterResources.line2Textures.get(level);
		int maxsize = Math.min(request.bitmap.getWidth(), request.bitmap.getHeight());
		
		Bitmap lineTexture = ImageCache.get(activity, lineId, maxsize);
		// A null result means nothing usable is cached for this id, so the sketch is rebuilt from
		// the unscaled original, which must still be alive at this point.
		if (lineTexture==null){
			SketchFilter sketchLocalFilter = new SketchFilter();
			sketchLocalFilter.setTone(level);
			lineTexture = sketchLocalFilter.process(request.bitmap);
			try {

				ImageCache.saveBitmap(activity, lineTexture, lineId);
			} catch(IOException ex){
				ex.printStackTrace();
				// The IOException message is parsed as an integer message code, and the cause's
				// message, or an empty string, is sent with it.
				Message m = Message.obtain(handler, Integer.valueOf(ex.getMessage()+""), ex.getCause()==null?"":ex.getCause().getMessage());
		        if (handler != null)
		        	handler.sendMessage(m);
			}
		}
		
		// scaleByFactor may hand back its input, so the original is recycled only when a separate
		// scaled copy exists.
		if(scaledbitmap!=request.bitmap){
			request.bitmap.recycle();
			request.bitmap = null;
		}
				
		sendStep(request.taskId, 1003, 60f);
		//remove lines background
		LevelsFilter levelsFilter = new LevelsFilter();
		// Input black 140/255 (about 0.55) and white 230/255 (about 0.90) set the range the line
		// texture is stretched over.
		levelsFilter.setInBlack(140/(float)255);
		levelsFilter.setInWhite(230/(float)255);
		temp1 = levelsFilter.applyLevels(lineTexture);
		sendStep(request.taskId, 1005, 90f);
		
		ImageUtils.drawWithMode(temp1, temp, PorterDuff.Mode.MULTIPLY);
		temp1.recycle();
		scaledbitmap = ImageUtils.adjustSaturation(scaledbitmap, 90);
		ImageUtils.drawWithMode(temp, scaledbitmap, PorterDuff.Mode.SCREEN);
		temp.recycle();
		
		// setHue, setSaturation and setLightness are all called here before the engine runs.
		engine.setHue(8);
		
		engine.setSaturation(20);
        engine.setLightness(0);
		
		temp = engine.process(scaledbitmap, 3);
		
		System.gc();
		return temp;
	}

}
