/*
 * Names the three groups the editor's buttons are divided into.
 */
package com.zensanex.photo_en_dessin;

enum SketchButtonGroup {
    SKETCH_BUTTONS,
    ADJUST_BUTTONS,
    BORDER_BUTTONS;
}
