/*
 * Runs the photo editing screen. It loads the cropped photo named in the launching Intent, shows a
 * screen-sized copy, and lets the user pick one of nineteen filters or tune the current one. Two
 * bottom containers are filled on first use and cross-faded: a scrollable row of effect buttons
 * and a panel of seek bars. Filters, buttons, icons, titles and FilterConfig.m_configs entries are
 * all keyed by the filter's simple class name. A reset re-applies the current effect, either
 * directly or through SketchImageTask, while the menu saves or shares through ImageSaveTask. The
 * Back key returns to the cropper.
 */
package com.zensanex.photo_en_dessin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zensanex.filter.BaseFilter;
import com.zensanex.filter.BlackboardColorFilter;
import com.zensanex.filter.BlackboardFilter;
import com.zensanex.filter.ColorPencilFilter;
import com.zensanex.filter.ComicBWFilter;
import com.zensanex.filter.CrayonFilter;
import com.zensanex.filter.CrayonNFilter;
import com.zensanex.filter.EightbitFilter;
import com.zensanex.filter.FilterConfig;
import com.zensanex.filter.FilterResources;
import com.zensanex.filter.GouacheDryFilter;
import com.zensanex.filter.GouacheFilter;
import com.zensanex.filter.GouacheFilter2;
import com.zensanex.filter.HalftoneFilter;
import com.zensanex.filter.OriginFilter;
import com.zensanex.filter.PencilSketchFilter;
import com.zensanex.filter.PencilSketchFilter2;
import com.zensanex.filter.PrintFilter;
import com.zensanex.filter.SimpleSketch2Filter;
import com.zensanex.filter.SimpleSketchFilter;
import com.zensanex.filter.WaterColorFilter;
import com.zensanex.filter.WaterColorFilter2;
import com.zensanex.photo_en_dessin.cache.Analytics;
import com.zensanex.photo_en_dessin.cache.DebugFlags;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.zensanex.photo_en_dessin.cloud.facebook.Utility;
import com.facebook.Session;
import com.valtavik.imagefilter.ImageUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * アプリの編集画面
 */
public class SketchEdit extends BaseActivity {

	/**
	 * Title string resource for each effect, keyed by the filter's simple class name. It is filled
	 * once, the first time the sketch panel is inflated, and read by selectEffect to set the
	 * header text.
	 */
	private HashMap<String, Integer> titleResByEffect;

	/** The sketch button  */
	private SoftReference<AutoBgImageButton> simpleSketchButton;
	private SoftReference<AutoBgImageButton> simpleSketch2Button;
	private SoftReference<AutoBgImageButton> comicBwButton;
	private SoftReference<AutoBgImageButton> eightBitButton;
	private SoftReference<AutoBgImageButton> blackBoardButton;
	private SoftReference<AutoBgImageButton> blackBoardColorButton;
	private SoftReference<AutoBgImageButton> printButton;
	private SoftReference<AutoBgImageButton> bwButton;
	private SoftReference<AutoBgImageButton> gouacheButton;
	private SoftReference<AutoBgImageButton> engravingButton;
	private SoftReference<AutoBgImageButton> pencilSketch2Button;
	private SoftReference<AutoBgImageButton> noneButton;
	private SoftReference<AutoBgImageButton> pencilSketchButton;
	private SoftReference<AutoBgImageButton> colorPencilButton;
	private SoftReference<AutoBgImageButton> colorPencil2Button;
	private SoftReference<AutoBgImageButton> crayonButton;
	private SoftReference<AutoBgImageButton> waterColorButton;
	private SoftReference<AutoBgImageButton> waterColor2Button;
	private SoftReference<AutoBgImageButton> halfToneButton;
	/**
	 * Displays editBitmap; every path that replaces editBitmap sets it here again.
	 */
	ImageView sketchImage;

	/**
	 * Effect button for each filter simple class name, rebuilt each time the sketch panel is
	 * inflated. Button field names do not always match the filter class (bwButton maps to
	 * WaterColorFilter, engravingButton to GouacheDryFilter), so this map decides which button
	 * belongs to which effect.
	 */
	HashMap<String, SoftReference<AutoBgImageButton>> buttonsByEffect;
	/**
	 * Plain icon drawable for each effect name, used to restore a button's background when it is
	 * deselected and as the base of the highlighted icon.
	 */
	private HashMap<String, Integer> iconsByEffect;

	/** Task progress views **/
	LinearLayout progressLayout;
	TextView progressText;

	/**
	 * Not set in onCreate; setControlsEnabled looks it up the first time it is needed.
	 */
	RelativeLayout topButtonLayout;
	LinearLayout bottomLayout;
	/**
	 * Hosts the adjust panel; whether it is visible decides what togglePanel and the Back key do.
	 */
	private FrameLayout bottomFrameLayout;
	/** back button **/
	SoftReference<ImageButton> editBackButton;

	/** confirm button **/
	SoftReference<ImageButton> editConfirmButton;
	/**
	 * While true, the menu save and share actions are ignored and the Back key is swallowed.
	 */
	protected boolean busy = false;

	/**
	 * Name of the effect last passed to selectEffect, so the next selection can restore that
	 * button's plain icon; null until the first selection.
	 */
	String selectedEffectName = null;
	/**
	 * The bitmap currently shown, owned by this activity: it is recycled before being replaced and
	 * again in onDestroy.
	 */
	public Bitmap editBitmap;
	/**
	 * Full-quality source bitmap held softly so the garbage collector may drop it under memory
	 * pressure; reloadOriginalBitmap loads it again when its referent is gone or recycled.
	 */
	public SoftReference<Bitmap> originalBitmap;

