/*
 * Writes one debug log line each time an instance is constructed.
 */
package com.zensanex.photo_en_dessin;

import android.util.Log;

/**
 * Logs each banner a screen builds.
 */
final class AdLogger {

    AdLogger() {
        Log.d("AdLogger", "banner built");
    }
}
