/*
 * Adapts UploadPhotoService to UploadCallback by forwarding each callback to the service's
 * onUploadDone.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

final class UploadServiceCallback implements UploadCallback {

    final UploadPhotoService service;
    
    UploadServiceCallback(final UploadPhotoService service) {
        super();
        
        this.service = service;
    }

    @Override
    public final void onCallback() {
        service.onUploadDone();
    }
}
