/*
 * Stores three integer settings, each 0 until set, and only in process folds them into one Android
 * ColorMatrix drawn through a Paint onto a fresh bitmap, so the setters may run in any order and
 * each call uses the latest values.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour engine of a filter: keeps a hue, a saturation and a lightness and applies them to a
 * bitmap. All three at 0 leave the colours as they are.
 */
public class ColorEngine {
  private int hue = 0;
  private int saturation = 0;
  private int lightness = 0;

  /**
   * @param hue rotation in degrees, -180..180
   */
  public final void setHue(int hue) {
    this.hue = hue;
  }

  /**
   * @param saturation -100..100: -100 grey, 0 unchanged, 100 four times as saturated (the scale of
   *        ImageUtils.adjustSaturation)
   */
  public final void setSaturation(int saturation) {
    this.saturation = saturation;
  }

  /**
   * @param lightness -150..150, added to each of R, G and B
   */
  public final void setLightness(int lightness) {
    this.lightness = lightness;
  }

  /**
   * Returns a new mutable bitmap with the saturation, then the hue, then the lightness applied; the
   * base is kept. mode tells the caller's pass (3 after setting all three values, 0 after setting
   * one); each pass applies all three kept values, so changing one keeps the other two.
   */
  public final Bitmap process(Bitmap base, int mode) {
    ColorMatrix cm = new ColorMatrix();
    // (level + 100) / 200 maps -100..100 onto 0..1 before the ImageUtils factor multiplies it; at
    // -100 the product is 0, which ColorMatrix.setSaturation turns into grey.
    cm.setSaturation((float)((saturation + 100.0) / 200.0 * ImageUtils.saturationForLevel(saturation)));
    ImageUtils.setHueRotation(cm, hue);
    // postConcat puts this translation after the earlier steps, adding lightness to R, G and B and
    // leaving alpha alone; with lightness 20 a red of 100 becomes 120, and the filter clamps
    // results to 0..255.
    cm.postConcat(new ColorMatrix(new float[] {
        1, 0, 0, 0, lightness,
        0, 1, 0, 0, lightness,
        0, 0, 1, 0, lightness,
        0, 0, 0, 1, 0 }));

    Bitmap bmOut = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmOut);
    Paint p = new Paint();
    p.setColorFilter(new ColorMatrixColorFilter(cm));
    c.drawBitmap(base, 0, 0, p);
    return bmOut;
  }
}
