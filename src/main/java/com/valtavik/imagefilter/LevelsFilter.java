/*
 * Applies a levels adjustment that maps the input range [inBlack, inWhite] (fractions of 255)
 * linearly onto [outBlack, outWhite] for each RGB channel. Lookup tables are built for each call
 * and cleared afterwards, and alpha is kept.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

final public class LevelsFilter extends ImageFilter {
  private float inBlack = 0;
  private float inWhite = 1.0f;

  // Output range of the levels mapping; never modified
  private float outBlack = 0;
  private float outWhite = 1.0f;

  // Precomputed color transformations
  // 3x 256 [r,g,b] [0..255]
  private int lookup[][] = null;

  @Override
  public String toString() {
    return "Colors/Levels...";
  }

  public final void setInBlack(float in) {
    inBlack = in;
  }

  public final void setInWhite(float in) {
    inWhite = in;
  }

  
  public final Bitmap applyLevels(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();
    int [] pixels = new int [width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);
    
    // Do we have work to do?
    if (new ColorCounter(pixels, width, height, width).count() > 0) {
      // Lookup tables for per channel transformation
      lookup = new int[3][256];

      float black = inBlack * 255;
      float white = inWhite * 255;
      if (black == white) {
        // Prevent division by zero
        white += 1;
      }

      for (int channel = 0; channel < 3; channel++) {
        for (int i = 0; i < 256; i++) {
          // Example: inBlack 0.2 and inWhite 0.8 give black 51 and white 204, so input 51 maps to
          // 0, 204 maps to 255, and 128 maps to about 128.
          float trans = outBlack + ((i - black) * (outWhite - outBlack) / (white - black));
          lookup[channel][i] = ChannelClamp.clamp((int)(255.0f * trans));
        }
      }
    } else {
      lookup = null;
    }
    
    int index = 0;
    for (int y = 0 ; y < height ; y++) {
        for (int x = 0 ; x < width ; x++) {
          int p = pixels[index];
          if (lookup != null) {
            int r = lookup[0][(p >> 16 & 0xff)];
            int g = lookup[1][(p >> 8 & 0xff)];
            int b = lookup[2][(p & 0xff)];
            // The original alpha byte is kept, and only the RGB bytes come from the tables.
            p = (p & 0xff000000) | r << 16 | g << 8 | b;
          }
          pixels[index++] = p;
        }
    }   
    lookup = null;

    Bitmap bmOut = Bitmap.createBitmap(width, height,
            Bitmap.Config.ARGB_8888);
    // The source is recycled only when the new bitmap was created; otherwise the untouched source
    // is returned.
    if (bmOut != null) {
    	bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
    	source.recycle();
    	System.gc();
    	return bmOut;
    }
    
    return source;

  }
}
