/*
 * Builds a watercolour image from three layers, all multiplied into the smart-blurred bitmap that
 * is returned. The first layer is a thresholded copy of the scaled input, whitened and screened
 * with a paper texture. The second is the smart blur itself, cached and then tinted, whitened and
 * saturated. The third is line art, cached per line level, made from the unscaled original and
 * levelled. Smart-blur progress reaches setProgress through the static FilterLib.progressListener,
 * which is cleared at the end. The request bitmap must stay alive until the line art is done.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;

import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.valtavik.imagefilter.FilterLib;
import com.valtavik.imagefilter.ImageUtils;
import com.valtavik.imagefilter.LevelsFilter;
import com.valtavik.imagefilter.ProgressListener;
import com.valtavik.imagefilter.SketchFilter;
import com.valtavik.imagefilter.SmartBlurProcessor;
import com.valtavik.imagefilter.ThresholdFilter;

import java.io.IOException;

public class WaterColorFilter2 extends BaseFilter implements ProgressListener {

	/**
	 * Key into lineTextures, whose keys are 3, 6, 9, 12 and 15; the default 6 names "line.png".
	 */
	int lineIndex = 6;
	/**
	 * Threshold level for ThresholdFilter; setShadow replaces it.
	 */
	int strength = 100;

	public WaterColorFilter2(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public final void setLine(int line) {
		lineIndex = FilterConfig.incrementThenTriple(line);
	}

	@Override
	public final void setShadow(int strength) {
		this.strength = strength;
	}

	/**
	 * Task id saved so setProgress can tag smart-blur progress.
	 */
	int progressCode;

	@Override
	public final Bitmap applyFilter(FilterRequest filterRequest) {
		// The original is not recycled here, because the line-art step reads it again.
		Bitmap scaledBitmap = ImageUtils.scaleByFactor(
				filterRequest.bitmap, filterRequest.scale);

		progressCode = filterRequest.taskId;

		sendStep(filterRequest.taskId, 1001, 10);

		Bitmap outterImageBitmap = null;
		{
			ThresholdFilter thresholdFilter = new ThresholdFilter();
			thresholdFilter.setThreshold(strength);
			outterImageBitmap = thresholdFilter.applyThreshold(scaledBitmap);

			ImageUtils.applyWhiteOverlay(outterImageBitmap, 20);

			// Example: with shorter side 480 or less, the 480 texture is screened on.
			ImageUtils.drawResourceWithMode(
					activity, 
					outterImageBitmap, 
					FilterResources.pickForSize(outterImageBitmap, R.drawable.watercolor_1_480, R.drawable.watercolor_1), 
					PorterDuff.Mode.SCREEN
			);
		}

		Bitmap smartBlurBitmap = null;
		{
			sendProgress(filterRequest.taskId, 1002, 20, "smartblur");

			FilterLib.progressListener = this;
			
			int minPreviewSize = Math.min(scaledBitmap.getWidth(), scaledBitmap.getHeight());

			String resourceName;
			// The cache name depends only on whether the scale is exactly 1.0.
			if(filterRequest.scale == 1.0){
				resourceName = "smartblur.png"; 
			}else{
				resourceName = "smartblurscale.png"; 
			}
				
			smartBlurBitmap = ImageCache.get(activity, resourceName  , minPreviewSize);
			if(smartBlurBitmap == null){
				SmartBlurProcessor smartBlurProcessor;

				smartBlurProcessor = new SmartBlurProcessor(this);
				smartBlurProcessor.init();
				smartBlurProcessor.prepare();
				smartBlurProcessor.configure();

				smartBlurBitmap = smartBlurProcessor.process(scaledBitmap);
				
				
				try {
					ImageCache.saveBitmap(activity, smartBlurBitmap, resourceName);
				} catch (IOException e) {
					e.printStackTrace();	
					
					String messageNumber = "" + e.getMessage();
					Message message = Message.obtain(
							handler, 
							Integer.valueOf(messageNumber),
							e.getCause() == null ? "" : e.getCause().getMessage()
					);
					if (handler != null)
						handler.sendMessage(message);
				}
			}
		}

		sendStep(filterRequest.taskId, 1003, 60);
		{
			smartBlurBitmap = ImageUtils.hueShift(smartBlurBitmap);

			ImageUtils.applyWhiteOverlay(smartBlurBitmap, 40);

			smartBlurBitmap = ImageUtils.adjustSaturation(smartBlurBitmap, 80);
		}

		// The scaled copy is recycled only when scaling produced a new bitmap, so the request
		// bitmap survives.
		if (!scaledBitmap.equals(filterRequest.bitmap)) {
			scaledBitmap.recycle();
		}

		// The threshold layer is multiplied into smartBlurBitmap, which becomes the result, so the
		// layer can be recycled.
		ImageUtils.drawWithMode(outterImageBitmap, smartBlurBitmap,	PorterDuff.Mode.MULTIPLY);
		outterImageBitmap.recycle();

		sendStep(filterRequest.taskId, 1004, 70);
		
		/* Line art */
		Bitmap lineBitmap = null;
		{
			
			String resourceName = FilterResources.lineTextures.get(lineIndex);
			// The shorter side of the unscaled original is used here, since the line art is drawn
			// from that bitmap.
			int minPreviewSize = Math.min(filterRequest.bitmap.getWidth(), filterRequest.bitmap.getHeight());
		
			lineBitmap = ImageCache.get(activity, resourceName, minPreviewSize);
			
			if(lineBitmap == null){
				SketchFilter sketch2Processor = new SketchFilter();
				sketch2Processor.setTone(lineIndex);	
				lineBitmap = sketch2Processor.process(filterRequest.bitmap);
				
				try {
					ImageCache.saveBitmap(activity, lineBitmap, resourceName);
				} catch (IOException e) {
					e.printStackTrace();	
					
					String messageNumber = "" + e.getMessage();
					Message message = Message.obtain(
							handler, 
							Integer.valueOf(messageNumber),
							e.getCause() == null ? "" : e.getCause().getMessage()
					);
					if (handler != null)
						handler.sendMessage(message);
				}
			}
			
			sendStep(filterRequest.taskId, 1005, 90);

			LevelsFilter levelsFilter = new LevelsFilter();
			// On a 0–1 scale these are 60/255 and 240/255.
			levelsFilter.setInBlack(0.23529412f);
			levelsFilter.setInWhite(0.9411765f);
			lineBitmap = levelsFilter.applyLevels(lineBitmap);

			ImageUtils.drawWithMode(lineBitmap, smartBlurBitmap, PorterDuff.Mode.MULTIPLY);

			lineBitmap.recycle();
		}

		FilterLib.progressListener = null;

		System.gc();

		// The multiplied blur bitmap; every other intermediate bitmap created here has been
		// recycled.
		return smartBlurBitmap;

	}

	//Calculate progress for smartblur
	@Override
	public final void setProgress(int percent) {
		if(progressCode == 0){
			sendProgress(progressCode, 1002, percent, "smartblur");
		}else{
			// Maps the blur's 0–100 into 20–60; for example 50 gives 20 + 20 = 40. Task id 0 gets
			// the raw percent.
			sendProgress(progressCode, 1002, (int)(20 + percent/100.0*40), "smartblur"); 
		}
	}

}
