package com.zensanex.photo_en_dessin.crop;

/**
 * Type of the listener slot in ImageViewTouchBase that is told when the shown bitmap is replaced.
 */
interface BitmapChangeListener {
}
