/*
 * Runs a QR scanning screen that opens the camera on a preview surface and hands frames to a
 * decode handler limited to QR codes. It can also decode a picture picked from the gallery on a
 * single worker thread. The surface callbacks and the resume and pause steps share the
 * surfaceReady flag, so the camera opens either at once on resume or when the surface is created.
 * Text from either path goes through handleQrResult, which accepts a JSON object, a c=&d=&n=&t=
 * query string or a short dashed id. A valid id leads to a nickname prompt, after which the device
 * is saved and registered for push.
 */
package com.zenlavik.skycam.mian.scan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.mian.MainFragment;
import com.zenlavik.skycam.mian.scan.zxing.camera.CameraController;
import com.zenlavik.skycam.mian.scan.zxing.decode.BitmapDecoder;
import com.zenlavik.skycam.mian.scan.zxing.decode.CaptureHandler;
import com.zenlavik.skycam.mian.scan.zxing.utils.ActivityTimer;
import com.zenlavik.skycam.mian.scan.zxing.utils.AmbientLightController;
import com.zenlavik.skycam.mian.scan.zxing.utils.BitmapLoader;
import com.zenlavik.skycam.mian.scan.zxing.view.ViewfinderView;
import com.zenlavik.skycam.push.DevicePushSync;
import com.zenlavik.skycam.push.PushManager;
import com.zenlavik.skycam.ui.dialog.TextInputDialog;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CaptureActivity extends Activity implements
        SurfaceHolder.Callback {

    private final String tag = "CaptureActivity";

    @BindView(R.id.capture_preview_view)
    SurfaceView mCapturePreviewView;
    @BindView(R.id.capture_viewfinder_view)
    ViewfinderView viewfinderView;
    @BindView(R.id.button_openorcloseClick)
    ImageView mButtonOpenorcloseClick;
    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.scan_with_local_img)
    TextView mScanWithLocalImg;

    private ActivityTimer activityTimer;
    private CaptureHandler decodeHandler;
    private CameraController cameraManager;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
     * opening the camera now and waiting for the callback.
     */
    private boolean surfaceReady;
    private AmbientLightController ambientLightManager;

    /**
     * Holds a result that arrived while no decode handler existed, so sendDecodeResult can pass it
     * on once one is built.
     */
    private Result lastResult;
    /**
     * Tracks the torch state set through the flash button; the icon is swapped to match on each
     * toggle.
     */
    private boolean flashOn;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan);
        AppContext.setFullScreen(true, this);
        unbinder = ButterKnife.bind(this);//黄油刀
        surfaceReady = false;
        activityTimer = new ActivityTimer(this);
        ambientLightManager = new AmbientLightController(this);
        mButtonOpenorcloseClick.setOnClickListener(v -> {
            if (flashOn) {
                cameraManager.setTorch(false);
                mButtonOpenorcloseClick.setImageResource(R.drawable.mzw_camera_close);
                flashOn = false;
            } else {
                cameraManager.setTorch(true);
                mButtonOpenorcloseClick.setImageResource(R.drawable.mzw_camera_open);
                flashOn = true;
            }
        });
        mScanWithLocalImg.setOnClickListener(v -> {
            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhotoIntent.setType("image/*");
            // Request code 666 ties this pick to the check in onActivityResult, where the picked
            // image is decoded instead of a camera frame.
            startActivityForResult(pickPhotoIntent, 666);
        });
        mBack.setOnClickListener(v -> {
            // Clickability is turned off first, so a second tap during the closing transition does
            // not call finish again.
            mBack.setClickable(false);
            finish();
        });


        // Created once and reused: shown when a picked image is accepted, and dismissed by
        // ScanHandler or when the path is not a png or jpg.
        progressDialog = new ProgressDialog(CaptureActivity.this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(true);
    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new controller on each resume, because onPause closes the previous one's camera; the
        // viewfinder is pointed at the new instance.
        cameraManager = new CameraController(getApplication());
        viewfinderView.setCameraManager(cameraManager);
        // Cleared so initCamera builds a new decode handler for the new controller.
        decodeHandler = null;
        SurfaceHolder surfaceHolder = mCapturePreviewView.getHolder();
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            // The push-buffers type is set before the callback is registered; later platform
            // versions set this type automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }
        ambientLightManager.start(cameraManager);
        activityTimer.onResume();
    }

    /**
     * Called when the activity is paused.
     * 暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The handler is quit and cleared before the camera closes; clearing it also makes the
        // next initCamera build a fresh one.
        if (decodeHandler != null) {
            decodeHandler.quit();
            decodeHandler = null;
        }
        activityTimer.onPause();
        ambientLightManager.stop();
        cameraManager.closeCamera();
        // Removed only while the surface is not ready; once it is ready, the registration stays so
        // surfaceDestroyed can still clear the flag.
        if (!surfaceReady) {
            mCapturePreviewView.getHolder().removeCallback(this);
        }
    }

    /**
     * Called when the activity is destroyed.
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // Pending picked-image results are dropped first, so handleMessage does not run against
        // unbound views. shutdownNow then tries to stop any decode still running on the worker.
        handler.removeCallbacksAndMessages(null);
        activityTimer.shutdown();
        unbinder.unbind();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds, both for camera results and for picked-image results.
        vibrator.vibrate(200);//震动持续时间
    }


    @Override
    public void finish() {
        // Every close path, including the back button and the error dialog, gets the
        // slide-to-right exit animation.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            // This is only logged; a null holder then reaches initCamera, which throws
            // IllegalStateException.
            Logger.log(tag, "*** WARNING *** surfaceCreated() gave us a null surface!", false);
        }
        // The flag limits initCamera to one call per surface, even if this callback fires again.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once the surface is gone the flag is false, so the next onResume waits for
        // surfaceCreated instead of opening at once.
        surfaceReady = false;
    }

    /**
     * Opens the camera on the surface, builds the decode handler if none exists, and flushes any
     * stored result. Decoding uses TRY_HARDER, UTF-8 and the QR_CODE format only. An IOException
     * or RuntimeException is printed and the method returns, which can leave the screen with no
     * decode handler.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second call while the camera is open returns early, so the controller and handler are
        // not set up twice.
        if (cameraManager.isOpen()) {
            Logger.log(tag, "initCamera() while already open -- late SurfaceView callback?", false);
            return;
        }
        try {
            cameraManager.openCamera(surfaceHolder);
            if (decodeHandler == null) {
                Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                String characterSet = "utf-8";
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
                Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
                decodeFormats.addAll(EnumSet.of(BarcodeFormat.QR_CODE));
                hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
                decodeHandler = new CaptureHandler(this, decodeFormats,
                        hints, characterSet, cameraManager);
            }
            // Called with nulls only to pass on a result stored in lastResult while no handler
            // existed.
            sendDecodeResult(null, null);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
    }

    public void clearViewfinder() {
        viewfinderView.clearResultBitmap();
    }

    /**
     * Entry point for a camera decode result. The parsed text is handled only after the user
     * confirms the success dialog, which cannot be dismissed by touching outside it.
     */
    public void onScanSuccess(Result rawResult, Bitmap barcode,
                              float scaleFactor) {
        activityTimer.onActivity();
        final String text = ResultParser.parseResult(rawResult).toString();
        vibrate();
        //弹框内容
        new TextMessageDialog(this)
                .setTitle(getString(R.string.sweep_success))
                .setTouchOutsideCancelable(false)
                .setHideCancel(true)
                .setMessage(getString(R.string.device_isNetwork_config))
                .setListener(new TextMessageDialog.ChoiceListener() {
                    @Override
                    public void onConfirm() {
                        handleQrResult(text);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }


    private ProgressDialog progressDialog;
    /**
     * A single thread, so decodes from repeated picks run one after another and never in parallel.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 666) {
            progressDialog.show();
            Uri uri = data.getData();
            Logger.log(tag, "uri : " + uri);
            String path = "";
            // Above API 19 the URI's own path is tried first, and the media-store DATA column is
            // queried only if that path lacks .png or .jpg; on 19 and below the order is reversed.
            // Example: on API 24, a URI path ending in .jpg is used as is.
            if (Integer.valueOf(Build.VERSION.SDK) > 19) {
                path = uri.getPath();
                if (!path.contains(".png") && !path.contains(".jpg")) {
                    path = getPathFromUri(this, uri);
                }
            } else {
                path = getPathFromUri(this, uri);
                if (!path.contains(".png") && !path.contains(".jpg")) {
                    path = uri.getPath();
                }
            }

            Logger.log(tag, "path : " + path);
            // Only paths containing .png or .jpg are decoded. Any other path, including the empty
            // string getPathFromUri returns on failure, shows the failure toast.
            if (path.contains(".png") || path.contains(".jpg")) {
                final String img = path;
                executor.execute(() -> {
                    Bitmap mBitmap = null;
                    Result rawResult = null;
                    int decodeLoop = 0;
                    // Loading is tried up to 3 times. Decoding then runs up to 3 readers with 3
                    // tries each, so at most 9 decode calls are made before giving up.
                    do {
                        //多次解析
                        mBitmap = BitmapLoader.load(img);
                        decodeLoop++;
                    } while (mBitmap == null && decodeLoop < 3);
                    if (mBitmap != null) {
                        decodeLoop = 0;
                        do {
                            BitmapDecoder mQRCodeReader = new BitmapDecoder(CaptureActivity.this);
                            int tries = 0;
                            do {
                                rawResult = mQRCodeReader.decode(mBitmap);
                                tries++;
                            } while (rawResult == null && tries < 3);
                            decodeLoop++;
                        } while (rawResult == null && decodeLoop < 3);
                    } else {
                        Logger.log(tag, "scan bitmap img is null ", false);
                        // A null obj makes ScanHandler show the failure toast. Each of the three
                        // exits sends one message, and that message is what dismisses the progress
                        // dialog.
                        Message msg = Message.obtain();
                        msg.obj = null;
                        handler.sendMessage(msg);
                        return;
                    }
                    if (rawResult == null) {
                        Logger.log(tag, "scan rawResult is null ", false);
                        Message msg = Message.obtain();
                        msg.obj = null;
                        handler.sendMessage(msg);
                        return;
                    }
                    String result = ResultParser.parseResult(rawResult).toString();
                    Logger.log(tag, "scan result : " + result);
                    Message msg = Message.obtain();
                    msg.obj = result;
                    handler.sendMessage(msg);
                });
            } else {
                progressDialog.dismiss();
                AppContext.showToast(getString(R.string.qrcode_tip_failure), false);
            }
        }
    }

    /**
     * Brings worker results back to the thread whose looper it was created on. Holding the
     * activity weakly means a queued message does not keep a finished activity reachable; if the
     * activity has been collected, the message is ignored.
     */
    private static class ScanHandler extends Handler {

        private final WeakReference<CaptureActivity> activityRef;

        private ScanHandler(CaptureActivity aty) {
            activityRef = new WeakReference<CaptureActivity>(aty);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                CaptureActivity aty = activityRef.get();
                aty.progressDialog.dismiss();
                aty.vibrate();
                String result = (String) msg.obj;
                Logger.log(aty.tag, "scan result : " + result);
                // Null and empty text both count as a failure.
                if (TextUtils.isEmpty(result)) {
                    AppContext.showToast(aty.getString(R.string.qrcode_tip_failure), false);
                } else {
                    aty.handleQrResult(result);
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Created in a field initializer, so it uses the looper of the thread that constructs the
     * activity.
     */
    private Handler handler = new ScanHandler(this);

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getDecodeHandler() {
        return decodeHandler;
    }

    public CameraController getCameraManager() {
        return cameraManager;
    }

    /**
     * With no decode handler, the result is only stored. With one, a new non-null result replaces
     * the stored one, any stored result is sent as decode_succeeded, and the slot is cleared.
     * Example: initCamera's null call sends a result stored earlier, or nothing if none was
     * stored.
     */
    private void sendDecodeResult(Bitmap barcode, Result rawResult) {
        if (decodeHandler == null) {
            lastResult = rawResult;
        } else {
            if (rawResult != null) {
                lastResult = rawResult;
            }
            if (lastResult != null) {
                Message message = Message.obtain(decodeHandler, R.id.decode_succeeded, lastResult);
                decodeHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    /**
     * Tries three formats in order and stops at the first that matches; an unmatched string shows
     * the error dialog. The JSON and query forms replace the id with the trimmed text left in a
     * 128-byte buffer after the ppcs_api call, and save the raw QR string under that text. The
     * dashed form is passed on unchanged with type 1.
     */
    public void handleQrResult(String qrResult) {
        Logger.log(tag, "scan qrCode : " + qrResult);
        String nickName = "";
        int type = 0;
        String deviceId = "";
        try {
            // Invalid JSON or a missing did or type key throws here and falls through to the other
            // formats. Once type is read, the branch returns after handleDeviceCode unless a later
            // step throws, in which case it also falls through.
            JSONObject jsonObject = new JSONObject(qrResult);
            deviceId = jsonObject.getString("did");
            Logger.log(tag, "scan did : " + deviceId);

            {
                type = jsonObject.getInt("type");
                byte[] pbyDID = new byte[128];
                new com.ndt.ppcs_api.a().b("YOUR_PPCS_DID_KEY".getBytes(), deviceId.getBytes(), pbyDID, pbyDID.length);
                // trim drops the zero bytes left at the end of the 128-byte buffer, along with any
                // whitespace.
                deviceId = new String(pbyDID).trim();
                Logger.log(tag, "scan json decDid : " + deviceId);
                PreferenceUtils.saveQrCode(deviceId, qrResult);
                handleDeviceCode(deviceId, type);
                return;
            }
        } catch (Exception e) {
            //不是json串再进行下面的验证
        }
        // Example: "c=1&d=X-1-Y&n=Cam&t=2" gives "X-1-Y" before the call below, "Cam" and type 2.
        // Only c=, &d=, &n= and &t= in this order are read; any other text goes on to the forms below.
        if(qrResult.contains("c=") && qrResult.indexOf("c=") + 2 <= qrResult.indexOf("&d=") && qrResult.indexOf("&d=") < qrResult.indexOf("&n=") && qrResult.indexOf("&n=") < qrResult.indexOf("&t=")){
            String c = qrResult.substring(qrResult.indexOf("c=") + 2,qrResult.indexOf("&d="));
            deviceId = qrResult.substring(qrResult.indexOf("&d=") + 3,qrResult.indexOf("&n="));
            nickName = qrResult.substring(qrResult.indexOf("&n=") + 3,qrResult.indexOf("&t="));

            // A missing or non-numeric type after &t= gives 0. Text after a further & is cut off,
            // so t=2&x=1 gives 2.
            try {
                String timesStr = qrResult.substring(qrResult.indexOf("&t=") + 3);
                type = Integer.parseInt(timesStr.contains("&") ? timesStr.substring(0,timesStr.indexOf("&")):timesStr);
            } catch (Exception e) {
                type = 0;
            }
            byte[] pbyDID = new byte[128];
            new com.ndt.ppcs_api.a().b("YOUR_PPCS_DID_KEY".getBytes(), deviceId.getBytes(), pbyDID, pbyDID.length);
            deviceId = new String(pbyDID).trim();
            PreferenceUtils.saveQrCode(deviceId, qrResult);
            handleDeviceCode(deviceId, type);
            return;
        }
        // Fallback for a bare id: any string shorter than 26 characters that contains a dash is
        // passed on unchanged with type 1.
        if (qrResult.contains("-") && qrResult.length() < 26) {
            deviceId = qrResult;
            type = 1;
            handleDeviceCode(deviceId, type);
            return;
        }
        // 无法识别
        showQrError();
    }


    /**
     * Accepts only ids that split into exactly three parts on dashes, and uses the middle part as
     * the suggested nickname. Example: AB-123456-CD gives 123456, while A-B-C-D or AB-123 shows
     * the error. A-B- also fails, because split drops the empty last part.
     */
    private void handleDeviceCode(String deviceId, int type) {
        String devNickName = deviceId;
        String[] strings = deviceId.split("-");
        if (strings.length == 3) {
            devNickName = strings[1];
            showNicknameDialog(deviceId, devNickName, type);
        } else {
            showQrError();
        }
    }

    /**
     * The dialog cannot be closed with back. On confirm, the device is saved to the database, the
     * main list is flagged for refresh, and a one-device list is passed to push subscription and
     * sync. The code after finish still runs, because finish only schedules the close.
     */
    private void showNicknameDialog(final String devCode, final String devNickName, final int type) {
        TextInputDialog dialog = new TextInputDialog(CaptureActivity.this);
        dialog.setTitle(getString(R.string.dev_setup_nickname))
                .setTouchOutsideCancelable(true)
                .setHideCancel(false)
                .setHint(devNickName)
                .setInputListener(new TextInputDialog.InputListener() {
                    @Override
                    public void onConfirm(String nickname) {
                        MainFragment.needRefresh = true;
                        Device device = new Device();
                        device.devCode = devCode;
                        device.devNickName = nickname;
                        device.devType = type;
                        DatabaseManager.getInstance().saveDevice(device);
                        CaptureActivity.this.finish();
                        List<Device> devs = new ArrayList<Device>();
                        devs.add(device);
                        PushManager.getInstance().subscribeDevices(devs);
                        DevicePushSync.getInstance().syncDevices(devs);

                        Logger.log("dps_init_deinit", "CaptureActivity WiPN_Subscribe", false);
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown for any unrecognised code; confirming it closes the scan screen.
     */
    private void showQrError() {
        new TextMessageDialog(this)
                .setHideCancel(true)
                .setTouchOutsideCancelable(false)
                .setTitle(getString(R.string.remind))
                .setMessage(getString(R.string.qr_error))
                .setListener(new TextMessageDialog.ChoiceListener() {
                    @Override
                    public void onConfirm() {
                        CaptureActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();


    }

    // 扫码本地二维码图片
    public String getPathFromUri(Context context, Uri uri) {
        String path = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            Logger.log(tag, e.toString(),false);
        }
        return path;
    }
}
