/*
 * View click listener that closes the owning FlickrMainActivity by calling finish whenever the
 * view it is attached to is clicked.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.view.View;

final class FlickrActionClickListener implements android.view.View.OnClickListener
{
    final FlickrMainActivity activity;

    FlickrActionClickListener(FlickrMainActivity owner)
    {
        super();
        activity = owner;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }
}
