/*
 * Acts only when the user releases the lightness bar: it converts the position through
 * FilterConfig.subtract150, stores it in the current effect's config if it changed, rebuilds the
 * edit bitmap from the original with applyEffect, scales it to the screen and shows it.
 */
package com.zensanex.photo_en_dessin;

import android.widget.SeekBar;

import com.zensanex.filter.FilterConfig;

/**
 * Listener of the lightness bar (0..300 for -150..150): re-renders the preview from the kept original.
 */
final class LightnessChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SketchEdit editor;

    LightnessChangeListener(SketchEdit editor) {
        this.editor = editor;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // checkOriginalBitmap runs before the null checks, so they see originalBitmap as that call
        // leaves it; any missing piece ends the handler with the preview unchanged.
        SketchEdit.checkOriginalBitmap(this.editor, this.editor.currentEffect);
        if (this.editor.currentEffect == null || this.editor.originalBitmap == null
                || this.editor.originalBitmap.get() == null)
            return;
        FilterConfig config = FilterConfig.configFor(this.editor.currentEffect);
        if (config == null)
            return;
        int lightness = FilterConfig.subtract150(seekBar.getProgress());
        if (lightness == config.m_lightness)
            return;
        config.m_lightness = lightness;
        // The previous edit bitmap goes to recycleBitmap just before the field is overwritten,
        // since nothing here refers to it afterwards.
        SketchEdit.recycleBitmap(this.editor.editBitmap);
        this.editor.editBitmap = this.editor.applyEffect(this.editor.originalBitmap.get(), this.editor.currentEffect);
        this.editor.editBitmap = this.editor.scaleToScreen(this.editor.editBitmap);
        this.editor.sketchImage.setImageBitmap(this.editor.editBitmap);
        this.editor.savedImageUris.put(this.editor.currentEffect.getClass().getSimpleName(), null);
    }
}
