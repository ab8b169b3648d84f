/*
 * Dialog click listener that restarts the owning FlickrListCloud's download through retryDownload
 * whenever a button it is attached to is clicked.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.content.DialogInterface;

final class CloudRetryClickListener implements DialogInterface.OnClickListener
{
    final FlickrListCloud cloud;
    
    CloudRetryClickListener(FlickrListCloud owner)
    {
        super();
        cloud = owner;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        cloud.retryDownload();
    }
}
