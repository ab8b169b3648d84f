/*
 * Walks the picture in cellSize steps, sums each cell's R, G and B, and fills the cell with their
 * truncated averages, working in place on one pixel array before copying it into a new bitmap.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Mosaic: the picture cut into square cells, each filled with the average colour of its pixels.
 */
public class MosaicFilter {
  private int cellSize;

  /**
   * @param cellSize side of a cell in pixels; cells at the right and bottom edges may be smaller
   */
  public final void setCellSize(int cellSize) {
    this.cellSize = cellSize;
  }

  /**
   * Returns a new bitmap of the source's size; the source is kept.
   */
  public final Bitmap applyMosaic(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();
    int [] pixels = new int [width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);

    // cellSize must be at least 1, because both loops advance by it; with width 10 and cellSize 4
    // the cells start at 0, 4 and 8, and the last one is two pixels wide.
    for (int top = 0; top < height; top += cellSize) {
      final int bottom = Math.min(top + cellSize, height);
      for (int left = 0; left < width; left += cellSize) {
        final int right = Math.min(left + cellSize, width);
        int r = 0, g = 0, b = 0;
        for (int y = top; y < bottom; y++) {
          for (int x = left; x < right; x++) {
            int p = pixels[y * width + x];
            r += p >> 16 & 0xff;
            g += p >> 8 & 0xff;
            b += p & 0xff;
          }
        }
        final int n = (bottom - top) * (right - left);
        final int colour = 0xff000000 | (r / n) << 16 | (g / n) << 8 | (b / n);
        // Overwriting in place is fine because each cell is summed in full before it is filled and
        // cells never overlap; the fill colour is always opaque.
        for (int y = top; y < bottom; y++) {
          for (int x = left; x < right; x++) {
            pixels[y * width + x] = colour;
          }
        }
      }
    }

    Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
    return bmOut;
  }
}
