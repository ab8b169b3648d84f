/*
 * Starts the frame animation set as an image view's background. The list adapter posts it to the
 * view with a delay. If the background is not an AnimationDrawable, it only prints a stack trace.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * Animation starter class for a single list item.
 */
final class AnimationStarter implements Runnable {

    private final ImageView imageView;
    final UploadListAdapter adapter;
    
    AnimationStarter(final UploadListAdapter adapter, final ImageView imageView) {
        super();
        this.adapter=adapter;

        this.imageView = imageView;


    }

    @Override
    public final void run() {

        try {

            // The background is read when the runnable runs, so it sees what getView set before
            // posting.
            AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
            anim.start();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }
}
