package com.valtavik.imagefilter;

/**
 * Common base of the pixel filters of this package (InvertFilter, LevelsFilter, MinimumFilter).
 * Each subclass keeps its own settings and its own apply method.
 */
public abstract class ImageFilter {
}
