/*
 * Re-renders the current effect with a new mosaic radius when the user releases the seek bar;
 * intermediate progress changes are ignored. The radius derived from the bar's progress is stored
 * in the effect's FilterConfig and passed to setMosaic. The saved URI and both cached images are
 * cleared so that SketchImageTask's cache lookup misses and the filter runs again.
 */
package com.zensanex.photo_en_dessin;

import android.widget.SeekBar;

import com.zensanex.filter.FilterConfig;
import com.zensanex.photo_en_dessin.cache.ImageCache;

/**
 * @Description: 图像像素SeekBar监听器
 */
final class SketchMosaicSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SketchEdit editor;

	SketchMosaicSeekListener(SketchEdit editor) {
		this.editor = editor;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,
                                        int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (this.editor.currentEffect == null)
			return;
		FilterConfig config = FilterConfig.configFor(this.editor.currentEffect);
		if (config == null)
			return;
		int radius = FilterConfig.tripleAfterIncrement(seekBar.getProgress());
		if (radius == config.m_radius)
			// 值未发生变化则不作处理
			return;
		config.m_radius = radius;
		this.editor.currentEffect.setMosaic(radius);
		// 清空已保存的Uri
		this.editor.savedImageUris.put(this.editor.currentEffect.getClass().getSimpleName(), null);
		// The cached files must be deleted before execute(), otherwise processImage would return
		// the stale render from the cache.
		ImageCache.deleteCached(this.editor, ImageCache.cacheDirectory, config.m_fileName);
		ImageCache.deleteCached(this.editor, ImageCache.cacheDirectory, "mosaic.png");
		new SketchImageTask(this.editor).execute();
	}

}
