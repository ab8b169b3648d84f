/*
 * Worker thread that streams an image URL into a local file for FlickrListCloud and reports the
 * outcome through the cloud's handler.
 */
package com.zensanex.photo_en_dessin.cloud.flickr;

import android.os.Message;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads imageUrl into filePath on its own thread. Message 50 with the path is posted only when
 * the download reports success, message 51 when it fails.
 */
final class SaveImageThread extends Thread
{

    private final String filePath;
    private final String imageUrl;
    final FlickrListCloud cloud;

    SaveImageThread(FlickrListCloud owner, String filePath, String imageUrl)
    {
        super();
        cloud = owner;
        this.filePath = filePath;
        this.imageUrl = imageUrl;
    }

    public final void run()
    {
        FileOutputStream outStream = null;
        try {
        	outStream = new FileOutputStream(filePath);
        	if(FlickrListCloud.downloadToStream(imageUrl, outStream)) {
        		Message message = cloud.handler.obtainMessage(50, filePath);
        		cloud.handler.sendMessage(message);
        	} else {
        		cloud.handler.sendEmptyMessage(51);
        	}
        } catch (IOException e) {
        	// If the file cannot be opened or a write throws, only the stack trace is printed and
        	// neither message is sent.
        	e.printStackTrace();
        } finally {
        	// The stream is flushed and closed whether or not the download succeeded; it stays
        	// null only when opening the file failed.
        	if(outStream!=null) {
        		try {
        			outStream.flush();
        			outStream.close();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
    }
}
