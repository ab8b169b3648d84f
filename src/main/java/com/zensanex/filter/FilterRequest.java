/*
 * Carries the input bitmap, scale factor and task id into applyFilter; filters may recycle and
 * null the bitmap.
 */
package com.zensanex.filter;

import android.graphics.Bitmap;

public final class FilterRequest {

    public Bitmap bitmap = null;
    public double scale = 1.0;
   
    public int taskId = 0;
   
    public FilterRequest(Bitmap bitmap, double scale, int taskId) {
    	this.bitmap = bitmap;
    	this.scale = scale;
    	this.taskId = taskId;
	}
    
}
