/*
 * Turns the source grey, box-blurs a copy with the tone as radius, then divides each grey by its
 * local mean scaled to 255; pixels darker than their surroundings become strokes, and anything at
 * or above its mean becomes white.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Pencil line drawing of a picture, the texture behind the sketch effects: the grey picture
 * colour-dodged with its blurred negative. Flat areas come out white and edges as grey to dark
 * strokes. The tone is the blur radius, so a higher tone gives wider, darker strokes.
 */
final public class SketchFilter {
  private int tone;

  public final void setTone(int tone) {
    this.tone = tone;
  }

  /**
   * Returns a new grey bitmap of the source's size; the source is kept. Each pixel is
   * grey * 255 / blurred grey, at most 255: a pixel of grey 100 in a neighbourhood averaging 200
   * gives 127.
   */
  public final Bitmap process(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();
    int [] pixels = new int [width * height];
    int [] temp = new int [width * height];
    int [] blurred = new int [width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);

    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      int grey = (int)(0.299f * (p >> 16 & 0xff) + 0.587f * (p >> 8 & 0xff) + 0.114f * (p & 0xff));
      // Writing the grey into all three channels makes blurRows average the same value in each, so
      // only the blue byte needs to be read back later.
      pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
    }

    StackBlurFilter.blurRows(pixels, temp, width, height, tone);
    StackBlurFilter.blurRows(temp, blurred, height, width, tone);

    // With tone 0, the default before setTone runs, the blur changes nothing, every grey equals
    // its mean, and the whole sketch comes out white.
    for (int i = 0; i < pixels.length; i++) {
      int grey = pixels[i] & 0xff;
      int mean = blurred[i] & 0xff;
      // Dodging with a white negative (mean 0) gives white.
      int v = mean == 0 ? 255 : Math.min(255, grey * 255 / mean);
      pixels[i] = 0xff000000 | v << 16 | v << 8 | v;
    }

    Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
    return bmOut;
  }
}