	/**
	 * The active filter; its class's simple name is the key into every map and into FilterConfig.
	 */
	BaseFilter currentEffect = null;
	/**
	 * Source photo from the "cropimage_path" extra; read only while loading in onCreate.
	 */
	Uri cropImageUri = null;
	/**
	 * Destination from the "output" extra, passed back to the cropper by openCropper.
	 */
	Uri outputUri = null;
	/** SketchType text show..*/
	TextView sketchTypeText;

	/**
	 * Header text size in pixels, captured once in onCreate and set again on every selectEffect
	 * call.
	 */
	float titleTextSize = 0;
	/**
	 * Stored Uri for each effect name; resetAdjustments puts null for the current effect.
	 */
	HashMap<String, Uri> savedImageUris = new HashMap<String, Uri>();
	boolean outOfMemory = false;
	/**
	 * Panel shown by onCreate and recomputed by togglePanel.
	 */
	private SketchButtonGroup panelMode = SketchButtonGroup.SKETCH_BUTTONS;
	int tapCount = 0;
	/**
	 * Created and started only when DebugFlags.enabled is set; stopped in onDestroy.
	 */
	DebugFlags heapMonitor;
	private ShareDialog shareDialog;
	/**
	 * Handler given to the filters and to the heap monitor; showPanel also posts its scroll
	 * runnable through it.
	 */
	SketchProgressHandler uiHandler = new SketchProgressHandler(this, this);

	
	@Override
	protected final String getFacebookPlacementId() {
		return "YOUR_FACEBOOK_PLACEMENT_ID";
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: the sketch panel must be inflated before selectEffect, because
		// showPanel fills the title, icon and button maps that selectEffect reads.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sketch_edit);

		sketchImage = (ImageView) findViewById(R.id.imageSketch);

		// Both extras are optional; when "output" is missing, outputUri stays null.
		if (getIntent().getStringExtra("output") != null) 
			outputUri = Uri.parse(getIntent().getStringExtra("output"));

		if (getIntent().getStringExtra("cropimage_path") != null)
			cropImageUri = Uri.parse(getIntent().getStringExtra("cropimage_path"));

		FilterResources.setSampleSize(0);
		// The load size is the display's shorter side, capped by FilterResources.sizes[0]; on a
		// 720x1280 display with a cap of 1024, max becomes 720.
		int max = Math.min(getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		max = Math.min(max, FilterResources.sizes[0]);
		// The SoftReference is created even if loading fails, so the check below also tests its
		// referent.
		originalBitmap = new SoftReference<Bitmap>(ImageUtils.loadScaledBitmap(this, cropImageUri, max, true));

		if (originalBitmap != null && originalBitmap.get() != null) {
			// Works on a mutable copy, because scaleToScreen recycles the bitmap it is given
			// whenever it scales, and the original must survive for later filter runs.
			editBitmap = originalBitmap.get().copy(originalBitmap.get().getConfig(), true);
			editBitmap = scaleToScreen(editBitmap);
			sketchImage.setImageBitmap(editBitmap);
		}

		// task progress bar group
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// The progress group is kept in fields so other classes holding this activity can show
		// task progress.
		progressText = (TextView) findViewById(R.id.progress_txt);
		// two groups of view for sketch and adjust panels,which one is showed only by visibility
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		bottomFrameLayout = (FrameLayout) findViewById(R.id.bottom_framelayout);

		// set up listeners for buttons on sketch and adjust panel
		buttonClickListener = new SketchButtonClickListener(this);
		// The back and confirm buttons are held softly, like the effect buttons.
		editBackButton = new SoftReference<ImageButton>((ImageButton) findViewById(R.id.btnEditBack));
		editBackButton.get().setOnClickListener(buttonClickListener);
		
		editConfirmButton = new SoftReference<ImageButton>((ImageButton) findViewById(R.id.btnEditConfirm));
		editConfirmButton.get().setOnClickListener(buttonClickListener);

		((ImageButton) findViewById(R.id.btnAdjust)).setOnClickListener(buttonClickListener);
		((ImageButton) findViewById(R.id.btnReset)).setOnClickListener(buttonClickListener);

		// panelMode starts as SKETCH_BUTTONS, so this inflates the effect button row and fills the
		// lookup maps.
		showPanel(panelMode);

		// Filter configs must be registered before any FilterConfig lookup, including the one made
		// through selectEffect and syncSeekBars.
		FilterConfig.registerFilters();
		Typeface typeface = UiUtils.getChalkTypeface(getApplicationContext());
		sketchTypeText = (TextView) findViewById(R.id.txtSketchType);
		sketchTypeText.setTypeface(typeface);
		sketchTypeText.setTextColor(Color.BLACK);

		// The screen starts with no effect, and the matching OriginFilter button is highlighted
		// just below.
		currentEffect = new OriginFilter(this,uiHandler);
		// getTextSize reports pixels; when it is 0 the size falls back to the edit_title_size
		// dimension, also in pixels, matching the COMPLEX_UNIT_PX use in selectEffect.
		titleTextSize = sketchTypeText.getTextSize();
		if (titleTextSize == 0)
			titleTextSize = getResources().getDimension(R.dimen.edit_title_size);
		selectEffect(OriginFilter.class.getSimpleName());
		
		// Registers a pre-draw hook on the title view; the hook receives this activity.
		sketchTypeText.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this));
		
