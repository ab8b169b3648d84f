/*
 * Implemented by UploadManagerActivity, which refreshes its list on each call.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

/**
 * Told when an upload has reported back or an item of the queue has changed.
 */
interface UploadCallback {

    void onCallback();
}
