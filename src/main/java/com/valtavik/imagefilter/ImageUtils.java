/*
 * Static Android bitmap helpers: loading a content URI downscaled toward a maximum dimension and
 * turned upright from its EXIF data, Porter-Duff compositing, scaling, white and alpha overlays,
 * and color-matrix hue and saturation changes. Several methods (hueShift, adjustSaturation, and
 * rotateAndFlip when it builds a new bitmap) recycle the bitmap passed in and return a new one, so
 * callers must use only the returned instance. loadScaledBitmap reads the stream twice: first for
 * the image bounds, then for the pixels at the chosen sample size.
 */
package com.valtavik.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.net.Uri;
import android.util.FloatMath;
import android.util.Log;

import com.zensanex.photo_en_dessin.cache.ExifRotator;
import com.zensanex.photo_en_dessin.cache.ImageCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ImageUtils {
  /**
   * Turns the decoded bounds into an inSampleSize. It takes the smaller of floor(width/maxdim) and
   * floor(height/maxdim), raises results up to 8 to the next power of two, and raises larger ones
   * to a multiple of 8.
   */
  private static int computeSampleSize(BitmapFactory.Options options, int maxdim) {
    final double width = options.outWidth;
    final double height = options.outHeight;
    // A maxdim of -1 means no limit: the placeholder 128 is reset to 1 below, so the image is
    // decoded at full size.
    int ssize = maxdim == -1 ? 128
                             : (int)Math.min(Math.floor(width / maxdim), Math.floor(height / maxdim));
    // An image already smaller than maxdim on one side gives 0 here, which becomes 1 (no
    // subsampling).
    if (ssize <= 0) {
      ssize = 1;
    } else if (maxdim == -1) {
      ssize = 1;
    } else if (maxdim == -1) {
      ssize = 1;
    }

    // Example: 4000x3000 with maxdim 1000 gives min(4, 3) = 3, raised to 4; a value of 10 becomes
    // 16.
    if (ssize <= 8) {
      int roundDown = 1;
      while (roundDown < ssize) roundDown <<= 1;
      return roundDown;
    } else {
      return (ssize + 7) / 8 * 8;
    }
  }

  /**
   * Returns null for a null URI, and also when a FileNotFound, IO or NullPointer exception occurs
   * in either decode pass (the exception is printed first). With shrinkToFit and a real maxdim,
   * the smaller side of the result ends at no more than maxdim.
   */
  public static Bitmap loadScaledBitmap(Context context, Uri bitmap_uri, int maxdim, boolean shrinkToFit) {
    Bitmap b = null;
    if (bitmap_uri != null) {
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // With this flag set, the first decode only fills outWidth and outHeight and allocates no
      // pixel memory.
      options.inJustDecodeBounds = true;
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      InputStream s = null;
      try {
    	s = context.getContentResolver().openInputStream(bitmap_uri);
        BitmapFactory.decodeStream(s, null, options);
        s.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        return b;
      } catch (IOException e) {
        e.printStackTrace();
        return b;
      } catch (NullPointerException e) {
        e.printStackTrace();
        return b;
      } catch (SecurityException e) {
        e.printStackTrace();
        return b;
      } finally {
        if (s != null) {
          try {
            s.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // Must be cleared, or the second decode would again return bounds only.
      options.inJustDecodeBounds = false;
      options.inSampleSize = computeSampleSize(options, maxdim);

      // If we're downscaling to less than the given max dimension, don't use
      // the quick sampleSize convenience logic.
      if (shrinkToFit &&
          Math.min(options.outHeight, options.outWidth) > maxdim &&
          Math.min(options.outHeight, options.outWidth) / options.inSampleSize < maxdim &&
          maxdim != -1 && options.inSampleSize > 1) {
        // Undersampling by one step leaves room for the exact shrinkToFit at the end. Example:
        // 5500x5500 with maxdim 1000 gives 5, raised to 8; 5500/8 = 687 < 1000, so the sample size
        // becomes 7.
        options.inSampleSize--;
      }

      try {
        // The stream is opened again because the bounds pass has already consumed the first one.
        s = context.getContentResolver().openInputStream(bitmap_uri);
        b = BitmapFactory.decodeStream(s, null, options);
        s.close();
      } catch (final FileNotFoundException e) {
        e.printStackTrace();
        return null;
      } catch (final IOException e) {
        e.printStackTrace();
        return null;
      } catch (final NullPointerException e) {
        e.printStackTrace();
        return null;
      } finally {
        if (s != null) {
          try {
            s.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // EXIF rotation is applied only when ImageCache can map the URI to a file path.
      final String filepath = ImageCache.getFilePath(context, bitmap_uri);
      if (filepath != null) {
        b = ExifRotator.rotate(b, filepath);
      }

      // Final exact scaling after sampling, so the smaller side is at most maxdim.
      if (maxdim != -1 && shrinkToFit) {
        b = shrinkToFit(b, maxdim);
      }
    }
    return b;
  }

  /**
   * Stretches all of src over all of dest with the given Porter-Duff mode, without keeping the
   * aspect ratio. dest must be mutable for the canvas to draw into it.
   */
  public static void drawWithMode(Bitmap src, Bitmap dest, PorterDuff.Mode mode) {
    Canvas c = new Canvas();
    c.setBitmap(dest);
    Paint paint = new Paint();
    final Xfermode xfermode =
        new PorterDuffXfermode(mode);
    paint.setXfermode(xfermode);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    final Rect dest_rect = new Rect(0, 0, dest.getWidth(), dest.getHeight());
    final Rect src_rect = new Rect(0, 0, src.getWidth(), src.getHeight());
    c.drawBitmap(src, src_rect, dest_rect, paint);
  }
  
  /**
   * Decodes a raw resource as a frame, turns it 90 degrees when dest is landscape, scales it to
   * cover dest while centered, then draws it onto dest with the given mode. The decoded and scaled
   * copies are recycled before the method returns.
   */
  public static void drawResourceWithMode(Context context, Bitmap dest, int resource, 
		  PorterDuff.Mode mode) {
	  final BitmapFactory.Options options = new BitmapFactory.Options();
	  options.inPreferredConfig = Bitmap.Config.RGB_565;
	  InputStream stream = context.getResources().openRawResource(resource);
	  Bitmap src = BitmapFactory.decodeStream(stream, null, options);
	  try {
		  stream.close();
	  } catch (IOException e1) {
		  e1.printStackTrace();
	  }
	  final Rect dstRect = new Rect(0, 0, dest.getWidth(), dest.getHeight());
	  if (dest.getWidth() > dest.getHeight()) {
		  Matrix matrix = new Matrix();
		  matrix.postRotate(90);
		  src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	  }
	  try {
		  // Rescale the frame so that it covers the destination
		  final int w = dest.getWidth();
		  final int h = dest.getHeight();
		  // Compute the scaling ratio 
		  float ratio = Math.max((float)w/src.getWidth(), (float)h/(float)src.getHeight());
		  float scaledWidth = src.getWidth() * ratio;
		  float scaledHeight = src.getHeight() * ratio;
		  // Compute the coordinates to center the frame
		  float dx = (w - scaledWidth)/2.0F;
		  float dy = (h - scaledHeight)/2.0F;
		  RectF frameRect = new RectF(dx, dy, dx+scaledWidth, dy+scaledHeight);
		  // The scaled frame is RGB_565 and has no alpha channel, so the blend mode sees a fully
		  // opaque source.
		  Bitmap newFrame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		  Canvas frameCanvas = new Canvas(newFrame);
		  frameCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		  frameCanvas.drawBitmap(src, null, frameRect, null);
		  // The unscaled frame is released once it has been copied into newFrame; from here on,
		  // src refers to the scaled copy.
		  src.recycle();
		  src = newFrame;
		  final Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
		  Canvas c = new Canvas();
		  c.setBitmap(dest);
		  Paint paint = new Paint();
		  final Xfermode xfermode = new PorterDuffXfermode(mode);
		  paint.setXfermode(xfermode);
		  paint.setAntiAlias(true);
		  paint.setFilterBitmap(true);
		  c.drawBitmap(src, srcRect, dstRect, paint);
	  } catch (NullPointerException e) {
		  Log.e("ImageUtils", "PorterDuffByResource failed, dst:" + dest + ", resource:" + src);
		  e.printStackTrace();
	  } catch (Exception e) {
		  e.printStackTrace();
	  } finally {
		  // Recycles the scaled frame on every path, including after an exception.
		  if (src != null && !src.isRecycled()) {
			  src.recycle();
			  src = null;
		  }
		  System.gc();
	  }
  }
  
  /**
   * Scales so that the smaller side equals maxsize and keeps the aspect ratio. Example: 3000x2000
   * with maxsize 1000 gives ratio 2 and 1500x1000. A bitmap that already fits is returned as the
   * same instance, and the input is never recycled.
   */
  public static Bitmap shrinkToFit(Bitmap b, int maxsize) {
    if (b == null) { return null; }
    int width = b.getWidth();
    int height = b.getHeight();

    int min = Math.min(width, height);
    if (min > maxsize) {
      final double ratio = 1.0 * min / maxsize;
      width = (int)(width / ratio);
      height = (int)(height / ratio);
      width = (int)Math.floor(width);
      height = (int)Math.floor(height);
      b = Bitmap.createScaledBitmap(b, width, height, true);
    }
    return b;
  }

  /**
   * Divides both dimensions by factor, truncating. Example: 900x600 by 1.5 gives 600x400. A factor
   * of 1 or less returns the input unchanged, so this never enlarges.
   */
  public static Bitmap scaleByFactor(Bitmap b, double factor) {
    if (factor <= 1) {
      return b;
    } else {
      int width = b.getWidth();
      int height = b.getHeight();
      width = (int)(width / factor);
      height = (int)(height / factor);
      width = (int)Math.floor(width);
      height = (int)Math.floor(height);
      return Bitmap.createScaledBitmap(b, width, height, true);
    }
  }

  /**
   * Paints translucent white over b in place, so b must be mutable. Example: 50 gives alpha
   * (int)(127.5) = 127.
   */
  public static void applyWhiteOverlay(Bitmap b, float whiteAmountOutOf100) {
    Canvas c = new Canvas();
    c.setBitmap(b);
    Paint p = new Paint();
    p.setAntiAlias(true);
    final int alpha = (int)(whiteAmountOutOf100 / 100.0 * 255);
    p.setColor(Color.argb(alpha, 255, 255, 255));
    c.drawRect(new Rect(0, 0, b.getWidth(), b.getHeight()), p);
  }


  /** Make Bitmap halfAlpha image */
  public static Bitmap setHalfAlpha(Bitmap bmpOriginal){
	// Replaces each pixel's alpha with 0x7f and keeps its RGB, writing into a new ARGB_8888
	// bitmap; the original is left untouched.
	int pixels[] = new int[bmpOriginal.getWidth()*bmpOriginal.getHeight()];
	bmpOriginal.getPixels(pixels,0,bmpOriginal.getWidth(),0,0,bmpOriginal.getWidth(),bmpOriginal.getHeight());
	int pixel;
	int alpha = 0x7f;
	for(int i=0; i < pixels.length; i++){
		pixel = pixels[i];
		pixels[i] = alpha<<24 | (pixel&0x00ffffff);
	}
	Bitmap newBmp = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
	newBmp.setPixels(pixels,0,newBmp.getWidth(),0,0,newBmp.getWidth(),newBmp.getHeight());
	return newBmp;
  }
  
  /**
   * Draws the image through a fixed 10-degree hue rotation into a new ARGB_8888 bitmap.
   */
  public static Bitmap hueShift(Bitmap bmpOriginal){
	  int w, h;
	  w = bmpOriginal.getWidth();
	  h = bmpOriginal.getHeight();
	  
	  Bitmap bmpRes = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	  ColorMatrix cm = new ColorMatrix();
	  setHueRotation(cm, 10);
	  Paint p = new Paint();
	  p.setColorFilter(new ColorMatrixColorFilter(cm));
	  
	  Canvas c = new Canvas(bmpRes);
	  c.drawBitmap(bmpOriginal, 0, 0, p);
	  // The input is recycled, so callers must not use it after this call.
	  bmpOriginal.recycle();
	  bmpOriginal = null;
	  
	  return bmpRes;
  }

  public static void setHueRotation(ColorMatrix colorMatrix, float hue) {
	    // Clamp to [-180, 180] degrees and convert to radians
	    hue = Math.min(180f, Math.max(-180f, hue)) / 180 * (float) Math.PI;

	    // A zero angle leaves colorMatrix unchanged.
	    if (hue == 0) {
	        return;
	    }
	    float cosVal = FloatMath.cos(hue);
	    float sinVal = FloatMath.sin(hue);
	    // These luminance weights keep grays fixed, so the rotation only turns the hue around the
	    // gray axis.
	    float lumR = 0.213f;
	    float lumG = 0.715f;
	    float lumB = 0.072f;
	    // A 4x5 color matrix whose RGB rows mix the three channels; alpha passes through, and no
	    // row has an offset.
	    float[] mat = new float[]
	        {
	            lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal
	            * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal
	            * (1 - lumB), 0, 0, lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG
	            + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal
	            * (-lumB) + sinVal * (-0.283f), 0, 0, lumR + cosVal * (-lumR)
	            + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal
	            * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
	            0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f };
	 
	    // Post-concatenation applies the rotation after whatever colorMatrix already holds, so
	    // repeated calls add up.
	    colorMatrix.postConcat(new ColorMatrix(mat));
	}


  /**
   * Maps a 0..100 level to a saturation multiplier that steps up from 2.0 (level 0 or below) to
   * 4.0 (above 80).
   */
  public static float saturationForLevel(final int levelOutOf100) {
    if (levelOutOf100 <= 0) return 2.0f;
    else if (levelOutOf100 > 0 && levelOutOf100 <= 20) return 2.4f;
    else if (levelOutOf100 > 20 && levelOutOf100 <= 50) return 2.8f;
    else if (levelOutOf100 > 50 && levelOutOf100 <= 80) return 3.4f;
    else return 4.0f;
  }

  public static Bitmap adjustSaturation(Bitmap b, int saturation) {
    // Example: 0 gives 100/200 * 2.0 = 1.0 (no change), 50 gives 0.75 * 2.8 = 2.1, and -100 gives
    // 0, which is grayscale.
    float sat = (float)((saturation + 100.0) / 200.0 * saturationForLevel(saturation));

    Bitmap bmpRes = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmpRes);
    Paint p = new android.graphics.Paint();
    p.setAntiAlias(true);
    p.setFilterBitmap(true);
    ColorMatrix cm = new ColorMatrix();
    cm.reset();
    cm.setSaturation(sat);
    p.setColorFilter(new ColorMatrixColorFilter(cm));
    c.drawBitmap(b, 0, 0, p);
    // The input is recycled, and only the returned bitmap remains usable.
    b.recycle();
    b = null;
    return bmpRes;
  }

  /**
   * Returns a new bitmap with the background copied in and the foreground drawn near the
   * bottom-right corner. Part of the foreground hangs past the edges: a tenth of its width and a
   * fifth of its height are clipped. Example: a 100x100 foreground on 1000x800 lands at (910,
   * 720).
   */
  public static Bitmap overlayBottomRight(Bitmap background, Bitmap foreground) {
    Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
    bmOverlay.eraseColor(0);

    Canvas canvas = new Canvas(bmOverlay);
    canvas.drawBitmap(background, 0, 0, null);
    canvas.drawBitmap(foreground,
        (float)(bmOverlay.getWidth() - foreground.getWidth() * 4.5 / 5.0),
        (float)(bmOverlay.getHeight() - foreground.getHeight() * 4.0 / 5.0),
        null);

    canvas.save(Canvas.ALL_SAVE_FLAG);
    canvas.restore();

    return bmOverlay;
  }

  /**
   * A flipAxis of 0 mirrors horizontally, 1 mirrors vertically, and any other value does not flip.
   * The flip is applied about the center before the rotation.
   */
  public static Bitmap rotateAndFlip(Bitmap b, float rotationDegrees, int flipAxis) {
    final Matrix m = new Matrix();
    if (flipAxis == 0) {
      m.postScale(-1, 1, b.getWidth() / 2f, b.getHeight() / 2f);
    }
    if (flipAxis == 1) {
      m.postScale(1, -1, b.getWidth() / 2f, b.getHeight() / 2f);
    }
    m.postRotate(rotationDegrees);
    final Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    // createBitmap can return the same instance when nothing changes, and in that case the input
    // must not be recycled.
    if (b != b2) {
      b.recycle();
      b = b2;
    }
    System.gc();
    return b;
  }
}
