/*
 * Static state set up once through init; every helper that touches context fails until init has
 * run. UI work goes through one lazily made main-looper handler, other work through a shared
 * cached thread pool, and device thumbnails are read from private files into memory.
 */
package com.zenlavik.skycam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlavik.skycam.receiver.StateChangeReceiver;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the application context that AppInitializer hands over at start, and the small helpers the
 * screens share: toasts, screen size, dp conversion, inflating, the main-thread handler, a
 * background runner, full-screen switching and the devices' thumbnails.
 */
public class AppContext {
    private static Context context;
    private static Handler mainHandler;
    /**
     * A cached pool starts threads as tasks arrive and reuses idle ones, with no upper bound.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    /**
     * The last frame of each device, by device code; the live view puts it here and saves the same
     * picture in a private file named after the code.
     */
    public static final LruCache<String, Bitmap> thumbnailCache = new LruCache<>(16);
    /**
     * The device list's view of each device, by device code.
     */
    public static final Map<String, View> deviceMap = new HashMap<>();

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Synchronized so concurrent first calls still create only one handler.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public static void showToast(String msg, boolean longTime) {
        // Posting to the main looper lets any thread call this.
        getMainHandler().post(() -> Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        // Truncates toward zero: 10.5 dp at density 1.5 is 15.75 px, returned as 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static View inflate(Context ctx, int layoutId) {
        // With no parent, the root element's layout_ attributes are not applied to the returned
        // view.
        return LayoutInflater.from(ctx).inflate(layoutId, null);
    }

    public static int getOrientation(Activity activity) {
        // Compare with Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
        return activity.getResources().getConfiguration().orientation;
    }

    public static void setFullScreen(boolean fullScreen, Activity activity) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setViewBackground(View view, int drawableId) {
        view.setBackgroundResource(drawableId);
    }

    public static String formatProgress(int progress) {
        return String.valueOf(progress);
    }

    /**
     * Shows the device's last frame: from the cache, else from the file the live view saved.
     */
    public static void loadDeviceImage(ImageView imageView, String devCode) {
        // LruCache with default sizing counts each bitmap as one, so 16 stay in memory and the
        // least recently used goes first.
        Bitmap bitmap = thumbnailCache.get(devCode);
        if (bitmap == null) {
            try (InputStream in = context.openFileInput(devCode)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // No saved file yet, or a read error: the view keeps whatever it showed before.
                return;
            }
            if (bitmap == null) {
                return;
            }
            // Only a decoded bitmap is cached, so a later call skips the file.
            thumbnailCache.put(devCode, bitmap);
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Reads the network state again, for a screen opened before the connectivity receiver ran.
     */
    public static void checkState() {
        // Sets the cached state without calling the listeners, so the next broadcast with this
        // same type notifies nobody.
        StateChangeReceiver.netState = SystemUtils.getNetworkType();
    }
}
