/*
 * Declares the ParamsChangeListener callback for code that reacts to newly fetched config params.
 */
package com.zensanex.photo_en_dessin.cloud.params;

public final class CloudParamsManager {

    /** Told when fetched config params have replaced the old ones. */
    public interface ParamsChangeListener {
        void onParamsChanged();
    }
}
