/*
 * Reads a file or stream fully into a String, and writes a String into a file, both in a named
 * charset. The public methods catch IOException, print it and report failure as null or false. The
 * stream reader throws instead, leaving the handling to callers such as ParamsFetchTask.
 */
package com.zensanex.photo_en_dessin.cloud.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    /** Returns the file's text, or null when it can't be read. */
    public static String readString(File file, String charsetName) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it also
            // ends in null.
            return readString(new FileInputStream(file), charsetName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads the stream to its end as text and closes it. */
    static String readString(InputStream in, String charsetName) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks; count is how many bytes of the buffer this read filled,
            // so only those are copied.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(charsetName);
        } finally {
            in.close();
        }
    }

    /** Writes the text into the file; returns false when it can't. */
    public static boolean writeString(String content, File file, String charsetName) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file first, so the old text is replaced
            // rather than appended to.
            out = new FileOutputStream(file);
            out.write(content.getBytes(charsetName));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
