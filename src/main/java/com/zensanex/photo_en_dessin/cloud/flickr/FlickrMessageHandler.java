/*
 * Message handler for FlickrMainActivity that first lets CloudHandler process each message and
 * then handles two codes of its own. Code 8704 clears the saved Flickr account and refreshes the
 * activity. Code 8705 shows the String carried in obj as a short toast.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.Message;
import android.widget.Toast;

import com.zensanex.photo_en_dessin.cloud.CloudBaseActivity;
import com.zensanex.photo_en_dessin.cloud.CloudHandler;

public final class FlickrMessageHandler extends CloudHandler {

    final FlickrMainActivity activity;

    public FlickrMessageHandler(FlickrMainActivity owner, CloudBaseActivity activity)
    {
        super(activity);
        this.activity = owner;
    }

    public final void handleMessage(Message msg)
    {
        // Messages arriving after the activity has begun finishing are dropped, so no UI is
        // touched.
        if (activity.isFinishing())
        {
            return;
        } else
        {
            super.handleMessage(msg);
            if (msg.what == 8704)
            {
            	FlickrClient.getInstance();
            	FlickrClient.initCloud(activity);
                activity.refresh();
            } else
            if (msg.what == 8705)
            {
                String title = (String)msg.obj;
                Toast.makeText(activity, title, 0).show();
            }
            return;
        }
    }
}
