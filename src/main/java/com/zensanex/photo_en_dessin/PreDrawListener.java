/*
 * Before each draw, shrinks the effect title's text one pixel at a time on its Paint until it fits
 * the width inside the padding or the size reaches 1, then applies that size to the view.
 */
package com.zensanex.photo_en_dessin;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Shrinks the effect title before it is drawn until it fits the width of its view; selectEffect
 * sets the full size again for each new title.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final SketchEdit editor;

    PreDrawListener(SketchEdit editor) {
        this.editor = editor;
    }

    @Override
    public final boolean onPreDraw() {
        TextView title = this.editor.sketchTypeText;
        int width = title.getWidth() - title.getPaddingLeft() - title.getPaddingRight();
        // Before layout the width is 0 or less, so nothing is measured and drawing goes on.
        if (width <= 0)
            return true;
        String text = title.getText().toString();
        float size = title.getTextSize();
        while (size > 1 && title.getPaint().measureText(text) > width) {
            size--;
            title.getPaint().setTextSize(size);
        }
        // setTextSize is called only when the size changed, because it asks for a new layout.
        if (size != title.getTextSize())
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return true;
    }
}
