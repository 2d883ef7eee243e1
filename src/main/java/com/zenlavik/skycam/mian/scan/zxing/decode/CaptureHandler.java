/*
 * Splits the work across two loopers: this handler on the main looper receives results, while
 * decodeHandler on the decode thread receives frames and runs the reader there. The running flag,
 * cleared by quit, gates every result message, and quit is the only path that ends the decode
 * thread.
 */
package com.zenlavik.skycam.mian.scan.zxing.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.mian.scan.CaptureActivity;
import com.zenlavik.skycam.mian.scan.zxing.camera.CameraController;
import com.zenlavik.skycam.mian.scan.zxing.view.PossibleResultPointCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs on the main thread. Starts the preview and a decode thread, asks the camera for one preview
 * frame at a time, decodes it with zxing on the decode thread, and hands a result to
 * CaptureActivity.onScanSuccess. A frame with no code makes it ask for the next one.
 */
public final class CaptureHandler extends Handler {

    private final CaptureActivity activity;
    private final CameraController cameraManager;
    /**
     * Touched only inside decode, so only on the decode thread; its hints are set before that
     * thread starts.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                          Map<DecodeHintType, Object> baseHints, String characterSet,
                          CameraController cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // baseHints go in first, so the formats, character set and callback below override any of
        // the same keys.
        hints.putAll(baseHints);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                new PossibleResultPointCallback(activity.getViewfinderView()));
        reader.setHints(hints);
        decodeThread.start();
        // The callback ignores msg.what and reads the frame from obj and its width and height from
        // arg1 and arg2, so the frame message must carry them there.
        decodeHandler = new Handler(decodeThread.getLooper(), msg -> {
            decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            return true;
        });
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        activity.clearViewfinder();
    }

    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // Whole frame, no crop and no mirroring; only the first width times height bytes, the
            // luminance plane, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result != null) {
            // Posting to this handler moves the outcome back to the main thread.
            Message.obtain(this, R.id.decode_succeeded, result).sendToTarget();
        } else {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            // No frame is requested after a hit, so the preview keeps running but nothing more is
            // decoded.
            activity.onScanSuccess((Result) message.obj, null, 1.0f);
        } else if (message.what == R.id.decode_failed) {
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread; results still queued are dropped.
     */
    public void quit() {
        running = false;
        cameraManager.stopPreview();
        // Quitting the looper discards frames still queued; join then waits up to 500 ms for a
        // decode already running, and an interrupt only shortens the wait.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Removes results posted before the thread ended; one posted later still meets running
        // false and is ignored.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
