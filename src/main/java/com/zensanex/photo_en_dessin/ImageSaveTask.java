package com.zensanex.photo_en_dessin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zensanex.filter.FilterRequest;
import com.zensanex.filter.FilterConfig;
import com.zensanex.filter.FilterResources;
import com.zensanex.photo_en_dessin.cache.DebugFlags;
import com.zensanex.photo_en_dessin.cache.ImageCache;
import com.zensanex.photo_en_dessin.cache.ToastHelper;

import java.io.File;
import java.io.IOException;

/**
 * background image saving task, renders the current effect and saves the result to storage.
 * */
public final class ImageSaveTask extends AsyncTask<Object, Object, Uri> {
	// the image resolution, currently, value as [width * height].
	String sizeLabel = "";   
	/**
	 * The editing activity; this task changes its fields from both the background thread and the
	 * UI thread.
	 */
	final SketchEdit sketchEdit;
	// 2 share, otherwise save
	int saveMode;  

	/**
	 * saveMode also goes into every FilterRequest, so the effect itself sees whether the image is
	 * being shared or saved.
	 */
	public ImageSaveTask(SketchEdit sketchEdit, int saveMode) {
		this.sketchEdit = sketchEdit;
		this.saveMode = saveMode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// With no current effect, the UI is left as it is; saveImage then returns null and
		// onPostExecute shows the failure toast.
		if (sketchEdit.currentEffect != null) {
			sketchEdit.progressText.setText(sketchEdit.getString(R.string.process) + " 0%");
			if (sketchEdit.progressLayout.getVisibility()!= View.VISIBLE) {
				sketchEdit.progressLayout.setVisibility(View.VISIBLE);
			}
			sketchEdit.busy = true;  
			SketchEdit.setControlsEnabled(sketchEdit, false);
			// The preview bitmap is recycled and detached before rendering at full size so the
			// view never draws a recycled bitmap; onPostExecute rebuilds it.
			SketchEdit.recycleBitmap(sketchEdit.editBitmap);
			sketchEdit.sketchImage.setImageBitmap(null);
		}
	}

	@Override
	protected Uri doInBackground(Object... args) {
		return saveImage();
	}

	@Override
	protected void onPostExecute(Uri fileUri) {
		sketchEdit.progressLayout.setVisibility(View.GONE);
		sketchEdit.busy = false;
		SketchEdit.setControlsEnabled(sketchEdit, true);
		// saveImage sets outOfMemory only when every render size failed and no file was saved; it is
		// cleared here so the next run starts from false.
		if (sketchEdit.outOfMemory) {
			Log.w("SketchEdit", "onPostExecute, out of memory, side=" + sizeLabel);
			Toast.makeText(sketchEdit, sketchEdit.getString(R.string.low_memeory), Toast.LENGTH_SHORT).show();
			sketchEdit.outOfMemory = false;
		} else if (fileUri != null) {
			if (saveMode == 2) {
				sketchEdit.showShareDialog();
			} else {
				// show the folder the image was saved to
				File file = new File(fileUri.getPath());
				String parent = file.getParent();
				if (parent == null) {
					parent = "";
				}
				ToastHelper.show(sketchEdit, sketchEdit.getString(R.string.save_scucess) + " " + parent);
			}
			if (DebugFlags.showSavePath) {
				ToastHelper.show(sketchEdit, sketchEdit.getString(R.string.save_scucess) + " " + sizeLabel);
			}

		} else {
			ToastHelper.show(sketchEdit, sketchEdit.getString(R.string.process_failed));
		}
		// rebuild the preview bitmap after saving finished, whether or not it saved; without a
		// current effect onPreExecute left it as it was
		if (sketchEdit.currentEffect != null) {
			SketchEdit.checkOriginalBitmap(sketchEdit, sketchEdit.currentEffect);
			// Order matters: the full-size result is made first, the view is detached, and only
			// then is the bitmap scaled to screen and attached.
			sketchEdit.editBitmap = sketchEdit.applyEffect(sketchEdit.originalBitmap.get(), sketchEdit.currentEffect);
			sketchEdit.sketchImage.setImageBitmap(null);
			sketchEdit.editBitmap = sketchEdit.scaleToScreen(sketchEdit.editBitmap);
			sketchEdit.sketchImage.setImageBitmap(sketchEdit.editBitmap);
		}
	}

