/*
 * Dialog click listener that ignores every click, so a button given it has no action beyond the
 * dialog's own handling.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.content.DialogInterface;

final class CloudNoOpClickListener implements DialogInterface.OnClickListener
{
    final FlickrListCloud cloud;

    CloudNoOpClickListener(FlickrListCloud owner)
    {
        super();
        cloud = owner;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
