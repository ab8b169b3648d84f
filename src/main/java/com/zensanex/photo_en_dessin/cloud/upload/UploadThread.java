/*
 * Runs one upload on its own thread. The network string selects the service's Facebook or Twitter
 * upload method, which receives the photo path, caption and shared flag. Once that call returns,
 * the thread counts down the shared latch, so a caller awaiting it knows this upload has finished.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

import java.util.concurrent.CountDownLatch;

final class UploadThread extends Thread {

    private final String network;

    private final String photoPath;

    private final String caption;

    private final String token;

    private final boolean shared;

    private final CountDownLatch latch;
    
    final UploadPhotoService service;
    
    UploadThread(final UploadPhotoService service,
            final String network, final String photoPath, 
            final String caption, final String token, 
            final boolean shared, final CountDownLatch latch) {
        
        super();
        
        this.service = service;
        this.network = network;
        this.photoPath = photoPath;
        this.caption = caption;
        this.token = token;
        this.shared = shared;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // Names are compared exactly and case-sensitively; any other network skips the upload but
        // still counts down the latch.
        if (this.network.equals("facebook")) {
            this.service.uploadToFacebook(
                    this.photoPath, 
                    this.caption, 
                    this.shared);
            
        } else if (this.network.equals("twitter")) {
            this.service.uploadToTwitter(
                    this.photoPath, 
                    this.caption, 
                    this.shared);
            
        } 
        
        latch.countDown();
    }
}