		if (DebugFlags.enabled) {
			heapMonitor = new DebugFlags(this, uiHandler);
			heapMonitor.start();
		}
		Analytics.trackScreen(this, "SketchEditActivity");
	}

	private void syncSeekBars(BaseFilter effect) {
		
		if (effect == null)
			return;

		// Seek bars exist only after the adjust panel has been inflated by showPanel.
		SeekBar lineSeek = (SeekBar) findViewById(R.id.seekLine);
		SeekBar hueSeek = (SeekBar) findViewById(R.id.seekHue);
		SeekBar lightnessSeek = (SeekBar) findViewById(R.id.seekLightness);
		SeekBar saturationSeek = (SeekBar) findViewById(R.id.seekSaturation);
		SeekBar mosaicSeek = (SeekBar) findViewById(R.id.seekMosaic);
		SeekBar shadowSeek = (SeekBar) findViewById(R.id.seekShadow);
		
		if (effect instanceof OriginFilter) {
			
			// Flags are hue, saturation, line, shadow, mosaic; the lightness row is always shown
			// by setLayoutsVisible, so an effect that passes all false still shows lightness.
			setLayoutsVisible(true, true, false, false, false);
			
			FilterConfig config = 
					FilterConfig.m_configs.get(
							OriginFilter.class.getSimpleName());
			
			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			
		} else if (effect instanceof GouacheFilter) {
			
			setLayoutsVisible(true, true, false, false, false);
			
			FilterConfig config = 
					FilterConfig.m_configs.get(
							GouacheFilter.class.getSimpleName());
			
			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			
		} else if (effect instanceof PencilSketchFilter2) {
			
			// Pencil-type effects hide hue and saturation and expose line and shadow instead.
			setLayoutsVisible(false, false, true, true, false);
			
			FilterConfig config = 
					FilterConfig.m_configs.get(
							PencilSketchFilter2.class.getSimpleName());

			lightnessSeek.setProgress(config.add150(config.m_lightness));
			// m_mode goes to the line bar as is, and must stay within the bar's 0-4 range.
			lineSeek.setProgress(config.m_mode);						
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof ColorPencilFilter) {
			
			setLayoutsVisible(true, true, true, true, false);
			
			FilterConfig config = 
					FilterConfig.m_configs.get(
							ColorPencilFilter.class.getSimpleName());

			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			lineSeek.setProgress(config.m_mode);
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof WaterColorFilter2) {
			
			setLayoutsVisible(true, true, true, true, false);
			
			FilterConfig config = 
					FilterConfig.m_configs.get(
							WaterColorFilter2.class.getSimpleName());

			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			lineSeek.setProgress(config.m_mode);
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof HalftoneFilter) {
			
			setLayoutsVisible(true, true, true, true, false);
			
			FilterConfig config = 
					FilterConfig.m_configs.get(
							HalftoneFilter.class.getSimpleName());

			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			lineSeek.setProgress(config.m_mode);
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof SimpleSketchFilter) {
			
			setLayoutsVisible(false, false, true, false, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							SimpleSketchFilter.class.getSimpleName());
			
			lineSeek.setProgress(config.m_mode);
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			
		} else if (effect instanceof SimpleSketch2Filter) {

			setLayoutsVisible(false, false, true, false, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							SimpleSketch2Filter.class.getSimpleName());
			
			lineSeek.setProgress(config.m_mode);
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			
		} else if (effect instanceof ComicBWFilter) {
			
			setLayoutsVisible(false, false, true, true, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							ComicBWFilter.class.getSimpleName());

			lightnessSeek.setProgress(config.add150(config.m_lightness));
			lineSeek.setProgress(config.m_mode);						
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof EightbitFilter) {
			
			// Only the 8-bit effect shows the mosaic row; with flags (true, true, false, false,
			// true) the rows shown are hue, saturation, lightness and mosaic.
			setLayoutsVisible(true, true, false, false, true);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							EightbitFilter.class.getSimpleName());
			
			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			// The mosaic bar gets m_radius converted by thirdMinusOne, and the result must fit the
			// 0-6 range set in showPanel.
			mosaicSeek.setProgress(config.thirdMinusOne(config.m_radius));
			
		} else if (effect instanceof BlackboardFilter) {
			
			setLayoutsVisible(false, false, true, true, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							BlackboardFilter.class.getSimpleName());

			lightnessSeek.setProgress(config.add150(config.m_lightness));
			lineSeek.setProgress(config.m_mode);						
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof BlackboardColorFilter) {
			
			setLayoutsVisible(true, true, true, false, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							BlackboardColorFilter.class.getSimpleName());

			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			lineSeek.setProgress(config.m_mode);		
			
		} else if (effect instanceof PrintFilter) {
			
			setLayoutsVisible(false, false, true, false, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							PrintFilter.class.getSimpleName());
			
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			lineSeek.setProgress(config.m_mode);

		} else if (effect instanceof WaterColorFilter) {
			
			// WaterColorFilter shows only lightness and shadow.
			setLayoutsVisible(false, false, false, true, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							WaterColorFilter.class.getSimpleName());

			lightnessSeek.setProgress(config.add150(config.m_lightness));
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof PencilSketchFilter) {
			
			setLayoutsVisible(false, false, true, true, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							PencilSketchFilter.class.getSimpleName());

			lightnessSeek.setProgress(config.add150(config.m_lightness));
			lineSeek.setProgress(config.m_mode);						
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof CrayonFilter) {
			
			setLayoutsVisible(true, true, true, true, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							CrayonFilter.class.getSimpleName());
			
			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			lineSeek.setProgress(config.m_mode);
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
		} else if (effect instanceof CrayonNFilter) {

			setLayoutsVisible(true, true, false, true, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							CrayonNFilter.class.getSimpleName());
			
			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));
			
			
		} else if (effect instanceof GouacheFilter2) {
			
			setLayoutsVisible(true, true, false, true, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							GouacheFilter2.class.getSimpleName());
			
			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
			shadowSeek.setProgress(config.decrement(config.m_lastStrength));

		} else if (effect instanceof GouacheDryFilter) {
			
			setLayoutsVisible(true, true, false, false, false);
			
			FilterConfig config =
					FilterConfig.m_configs.get(
							GouacheDryFilter.class.getSimpleName());
			
			hueSeek.setProgress(config.add180(config.m_hue));
			lightnessSeek.setProgress(config.add150(config.m_lightness));
			saturationSeek.setProgress(config.add100(config.m_saturation));
		}
	}
	
	/**
	 * Turns the flags into VISIBLE or GONE for each row of the adjust panel. The lightness row has
	 * no flag and is always shown. Each row is looked up and skipped when absent, so calling this
	 * before the adjust panel is inflated changes nothing.
	 */
	private void setLayoutsVisible(boolean hue, boolean saturation, boolean line,
			boolean shadow, boolean mosaic) {
		
		LinearLayout hueLayout = (LinearLayout) findViewById(R.id.hueLayout);
		if (hueLayout != null)
			if (hue)
				hueLayout.setVisibility(View.VISIBLE);
			else 
				hueLayout.setVisibility(View.GONE);
		
		LinearLayout saturationLayout = (LinearLayout) findViewById(R.id.saturationLayout);
		if (saturationLayout != null)
			if (saturation)
				saturationLayout.setVisibility(View.VISIBLE);
			else
				saturationLayout.setVisibility(View.GONE);
		
		LinearLayout lightnessLayout = (LinearLayout) findViewById(R.id.lightnessLayout);
		if (lightnessLayout != null)
			lightnessLayout.setVisibility(View.VISIBLE);
		
		LinearLayout lineLayout = (LinearLayout) findViewById(R.id.lineLayout);
		if (lineLayout != null)
			if (line)
				lineLayout.setVisibility(View.VISIBLE);
			else
				lineLayout.setVisibility(View.GONE);
		
		LinearLayout shadowLayout = (LinearLayout) findViewById(R.id.shadowLayout);
		if (shadowLayout != null)
			if (shadow)
				shadowLayout.setVisibility(View.VISIBLE);
			else
				shadowLayout.setVisibility(View.GONE);
		
		LinearLayout mosaicLayout = (LinearLayout) findViewById(R.id.mosaicLayout);
		if (mosaicLayout != null)
			if (mosaic)
				mosaicLayout.setVisibility(View.VISIBLE);
			else 
				mosaicLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Enlarges a small bitmap so its shorter side reaches FilterResources.sizes[0] without going
	 * past the screen. It acts only when the bitmap is smaller than the screen in both directions;
	 * otherwise it returns the input unchanged. When it scales, it recycles the input and returns
	 * the new bitmap, so callers must keep only the returned one. Returns null for a null or
	 * recycled input.
	 */
	protected final Bitmap scaleToScreen(Bitmap original) {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		if (original == null ||
				original.isRecycled())
			return null;

		int originalWidth = original.getWidth();
		int originalHeight = original.getHeight();

		// Example with a 720x1280 screen and a size of 600: a 300x400 bitmap gives scale 600/300 =
		// 2.0, which makes it 600x800 and fits.
		if (originalWidth < width && originalHeight < height) {
			int size = FilterResources.sizes[0];
			float scale = 1.0f;

			int min = Math.min(originalWidth, originalHeight);
			if (min < size) {
				scale = 1.0f * size / Math.min(originalWidth, originalHeight);

				// With the same screen, a 400x300 bitmap also gives scale 2.0, but 800 > 720, so
				// the scale becomes min(720/400, 1280/300) = 1.8 and the result is 720x540.
				int scaleWidth = (int) FloatMath.floor(originalWidth * scale);
				int scaleHeight = (int) FloatMath.floor(originalHeight * scale);

				if (scaleWidth > width || scaleHeight > height)
					scale = Math.min(width * 1.0f / originalWidth,
							height * 1.0f / originalHeight);

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				Bitmap temp = Bitmap.createBitmap(original, 
						0, 0, originalWidth, originalHeight,
						matrix, true);

				// The input is recycled only once a new bitmap exists; if none was made, the input
				// is returned as is.
				if (temp != null) {
					original.recycle();
					original = temp;
				}
			}
		}
		return original;
	}

	/** Enables or disables the panels and all seek bars of the given screen. */
	static void setControlsEnabled(SketchEdit edit, boolean enabled) {
		if (edit.bottomLayout == null)
			edit.bottomLayout = (LinearLayout) edit.findViewById(R.id.bottom_layout);
		if (edit.topButtonLayout == null)
			edit.topButtonLayout = (RelativeLayout) edit.findViewById(R.id.topButtonLayout);

		// setEnabled on the containers affects only the container views, so each seek bar is
		// enabled or disabled by id below.
		edit.bottomLayout.setEnabled(enabled);
		edit.topButtonLayout.setEnabled(enabled);

		int[] seekIds = {R.id.seekLine, R.id.seekShadow, R.id.seekMosaic,
				R.id.seekHue, R.id.seekLightness, R.id.seekSaturation};
		for (int i = 0; i < seekIds.length; i++) {
			SeekBar seek = (SeekBar) edit.findViewById(seekIds[i]);
			if (seek != null)
				seek.setEnabled(enabled);
		}
	}

	private View.OnClickListener buttonClickListener;

	/** 
	 * Switches between the sketch panel and the adjust panel
	 */
	public final void togglePanel() {
		// A visible adjust frame means the adjust panel is showing, so the target becomes the
		// sketch panel, and the other way round.
		if (bottomFrameLayout.getVisibility() == View.VISIBLE) {
			panelMode = SketchButtonGroup.SKETCH_BUTTONS;
		} else
			panelMode = SketchButtonGroup.ADJUST_BUTTONS;
		showPanel(panelMode);
	}

	/**
	 * Static access to reloadOriginalBitmap for code that holds only a SketchEdit reference.
	 */
	static void checkOriginalBitmap(SketchEdit edit, BaseFilter effect) {
		edit.reloadOriginalBitmap(effect);
	}

	/**
	 * Reloads the source bitmap when the soft reference has been cleared or its bitmap recycled.
	 * It uses the file name from the effect's FilterConfig and reads it through ImageCache with
	 * sample size -1. It expects originalBitmap itself to be non-null, which onCreate ensures, and
	 * a live bitmap is left untouched.
	 */
	private void reloadOriginalBitmap(BaseFilter effect) {
		
		Bitmap original = originalBitmap.get();
		if (original == null ||
				original.isRecycled()) {
			String file = FilterConfig.configFor(effect).m_fileName;
			int sampleSize = -1;
			originalBitmap = new SoftReference<Bitmap>(
					ImageCache.get(this, file, sampleSize));
		}
	}

	/** show specific panel according to type if panel is invisable */
	private void showPanel(final SketchButtonGroup type) {
		// Each branch acts only while its container has no children, so a panel is inflated and
		// wired on first use; later calls for a filled container do nothing.
		if (type == SketchButtonGroup.SKETCH_BUTTONS && bottomLayout.getChildCount() == 0) {
			View buttonLayout = LayoutInflater.from(this).inflate(R.layout.sketch_buttons, null);
			bottomLayout.addView(buttonLayout, 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Every effect button gets the shared click listener, which reacts to the button's
			// view.
			noneButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnSketchNone));
			noneButton.get().setOnClickListener(buttonClickListener);

			pencilSketchButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnPencilSketch));
			pencilSketchButton.get().setOnClickListener(buttonClickListener);

			colorPencilButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnColorPencil));
			colorPencilButton.get().setOnClickListener(buttonClickListener);

			waterColorButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnWaterColor));
			waterColorButton.get().setOnClickListener(buttonClickListener);
			
			halfToneButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnHalfTone));
			halfToneButton.get().setOnClickListener(buttonClickListener);
			
			simpleSketchButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnSimpleSketch));
			simpleSketchButton.get().setOnClickListener(buttonClickListener);
	
			simpleSketch2Button = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnSimpleSketch2));
			simpleSketch2Button.get().setOnClickListener(buttonClickListener);

			comicBwButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnComicBW));
			comicBwButton.get().setOnClickListener(buttonClickListener);
			
			eightBitButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btn8Bit));
			eightBitButton.get().setOnClickListener(buttonClickListener);
			
			blackBoardButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnBlackBoard));
			blackBoardButton.get().setOnClickListener(buttonClickListener);
			
			blackBoardColorButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnBlackBoardColor));
			blackBoardColorButton.get().setOnClickListener(buttonClickListener);
			
			printButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnPrint));
			printButton.get().setOnClickListener(buttonClickListener);
			
			bwButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnBW));
			bwButton.get().setOnClickListener(buttonClickListener);
			
			gouacheButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnGouache));
			gouacheButton.get().setOnClickListener(buttonClickListener);
			
			pencilSketch2Button = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnPencilSketch2));
			pencilSketch2Button.get().setOnClickListener(buttonClickListener);
			
			colorPencil2Button = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnColorPencil2));
			colorPencil2Button.get().setOnClickListener(buttonClickListener);

			crayonButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnCrayon));
			crayonButton.get().setOnClickListener(buttonClickListener);
			
			waterColor2Button = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnWaterColor2));
			waterColor2Button.get().setOnClickListener(buttonClickListener);
			
			engravingButton = new SoftReference<AutoBgImageButton> ((AutoBgImageButton) findViewById(R.id.btnEngraving));
			engravingButton.get().setOnClickListener(buttonClickListener);
			
			// The button map is cleared and filled again, because the SoftReference objects above
			// are new on every inflation.
			if (buttonsByEffect == null) {
				buttonsByEffect = new HashMap<String, SoftReference<AutoBgImageButton>>();
			}
			
			buttonsByEffect.clear();
			buttonsByEffect.put(OriginFilter.class.getSimpleName(), noneButton);
			buttonsByEffect.put(PencilSketchFilter2.class.getSimpleName(), pencilSketchButton);
			buttonsByEffect.put(ColorPencilFilter.class.getSimpleName(), colorPencilButton);
			buttonsByEffect.put(WaterColorFilter2.class.getSimpleName(), waterColorButton);
			buttonsByEffect.put(HalftoneFilter.class.getSimpleName(), halfToneButton);
			buttonsByEffect.put(SimpleSketchFilter.class.getSimpleName(), simpleSketchButton);
			buttonsByEffect.put(SimpleSketch2Filter.class.getSimpleName(), simpleSketch2Button);
			buttonsByEffect.put(ComicBWFilter.class.getSimpleName(), comicBwButton);
			buttonsByEffect.put(EightbitFilter.class.getSimpleName(), eightBitButton);
			buttonsByEffect.put(BlackboardFilter.class.getSimpleName(), blackBoardButton);
			buttonsByEffect.put(BlackboardColorFilter.class.getSimpleName(), blackBoardColorButton);
			buttonsByEffect.put(PrintFilter.class.getSimpleName(), printButton);
			buttonsByEffect.put(WaterColorFilter.class.getSimpleName(), bwButton);
			buttonsByEffect.put(GouacheFilter.class.getSimpleName(), gouacheButton);
			buttonsByEffect.put(PencilSketchFilter.class.getSimpleName(), pencilSketch2Button);
			buttonsByEffect.put(CrayonFilter.class.getSimpleName(), colorPencil2Button);
			buttonsByEffect.put(CrayonNFilter.class.getSimpleName(), crayonButton);
			buttonsByEffect.put(GouacheFilter2.class.getSimpleName(), waterColor2Button);
			buttonsByEffect.put(GouacheDryFilter.class.getSimpleName(), engravingButton);

			// Icons and titles depend only on resources, so they are built once and kept for the
			// activity's lifetime.
			if (iconsByEffect == null) {
				iconsByEffect = new HashMap<String, Integer>();
				iconsByEffect.put(OriginFilter.class.getSimpleName(), R.drawable.noeffect);
				iconsByEffect.put(PencilSketchFilter2.class.getSimpleName(), R.drawable.pencilsketch);
				iconsByEffect.put(ColorPencilFilter.class.getSimpleName(), R.drawable.colorpencil);
				iconsByEffect.put(WaterColorFilter2.class.getSimpleName(), R.drawable.watercolor);
				iconsByEffect.put(HalftoneFilter.class.getSimpleName(), R.drawable.halftone);
				iconsByEffect.put(SimpleSketchFilter.class.getSimpleName(), R.drawable.simplesketch);
				iconsByEffect.put(SimpleSketch2Filter.class.getSimpleName(), R.drawable.simplesketch2);
				iconsByEffect.put(ComicBWFilter.class.getSimpleName(), R.drawable.comic_b_w);
				iconsByEffect.put(EightbitFilter.class.getSimpleName(), R.drawable.eightbit);
				iconsByEffect.put(BlackboardFilter.class.getSimpleName(), R.drawable.blackboard);
				iconsByEffect.put(BlackboardColorFilter.class.getSimpleName(), R.drawable.blackboardcolor);
				iconsByEffect.put(PrintFilter.class.getSimpleName(), R.drawable.print);
				iconsByEffect.put(WaterColorFilter.class.getSimpleName(), R.drawable.b_w);
				iconsByEffect.put(GouacheFilter.class.getSimpleName(), R.drawable.gouache);
				iconsByEffect.put(PencilSketchFilter.class.getSimpleName(), R.drawable.pencilsketch2);
				iconsByEffect.put(CrayonFilter.class.getSimpleName(), R.drawable.colorpencil2);
				iconsByEffect.put(CrayonNFilter.class.getSimpleName(), R.drawable.crayon);
				iconsByEffect.put(GouacheFilter2.class.getSimpleName(), R.drawable.watercolor2);
				iconsByEffect.put(GouacheDryFilter.class.getSimpleName(), R.drawable.engraving);
			}
			
			if (titleResByEffect == null) {
				titleResByEffect = new HashMap<String, Integer>();
								
				titleResByEffect.put(OriginFilter.class.getSimpleName(), 
						R.string.sketch_title_none);
				titleResByEffect.put(PencilSketchFilter2.class.getSimpleName(), 
						R.string.sketch_title_pencilsketch);
				titleResByEffect.put(ColorPencilFilter.class.getSimpleName(), 
						R.string.sketch_title_colorpencil);
				titleResByEffect.put(WaterColorFilter2.class.getSimpleName(), 
						R.string.sketch_title_watercolor);
				titleResByEffect.put(HalftoneFilter.class.getSimpleName(), 
						R.string.sketch_title_halftone);
				titleResByEffect.put(SimpleSketchFilter.class.getSimpleName(), 
						R.string.sketch_title_simplesketch);
				titleResByEffect.put(SimpleSketch2Filter.class.getSimpleName(), 
						R.string.sketch_title_simplesketch2);
				titleResByEffect.put(ComicBWFilter.class.getSimpleName(), 
						R.string.sketch_title_comic_B_W);
				titleResByEffect.put(EightbitFilter.class.getSimpleName(), 
						R.string.sketch_title_8bit);
				titleResByEffect.put(BlackboardFilter.class.getSimpleName(), 
						R.string.sketch_title_blackboard);
				titleResByEffect.put(BlackboardColorFilter.class.getSimpleName(), 
						R.string.sketch_title_blackboardcolor);
				titleResByEffect.put(PrintFilter.class.getSimpleName(), 
						R.string.sketch_title_print);
				titleResByEffect.put(WaterColorFilter.class.getSimpleName(), 
						R.string.sketch_title_bw);
				titleResByEffect.put(GouacheFilter.class.getSimpleName(), 
						R.string.sketch_title_gouache);
				titleResByEffect.put(PencilSketchFilter.class.getSimpleName(), 
						R.string.sketch_title_pencilsketch2);
				titleResByEffect.put(CrayonFilter.class.getSimpleName(), 
						R.string.sketch_title_colorpencil2);
				titleResByEffect.put(CrayonNFilter.class.getSimpleName(), 
						R.string.sketch_title_crayon);
				titleResByEffect.put(GouacheFilter2.class.getSimpleName(), 
						R.string.sketch_title_watercolor2);
				titleResByEffect.put(GouacheDryFilter.class.getSimpleName(), 
						R.string.sketch_title_engraving);
			}

			// Fades the effect row in and the adjust frame out over 300 ms.
			crossFade(bottomLayout, bottomFrameLayout);
			
			// Anchors the adjust layout above the effect row; the adjust branch anchors it above
			// the seek bar frame.
			RelativeLayout.LayoutParams layoutParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
			// The left margin dimension is used for both side margins.
			layoutParams.leftMargin = getResources().
					getDimensionPixelSize(R.dimen.adjust_margin_left);
			layoutParams.rightMargin = getResources().
					getDimensionPixelSize(R.dimen.adjust_margin_left);
			layoutParams.bottomMargin = getResources().
					getDimensionPixelSize(R.dimen.adjust_margin_bottom);
			RelativeLayout layout = (RelativeLayout) 
					findViewById(R.id.adjustLayout);
			layout.setLayoutParams(layoutParams);

			((ImageButton) findViewById(R.id.btnReset)).
				setVisibility(View.GONE);
			
			// Rebuilds the highlight on the new button instances for the effect already in use.
			if (currentEffect != null)
				selectEffect(currentEffect.getClass().getSimpleName());
			
			HorizontalScrollView scrollView = (HorizontalScrollView)
					findViewById(R.id.scrollSketchs);
			// Scrolling is posted 5 ms later, after the new row has gone through layout.
			if (scrollView != null)
				uiHandler.postDelayed(new ScrollRunnable(this, scrollView), 5);
			
		} else if (type == SketchButtonGroup.ADJUST_BUTTONS && bottomFrameLayout.getChildCount() == 0) {
			ViewGroup buttonLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.adjust_buttons, null);
			bottomFrameLayout.addView(buttonLayout, 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			SeekBar hueSeek = (SeekBar) findViewById(R.id.seekHue);
			// Seek bar ranges set here are the target ranges of the FilterConfig conversions in
			// syncSeekBars.
			hueSeek.setMax(360);
			hueSeek.setOnSeekBarChangeListener(new HueChangeListener(this));

			SeekBar lightnessSeek = (SeekBar) findViewById(R.id.seekLightness);
			lightnessSeek.setMax(300);
			lightnessSeek.setOnSeekBarChangeListener(new LightnessChangeListener(this));
 
			SeekBar saturationSeek = (SeekBar) findViewById(R.id.seekSaturation);
			saturationSeek.setMax(200);
			saturationSeek.setOnSeekBarChangeListener(new SaturationChangeListener(this));
			
			SeekBar lineSeek = (SeekBar) findViewById(R.id.seekLine);
			lineSeek.setMax(4);
			lineSeek.setOnSeekBarChangeListener(new SketchLineSeekListener(this));

			SeekBar shadowSeek = (SeekBar) findViewById(R.id.seekShadow);
			shadowSeek.setMax(254);
			shadowSeek.setOnSeekBarChangeListener(new SketchShadowSeekListener(this));

			SeekBar mosaicSeek = (SeekBar) findViewById(R.id.seekMosaic);
			mosaicSeek.setMax(6);
			mosaicSeek.setOnSeekBarChangeListener(new SketchMosaicSeekListener(this));

			// The reverse of the fade in the sketch branch.
			crossFade(bottomFrameLayout, bottomLayout); 
			
			RelativeLayout.LayoutParams layoutParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_framelayout);
			layoutParams.leftMargin = getResources().
					getDimensionPixelSize(R.dimen.adjust_margin_left);
			layoutParams.rightMargin = getResources().
					getDimensionPixelSize(R.dimen.adjust_margin_left);
			layoutParams.bottomMargin = getResources().
					getDimensionPixelSize(R.dimen.adjust_margin_bottom);
			RelativeLayout layout = (RelativeLayout)
					findViewById(R.id.adjustLayout);
			layout.setLayoutParams(layoutParams);

			((ImageButton) findViewById(R.id.btnReset)).
					setVisibility(View.VISIBLE);
			
			// The seek bars exist only after the inflation above, so they are synced here, after
			// the listeners are attached.
			syncSeekBars(currentEffect);
		}
	}

	/**
	 * Makes fadeInView visible, then runs a 300 ms fade in on it and a 300 ms fade out on
	 * fadeOutView. The fade-out's listener is given that view, so whatever ends its visibility
	 * happens when the animation finishes. fadeInView is used before its null check, so it must
	 * not be null.
	 */
	private void crossFade(final ViewGroup fadeInView, final ViewGroup fadeOutView) {
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeInView.setVisibility(View.VISIBLE);
		fadeIn.setDuration(300);
		fadeIn.setAnimationListener(null);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(300);
		fadeOut.setAnimationListener(new FadeOutListener(this, fadeOutView));

		if (fadeInView != null)
			fadeInView.startAnimation(fadeIn);
		if (fadeOutView != null)
			fadeOutView.startAnimation(fadeOut);
	}

	/** Puts the current effect's adjustments back to their defaults and applies it again. */
	protected final void resetAdjustments() {
		// The source is restored first, because the soft reference may have been cleared since the
		// last run.
		reloadOriginalBitmap(currentEffect);
		
		if (currentEffect == null
				|| originalBitmap == null
				|| originalBitmap.get() == null)
			return;
		
		// computeFlags picks the route: 0 or a missing config stops here; 1 re-applies
		// synchronously on this thread; 2 starts the background SketchImageTask.
		int viewType = FilterConfig.computeFlags(currentEffect);
		FilterConfig config =
				FilterConfig.configFor(currentEffect);
		
		if (config == null
				|| viewType == 0)
			return;
		
		// Seek bars go back to the stored values before the image is rebuilt.
		syncSeekBars(currentEffect);
		
		savedImageUris.put(currentEffect.getClass().getSimpleName(), null);
		
		if (viewType == 1) {
			// The old displayed bitmap is recycled before the new one is made, so both never take
			// memory at once.
			recycleBitmap(editBitmap);
			
			editBitmap = applyEffect(originalBitmap.get(), 
					currentEffect);
			// The view is cleared before scaleToScreen runs, because scaleToScreen recycles its
			// input whenever it scales.
			sketchImage.setImageBitmap(null);

			editBitmap = scaleToScreen(editBitmap);
			sketchImage.setImageBitmap(editBitmap);
		}

		if (viewType == 2) {
			// The background route pushes line, mosaic and shadow into the filter from the config
			// before starting.
			currentEffect.setLine(config.m_mode);
			currentEffect.setMosaic(config.m_radius);
			currentEffect.setShadow(config.m_lastStrength);
			// Cached mosaic.png and the effect's cached file are deleted so the task does not
			// reuse results from old settings; origin.png is kept.
			ImageCache.deleteCached(this, ImageCache.cacheDirectory, "mosaic.png");
			if (!config.m_fileName.equals("origin.png"))
				ImageCache.deleteCached(this, ImageCache.cacheDirectory, config.m_fileName);

			new SketchImageTask(this)
					.execute();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 (save) and 1 (share) are the cases handled in onMenuItemSelected.
		menu.add(Menu.NONE, 0, 1,
						getString(R.string.menu_save))
				.setIcon(R.drawable.btn_save);
		menu.add(Menu.NONE, 1, 2,
						getString(R.string.menu_share))
				.setIcon(R.drawable.btn_share);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Both actions start ImageSaveTask, with mode 1 for save and 2 for share. Nothing starts
		// while busy or before an effect is set.
		if (!busy) {
			switch (item.getItemId()) {
			case 0:
				if (currentEffect != null)
					new ImageSaveTask(this, 1)
							.execute();

				break;
			case 1:
				if (currentEffect != null)
					new ImageSaveTask(this, 2)
							.execute();

				break;
			}
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is swallowed while busy; from the adjust panel it returns to the effect row;
		// otherwise it reopens the cropper, which finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (busy) {
				return true;
			} else {
				if (bottomFrameLayout.getVisibility() == View.VISIBLE) {
					togglePanel();
					return true;
				} else {
					openCropper();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Teardown: stop the heap monitor, recycle both bitmaps, then drop the cached images and
		// the current filter.
		if (heapMonitor != null)
			heapMonitor.stop();

		recycleBitmap(editBitmap);
		// recycleBitmap ignores a cleared soft reference or an already-recycled bitmap.
		recycleBitmap(originalBitmap.get());
		
		buttonsByEffect.clear();
		getString(R.string.app_name);
		ImageCache.release(this);

		currentEffect = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * Marks className as the selected effect. It sets the header title and gives that button its
	 * icon with the selected badge in the bottom-right corner, and restores the previous button's
	 * plain icon. className must be a key of titleResByEffect and iconsByEffect; otherwise
	 * unboxing the missing Integer throws NullPointerException. Requires the sketch panel to have
	 * been inflated at least once.
	 */
	public final void selectEffect(String className) { 
		String oldEffect = selectedEffectName;

		selectedEffectName = className;
		// The size is set again in pixels on every call so the title starts from the captured
		// size.
		sketchTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		int titleRes = titleResByEffect.get(selectedEffectName);
		sketchTypeText.setText(titleRes);

		int resId = iconsByEffect.get(className);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		Bitmap selected = BitmapFactory.decodeResource(getResources(), R.drawable.selected);
		
		Bitmap result = ImageUtils.overlayBottomRight(bitmap, selected);

		// Selecting the same effect twice first restores and then re-highlights the same button.
		if (oldEffect != null)
			buttonsByEffect.get(oldEffect).get().setBackgroundResource(
					iconsByEffect.get(oldEffect));

		buttonsByEffect.get(className).get().setBackgroundDrawable(
				new BitmapDrawable(getResources(), result));

		// The two decoded sources are recycled once the combined result has been built.
		bitmap.recycle();
		selected.recycle();
	}

	/**
	 * sharedialog handler for share operation,share images to social networks
	 */
	private ShareDialogListener shareListener = new ShareDialogCallback(this);

	/**
	 * Creates the share dialog once and reuses it. The window width is set after show to 90% of
	 * the screen width, so 720 px gives 648, with height wrapping the content.
	 */
	final void showShareDialog() {
		if (shareDialog == null)
			shareDialog = new ShareDialog(this, shareListener);

		shareDialog.show();
		int[] size = UiUtils.getScreenSize(this);
		shareDialog.getWindow().setLayout((int) (size[0] * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Settings come from effect's FilterConfig, but the engine run is always currentEffect's.
	 * Returns null when there is no config or when base is missing or recycled. Here the hue,
	 * saturation and lightness go to the engine's setters of the same names.
	 */
	protected final Bitmap applyEffect(Bitmap base, BaseFilter effect) {
		FilterConfig config =
				FilterConfig.configFor(effect);
		
		if (config == null ||
				base == null ||
				base.isRecycled())
			return null;
		
		// Hue, saturation and lightness are pushed into the engine before each run, so the run
		// uses the config's current values.
		currentEffect.getEngine().setHue(config.m_hue);
		currentEffect.getEngine().setSaturation(config.m_saturation);
		currentEffect.getEngine().setLightness(config.m_lightness);
		return currentEffect.getEngine().process(base, 3);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 103:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.task_exist)
			.setPositiveButton(
					R.string.share_manager,
					new ShareDialogPositiveListener(this))
			.setNegativeButton(R.string.cancel,
					new ShareDialogNegativeListener(this))
			.create();
			break;
			
		case 101:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.no_such_application)
			.setTitle(R.string.share_email).create();
			break;
			
		case 102:
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.no_such_application)
			.setTitle(R.string.share_instagram).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results matter only after the share dialog exists: 1 refreshes the access token and
		// shows the dialog again, 2 forwards a publish permission result, and 3 resets and shows
		// the dialog again.
		if (requestCode == 1) {
			if (shareDialog != null) {
				shareDialog.setAccessToken(Utility.getAccessToken(this));
				showShareDialog();
			}
		} else if (requestCode == 2) {
			if (shareDialog != null)
				shareDialog.onPublishPermissionResult();

		} else if (requestCode == 3) {
			if (shareDialog != null) {
				shareDialog.reset();
				showShareDialog();
			}
		} else if (requestCode == 43971) {
			if (shareDialog != null) {
				// This result is also passed to the active Facebook Session, if one exists, before
				// the dialog stops waiting, refreshes and shows again.
				Session session = Session.getActiveSession();
				if (session != null)
					session.onActivityResult(this, requestCode, resultCode, data);

				shareDialog.awaitingResult = false;
				shareDialog.refresh();
				showShareDialog();
			}
		}
	}

	/**
	 * Skips null and already-recycled bitmaps, so the same bitmap can be passed more than once.
	 */
	protected static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null &&
				!bitmap.isRecycled())
			bitmap.recycle();
	}
	
	/**
	 * Goes back to the cropper with the same output Uri. finish removes this editor from the back
	 * stack.
	 */
	final void openCropper() {
		Intent intent = new Intent(this, ImageCropActivity.class);
		intent.putExtra("output", outputUri.toString());
		startActivity(intent);
		finish();
	}
}
