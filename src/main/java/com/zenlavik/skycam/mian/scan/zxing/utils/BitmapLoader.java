package com.zenlavik.skycam.mian.scan.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture file for decoding, scaled down by powers of two until its longer side is at most
 * MAX_SIDE pixels. Gives null when the file can't be read as a picture.
 */
public final class BitmapLoader {

    private static final int MAX_SIDE = 1024;

    private BitmapLoader() {
    }

    /**
     * The first decode only reads the size; each doubling of inSampleSize halves both sides, so
     * 4000 by 3000 gives 4000, 2000, then 1000 at sample size 4.
     */
    public static Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // On an unreadable file the sizes are -1, the loop doesn't run and the second decode gives
        // null.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
