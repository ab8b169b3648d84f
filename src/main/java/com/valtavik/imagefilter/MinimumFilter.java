/*
 * Holds a radius of 1 and returns a fixed label from toString.
 */
package com.valtavik.imagefilter;

final public class MinimumFilter extends ImageFilter {
  int radius = 1;

  @Override
  public String toString() {
    return "Blur/Minimum";
  }
}
