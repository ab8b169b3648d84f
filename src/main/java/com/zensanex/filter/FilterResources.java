package com.zensanex.filter;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Static state shared by every filter; the texture maps are filled once when the class loads.
 */
public final class FilterResources {

    public static int[] sizes = {640, 480, 320};

    /**
     * Process-wide; stays 0 until setSampleSize is called.
     */
    private static int sampleSize = 0;

    public static final HashMap<Integer, String> lineTextures = new SketchLineMap();
    public static final HashMap<Integer, String> line2Textures = new Sketch2LineMap();

    /**
     * Pick the small resource when the shorter side of the bitmap is at most
     * 480 pixels, else the large one.
     */
    public static int pickForSize(Bitmap bitmap, int small, int large){

        int minDim = Math.min(bitmap.getWidth(), bitmap.getHeight());

        // A shorter side of exactly 480 still picks the small resource.
        if(minDim <= 480){
            return small;
        }

        return large;
    }

    public static void setSampleSize(int sampleSize){
        FilterResources.sampleSize = sampleSize;
    }

    public static int getSampleSize() {
        return sampleSize;
    }

}
