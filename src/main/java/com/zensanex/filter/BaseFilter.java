/*
 * Base for the bitmap filters below, each owning its own ColorEngine and reporting progress to an
 * optional Handler. Subclasses implement applyFilter and call sendStep or sendProgress between
 * stages. setLine, setShadow and setMosaic do nothing here and are overridden only by filters that
 * use them.
 */
package com.zensanex.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.valtavik.imagefilter.ColorEngine;

public abstract class BaseFilter {
	public final String filterName = "SketchFilter";
	
	protected Activity activity = null;

	Handler handler = null;
	
	protected int mode = 2;
	
	protected ColorEngine engine;
	
	public abstract Bitmap applyFilter(FilterRequest request);
	
	public BaseFilter(Activity activity, Handler handler) {
		this.handler = handler;
		this.activity = activity;
		engine = new ColorEngine();
	}
	
	// Task 0 sends the step together with the progress; tasks 1 and 2 send only the progress as the message code
	public final void sendProgress(int taskId, int progress, double total, String type) {
		if (handler!=null){
			if (taskId==0){
				// For task 0 the message code is the step (such as 1001), arg1 is total truncated
				// (40f gives 40), and arg2 is 1 only when a type is given, so sendStep always
				// sends 0.
				Message m = Message.obtain(handler, progress, (int)total, type==null?0:1);
		        handler.sendMessage(m);
			} else if (taskId==1){
		        handler.sendEmptyMessage((int)total);
			} else if (taskId==2){
		        handler.sendEmptyMessage((int)total+100);
			}
        }
	}
	
	public final void sendStep(int taskId, int progress, double total){
		sendProgress(taskId, progress, total, null);
	}
	
	
	
	public final ColorEngine getEngine() {
		return engine;
	}

	public void setLine(int line) {
	}

	public void setShadow(int shadow) {
	}

	public void setMosaic(int mosaic) {
	}
}
