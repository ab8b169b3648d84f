/*
 * Stores a one-dimensional kernel of weights, copying the first size entries from the caller's
 * array. getWeights returns a fresh copy, so callers cannot change the stored weights.
 */
package com.valtavik.imagefilter;

final public class ConvolutionKernel {
  private float weights[];
  private int size;
  private int step;
  private int center;
  private int index;

  public ConvolutionKernel(int size, float[] initWeights) {
    this.size = size;
    this.step = 1;
    // For an odd size this is the middle slot, e.g. size 5 gives center 2.
    this.center = (size - 1) >> 1;
    this.index = 0;
    
    final int datasize = size * 1;
    // A longer array is accepted, and only its first size values are kept.
    if (initWeights.length < datasize) {
      throw new IllegalArgumentException("Data array too small (is " + initWeights.length + 
          " and should be " + datasize);
    }

    weights = new float[datasize];
    System.arraycopy(initWeights, 0, weights, 0, datasize);
  }

  public final int getSize() { return size; }
  public final float[] getWeights() {
    float [] copy = new float[weights.length];
    System.arraycopy(weights, 0, copy, 0, weights.length);
    return copy;
  }
}
