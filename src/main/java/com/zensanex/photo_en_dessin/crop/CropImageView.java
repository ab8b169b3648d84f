package com.zensanex.photo_en_dessin.crop;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * A simple extension to ImageViewTouchBase that responds to touch events and
 * draws a crop highlight.
 */
public class CropImageView extends ImageViewTouchBase {
    
    // Private members.
    private CropController controller;
    /**
     * Hit value from getHit saved at ACTION_DOWN and reused for every ACTION_MOVE of the same
     * gesture.
     */
    int hitMode;
    /**
     * Last touch position. It is updated after each move, so handleMotion gets the step since the
     * previous event, not since the down.
     */
    float touchDownX;
    float touchDownY;
    
    /**
     * A list of {@link HighlightView}.
     */
    public ArrayList<HighlightView> highlights = new ArrayList<HighlightView>();
    
    /**
     * The currently selected highlight.
     */
    HighlightView selectedHighlight = null;
    
    /**
     * Constructor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CropImageView(final Context context, final AttributeSet attrs) {
        
        super(context, attrs);
        
        // setLayerType is looked up by reflection and called with type 1 and no paint. Any failure
        // is swallowed, and only UnsupportedOperationException is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {

                this.getClass()
                    .getMethod("setLayerType", int.class, Paint.class)
                    .invoke(this, View.LAYER_TYPE_SOFTWARE, null);
                
            } catch (NoSuchMethodException e) { 
            } catch (IllegalArgumentException e) { 
            } catch (IllegalAccessException e) { 
            } catch (InvocationTargetException e) {} catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.widget.ImageView#onLayout(boolean, int, int, int, int)    
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // A layout may refit the base matrix, so each highlight copies the new image matrix and a
        // focused one is zoomed to again.
        if (bitmapState.getBitmap() != null) {
            
            for(HighlightView hl : highlights) {
                hl.matrix.set(getImageMatrix());
                hl.invalidate();

                if(hl.focused) {
                    zoomToHighlight(hl);
                }
            }
        }
    }

    @Override
    protected final void zoomTo(final float scale, final float centerX, final float centerY) {
        
        // After a zoom the highlight matrices are replaced by the full image matrix rather than
        // adjusted.
        super.zoomTo(scale, centerX, centerY);
        
        for (HighlightView hl : highlights) {
            hl.matrix.set(getImageMatrix());
            hl.invalidate();
        }
    }

    @Override
    protected final void panBy(final float dx, final float dy) {
        
        // Each highlight matrix gets the same translation as the supplement matrix, which keeps
        // both in step without recomputing.
        super.panBy(dx, dy);
        
        for(int i = 0; i < highlights.size(); i++) {
            
            HighlightView hl = highlights.get(i);
            hl.matrix.postTranslate(dx, dy);
            hl.invalidate();
        }
        
    }
    
    /**
     * Focuses the first highlight hit by the event and unfocuses all others.
     * @param event A motion event with a point over the highlight of interest.
     */
    private void selectHighlight(final MotionEvent event) {
        
        // Loop through and deselect all the highlights.
        for (int i = 0; i < highlights.size(); i++) {
            
            HighlightView hl = highlights.get(i);
            hl.focused = false;
            hl.invalidate();
        }
        
        // Now select the one that's hit by the event (a hit value of 1 means a miss).
        for (int i = 0; i < highlights.size(); i++) {
            
            final HighlightView hl = highlights.get(i);
            // The first highlight hit wins. Because all were unfocused above, at most one ends up
            // focused.
            if(hl.getHit(event.getX(), event.getY()) != HighlightView.GROW_NONE) {
                if (!hl.focused) {
                    hl.focused = true;
                    hl.invalidate();
                }
                
                break;
            }
        }
        
        invalidate();
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        boolean result = false;

        // The controller must be set before the first touch. After a crop every touch is ignored
        // and false is returned.
        if (!controller.cropped) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    // Select a highlight.
                    if (controller.multiSelect) {
                        selectHighlight(event);
                    } else {
                        for (int i = 0; i < highlights.size(); i++) {
                            // See if the touch event is on one of the highlights (1 means a miss).
                            HighlightView hl = highlights.get(i);
                            final int hitMode = hl.getHit(event.getX(), event.getY());
                            // Only the first highlight hit by the down takes the gesture. A hit of
                            // 32 moves it, and any other hit resizes it.
                            if (hitMode != HighlightView.GROW_NONE) {

                                // Take control by this highlight; 32 means the touch is inside it.
                                this.hitMode = hitMode;
                                this.selectedHighlight = hl;
                                touchDownX = event.getX();
                                touchDownY = event.getY();
                                selectedHighlight.setMode(hitMode == HighlightView.MOVE ? ModifyMode.Move : ModifyMode.Grow);
                                break;
                            }
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // In multi-select mode the focused highlight becomes the controller's highlight
                    // and all others are hidden.
                    if (controller.multiSelect) {
                        for (int i = 0; i < highlights.size(); i++) {
                            HighlightView hl = highlights.get(i);
                            // The first focused highlight is kept and all others are hidden. The
                            // early return skips center() and leaves selectedHighlight untouched.
                            if (hl.focused) {

                                controller.highlight = hl;
                                for (int j = 0; j < highlights.size(); j++) {
                                    if (j != i) {
                                        highlights.get(j).hidden = true;
                                    }
                                }

                                zoomToHighlight(hl);
                                controller.multiSelect = false;
                                return true;
                            }
                        }
                    } else if (selectedHighlight != null) {

                        zoomToHighlight(selectedHighlight);
                        selectedHighlight.setMode(ModifyMode.None);
                    }
                    // Cleared on every up, so a move without a new down changes nothing in
                    // single-select mode.
                    selectedHighlight = null;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (controller.multiSelect) {
                        selectHighlight(event);
                    } else if (selectedHighlight != null) {
                        selectedHighlight.handleMotion(hitMode, event.getX() - touchDownX, event.getY() - touchDownY);
                        touchDownX = event.getX();
                        touchDownY = event.getY();

                        keepHighlightInView(selectedHighlight);
                    }
                    break;

                default:
                    break;
            }

            // Recentering after each up and move keeps the image centered or its edges against the
            // view.
            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                    center();
                    break;
                case MotionEvent.ACTION_MOVE:
                    center();
                    break;
                default:
                    break;
            }
            result = true;
        }

