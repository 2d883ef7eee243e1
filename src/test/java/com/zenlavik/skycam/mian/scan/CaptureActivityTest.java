/*
 * Robolectric tests of the QR scanner CaptureActivity, using codes built with zxing's QRCodeWriter
 * that reach the scanner in three ways. A code can be painted into an NV21 frame handed to the
 * camera shadow's preview callback, written as a PNG that a picture pick returns, or passed
 * straight to handleQrResult. openPreview must run before any frame is sent, because it plays the
 * surface callbacks that make the scanner open its camera. shownDialog then polls until the
 * expected dialog shows, and confirm answers it. Each test ends by checking the device row in
 * DatabaseManager and the texts kept in PreferenceUtils, or by checking that nothing was added.
 */
package com.zenlavik.skycam.mian.scan;

import static com.zenlavik.skycam.mian.config.ConfigWizardTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellaLio.CameraEvents;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.index.LauncherTest;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The QR scanner: codes made with zxing's writer, fed as the camera's preview frames through
 * Robolectric's camera shadow or picked as a picture file.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @After
    public void tearDown() throws Exception {
        // Work the test left on the main looper runs first, so none of it is still pending when
        // AppStart.forget runs.
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.forget();
    }

    private static BitMatrix qr(String text) throws Exception {
        // A 300 by 300 matrix in which get(x, y) is true for a dark module; both the frame test
        // and the picture test paint those modules black.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    private static ActivityController<CaptureActivity> scanner() {
        // setup() takes the scanner through create, start and resume; its preview stays closed
        // until openPreview runs.
        return Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup();
    }

    /** The preview surface comes up, as the system reports it; the scanner opens the camera. */
    private static Camera openPreview(CaptureActivity activity) {
        SurfaceView view = activity.findViewById(R.id.capture_preview_view);
        SurfaceHolder holder = view.getHolder();
        // Robolectric does not call these callbacks on its own, so each registered callback is
        // called by hand with a 640 by 480 size, the size the frame in the first test is built
        // for.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.OPAQUE, 640, 480);
        }
        // The camera the scanner opened, read from the CameraManager's camera field so that its
        // preview and parameters can be checked.
        return ReflectionHelpers.getField(activity.getCameraManager(), "camera");
    }

    /** The open dialog: its message (or title) view and its confirm button. */
    private static Dialog shownDialog(int textId, String text) {
        Dialog[] found = new Dialog[1];
        // Polls through CameraEvents.await until the condition holds; the one-element array
        // carries the last dialog seen out of the lambda.
        CameraEvents.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView view = dialog == null ? null : dialog.findViewById(textId);
            found[0] = dialog;
            // Passes only once the latest dialog is showing and its textId view reads exactly
            // text.
            return view != null && dialog.isShowing() && view.getText().toString().equals(text);
        });
        return found[0];
    }

    private static void confirm(Dialog dialog, String typed) {
        if (typed != null) {
            ((EditText) dialog.findViewById(R.id.alert_input)).setText(typed);
        }
        click(dialog.findViewById(R.id.alert_confirm));
    }

    @Test
    public void aQrCodeOnThePreviewAddsTheCamera() throws Exception {
        String did = "SCAN-200301-CAMA";
        // The JSON form: its type 2 becomes devType 2, and the whole text is kept under the did.
        String text = "{\"did\":\"" + did + "\",\"type\":2,\"name\":\"guest\",\"code\":\"4711\"}";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = LauncherTest.startLauncher();
        click(home.findViewById(R.id.tool_add));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The second entry of the add menu, which the next check shows starts CaptureActivity.
        click(((ViewGroup) menu.getContentView()).getChildAt(1));
        Intent toScanner = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
        Camera camera = openPreview(activity);
        assertTrue(shadowOf(camera).isPreviewing());

        // An NV21 frame of the default 640x480 preview: the code in the middle of the grey plane.
        BitMatrix code = qr(text);
        // NV21 is a full-size luminance plane followed by interleaved chroma at a quarter size
        // each, so 307200 + 153600 = 460800 bytes. The fill value 128 leaves the chroma neutral,
        // and the loops then rewrite every luminance byte.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90 center the code, so frame pixel
                // (170, 90) shows module (0, 0).
                int cx = x - 170;
                int cy = y - 90;
                // Outside the code the luminance is 255, which leaves a white margin around it.
                boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
                frame[y * 640 + x] = dark ? 0 : (byte) 255;
            }
        }
        // Delivers the frame as if the open camera had captured it.
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful scan first shows the sweep_success dialog; the nickname prompt appears only
        // after that dialog is confirmed.
        confirm(shownDialog(R.id.alert_title, activity.getString(R.string.sweep_success)), null);
        Dialog nickname = shownDialog(R.id.alert_title, activity.getString(R.string.dev_setup_nickname));
        // The suggested nickname is the did's middle part: SCAN-200301-CAMA gives 200301.
        assertEquals("200301", ((EditText) nickname.findViewById(R.id.alert_input)).getHint().toString());
        confirm(nickname, "Front door");

        Device saved = DatabaseManager.getInstance().findDevice(did);
        assertEquals("Front door", saved.devNickName);
        assertEquals(2, saved.devType);
        // The raw QR text is stored under the did's key, and the did joins both FCM_DEVICES and
        // DPS_DEVICES.
        assertEquals(text, PreferenceUtils.getString(did));
        assertTrue(PreferenceUtils.getString("FCM_DEVICES").contains(did));
        assertTrue(PreferenceUtils.getString("DPS_DEVICES").contains(did));
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQrCodeInAPickedPictureAddsTheCameraAndAnotherFileGivesTheFailureToast() throws Exception {
        String did = "PICT-300401-QRIM";
        // The key=value form: d carries the did and t becomes devType 0, while the name in n is
        // not taken as the nickname.
        String text = "c=4711&d=" + did + "&n=Door&t=0";
        BitMatrix code = qr(text);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Written to the app's cache directory; the pick result later returns this file's Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity activity = scanner().get();
        click(activity.findViewById(R.id.scan_with_local_img));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // code.gif is never written, so this pick points at a file that does not exist. The
        // scanner answers with the qrcode_tip_failure toast and leaves no dialog showing.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(file.getParent(), "code.gif"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.qrcode_tip_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The same pick request answered again, this time with the real PNG.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        confirm(shownDialog(R.id.alert_title, activity.getString(R.string.dev_setup_nickname)), null);
        Device saved = DatabaseManager.getInstance().findDevice(did);
        // Confirmed without typing, so the suggested middle part 300401 is saved.
        assertEquals("300401", saved.devNickName);
        assertEquals(0, saved.devType);
        assertEquals(text, PreferenceUtils.getString(did));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlainDidIsAddedAsItIsAndTextInNoFormGivesTheQrError() {
        CaptureActivity activity = scanner().get();
        String error = activity.getString(R.string.qr_error);
        activity.handleQrResult("PLAN-400501-DIDS");
        confirm(shownDialog(R.id.alert_title, activity.getString(R.string.dev_setup_nickname)), null);
        // A bare did is saved as devType 1, and unlike the other forms no QR text is kept under
        // its key.
        assertEquals(1, DatabaseManager.getInstance().findDevice("PLAN-400501-DIDS").devType);
        assertEquals("", PreferenceUtils.getString("PLAN-400501-DIDS"));

        // Each of these texts is refused: the error dialog shows qr_error, and confirming it
        // finishes the scanner.
        for (String text : new String[]{"hello", "PLAN-400502", "{\"did\":\"PLAN-400503\",\"type\":1}",
                "c=1&d=PLAN&n=x&t=1", "https://shop.example.com/item?cat=5&id=88&pn=2&src=qr"}) {
            activity = scanner().get();
            activity.handleQrResult(text);
            confirm(shownDialog(R.id.alert_msg, error), null);
            // The text is the assertion message, so a failure names the input that caused it.
            assertTrue(text, activity.isFinishing());
        }
        // The only saved device is the bare did from the start of the test.
        assertEquals(1, DatabaseManager.getInstance().getDevices().size());
    }

    @Test
    public void theTorchFollowsItsButtonAndTheLightSensorAndAnIdleScannerCloses() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // Added to the shadow SensorManager before the scanner is built.
        shadowOf(sensors).addSensor(light);
        ActivityController<CaptureActivity> controller = scanner();
        CaptureActivity activity = controller.get();
        Camera camera = openPreview(activity);
        ImageView torch = activity.findViewById(R.id.button_openorcloseClick);
        click(torch);
        // Each click flips the torch, and the icon follows: mzw_camera_open while lit,
        // mzw_camera_close while off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.mzw_camera_open, shadowOf(torch.getDrawable()).getCreatedFromResId());
        click(torch);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.drawable.mzw_camera_close, shadowOf(torch.getDrawable()).getCreatedFromResId());

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{10f}).build());
        // A reading of 10 switches the torch on, and a reading of 1000 switches it off again.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{1000f}).build());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        controller.pause();
        // Pausing unregisters the light listener and releases the camera.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(shadowOf(camera).isReleased());
        // Back with its surface kept (a dialog over it), the scanner opens the camera again.
        controller.resume();
        // The scanner opens a new Camera object, so it is read from the field again.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(activity.getCameraManager(), "camera")).isPreviewing());
        controller.pause();

        // Left idle, before its preview comes up (the viewfinder then redraws every 10 ms).
        CaptureActivity idle = scanner().get();
        // After 4 minutes the scanner is still open; one more minute, 5 in all, closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertFalse(idle.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(idle.isFinishing());
    }
}
