/*
 * Subtracts a box-blurred copy of the picture from the picture itself, channel by channel, and
 * re-centres the difference on 128; the blur uses the stored radius, which is 0 until setRadius
 * runs.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Local detail of a picture: each channel minus its mean over the square of the given radius
 * around the pixel, around mid-grey. Flat areas turn grey, while edges and texture keep their
 * colours; a radius as large as the picture takes away little more than its overall cast.
 */
final public class EdgeFilter {
  private int radius;

  public final void setRadius(int radius) {
    this.radius = radius;
  }

  /**
   * Returns a new bitmap of the source's size; the source is kept. Example: a pixel of red 200
   * whose neighbourhood averages red 150 gets red 128 + 50 = 178.
   */
  public final Bitmap applyEdge(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();
    int [] pixels = new int [width * height];
    int [] temp = new int [width * height];
    int [] mean = new int [width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);

    // The first call leaves temp transposed; the second, with width and height swapped, blurs the
    // columns and writes mean back in row order, so mean[i] lines up with pixels[i].
    StackBlurFilter.blurRows(pixels, temp, width, height, radius);
    StackBlurFilter.blurRows(temp, mean, height, width, radius);

    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      int m = mean[i];
      int r = ChannelClamp.clamp(128 + (p >> 16 & 0xff) - (m >> 16 & 0xff));
      int g = ChannelClamp.clamp(128 + (p >> 8 & 0xff) - (m >> 8 & 0xff));
      int b = ChannelClamp.clamp(128 + (p & 0xff) - (m & 0xff));
      // temp is free again once mean exists, so it takes the result, with alpha forced opaque.
      // With radius 0 every mean equals its pixel and the whole picture turns grey 128.
      temp[i] = 0xff000000 | r << 16 | g << 8 | b;
    }

    Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmOut.setPixels(temp, 0, width, 0, 0, width, height);
    return bmOut;
  }
}
