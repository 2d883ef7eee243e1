/*
 * Builds a ContentValues row naming an existing file by path with its time and size, and inserts
 * it into the external images or videos table through the app's content resolver.
 */
package com.zenlavik.skycam.utils;

import android.content.ContentValues;
import android.provider.MediaStore;

/**
 * Puts a picture or video that the app saved into the phone's media store, so galleries show it.
 */
public class MediaUtil {

    public static void insertImage(String path, long time, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // DATE_TAKEN is in milliseconds since the epoch, so time must be too.
        values.put(MediaStore.Images.Media.DATE_TAKEN, time);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void insertVideo(String path, long time, int width, int height, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        // Duration in milliseconds, the unit MediaStore uses for this column.
        values.put(MediaStore.Video.Media.DURATION, duration);
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void insert(android.net.Uri uri, ContentValues values) {
        try {
            AppContext.getContext().getContentResolver().insert(uri, values);
        } catch (Exception e) {
            // Any failure is logged at error level and swallowed; callers get no result either
            // way.
            Logger.log("MediaUtil", e.toString(), true);
        }
    }
}
