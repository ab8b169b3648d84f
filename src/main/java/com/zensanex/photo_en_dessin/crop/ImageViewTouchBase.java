package com.zensanex.photo_en_dessin.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * Base class for {@link CropImageView}. 
 */
public abstract class ImageViewTouchBase extends ImageView {

    // This is the base transformation which is used to show the image initially.
    // The current computation for this shows the image in it's entirety, letterboxing as needed.
    protected Matrix baseMatrix = new Matrix();

    // This is the supplementary transformation which reflects what the user has done in terms of
    // zooming and panning.
    protected Matrix supplementMatrix = new Matrix();

    /**
     * Holds the concatenation of the base and supplementary matrices.
     */
    private final Matrix displayMatrix = new Matrix();

    // Temporary buffer used for getting the current image display matrix.
    private final float[] matrixValues = new float[9];

    // The max zoom in, four times the ratio of the bitmap size to the view size.
    float maxZoom;

    // The bitmap that we're zooming in, and the rotation.
    protected final RotatedBitmap bitmapState = new RotatedBitmap(null);

    // Cache the dimensions of our View.
    int viewWidth = -1;

    int viewHeight = -1;

    protected int layoutFlag = 0;

    /**
     * Constructor.
     * @param context
     */
    public ImageViewTouchBase(final Context context) {
        
        super(context);
        
        // ImageViewTouchBase requires MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Constructor.
     * @param context
     * @param attrs
     */
    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        
        super(context, attrs);
        
        // ImageViewTouchBase requires MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ImageView#onLayout(boolean, int, int, int, int)    
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // Cached before the pending runnable runs, because setImageState uses these sizes for
        // maxZoom.
        viewWidth = right - left;
        viewHeight = bottom - top;

        // Runs an image state change that was deferred until the view had a size.
        final Runnable r = pendingRunnable;
        if (r != null) {
            // Cleared before running, so a runnable that defers itself again is not wiped out
            // afterwards.
            pendingRunnable = null;
            r.run();
        }

        // The base matrix is refit on every layout, while the supplement matrix keeps the user's
        // zoom and pan.
        if (bitmapState.getBitmap() != null) {
            computeFitMatrix(bitmapState, baseMatrix);
            setImageMatrix(getDisplayMatrix());
        }
        
    }

    private Runnable pendingRunnable = null;

