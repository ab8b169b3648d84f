/*
 * Wraps one drawable as a single-layer LayerDrawable and restyles it from its drawable state. When
 * enabled and pressed it applies the owning button's tintFilter. When disabled it drops to
 * disabledAlpha with no filter. Otherwise it draws plain at full opacity.
 */
package com.zensanex.photo_en_dessin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * 継承元はLayerDrawableです。
 */
public final class ButtonStateDrawable extends LayerDrawable
{
	final AutoBgImageButton button;
	// DISABLEDのときに、画像のアルファ値
	protected int disabledAlpha = 100;
	
	
	
	/**
	 * コンストラクタ。
	 */
	public ButtonStateDrawable(AutoBgImageButton ib, Drawable layer )
	{
		super(new Drawable[] { layer });
		button = ib;
	}
	
	/**
	 * 状態変化を検知します。
	 */
	@Override
	protected final boolean onStateChange(int[] states)
	{
		boolean isEnabled = false;
		boolean isPressed = false;
		
		// 2. FLAGを解析
		for (int state : states)
		{
			if (state == android.R.attr.state_enabled)
			{
				isEnabled = true;
			}
			else if (state == android.R.attr.state_pressed)
			{
				isPressed = true;
			}
		}
		
		// 3. 状態ごとに設定を変更
		this.mutate();
		// Alpha is reset to 255 on every change, so leaving the disabled state restores full
		// opacity; only the disabled branch lowers it again.
		this.setAlpha(255);

		// PRESSED_ENABLED.
		if (isEnabled && isPressed)
		{
			// tintFilter is read from the button at each state change, so a new filter set on the
			// button shows on the next press.
			this.setColorFilter(button.tintFilter);
		}
		// DISABLED.
		else if (!isEnabled)
		{
			this.setColorFilter(null);
			this.setAlpha(disabledAlpha);
		}
		// Normal.
		else
		{
			this.setColorFilter(null);
		}
		// 4. 再描画を要求
		invalidateSelf();
		
		return super.onStateChange(states);
	}
	
	/**
	 * この描画物は、状態を保持します。
	 */
	@Override
	public final boolean isStateful()
	{
		// Returning true makes the framework deliver state changes to onStateChange; without it
		// the pressed and disabled looks would never apply.
		return true;
	}
}
