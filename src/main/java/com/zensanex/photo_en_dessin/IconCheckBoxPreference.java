/*
 * Checkbox preference that draws a custom row with an icon. The icon drawable comes from the first
 * attribute of StyleAttributes.iconAttrs and is placed into the row's icon ImageView each time the
 * row is bound. setIcon refreshes the row only when the drawable actually changes.
 */
package com.zensanex.photo_en_dessin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconCheckBoxPreference extends CheckBoxPreference {
	private Drawable icon;
	
	/* (non-Javadoc)
	 * @see android.preference.CheckBoxPreference#CheckBoxPreference(android.content.Context, android.util.AttributeSet, int)
	 */
	public IconCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.icon_checkbox_preference);
		
		// Index 0 of the styled array corresponds to the first entry of StyleAttributes.iconAttrs.
		final TypedArray a = context.obtainStyledAttributes(attrs, StyleAttributes.iconAttrs, defStyle, 0);

		icon = a.getDrawable(0);
		a.recycle();
	}

	/* (non-Javadoc)
	 * @see android.preference.CheckBoxPreference#CheckBoxPreference(android.content.Context, android.util.AttributeSet)
	 */
	public IconCheckBoxPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override 
	protected void onBindView(View view) {

        super.onBindView(view);
        
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        if(iconView != null) {
        	// With no icon set, the ImageView keeps whatever the layout gives it.
        	if(icon != null)
        		iconView.setImageDrawable(icon);
        }
    }
	
	@Override
	public void setIcon(Drawable icon) {
		// Setting the same drawable, or null over null, counts as unchanged and skips
		// notifyChanged.
		final boolean changed = (icon == null && this.icon != null) 
                || (icon != null && !icon.equals(this.icon));
		if (changed) {
	        this.icon = icon;
        	notifyChanged();
        }
	}
	
	@Override
	public Drawable getIcon() {
		return icon;
	}
}
