/*
 * Holds one queued upload. Every field is fixed at construction except status, which starts as
 * WAITING and changes later; retrySelected, for example, sets a FAILED item back to WAITING.
 */
package com.zensanex.photo_en_dessin.cloud.upload;

/**
 * One photo to upload to one network ("twitter" or "facebook"), with its caption and, for
 * Facebook, the access token; the id is what the manager's rows keep in their tags.
 */
final class UploadItem {

    final int id;

    final String network;

    final String filePath;

    final String caption;

    final String token;

    UploadStatus status = UploadStatus.WAITING;

    UploadItem(final int id, final String network, final String filePath,
            final String caption, final String token) {
        super();
        this.id = id;
        this.network = network;
        this.filePath = filePath;
        this.caption = caption;
        this.token = token;
    }
}
