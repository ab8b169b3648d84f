/*
 * Per-cell cache of a grid item's title and image views, stored as the view's tag by
 * FlickrGridAdapter so recycled cells skip view lookups.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.widget.ImageView;
import android.widget.TextView;

public final class GridViewHolder
{

    TextView title;
    final FlickrMainActivity activity;
    ImageView image;

    public GridViewHolder(FlickrMainActivity globalcontext)
    {
        super();
        activity = globalcontext;
    }
}
