/*
 * Static holder shared by the filters: a flag telling whether native code may be called, the
 * listener of the running smart blur, and one native pixel routine.
 */
package com.valtavik.imagefilter;

/**
 * Switch between the native and the Java paths of the filters. No native library ships with the
 * app, so nativeLoaded stays false and the Java paths run.
 */
public final class FilterLib {
  public static boolean nativeLoaded = false;

  /**
   * Listener of the smart blur that is running; filters set it before the blur and clear it after.
   */
  public static ProgressListener progressListener = null;

  /**
   * Native twin of InvertFilter's Java loop: inverts R, G and B of width x height pixels in place.
   * Only callable when nativeLoaded is true.
   */
  public static native void invertImage(int[] pixels, int width, int height);
}
