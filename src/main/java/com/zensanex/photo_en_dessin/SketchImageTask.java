/*
 * Renders the current effect off the UI thread and installs the result in the editor. onPreExecute
 * shows the progress overlay (except for OriginFilter), sets busy, disables the controls and
 * recycles the old original bitmap. doInBackground calls processImage, which returns a cached
 * render if one exists, or otherwise decodes the cropped source at successive sample sizes until
 * the filter runs without running out of memory. onPostExecute hides the overlay, unlocks the
 * controls, and then either warns about low memory or swaps in the new bitmap. The busy and
 * outOfMemory flags live on the editor and are shared with its other code.
 */
package com.zensanex.photo_en_dessin;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zensanex.filter.FilterConfig;
import com.zensanex.filter.FilterRequest;
import com.zensanex.filter.FilterResources;
import com.zensanex.filter.OriginFilter;
import com.zensanex.photo_en_dessin.cache.ImageCache;

import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * @Description: 使用滤镜处理图像的任务
 */
public final class SketchImageTask extends AsyncTask<Object, Object, Object> {
	final SketchEdit editor;// 实们所在的Editor

	public SketchImageTask(SketchEdit editor) {
		super();
		this.editor = editor;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// With no effect chosen, busy stays false and the controls stay enabled.
		if (this.editor.currentEffect != null) {
			if (!(this.editor.currentEffect instanceof OriginFilter)) {
				this.editor.progressText.setText(this.editor.getString(R.string.sketch_state_1));
				if (this.editor.progressLayout.getVisibility() != View.VISIBLE)
					this.editor.progressLayout.setVisibility(View.VISIBLE);
			}
			//锁定工具栏
			this.editor.busy = true;
			SketchEdit.setControlsEnabled(this.editor, false);
			// originalBitmap is a SoftReference, so get() may already return null here.
			this.editor.recycleBitmap(this.editor.originalBitmap.get()); // 清理原始位图
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return processImage();
	}

	@Override
	protected void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		// The overlay is hidden and the controls are unlocked before the outcome is checked, so a
		// failed or out-of-memory run still leaves the editor usable.
		this.editor.progressLayout.setVisibility(View.GONE);
		this.editor.busy = false;
		SketchEdit.setControlsEnabled(this.editor, true);
		
		// outOfMemory is set by processImage when every sample size ran out of memory.
		if(editor.outOfMemory){
			Toast.makeText(editor, editor.getString(R.string.low_memeory), Toast.LENGTH_SHORT).show();
			editor.outOfMemory = false;
		}
		else{
			// A null result, from unavailable storage or a failed decode, leaves the current image
			// in place.
			if (bitmap != null) {
				this.editor.recycleBitmap(this.editor.editBitmap);
				this.editor.recycleBitmap(this.editor.originalBitmap.get());
				// The filter output becomes the new originalBitmap; editBitmap is then rebuilt
				// from it with applyEffect and scaled with scaleToScreen before it is shown.
				this.editor.originalBitmap = new SoftReference<Bitmap>(bitmap);
				
				this.editor.editBitmap = this.editor.applyEffect(this.editor.originalBitmap.get(), this.editor.currentEffect); 
				this.editor.sketchImage.setImageBitmap(null);
				this.editor.editBitmap = this.editor.scaleToScreen(this.editor.editBitmap);
				this.editor.sketchImage.setImageBitmap(this.editor.editBitmap);
			}
			super.onPostExecute(result);
		}
	}
	
	private Bitmap processImage() {
		editor.outOfMemory = false;
		Bitmap result = null;
		int screenWidth = editor.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = editor.getWindowManager().getDefaultDisplay().getHeight();
		
		if(this.editor.currentEffect != null){
			FilterConfig config = FilterConfig.configFor(this.editor.currentEffect);
			String cacheFile = config.m_fileName;
			// A cached render stored under this effect's config file name skips decoding and
			// filtering; the mosaic listener deletes that file to force a fresh render.
			result = ImageCache.get(editor, cacheFile, -1);
			if(result != null){
				return result;
			}
		}
		
		// Without storage, the UI handler gets message 4352 and null is returned, so onPostExecute
		// keeps the old image and shows no toast.
		if(!ImageCache.isStorageAvailable()){
			editor.uiHandler.sendEmptyMessage(4352);
			return null;
		}
		
		int lastSize = FilterResources.getSampleSize();
		int i;
		// The loop starts at the index that last succeeded; each OutOfMemoryError moves on to the
		// next entry of FilterResources.sizes, and a success stores its index so the next run
		// starts there.
		for(i = lastSize; i < FilterResources.sizes.length; i++){
			Bitmap loadBitmap = null;
			try{
				loadBitmap = ImageCache.decodeSource(editor, editor.uiHandler, editor.cropImageUri, FilterResources.sizes[i]);
				if(null == loadBitmap){
					return null;
				}
				if(null != editor.currentEffect && null != loadBitmap){
					// scale is how far the decoded bitmap exceeds the screen, floored at 1.0: a
					// 1440x2560 bitmap on a 720x1280 screen gives max(2.0, 2.0) = 2.0, while a
					// 600x800 bitmap gives max(0.83, 0.63), which is clamped to 1.0.
					double scale = Math.max(loadBitmap.getWidth()*1.0/screenWidth, loadBitmap.getHeight()*1.0/screenHeight);
					scale = scale>1.0?scale:1.0;
					FilterRequest fRequest = new FilterRequest(loadBitmap, scale, 0);
					result = editor.currentEffect.applyFilter(fRequest);
					FilterResources.setSampleSize(i);
					break;
				}
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
				Log.e("SketchEdit", "get OOM when processing! avaliable: "+Runtime.getRuntime().totalMemory()
						+" side="+FilterResources.sizes[i]);
			}
			finally{
				// 结果与加载的位图相同时不回收
				if(null != loadBitmap){
					// A filter may return its input bitmap, so the input is recycled only when it
					// differs from result; otherwise the returned image would already be recycled.
					if(loadBitmap.isRecycled() == false && result != loadBitmap){
						loadBitmap.recycle();
						loadBitmap = null;
					}
				}
				System.gc();
			}
		}
		// i reaches sizes.length only when the loop ended without a break, so no size produced a
		// result; onPostExecute then shows the low-memory toast.
		if(i>=FilterResources.sizes.length){
			editor.outOfMemory = true;
		}
		// 保存到本地以供使用
		if(null != result){
			// 保存到文件系统
			FilterConfig config = FilterConfig.configFor(this.editor.currentEffect);
			String cacheFile = config.m_fileName;
			if(cacheFile != null && result != null ){
				try {
					ImageCache.saveBitmap(editor, result, cacheFile);
				} catch (IOException e) {
					e.printStackTrace();
					// The exception message is parsed as the message code, and the cause's
					// message, or an empty string, is passed along as obj.
					Message msg = Message.obtain(editor.uiHandler, Integer.valueOf("" + e.getMessage()), (e.getCause() == null) ? ""
							: e.getCause().getMessage());
					editor.uiHandler.sendMessage(msg);
				}
			}
		}
		return result;

	}

}
