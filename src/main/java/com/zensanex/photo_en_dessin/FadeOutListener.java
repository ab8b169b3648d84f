/*
 * Animation listener that acts only when the animation ends, hiding the given container and
 * removing all its children; start and repeat do nothing.
 */
package com.zensanex.photo_en_dessin;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Ends the fade-out of a panel container: hides it and empties it, so the next switch to that
 * panel inflates it anew.
 */
final class FadeOutListener implements Animation.AnimationListener {
    final SketchEdit editor;
    final ViewGroup fadeOutView;

    FadeOutListener(SketchEdit editor, ViewGroup fadeOutView) {
        this.editor = editor;
        this.fadeOutView = fadeOutView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE, unlike INVISIBLE, also gives up the container's layout space.
        fadeOutView.setVisibility(View.GONE);
        fadeOutView.removeAllViews();
    }
}