    /**
     * Handle the back button being pressed if zoomed in, in which case cancel
     * the zoom action.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        
        boolean result;

        // Back while zoomed in resets to scale 1 around the view center and consumes the key.
        // Otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && getScale() > 1.0f) {
            zoomTo(1.0f, getWidth() / 2f, getHeight() / 2f);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Sets the bitmap with no rotation, without resetting the matrices.
     */
    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        // Always records rotation 0 and leaves baseMatrix and supplementMatrix as they are.
        setBitmapInternal(bitmap, 0);
    }

    /**
     * Internal method for setting a bitmap. Does not reset the matrices.
     */
    private void setBitmapInternal(final Bitmap bitmap, final int rotation) {
        
        super.setImageBitmap(bitmap);
        final Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }

        final Bitmap old = bitmapState.getBitmap();
        bitmapState.setBitmap(bitmap);
        bitmapState.setRotation(rotation);

        if (old != null && old != bitmap && cropListener != null) {
            BitmapChangeListener listener = cropListener;
        }
    }

    /**
     * Convenience method to clear the bitmap.
     */
    public final void clear() {
        setBitmap(null);
    }

    /**
     * Sets a new bitmap, discarding the supplemental matrix and recomputing the base matrix.
     * @param visibleBitmap
     */
    public final void setBitmap(final Bitmap visibleBitmap) {
        setImageState(new RotatedBitmap(visibleBitmap), true);
    }

    /**
     * Changes the displayed bitmap and recomputes the base matrix. If the view has no size yet,
     * the change is deferred until the next layout.
     */
    public final void setImageState(final RotatedBitmap state, final boolean andReset) {

        // Before the first layout the width is 0 and no fit can be computed. Only the latest
        // deferred state is kept, and it replaces any earlier one.
        if (getWidth() <= 0) {
            pendingRunnable = new SetImageStateRunnable(this, state, andReset);
            return;
        }

        if (state.getBitmap() != null) {
            computeFitMatrix(state, baseMatrix);
            setBitmapInternal(state.getBitmap(), state.getRotation());
        } else {
            // A null bitmap resets the base matrix to identity.
            baseMatrix.reset();
            setImageBitmap(null);
        }

        if (andReset) {
            // Dropping the supplement matrix discards the user's zoom and pan.
            supplementMatrix.reset();
        }
        setImageMatrix(getDisplayMatrix());

        // For a 2000x1000 bitmap in a 500x500 view: max(4, 2) * 4 = 16. Without a bitmap the limit
        // is 1.
        maxZoom = bitmapState.getBitmap() == null ? 1F : Math.max((float) bitmapState.getWidth() / viewWidth,
                (float) bitmapState.getHeight() / viewHeight) * 4;
    }

    /**
     * Center as much as possible in one or both axis. Centering is defined as
     * scrolling to show the center of the image.
     */
    public final void center() {
        
        if (bitmapState.getBitmap() == null) {
            return;
        }

        Matrix m = getDisplayMatrix();

        RectF rect = new RectF(0, 0, bitmapState.getBitmap().getWidth(), bitmapState.getBitmap().getHeight());

        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY = 0;

        int viewHeight1 = getHeight();
        // On each axis, an image smaller than the view is centered, and a larger one has any gap
        // at an edge closed. For example, an 800 high view with a 600 high image at top 50 gives
        // deltaY = (800 - 600) / 2 - 50 = 50.
        if (height < viewHeight1) {
            deltaY = (viewHeight1 - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight1) {
            deltaY = getHeight() - rect.bottom;
        }

        int viewWidth1 = getWidth();
        if (width < viewWidth1) {
            deltaX = (viewWidth1 - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth1) {
            deltaX = viewWidth1 - rect.right;
        }

        panBy(deltaX, deltaY);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Returns the current scale value.
     * @return the current scale value
     */
    public final float getScale() {
        // The scale is read from the supplement matrix only, so 1 means the fitted view whatever
        // the bitmap size.
        supplementMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Returns the base matrix concatenated with the supplementary matrix. The same
     * matrix instance is reused on every call.
     */
    private Matrix getDisplayMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(supplementMatrix);
        return displayMatrix;
    }

    /**
     * Compute the base matrix.
     */
    private void computeFitMatrix(final RotatedBitmap state, final Matrix m) {

        float viewW = getWidth();
        float viewH = getHeight();

        float w = state.getWidth();
        float h = state.getHeight();

        // Scale the image down (or up, at most 2x) to fit to the view.
        m.reset();
        // The fit is capped at 2x. For a 1000x800 view and a 400x300 bitmap: min(min(2.5, 2),
        // min(2.67, 2)) = 2.
        float scale = Math.min(Math.min(viewW / w, 2f), Math.min(viewH / h, 2f));
        m.postConcat(state.getRotateMatrix());
        m.postScale(scale, scale);

        // Translate the origin to the center.
        float dh = viewH - h * scale;
        float dw = viewW - w * scale;
        dh /= 2f;
        dw /= 2f;
        m.postTranslate(dw, dh);
    }

    /**
     * Zooms to the given scale, capped at maxZoom, around the given point.
     */
    protected void zoomTo(final float newZoom, final float centerX, final float centerY) {

        // The target is absolute, but postScale is relative, so it is divided by the current
        // scale. Going from 2 to 3 posts 1.5.
        float zoom = newZoom > maxZoom ? maxZoom : newZoom;
        zoom /= getScale();

        supplementMatrix.postScale(zoom, zoom, centerX, centerY);
        setImageMatrix(getDisplayMatrix());

        center();
    }

    /**
     * Handler used to post the zoom animation.
     */
    protected Handler handler = new Handler();

    /**
     * A very simple animation method to zoom in to a given value.
     */
    protected final void zoomToAnimated(final float scale, final float directionX, final float directionY) {

        // The scale change is divided by 300. Going from 1.0 to 2.5 gives an increment of 0.005.
        float zoomIncrement = (scale - getScale()) / 300F;
        float oldScale = getScale();
        long startTime = System.currentTimeMillis();

        Runnable r = new ZoomAnimationRunnable(this, startTime, oldScale, zoomIncrement,
                directionX, directionY);

        handler.post(r);
    }

    /**
     * Applies the translation to the supplemental matrix.
     */
    protected void panBy(final float dx, final float dy) {
        
        // This only changes the matrix. It shows once setImageMatrix is called, as panAndUpdate
        // and center do.
        supplementMatrix.postTranslate(dx, dy);
    }

    /**
     * Convenience method for pan and update. Pans the current image by the given dx and dy amounts,
     * and the updates the image matrix with the appropriate transformation matrix.
     * @param dx
     * @param dy
     */
    protected final void panAndUpdate(final float dx, final float dy) {
        
        panBy(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    private BitmapChangeListener cropListener;
    
}
