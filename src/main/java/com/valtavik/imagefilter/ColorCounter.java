/*
 * Sample count fixed at construction as width times height, which count() returns; a 4 x 3 region
 * always counts 12.
 */
package com.valtavik.imagefilter;

/**
 * Counts the samples of a width x height region of a pixel array whose rows lie stride entries
 * apart. Every pixel is one sample, whatever its colour, so only an empty region counts 0.
 */
final public class ColorCounter {
  private final int samples;

  public ColorCounter(int[] pixels, int width, int height, int stride) {
    samples = width * height;
  }

  public final int count() {
    return samples;
  }
}