	/**
	 * Renders the current effect and saves it, trying each entry of FilterResources.sizes from
	 * getSampleSize() upward. Results are cached by effect class simple name, so saving the same
	 * effect again returns the earlier Uri without rendering. Returns null without storage, on
	 * decode failure, or when all sizes and the fallback fail.
	 */
	private Uri saveImage() {
		sketchEdit.outOfMemory = false;
		if (sketchEdit.currentEffect != null) {
			String effectName = sketchEdit.currentEffect.getClass().getSimpleName();
			// check if current effect has been saved, return 
			// back if so.
			Uri fileUri = sketchEdit.savedImageUris.get(effectName);
			if (fileUri != null) {
				return fileUri;
			} else {
				Bitmap bitmap = null;
				Bitmap editBitmap = null;
				// detect no avaliable storage
				if (!ImageCache.isStorageAvailable()) {
					sketchEdit.uiHandler.sendEmptyMessage(4352);    
					return null;
				}
				final int[] renderSizes = FilterResources.sizes;
				// read local settings
				int side = FilterResources.getSampleSize();
				final SharedPreferences pref = sketchEdit.getSharedPreferences(sketchEdit.getPackageName(), Context.MODE_PRIVATE);
				// SAVE_FORMAT 1 selects PNG; any other value, including the default 2, gives JPEG.
				// UiUtils uses the same 1 = PNG rule.
				final int formatVal = pref.getInt("SAVE_FORMAT", 2);
				CompressFormat compressFormat = CompressFormat.JPEG;
				if (formatVal == 1) {
					compressFormat = CompressFormat.PNG;
				}
				final String savePath = pref.getString("SAVE_PATH", Environment.getExternalStorageDirectory().getAbsolutePath() 
						+ "/" + sketchEdit.getString(R.string.app_name));
				// Each IOException or OutOfMemoryError moves side to the next entry, so the loop
				// ends after the last size.
				while (side < renderSizes.length) {
					Log.i("SketchEdit", "starting new saving, side=" + FilterResources.sizes[side]);
					try { 
						// Each attempt decodes at its own size, so a retry needs less memory.
						bitmap = ImageCache.decodeSource(sketchEdit, sketchEdit.uiHandler, sketchEdit.cropImageUri, renderSizes[side]);
						if (bitmap == null) {
							return null; // already show toast error
						}
						if (sketchEdit.currentEffect != null && bitmap != null) {
							// Shorter image side over the target size, for example 3000 / 1500 =
							// 2.0; images smaller than the target give below 1 and are clamped to
							// 1.
							double factor = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 1.0 / renderSizes[side];
							if (factor < 1) {
								factor = 1;
							}
							// apply effect
							editBitmap = sketchEdit.currentEffect.applyFilter(new FilterRequest(bitmap, factor, saveMode));
							// The effect may return its input bitmap; only a distinct input is
							// recycled, so the result stays usable.
							if (editBitmap != bitmap) {
								bitmap.recycle();
								bitmap = null;
							}
							Bitmap resultBitmap = sketchEdit.applyEffect(editBitmap, sketchEdit.currentEffect);
							editBitmap.recycle();
							editBitmap = resultBitmap;
							if (editBitmap != null) {
								sizeLabel = editBitmap.getWidth() + "*" + editBitmap.getHeight();
							}
							fileUri = ImageCache.saveBitmap(editBitmap, savePath, compressFormat);
							if (editBitmap != null) {
								editBitmap.recycle();
								editBitmap = null;
							}
							if (fileUri != null) {
								ImageCache.copyExif(ImageCache.getOutputPath(sketchEdit, sketchEdit.outputUri), fileUri.getPath());
								sketchEdit.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
							}
							// A null Uri is stored too; the next save then reads null and renders
							// again.
							sketchEdit.savedImageUris.put(sketchEdit.currentEffect.getClass().getSimpleName(), fileUri);
						}
						return fileUri;
					} catch (IOException e) {
						e.printStackTrace();
						// Integer.valueOf needs the exception message to be a decimal message code
						// for uiHandler; the cause's message, or "", goes as the message object.
						Message msg = Message.obtain(sketchEdit.uiHandler, Integer.valueOf("" + e.getMessage()), e.getCause() == null ? "" : e.getCause().getMessage());
						sketchEdit.uiHandler.sendMessage(msg);
						side++;// try the next side
					} catch(OutOfMemoryError e) {
						e.printStackTrace();
						Log.e("SketchEdit", "get OOM when saving! avaliable: " + Runtime.getRuntime().totalMemory() + " side=" + FilterResources.sizes[side]);
						side++;// try the next side
					} finally {
						// Also runs on return; the isRecycled checks skip bitmaps already recycled
						// inside the try.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						if (editBitmap != null && !editBitmap.isRecycled()) {
							editBitmap.recycle();
						}
						System.gc();
					}
				}

				// Every size failed: outOfMemory makes onPostExecute show the low-memory toast unless
				// the fallback below saves a file.
				if (side >= FilterResources.sizes.length) {
					// show toast
					sketchEdit.outOfMemory = true;
					sizeLabel = "";
				}
				if (fileUri == null) { // fall back to the effect's configured image
					try {
						// The effect's configured image file is decoded and saved instead of the
						// user's photo.
						bitmap = ImageCache.get(sketchEdit, FilterConfig.configFor(sketchEdit.currentEffect).m_fileName, -1);
						if (bitmap != null) {
							editBitmap = sketchEdit.applyEffect(bitmap, sketchEdit.currentEffect);
							bitmap.recycle();
							fileUri = ImageCache.saveBitmap(editBitmap, savePath, compressFormat);
							
							sizeLabel = editBitmap.getWidth() + "*" + editBitmap.getHeight();
							
							editBitmap.recycle();
							editBitmap = null;
							if (fileUri != null) {
								sketchEdit.outOfMemory = false;
								ImageCache.copyExif(ImageCache.getOutputPath(sketchEdit, sketchEdit.outputUri), fileUri.getPath());
								sketchEdit.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

							}
							sketchEdit.savedImageUris.put(sketchEdit.currentEffect.getClass().getSimpleName(), fileUri);
							return fileUri;
						}
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = Message.obtain(sketchEdit.uiHandler, Integer.valueOf("" + e.getMessage()), e.getCause() == null ? "" : e.getCause().getMessage());
						sketchEdit.uiHandler.sendMessage(msg);
					} finally {
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						if (editBitmap != null && !editBitmap.isRecycled()) {
							editBitmap.recycle();
						}
					}
				}
				return null;
			}
		} else {
			return null;
		}   
	}
}
