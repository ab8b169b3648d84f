/*
 * Holds one level, 0 until setLevel runs, and forwards it with the source to
 * ImageUtils.adjustSaturation, returning whatever bitmap that call produces.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Saturation change by a level of -100..100 (0 unchanged, -100 grey), as
 * ImageUtils.adjustSaturation makes it.
 */
public class SaturationFilter {
  private int level;

  public final void setLevel(int level) {
    this.level = level;
  }

  /**
   * Returns a new bitmap and recycles the source.
   */
  public final Bitmap applySaturation(Bitmap source) {
    return ImageUtils.adjustSaturation(source, level);
  }
}
