/*
 * Static helper that pins an int channel value into the byte range that the packed-pixel filters
 * write.
 */
package com.valtavik.imagefilter;

final public class ChannelClamp {

  /**
   * Clamps a channel value to 0..255: -3 gives 0, 300 gives 255.
   */
  public static int clamp(int c) {
    if (c < 0) {
      return 0;
    }
    if (c > 255) {
      return 255;
    }
    return c;
  }
}
