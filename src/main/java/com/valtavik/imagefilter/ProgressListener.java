package com.valtavik.imagefilter;

/**
 * Told how far a long filter pass has come.
 */
public interface ProgressListener {

  /**
   * @param percent 0 at the start of the pass, 100 at its end
   */
  void setProgress(int percent);
}