        return result;
    }
    
    /**
     * Pans the image so that the highlight's draw rectangle stays inside the view.
     */
    private void keepHighlightInView(final HighlightView highlight) {
        
        final Rect hlRect = highlight.drawRect;
        // Each value is the pan needed to pull an edge back inside the view. For example, in a 500
        // wide view, a highlight from -20 to 300 gives left = 20 and right = 0.
        final int left = Math.max(0, 0 - hlRect.left);
        final int right = Math.min(0, getRight() - getLeft() - hlRect.right);
        final int top = Math.max(0, 0 - hlRect.top);
        final int bottom = Math.min(0, getBottom() - getTop() - hlRect.bottom);
        
        // When the highlight sticks out on both sides, the left and top edges win over the right
        // and bottom ones.
        final int horizontal = left != 0 ? left : right;
        final int vertical = top != 0 ? top : bottom;
        if (horizontal != 0 || vertical != 0) {
            panAndUpdate(horizontal, vertical);
        }
    }
    
    /**
     * Zooms so that the highlight fills about 60% of the view, then keeps it in view.
     */
    private void zoomToHighlight(final HighlightView highlight) {
        
        // Highlight rectangle 
        final Rect r = highlight.drawRect;
        float width = r.width();
        float height = r.height();

        // Image view rectangle
        float vwidth = getWidth();
        float vheight = getHeight();

        // For a 1000 wide view and a 250 wide highlight this gives 1000 / 250 * 0.6 = 2.4 times
        // the current scale. The smaller axis factor is used so both axes fit.
        float relativew = vwidth / width * 0.6f;
        float relativeh = vheight / height * 0.6f;

        float relativemin = Math.min(relativew, relativeh);
        // The scale never drops below 1, so this never zooms out past the fitted image.
        float newScale = Math.max(1, relativemin * getScale());

        // Zooming happens only for a change above 10% of the new scale. Going from 2.0 to 2.1
        // gives 0.1 / 2.1 ≈ 0.048, so no zoom.
        if (Math.abs(newScale - getScale()) / newScale > 0.1) {
            float[] mapped = new float[] {
                    highlight.cropRect.centerX(), highlight.cropRect.centerY()};
            // The crop rectangle is in bitmap coordinates. Mapping it through the image matrix
            // gives the view point to zoom around.
            getImageMatrix().mapPoints(mapped);
            zoomToAnimated(newScale, mapped[0], mapped[1]);
        }
        
        keepHighlightInView(highlight);
    }
    
    /**
     * Adds a {@link HighlightView} to the view.
     * @param highlight A {@link HighlightView} object to be drawn.
     */
    public final void addHighlight(final HighlightView highlight) {
        highlights.add(highlight);
        invalidate();
    }
    
    /**
     * Calls overridden {@link ImageViewTouchBase#onDraw(Canvas)} method to draw the view and then
     * draws each highlight on top of it.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        
        // Any drawable set on this view must be a BitmapDrawable for this cast. Nothing,
        // highlights included, is drawn while the bitmap is missing or recycled.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
            super.onDraw(canvas);

            for (int i = 0; i < highlights.size(); i++) {
                final HighlightView hl = highlights.get(i);
                hl.draw(canvas);
            }
        }

    }
    
    /**
     * Sets a crop controller to handle touch events delegated by the view.
     * @param controller A {@link CropController} to respond to touch events.
     */
    public final void setController(final CropController controller) {
        this.controller = controller;
    }
}
