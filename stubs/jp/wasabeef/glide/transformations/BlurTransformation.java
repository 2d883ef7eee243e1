/*
 * Stand-in for BlurTransformation of glide-transformations (its 3.x for the support library is not
 * served): a Glide BitmapTransformation that scales the picture down by the sampling and blurs it,
 * each pixel the mean of the pixels within the radius across and then down.
 */
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Unlike the library's class, this one overrides neither equals nor hashCode, so Glide's memory
 * cache treats two instances with equal radius and sampling as different transformations.
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(toTransform, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // This is a two-pass box mean, where the library uses RenderScript or a stack blur.
        blur(pixels, height, width, width, 1);
        blur(pixels, width, height, 1, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Blurs each of the lines of length pixels, the lines lineStep apart, their pixels step apart. */
    private void blur(int[] pixels, int lines, int length, int lineStep, int step) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius);
                int[] sum = new int[4];
                for (int j = from; j <= to; j++) {
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (line[j] >>> (c * 8)) & 0xff;
                    }
                }
                int pixel = 0;
                for (int c = 0; c < 4; c++) {
                    pixel |= (sum[c] / (to - from + 1)) << (c * 8);
                }
                pixels[l * lineStep + i * step] = pixel;
            }
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(("jp.wasabeef.glide.transformations.BlurTransformation" + radius + sampling).getBytes(CHARSET));
    }
}
