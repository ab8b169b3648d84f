package com.zensanex.photo_en_dessin.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.zensanex.photo_en_dessin.R;
import com.zensanex.photo_en_dessin.cache.ToastHelper;

/**
 * A crop controller class which acts as the glue between the various
 * non-GUI crop-tool components. It handles CropImageView touch events,
 * keeps track of the current highlight, starts face detection and
 * enforces aspect ratios.
 */
public final class CropController {
    
	private Context context;
	
    // Private members.
    CropImageView view;
    
    private boolean allowUpscale = true;
    
    int aspectX;

    int aspectY;
    
    /**
     * To track current selected highlight.
     */
    public HighlightView highlight;

    /**
     * The source bitmap being cropped.
     */
    Bitmap sourceBitmap;
    
    /**
     * Set once the bitmap has been cropped; cleared again by {@link #reset()}.
     * While set, the view ignores touch events.
     */
    public boolean cropped;
    
    /**
     * Passed to the highlight when it is set up.
     */
    boolean faceMode = false;
    
    private int outWidth;

    private int outHeight;
    
    private boolean scaleToOutput;
    
    /** While set, touches only choose among the highlights. */
    public boolean multiSelect;
    
    /**
     * Handler to add runnables to the UI thread's message queue.
     */
    Handler handler = new Handler();
    
    /** Constructor. */
    public CropController(final Context c, final CropImageView v) {
        
        // The context must be an Activity, because detectFaces casts it.
        this.context = c;
        
    	view = v;
        view.setController(this);
    }

    /** To track whether facedetection is running.*/
    boolean detecting = false;
    
    /** A boolean indicating whether a face detection operation is in progress.*/
    public final boolean isDetecting() {
        return detecting;
    }
    
    /**
     * Stores the bitmap as source and runs face detection on it on a background thread,
     * unless a detection is already running.
     */
    public final void detectFaces(final Bitmap bitmap) {
        
        // Only one detection runs at a time. Calls made while one runs are ignored, bitmap
        // included.
        if (!detecting) {

            detecting = true;
            this.sourceBitmap = bitmap;

            if (!((Activity) context).isFinishing()) {
                context.getResources().getString(R.string.running_face_detection);

                FaceDetectionCallback callback = new FaceDetectionCallback(this);

                // Detection runs on a new thread. Results come back through the handler, which is
                // bound to the thread that created this controller.
                new Thread(new FaceDetectionRunnable(this, callback, handler)).start();
            }
        }
    }
    

    /** Runnable bound to this controller. */
    Runnable detectRunnable = new CropControllerRunnable(this);
    
