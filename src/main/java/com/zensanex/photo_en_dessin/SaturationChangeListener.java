/*
 * Handles release of the saturation bar. After checking that an effect, its original and its
 * config exist and that the level changed, it hands the converted level straight to the effect's
 * engine, renders from the original with process(…, 0), scales and shows the result, and then
 * records the level in the config.
 */
package com.zensanex.photo_en_dessin;

import android.widget.SeekBar;

import com.zensanex.filter.FilterConfig;

/**
 * Listener of the saturation bar (0..200 for -100..100): re-renders the preview from the kept original.
 */
final class SaturationChangeListener implements SeekBar.OnSeekBarChangeListener {
	final SketchEdit editor;

	SaturationChangeListener(SketchEdit editor) {
		this.editor = editor;
	}

	/**
	 * Nothing happens while dragging; only the release renders.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The original is reloaded if it was cleared, before it is checked below.
		SketchEdit.checkOriginalBitmap(this.editor, this.editor.currentEffect);
		if (this.editor.currentEffect == null || this.editor.originalBitmap == null
                || this.editor.originalBitmap.get() == null)
			return;
		FilterConfig config = FilterConfig.configFor(this.editor.currentEffect);
		if (config == null)
			return;
		int strength = FilterConfig.subtract100(seekBar.getProgress());
		if (strength == config.m_saturation)
			// 如果值未发生变化则不处理
			return;
		// Unlike the other seek bars, this one re-renders on the UI thread from the kept original
		// instead of starting a SketchImageTask, and leaves the file cache in place.
		this.editor.currentEffect.getEngine().setSaturation(strength); // 将新值设置到Engine中
		// Recycle the old edit bitmap before replacing it.
		SketchEdit.recycleBitmap(this.editor.editBitmap);
		// Only the saturation was set on the engine here, so whatever else it keeps is used as it
		// stands.
		this.editor.editBitmap = this.editor.currentEffect.getEngine().process(this.editor.originalBitmap.get(), 0);
		this.editor.editBitmap = this.editor.scaleToScreen(this.editor.editBitmap);
		this.editor.sketchImage.setImageBitmap(this.editor.editBitmap);
		// The config is written only after the render, so if process throws, the old level remains
		// and releasing at the same spot tries again.
		config.m_saturation = strength; // 保存新值
		// 清空已保存的Uri
		this.editor.savedImageUris.put(this.editor.currentEffect.getClass()
				.getSimpleName(), null);
	}
}
