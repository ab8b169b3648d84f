/*
 * Builds each output pixel only from two diagonal neighbours of the source, never from the pixel
 * itself, and packs the clamped channel differences around 128 into an opaque colour.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Emboss, the first pass of the engraving effect: each channel becomes mid-grey plus the difference
 * between the pixel's lower-right and upper-left neighbours, so flat areas turn grey and edges
 * stand out in relief, in their colours.
 */
public class EmbossFilter {

  /**
   * Returns a new mutable bitmap of the source's size; the source is kept. Neighbours beyond the
   * border are taken from the border.
   */
  public final Bitmap applyEmboss(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();
    int [] pixels = new int [width * height];
    // Results go to a separate array because each row reads the row above; writing into pixels
    // would feed already-embossed values to the next row.
    int [] relief = new int [width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);

    for (int y = 0; y < height; y++) {
      final int above = Math.max(y - 1, 0) * width;
      final int below = Math.min(y + 1, height - 1) * width;
      for (int x = 0; x < width; x++) {
        int p1 = pixels[above + Math.max(x - 1, 0)];
        int p2 = pixels[below + Math.min(x + 1, width - 1)];
        // Example: a lower-right red of 180 and an upper-left red of 100 give 128 + 80 = 208; a
        // one-pixel picture compares the pixel with itself and comes out grey 128.
        int r = ChannelClamp.clamp(128 + (p2 >> 16 & 0xff) - (p1 >> 16 & 0xff));
        int g = ChannelClamp.clamp(128 + (p2 >> 8 & 0xff) - (p1 >> 8 & 0xff));
        int b = ChannelClamp.clamp(128 + (p2 & 0xff) - (p1 & 0xff));
        relief[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
      }
    }

    Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmOut.setPixels(relief, 0, width, 0, 0, width, height);
    return bmOut;
  }
}
