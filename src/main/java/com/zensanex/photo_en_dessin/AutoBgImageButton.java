package com.zensanex.photo_en_dessin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that wraps every background it is given in a ButtonStateDrawable. An image it shows
 * is recycled and removed then, so only the background is drawn.
 */
public class AutoBgImageButton extends ImageButton {
	
	protected ColorFilter tintFilter;
	private int tintColor = 0xFF858585;
	
	public AutoBgImageButton(Context context) {
		super(context);
	}

	public AutoBgImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor creates tintFilter, so the other two leave it null.
		tintFilter = new LightingColorFilter(tintColor, 1);
	}

	public AutoBgImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable d) {
		
		Drawable srcDrawable = getDrawable();
		if(srcDrawable != null) {
			if(srcDrawable instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) srcDrawable).getBitmap();
				bm.recycle();				
			}			
			setImageDrawable(null);
		}
		
		// The caller's drawable is not set directly; it becomes the inner drawable of the state
		// wrapper.
		super.setBackgroundDrawable(new ButtonStateDrawable(this, d));
	}	

}
