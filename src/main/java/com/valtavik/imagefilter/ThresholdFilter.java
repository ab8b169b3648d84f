/*
 * Replaces each pixel with opaque black or opaque white by comparing the truncated average of its
 * three channels with the stored threshold; the source's alpha is ignored.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Two-tone mask of a picture: black where its brightness is below the threshold, white elsewhere.
 */
final public class ThresholdFilter {
  private int threshold;

  public final void setThreshold(int threshold) {
    this.threshold = threshold;
  }

  /**
   * Brightness is (r + g + b) / 3, so with threshold 128 a pixel of brightness 127 turns black and
   * one of 128 white. Returns a new mutable bitmap of the source's size; the source is kept, so one
   * source can be thresholded several times.
   */
  public final Bitmap applyThreshold(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();
    int [] pixels = new int [width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);

    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      // Integer division truncates, so pure red (255, 0, 0) has brightness 85. With the default
      // threshold of 0 nothing falls below it, and the result is all white.
      int brightness = ((p >> 16 & 0xff) + (p >> 8 & 0xff) + (p & 0xff)) / 3;
      pixels[i] = brightness < threshold ? 0xff000000 : 0xffffffff;
    }

    Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
    return bmOut;
  }
}
