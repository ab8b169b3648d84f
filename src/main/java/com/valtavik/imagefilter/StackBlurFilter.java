/*
 * Blurs with two rounds of a horizontal then vertical box blur; each round is two blurRows calls
 * that transpose the picture and back, so the pixel array ends in row order.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Soft blur with the triangular weights of a stack blur of radius 4, computed as two box blurs of
 * radius 2 in each direction.
 */
final public class StackBlurFilter {
  private static final int BOX_RADIUS = 2;

  /**
   * Returns a new bitmap of the source's size; the source is kept.
   */
  public final Bitmap blur(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();
    int [] pixels = new int [width * height];
    int [] temp = new int [width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);

    // Each channel is truncated after every box pass, so the four passes can darken values
    // slightly; alpha is blurred along with the colours.
    for (int pass = 0; pass < 2; pass++) {
      blurRows(pixels, temp, width, height, BOX_RADIUS);
      blurRows(temp, pixels, height, width, BOX_RADIUS);
    }

    Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
    return bmOut;
  }

  /**
   * Averages each pixel of each row with the radius pixels on either side, all four channels,
   * repeating the edge pixels beyond the row ends. The result is written transposed (out is height
   * x width), so a second call with width and height swapped blurs the columns and turns it back.
   */
  static void blurRows(int[] in, int[] out, int width, int height, int radius) {
    final int div = radius * 2 + 1;
    for (int y = 0; y < height; y++) {
      final int row = y * width;
      int ta = 0, tr = 0, tg = 0, tb = 0;
      // Seeds the window for x = 0, where indices below 0 read the first pixel; with radius 2 the
      // sum is three copies of in[0] plus in[1] and in[2].
      for (int i = -radius; i <= radius; i++) {
        int p = in[row + Math.min(Math.max(i, 0), width - 1)];
        ta += p >>> 24;
        tr += p >> 16 & 0xff;
        tg += p >> 8 & 0xff;
        tb += p & 0xff;
      }
      int outIndex = y;
      for (int x = 0; x < width; x++) {
        out[outIndex] = (ta / div) << 24 | (tr / div) << 16 | (tg / div) << 8 | (tb / div);
        outIndex += height;

        // Slides the window by one pixel: it gains the pixel at x + radius + 1 and loses the one
        // at x - radius, each clamped to the row, so every step costs two reads whatever the
        // radius.
        int p1 = in[row + Math.min(x + radius + 1, width - 1)];
        int p2 = in[row + Math.max(x - radius, 0)];
        ta += (p1 >>> 24) - (p2 >>> 24);
        tr += (p1 >> 16 & 0xff) - (p2 >> 16 & 0xff);
        tg += (p1 >> 8 & 0xff) - (p2 >> 8 & 0xff);
        tb += (p1 & 0xff) - (p2 & 0xff);
      }
    }
  }
}
