/*
 * An ActivityHandler bound to a CloudBaseActivity; the constructor only passes the activity on to
 * ActivityHandler.
 */
package com.zensanex.photo_en_dessin.cloud;

import com.zensanex.photo_en_dessin.cache.ActivityHandler;

/**
 * Handler of a cloud screen: the base handles the storage codes, subclasses their own codes.
 */
public class CloudHandler extends ActivityHandler {

    public CloudHandler(CloudBaseActivity activity) {
        super(activity);
    }
}
