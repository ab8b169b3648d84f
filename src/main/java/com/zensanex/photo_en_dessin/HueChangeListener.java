/*
 * Acts only when the user releases the hue bar: it converts the bar position through
 * FilterConfig.subtract180, stores it in the current effect's config, re-renders the edit bitmap
 * from the original, scales it to the screen and shows it.
 */
package com.zensanex.photo_en_dessin;

import android.widget.SeekBar;

import com.zensanex.filter.FilterConfig;

/**
 * Listener of the hue bar (0..360 for -180..180): re-renders the preview from the kept original.
 */
final class HueChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SketchEdit editor;

    HueChangeListener(SketchEdit editor) {
        this.editor = editor;
    }

    /**
     * Dragging does nothing; the render runs once, on release.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        SketchEdit.checkOriginalBitmap(this.editor, this.editor.currentEffect);
        if (this.editor.currentEffect == null || this.editor.originalBitmap == null
                || this.editor.originalBitmap.get() == null)
            return;
        FilterConfig config = FilterConfig.configFor(this.editor.currentEffect);
        if (config == null)
            return;
        int hue = FilterConfig.subtract180(seekBar.getProgress());
        // An unchanged value returns here, which spares a full re-render when the thumb is let go
        // where it started.
        if (hue == config.m_hue)
            return;
        config.m_hue = hue;
        SketchEdit.recycleBitmap(this.editor.editBitmap);
        this.editor.editBitmap = this.editor.applyEffect(this.editor.originalBitmap.get(), this.editor.currentEffect);
        this.editor.editBitmap = this.editor.scaleToScreen(this.editor.editBitmap);
        this.editor.sketchImage.setImageBitmap(this.editor.editBitmap);
        // After every change, this effect's entry, keyed by its class's simple name, is set to
        // null.
        this.editor.savedImageUris.put(this.editor.currentEffect.getClass().getSimpleName(), null);
    }
}
