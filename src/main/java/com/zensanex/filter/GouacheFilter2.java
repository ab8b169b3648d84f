/*
 * Turns a photo into a gouache-style image. The scaled input is smart-blurred (or read from the
 * cache), then tinted and lightened. A thresholded, texture-screened stack blur of the same input
 * is combined with it, and the result gets levels and saturation. During the blur, the library
 * reports progress through the static FilterLib.progressListener to setProgress. Bitmaps are
 * recycled once their last use is past, so the blocks must run in this order.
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
import com.valtavik.imagefilter.SmartBlurProcessor;
import com.valtavik.imagefilter.StackBlurFilter;
import com.valtavik.imagefilter.ThresholdFilter;

import java.io.IOException;

public class GouacheFilter2 extends BaseFilter implements ProgressListener {

	/**
	 * Threshold level for ThresholdFilter; setShadow replaces it.
	 */
	int strength = 100;

	public GouacheFilter2(Activity activity, Handler handler) {
		super(activity, handler);
	}

	@Override
	public final void setShadow(int strength) {
		this.strength = strength;
	}
	
	/**
	 * Task id of the running request, kept so setProgress, called from inside the smart blur, can
	 * tag its messages.
	 */
	int progressCode;

	@Override
	public final Bitmap applyFilter(FilterRequest filterRequest) {
		Bitmap scaledBitmap = ImageUtils.scaleByFactor(filterRequest.bitmap, filterRequest.scale);
		// If scaling made a new bitmap, the original is recycled and cleared from the request, so
		// later code uses scaledBitmap only.
		if(scaledBitmap != filterRequest.bitmap){
			filterRequest.bitmap.recycle();
			filterRequest.bitmap = null;
		}
		
		progressCode = filterRequest.taskId;
		
		sendStep(filterRequest.taskId, 1001, 10);

		Bitmap smartBlurBitmap = null;
		{
			sendProgress(filterRequest.taskId, 1002, 20, "smartblur");

			FilterLib.progressListener = this;
			
			int minPreviewSize = Math.min(scaledBitmap.getWidth(), scaledBitmap.getHeight());

			String resourceName;
			// The cache name depends only on whether the scale is exactly 1.0, which keeps
			// full-size and scaled blurs apart.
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
				
				
				// A failed save sends the handler a message whose what is the integer in the
				// exception text, but the computed blur is still used.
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
			
			ImageUtils.applyWhiteOverlay(smartBlurBitmap, 10);
			
			smartBlurBitmap = ImageUtils.adjustSaturation(smartBlurBitmap, 5);

		}

		Bitmap resourceColorBitmap = null;
		{
			StackBlurFilter stackBlurFilter = new StackBlurFilter();
			Bitmap stackBlurBitmap = stackBlurFilter.blur(scaledBitmap);
			// Recycled only here, after both the smart blur and the stack blur have read it.
			scaledBitmap.recycle();


			sendStep(filterRequest.taskId, 1004, 80);
			
			ThresholdFilter thresholdFilter = new ThresholdFilter();
			thresholdFilter.setThreshold(strength);
			Bitmap thresholdBitmap = thresholdFilter.applyThreshold(stackBlurBitmap);

			// Example: a 640x480 bitmap has shorter side 480, so the 480 texture is picked.
			ImageUtils.drawResourceWithMode(
					activity, 
					thresholdBitmap, 
					FilterResources.pickForSize(smartBlurBitmap, R.drawable.watercolor_1_480, R.drawable.watercolor_1), 
					PorterDuff.Mode.SCREEN
			);
			

			resourceColorBitmap = ImageUtils.setHalfAlpha(thresholdBitmap);
			
			// The blur is drawn onto resourceColorBitmap, which carries on, so the blur can be
			// recycled next.
			ImageUtils.drawWithMode(smartBlurBitmap, resourceColorBitmap, PorterDuff.Mode.LIGHTEN);
			smartBlurBitmap.recycle();
			
		}
		
		Bitmap resultBitmap = null;
		{
			sendStep(filterRequest.taskId, 1005, 90);
			LevelsFilter levelsFilter = new LevelsFilter();
			// On a 0–1 scale these are 50/255 and 240/255.
			levelsFilter.setInBlack(0.19607843f);
			levelsFilter.setInWhite(0.9411765f);
			resultBitmap = levelsFilter.applyLevels(resourceColorBitmap);
			
			resultBitmap = ImageUtils.adjustSaturation(resultBitmap, 20);
		}	
		
		FilterLib.progressListener = null;
		
		System.gc();

		return resultBitmap;
	}

	//Calculate progress for smartblur
	@Override
	public final void setProgress(int percent) {
		if(progressCode == 0){
			sendProgress(progressCode, 1002, percent, "smartblur");
		}else{
			// Maps the blur's 0–100 into 20–70; for example 50 gives 20 + 25 = 45. Task id 0 gets
			// the raw percent.
			sendProgress(progressCode, 1002, (int)(20 + percent/100.0*50), "smartblur"); 
		}
	}
}
