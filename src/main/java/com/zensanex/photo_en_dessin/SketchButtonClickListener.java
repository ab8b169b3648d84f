/*
 * Routes clicks from the sketch editor's buttons to actions on the shared SketchEdit instance.
 * Each effect button follows the same steps: it marks the effect as selected using its filter's
 * simple class name, stores a new filter built with the editor and its uiHandler in currentEffect,
 * starts a SketchImageTask that reads currentEffect to render the image, and logs an analytics
 * event. The remaining buttons toggle the panel, reset adjustments, save through ImageSaveTask or
 * go back to the cropper. While editor.busy is true every click is dropped, which keeps a second
 * render from starting while one is running.
 */
package com.zensanex.photo_en_dessin;

import android.view.View;

import com.zensanex.filter.BlackboardColorFilter;
import com.zensanex.filter.BlackboardFilter;
import com.zensanex.filter.ColorPencilFilter;
import com.zensanex.filter.ComicBWFilter;
import com.zensanex.filter.CrayonFilter;
import com.zensanex.filter.CrayonNFilter;
import com.zensanex.filter.EightbitFilter;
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

/**
 * @Description: 头像滤镜编辑界面中按钮点击监听器
 */
final class SketchButtonClickListener implements View.OnClickListener {
	/**
	 * Editor whose busy, currentEffect and uiHandler this listener reads and writes; it is also
	 * the Context passed to every filter, task and analytics call made here.
	 */
	final SketchEdit editor;

	/**
	 * The listener keeps no state besides the editor, so one instance can serve every button of
	 * the editor.
	 */
	SketchButtonClickListener(SketchEdit editor) {
		this.editor = editor;
	}

	/**
	 * Dispatches on the clicked view's id; every case returns, and ids not listed fall to the
	 * default and do nothing.
	 */
	@Override
	public final void onClick(View view) {
		// SketchImageTask sets busy in onPreExecute and clears it in onPostExecute, so every click
		// in between is ignored, including confirm and back.
		if( this.editor.busy )
			return;
		switch (view.getId()) {
			// Each case pairs a button id with one filter class, and that pairing is set only by
			// this switch, not by matching names (btnPencilSketch2 uses PencilSketchFilter), so
			// check this table when adding or renaming buttons.
			case R.id.btnPencilSketch2:{
				this.editor.selectEffect(PencilSketchFilter.class.getSimpleName()); // 选中效果
				// currentEffect must be assigned before execute(), because the task's onPreExecute
				// and processImage read it to decide on the progress overlay, the cache file and
				// the filter to run.
				this.editor.currentEffect = new PencilSketchFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				// A new task is built on each click because an AsyncTask instance can be executed
				// only once.
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				// Tracking runs after the task is started, so the event is logged even if
				// processing later fails; the event path follows the button id, not the filter
				// class.
				Analytics.trackEvent(this.editor, "SketchEdit/PencilSketch2");
				return;
			}
			case R.id.btnPencilSketch:{
				this.editor.selectEffect(PencilSketchFilter2.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new PencilSketchFilter2(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/PencilSketch");
				return;
			}
			case R.id.btnColorPencil:{
				this.editor.selectEffect(ColorPencilFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new ColorPencilFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/ColorPencil");
				return;
			}
			case R.id.btnColorPencil2: {
				this.editor.selectEffect(CrayonFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new CrayonFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/ColorPencil2");
				return;
			}
			case R.id.btnGouache:{
				this.editor.selectEffect(GouacheFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new GouacheFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/Gouache");
				return;
			}
			case R.id.btnCrayon:{
				this.editor.selectEffect(CrayonNFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new CrayonNFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/Crayon");
				return;
			}
			case R.id.btnWaterColor:{
				this.editor.selectEffect(WaterColorFilter2.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new WaterColorFilter2(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/WaterColor");
				return;
			}
			case R.id.btnWaterColor2:{
				this.editor.selectEffect(GouacheFilter2.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new GouacheFilter2(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/WaterColor2");
				return;
			}
			case R.id.btnEngraving:{
				this.editor.selectEffect(GouacheDryFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new GouacheDryFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/Engraving");
				return;
			}
            case R.id.btnHalfTone:{
                this.editor.selectEffect(HalftoneFilter.class.getSimpleName()); // 选中效果
                this.editor.currentEffect = new HalftoneFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
                new SketchImageTask(this.editor).execute(); // 启动图像处理任务
                Analytics.trackEvent(this.editor, "SketchEdit/HalfTone");
                return;
            }
            case R.id.btnSimpleSketch:{
                this.editor.selectEffect(SimpleSketchFilter.class.getSimpleName()); // 选中效果
                this.editor.currentEffect = new SimpleSketchFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
                new SketchImageTask(this.editor).execute(); // 启动图像处理任务
                Analytics.trackEvent(this.editor, "SketchEdit/SimpleSketch");
                return;
            }
            case R.id.btnSimpleSketch2:{
                this.editor.selectEffect(SimpleSketch2Filter.class.getSimpleName()); // 选中效果
                this.editor.currentEffect = new SimpleSketch2Filter(this.editor, this.editor.uiHandler); // 设置为当前效果
                new SketchImageTask(this.editor).execute(); // 启动图像处理任务
                Analytics.trackEvent(this.editor, "SketchEdit/SimpleSketch2");
                return;
            }
            case R.id.btnComicBW:{
                this.editor.selectEffect(ComicBWFilter.class.getSimpleName()); // 选中效果
                this.editor.currentEffect = new ComicBWFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
                new SketchImageTask(this.editor).execute(); // 启动图像处理任务
                Analytics.trackEvent(this.editor, "SketchEdit/ComicBW");
                return;
            }
			case R.id.btn8Bit:{
				this.editor.selectEffect(EightbitFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new EightbitFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/8Bit");
				return;
			}
			case R.id.btnBlackBoard:{
				this.editor.selectEffect(BlackboardFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new BlackboardFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/BlackBoard");
				return;
			}
			case R.id.btnBlackBoardColor:{
				this.editor.selectEffect(BlackboardColorFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new BlackboardColorFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/BlackBoardColor");
				return;
			}
			case R.id.btnPrint:{
				this.editor.selectEffect(PrintFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new PrintFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/Print");
				return;
			}
			case R.id.btnBW:{
				this.editor.selectEffect(WaterColorFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new WaterColorFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/BW");
				return;
			}
			// OriginFilter still goes through SketchImageTask; that task skips the progress
			// overlay for it but still sets busy and locks the controls.
			case R.id.btnSketchNone:{
				this.editor.selectEffect(OriginFilter.class.getSimpleName()); // 选中效果
				this.editor.currentEffect = new OriginFilter(this.editor, this.editor.uiHandler); // 设置为当前效果
				new SketchImageTask(this.editor).execute(); // 启动图像处理任务
				Analytics.trackEvent(this.editor, "SketchEdit/SketchNone");
				return;
			}
			// The adjust button switches between the sketch and the adjust panel.
			case R.id.btnAdjust:
				this.editor.togglePanel();
				return;
			// The reset button puts the effect's adjustments back to their defaults.
			case R.id.btnReset:
				this.editor.resetAdjustments();
				return;
			// Saving requires an effect: when currentEffect is null the click does nothing.
			case R.id.btnEditConfirm:
				if(this.editor.currentEffect != null){
					new ImageSaveTask(this.editor, 2).execute();
				}
				return;
			// Back delegates to openCropper without changing currentEffect or busy here.
			case R.id.btnEditBack:
				this.editor.openCropper();
				return;
			// Ids not handled above are ignored.
			default:
				return;
		}
	}
}
