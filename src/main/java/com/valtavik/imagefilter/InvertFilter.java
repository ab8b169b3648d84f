/*
 * Inverts the RGB of every pixel into a new ARGB_8888 bitmap and recycles the source. It uses
 * FilterLib.invertImage when FilterLib reports its native library loaded, and a Java loop
 * otherwise.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

final public class InvertFilter extends ImageFilter {

  public static Bitmap invertBitmap(Bitmap source) {
      int width = source.getWidth();
      int height = source.getHeight();
      int [] pixels = new int [width * height];
      source.getPixels(pixels, 0, width, 0, 0, width, height);
      
      if(!FilterLib.nativeLoaded)
      {
        for(int x = 0; x < width; ++x) {
            for(int y = 0; y < height; ++y) {
                int pixel = pixels[x + y * width ];
                // Color.rgb sets alpha to 255, so this path drops transparency. Example: (10, 200,
                // 255) becomes (245, 55, 0).
                pixels[x + y * width] = Color.rgb(255 - Color.red(pixel), 
                        255 - Color.green(pixel), 255 - Color.blue(pixel));
            }
        }
      }
      else
      {
    	  FilterLib.invertImage(pixels, width, height);
      }
      Bitmap bmOut = Bitmap.createBitmap(width, height,
              Bitmap.Config.ARGB_8888);
      bmOut.setPixels(pixels, 0, width, 0, 0, width, height);

      source.recycle();
      source = null;
      
      return bmOut;
  }
}
