/*
 * Owns one Camera for the scanner. openCamera binds it to the surface, startPreview and
 * stopPreview run the preview, requestPreviewFrame must be called again for each frame wanted, and
 * closeCamera releases it. Every method takes the instance lock, and all but openCamera do
 * nothing, or return null, while no camera is open.
 */
package com.zenlavik.skycam.mian.scan.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera (android.hardware.Camera) behind the scanner: opens it on the preview surface,
 * hands single preview frames to a handler, and switches the torch.
 */
public final class CameraController implements CameraManager {

    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;

    public CameraController(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openCamera(SurfaceHolder holder) throws IOException {
        Camera theCamera = Camera.open();
        // Camera.open() returns null when the device has no back-facing camera; this becomes the
        // checked exception callers already handle.
        if (theCamera == null) {
            throw new IOException("No back camera");
        }
        camera = theCamera;
        // The preview is landscape; the scanner is shown in portrait.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
        previewSize = camera.getParameters().getPreviewSize();
    }

    public synchronized void closeCamera() {
        if (camera != null) {
            // The pending callback is cleared first, so no frame reaches the handler after the
            // camera is gone.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's width and
     * height as arg1 and arg2 and its NV21 bytes as obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null) {
            // The callback is one-shot: it fires for a single frame, so the caller must request
            // again to keep scanning.
            camera.setOneShotPreviewCallback((data, cam) ->
                    handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget());
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * A centred square five eighths of the screen's shorter side.
     */
    @Override
    public synchronized Rect getFramingRect() {
        if (camera == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 by 1920 screen gives side 675, left 202 and top 622, so Rect(202, 622,
        // 877, 1297); integer division drops the half pixel.
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
