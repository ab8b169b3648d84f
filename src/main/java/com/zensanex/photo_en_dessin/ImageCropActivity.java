/*
 * Crop screen whose state lives in package fields shared with CropHandler,
 * CropButtonClickListener, CropController and ImageProcessThread, each of which is given the
 * activity. The source bitmap is loaded lazily, replaced on flip or rotate, and handed to the crop
 * on apply; the cropped result waits in bitmap for the thread, and onProcessingEnded shows the
 * photo again if nothing was saved.
 */
package com.zensanex.photo_en_dessin;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.valtavik.imagefilter.ImageUtils;
import com.zensanex.filter.FilterResources;
import com.zensanex.photo_en_dessin.cache.DebugFlags;
import com.zensanex.photo_en_dessin.crop.CropController;
import com.zensanex.photo_en_dessin.crop.CropImageView;

/**
 * Crop screen. The photo named by the "output" extra is shown with a crop highlight; Apply or
 * Original crops it, ImageProcessThread saves origin.png and CropHandler opens SketchEdit.
 */
public final class ImageCropActivity extends BaseActivity {

	// Ratio buttons in CropMode order, so a mode marks its own button.
	private static final int[] modeButtons = { R.id.btnOriginal, R.id.btn1_1, R.id.btn3_4,
			R.id.btn4_3, R.id.btn9_16, R.id.btn16_9, R.id.btnfree };

	private static final int[] buttons = { R.id.btn16_9, R.id.btn9_16, R.id.btn4_3, R.id.btn3_4,
			R.id.btn1_1, R.id.btnfree, R.id.btnCropFlip, R.id.btnCropRotate, R.id.btnCropBack,
			R.id.btnCropApply, R.id.btnOriginal };

	Handler handler;
	Bitmap bitmap;
	boolean imageSaved;
	ProgressDialog progressDialog;
	Uri output;
	DebugFlags heapMonitor;
	boolean isProcessing;
	CropController cropController;
	Bitmap sourceImage;
	int[] aspectRatio = new int[] { 0, 0 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);

		handler = new CropHandler(this, this);
		// The "output" extra is required, because Uri.parse throws on null; it names the photo
		// that showSourceImage loads.
		output = Uri.parse(getIntent().getStringExtra("output"));
		cropController = new CropController(this, (CropImageView) findViewById(R.id.cropImage));

		CropButtonClickListener listener = new CropButtonClickListener(this);
		for (int id : buttons) {
			findViewById(id).setOnClickListener(listener);
		}

		showSourceImage();

		// The heap monitor runs only when DebugFlags.enabled is set, and onDestroy stops it only
		// if it was created.
		if (DebugFlags.enabled) {
			heapMonitor = new DebugFlags(this, handler);
			heapMonitor.start();
		}
	}

	/** Loads the photo again when none is held, and rebuilds the highlight on it. */
	private void showSourceImage() {
		// Loads only when no bitmap is held: flip and rotate install a new one first, while
		// applyCrop clears it so that the next call reads the photo from output again.
		if (sourceImage == null) {
			sourceImage = ImageUtils.loadScaledBitmap(this, output, FilterResources.sizes[0], true);
		}
		cropController.reset();
		cropController.detectFaces(sourceImage);
	}

	final void setCropMode(CropMode mode) {
		for (int i = 0; i < modeButtons.length; i++) {
			// Exactly one mode button ends up selected, the one whose index equals mode.ordinal();
			// every other button is cleared.
			findViewById(modeButtons[i]).setSelected(i == mode.ordinal());
		}
	}

	final void setAspectRatio(int x, int y) {
		aspectRatio[0] = x;
		aspectRatio[1] = y;
		// While the highlight is being rebuilt the ratio is only stored; the rebuild applies it.
		if (cropController.highlight == null) {
			cropController.setOutputSize(x, y);
		} else {
			cropController.setAspectRatio(x, y);
		}
	}

	/**
	 * The bitmap returned by ImageUtils.rotateAndFlip replaces the held one, and showSourceImage
	 * then resets the controller and runs face detection on it.
	 */
	final void handleImageFlip() {
		sourceImage = ImageUtils.rotateAndFlip(sourceImage, 0, 0);
		showSourceImage();
	}

	final void handleImageRotate() {
		sourceImage = ImageUtils.rotateAndFlip(sourceImage, 90, -1);
		showSourceImage();
	}

	final void goBack() {
		openSketchActivity();
	}

	/** The crop recycles the source; ImageProcessThread saves and recycles the cropped bitmap. */
	final void applyCrop() {
		// isProcessing stays true from here until onProcessingEnded, and the crop result is kept
		// in the bitmap field for the thread, which receives the activity.
		isProcessing = true;
		progressDialog = UiUtils.createProgressDialog(this, getString(R.string.process), false);
		progressDialog.show();
		bitmap = cropController.cropBitmap(sourceImage);
		sourceImage = null;
		new ImageProcessThread(this).start();
	}

	/** Processing has ended; when nothing was saved the photo is shown again for another try. */
	final void onProcessingEnded() {
		isProcessing = false;
		if (!imageSaved) {
			showSourceImage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Returning true consumes the back key, so the activity's default back handling does
			// not run and back behaves like goBack.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (heapMonitor != null) {
			heapMonitor.stop();
		}
	}
}
