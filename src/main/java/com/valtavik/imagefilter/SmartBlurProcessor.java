/*
 * Blurs in two transposed passes, rows then columns, reporting progress to the listener given at
 * construction, which must not be null. init must run before prepare, which reads the radius, and
 * prepare before process, which reads the kernel; until configure runs the threshold is 0, so only
 * exact matches count. Each channel of a neighbour is judged on its own, so a neighbour may count
 * for red and be skipped for blue.
 */
package com.valtavik.imagefilter;

import android.graphics.Bitmap;

/**
 * Edge-preserving ("smart") blur: a Gaussian blur in which a neighbour only counts when each of
 * its channels lies within the threshold of the pixel's own, so flat areas smooth out while edges
 * stay sharp. Call init, prepare and configure, in that order, before process.
 */
final public class SmartBlurProcessor {
  private final ProgressListener listener;
  private int radius;
  private ConvolutionKernel kernel;
  private int threshold;
  private int lastProgress;

  public SmartBlurProcessor(ProgressListener listener) {
    this.listener = listener;
  }

  /**
   * Sets the blur radius, 5 pixels on each side.
   */
  public final void init() {
    radius = 5;
  }

  /**
   * Builds the Gaussian weights for the radius (sigma = radius / 3).
   */
  public final void prepare() {
    final int size = radius * 2 + 1;
    final float sigma = radius / 3.0f;
    float [] weights = new float [size];
    // The weights are not normalised and the centre one is 1; blurRows divides by the sum of the
    // weights it actually used. With radius 5, sigma is 5/3 and the outermost weight is exp(-4.5),
    // about 0.011.
    for (int i = 0; i < size; i++) {
      final int d = i - radius;
      weights[i] = (float)Math.exp(-(d * d) / (2 * sigma * sigma));
    }
    kernel = new ConvolutionKernel(size, weights);
  }

  /**
   * Sets the largest channel difference, 10, at which a neighbour is still averaged in.
   */
  public final void configure() {
    threshold = 10;
  }

  /**
   * Returns a new bitmap of the source's size; the source is kept. The listener hears the percent
   * climb to 50 during the horizontal pass and on to 100 during the vertical one.
   */
  public final Bitmap process(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();
    int [] pixels = new int [width * height];
    int [] temp = new int [width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);

    lastProgress = -1;
    // The first pass writes temp transposed and the second writes back into pixels in row order;
    // pixels can take that output because the first pass has already read it.
    blurRows(pixels, temp, width, height, 0);
    blurRows(temp, pixels, height, width, 50);

    Bitmap bmOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
    return bmOut;
  }

  /**
   * One pass along the rows, written transposed as in StackBlurFilter.blurRows.
   */
  private void blurRows(int[] in, int[] out, int width, int height, int progressBase) {
    final float [] weights = kernel.getWeights();
    final int cols2 = kernel.getSize() / 2;
    for (int y = 0; y < height; y++) {
      final int row = y * width;
      int outIndex = y;
      for (int x = 0; x < width; x++) {
        final int p = in[row + x];
        final int a1 = p >>> 24;
        final int r1 = p >> 16 & 0xff;
        final int g1 = p >> 8 & 0xff;
        final int b1 = p & 0xff;
        float a = 0, r = 0, g = 0, b = 0;
        float as = 0, rs = 0, gs = 0, bs = 0;
        for (int col = -cols2; col <= cols2; col++) {
          final float f = weights[cols2 + col];
          int ix = x + col;
          // Past either end of the row the centre pixel stands in for the missing neighbour, so
          // near the borders its weight counts more, unlike StackBlurFilter, which repeats the
          // edge pixel.
          if (ix < 0 || ix >= width) {
            ix = x;
          }
          final int p2 = in[row + ix];
          final int a2 = p2 >>> 24;
          final int r2 = p2 >> 16 & 0xff;
          final int g2 = p2 >> 8 & 0xff;
          final int b2 = p2 & 0xff;
          // With threshold 10 and a centre red of 100, a neighbour red of 108 is averaged in and
          // one of 115 is left out, for red only.
          if (Math.abs(a1 - a2) <= threshold) {
            a += f * a2;
            as += f;
          }
          if (Math.abs(r1 - r2) <= threshold) {
            r += f * r2;
            rs += f;
          }
          if (Math.abs(g1 - g2) <= threshold) {
            g += f * g2;
            gs += f;
          }
          if (Math.abs(b1 - b2) <= threshold) {
            b += f * b2;
            bs += f;
          }
        }
        // The pixel itself always counts, so no sum of weights is 0.
        out[outIndex] = ChannelClamp.clamp((int)(a / as + 0.5f)) << 24
            | ChannelClamp.clamp((int)(r / rs + 0.5f)) << 16
            | ChannelClamp.clamp((int)(g / gs + 0.5f)) << 8
            | ChannelClamp.clamp((int)(b / bs + 0.5f));
        outIndex += height;
      }
      // This pass's share is scaled onto 50 and offset by the base, and it is sent only when it
      // changes; with 200 rows the first pass sends 0 at row 0, then 1 at row 3.
      final int progress = progressBase + 50 * (y + 1) / height;
      if (progress != lastProgress) {
        lastProgress = progress;
        listener.setProgress(progress);
      }
    }
  }
}