    /**
     * Sets the aspect ratio and rebuilds the highlight as the largest centered crop
     * rectangle of that ratio. Without a ratio the crop rectangle is a centered square;
     * a ratio of -1:-1 selects the whole image.
     */
    public final void setAspectRatio(final int x, final int y) {
    	
        // Nothing changes until a highlight exists and the source bitmap is usable.
        if (highlight != null) {
            if (sourceBitmap == null || sourceBitmap.isRecycled())
                return;
            // The same ratio as the current one is a no-op, e.g. 8:6 after 4:3. An x of 0 or a y
            // of -1 always rebuilds.
            if (x != 0 && y != -1 && x * 1.0 / y == aspectX * 1.0 / aspectY)
                return;
            aspectX = x;
            aspectY = y;
            
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, w, h);
            int cw;
            // Get the max size for the new crop rect
            int ch = Math.min(w, h);
            // For 4:3 on a 1000x1000 image, ch = 3 * 1000 / 4 = 750 and cw = 1000. For 3:4 on a
            // 1000x600 image, cw = 3 * 600 / 4 = 450 and ch = 600.
            if (aspectX != 0 && aspectY != 0) {
                if (aspectX > aspectY) {
                    ch = (aspectY * w / aspectX);
                    if (ch > h) {
                        cw = (aspectX * h / aspectY);
                        ch = h;
                    } else {
                        cw = w;
                    }
                } else {
                    cw = (aspectX * h / aspectY);
                    if (cw > w) {
                        ch = (aspectY * w / aspectX);
                        cw = w;
                    } else {
                        ch = h;
                    }
                }
            } else {
                // With no ratio, the crop is a square of the shorter side.
                cw = ch;
            }

            // -1:-1 first passes through the ratio branch above, and its result is replaced here
            // by the whole image.
            if(aspectX == -1 && aspectY == -1) {
                cw = w;
                ch = h;
            }

            // So now we're just centering the crop rect
            int x1 = (w - cw) / 2;
            int y1 = (h - ch) / 2;
            RectF cropRect = new RectF(x1, y1, x1 + cw, y1 + ch);
            final Matrix m = view.getImageMatrix();

            view.setBitmap(sourceBitmap);
            // The highlight is told to keep the ratio only when both parts are nonzero.
            highlight.setup(m, imageRect, cropRect, faceMode, aspectX != 0 && aspectY != 0);

            view.invalidate();
            highlight.invalidate();
            highlight.focused = true;
            

        }
    }
    
    /**
     * Crop the bitmap to the current highlight view's crop rectangle, once. Afterwards the
     * source bitmap is recycled and the highlights are cleared.
     * @param bitmap The bitmap to be cropped; it is recycled when a crop is made.
     * @return The cropped {@link Bitmap}, or the given one if nothing was cropped or an error occurred.
     */
    public final Bitmap cropBitmap(Bitmap bitmap) {

        try {
             Bitmap final_bitmap;
             
            // Only the first call after reset crops. Later calls, and calls with no highlight,
            // return the input bitmap, but still clear the highlights.
            if (cropped) {
                final_bitmap = bitmap;
            } else if (highlight == null) {
                final_bitmap = bitmap;
            } else {

                // Note down that the bitmap has been cropped.
                cropped = true;

                // A fixed output size without scaleToOutput draws the crop straight into an
                // outWidth x outHeight bitmap.
                if (outWidth != 0 && outHeight != 0 && !scaleToOutput) {

                    final_bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);

                    // Bound the region to the bitmap's size.
                    Canvas canvas = new Canvas(final_bitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);

                    Rect hlRect = highlight.getCropRect();
                    Rect dstRect = new Rect(0, 0, outWidth, outHeight);

                    // If crop area is bigger, scale down instead of cropping in excess regions.
                    int wDiff = (hlRect.width() - dstRect.width()) / 2;
                    int hDiff = (hlRect.height() - dstRect.height()) / 2;

                    // Subtract this from each side.
                    hlRect.inset(Math.max(0, wDiff), Math.max(0, hDiff));
                    dstRect.inset(Math.max(0, -wDiff), Math.max(0, -hDiff));

                    canvas.drawBitmap(bitmap, hlRect, dstRect, paint);
                    // The view is cleared before the recycle, so it never draws the recycled
                    // bitmap.
                    view.clear();
                    bitmap.recycle();
                } else {


                    Rect rect = highlight.getCropRect();

                    int width = rect.width();
                    int height;

                    height =  rect.height();


                    final_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                    Canvas canvas = new Canvas(final_bitmap);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);

                    canvas.drawBitmap(bitmap, rect, new Rect(0, 0, width, height), paint);
                    view.clear();
                    bitmap.recycle();


                    if (outWidth != 0 && outHeight != 0 && scaleToOutput) {
                        Matrix scaleMat = new Matrix();
                        int finalWidth = outWidth;
                        int finalHeight = outHeight;
                        boolean upscale = allowUpscale;

                        int wOffset1 = final_bitmap.getWidth() - finalWidth;
                        int hOffset1 = final_bitmap.getHeight() - finalHeight;

                        // Without upscaling, a crop smaller than the output on either axis is
                        // padded. For a 300x500 crop into 400x400: srcTop = 50, srcRect is
                        // 300x400, and it is drawn at dstLeft 50, dstTop 0.
                        if (!upscale && (wOffset1 < 0 || hOffset1 < 0)) {
                            // Center the too small image on a canvas of the output size instead of scaling it up.
                            Bitmap paddedBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
                            Canvas paddedCanvas = new Canvas(paddedBitmap);
                            int srcLeft = Math.max(0, wOffset1 / 2);
                            int srcTop = Math.max(0, hOffset1 / 2);
                            Rect srcRect = new Rect(srcLeft, srcTop, Math.min(finalWidth, final_bitmap.getWidth()) + srcLeft,
                                    Math.min(finalHeight, final_bitmap.getHeight()) + srcTop);
                            int dstLeft = (finalWidth - srcRect.width()) / 2;
                            int dstTop = (finalHeight - srcRect.height()) / 2;
                            paddedCanvas.drawBitmap(final_bitmap, srcRect,
                                    new Rect(dstLeft, dstTop, finalWidth - dstLeft, finalHeight - dstTop), null);
                            final_bitmap.recycle();
                            final_bitmap = paddedBitmap;
                        } else
                        {
                            float bitmapWidth = final_bitmap.getWidth();
                            float bitmapHeight = final_bitmap.getHeight();

                            // Scale so that the output fits on the shorter side; scales within 0.9..1.0 are skipped.
                            if (bitmapWidth / bitmapHeight > (float) finalWidth / finalHeight) {
                                float scale = finalHeight / bitmapHeight;
                                if (!(scale < 0.9F) && !(scale > 1.0F)) {
                                    scaleMat = null;
                                } else {
                                    scaleMat.setScale(scale, scale);
                                }
                            } else {
                                float scale = finalWidth / bitmapWidth;
                                if (!(scale < 0.9F) && !(scale > 1.0F)) {
                                    scaleMat = null;
                                } else {
                                    scaleMat.setScale(scale, scale);
                                }
                            }

                            Bitmap resizedBitmap;
                            if(scaleMat != null)
                                resizedBitmap = Bitmap.createBitmap(final_bitmap, 0, 0, final_bitmap.getWidth(), final_bitmap.getHeight(), scaleMat, true);
                            else
                                resizedBitmap = final_bitmap;


                            // createBitmap may return its source, so the intermediate is recycled
                            // only when a new bitmap was made.
                            if(resizedBitmap != final_bitmap)
                                final_bitmap.recycle();
                            int wOffset2 = Math.max(0, resizedBitmap.getWidth() - finalWidth);
                            int hOffset2 = Math.max(0, resizedBitmap.getHeight() - finalHeight);

                            final_bitmap = Bitmap.createBitmap(resizedBitmap, wOffset2 / 2, hOffset2 / 2, finalWidth, finalHeight);
                            if(final_bitmap!= resizedBitmap)
                                resizedBitmap.recycle();

                        }

                    }

                }

                // After a crop the source is recycled and dropped, so setAspectRatio returns early
                // until a new source is set.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {

                    sourceBitmap.recycle();
                    sourceBitmap = null;
                }
                System.gc();
            }

            // Reached on every call that did not throw, including those that cropped nothing.
            view.highlights.clear();
            bitmap = final_bitmap;
        } catch (Exception ex) {
            // On any exception a toast is shown and the original argument is returned.
            ex.printStackTrace();
            ToastHelper.show(context, R.string.an_error_occurred);
        }

        return bitmap;
    }

    /**
     * To reset the state of the crop controller. This removes all current highlights
     * from the canvas, drops the current highlight and clears the cropped flag.
     */
    public final void reset() {
        
        view.highlights.clear();
        highlight = null;
        view.invalidate();
        
        cropped = false;
    }
    

	/** Stores the aspect ratio without applying it to the highlight. */
	public final void setOutputSize(int width, int height) {
		 
		this.aspectX = width;
		
		this.aspectY = height;
	}
}
