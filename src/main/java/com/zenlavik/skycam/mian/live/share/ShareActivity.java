/*
 * Drives sharing through requests on App.doorBell. The answers come back as CameraState events,
 * handled by type on the main thread: 6 refills the user list, 7 asks for the list again, 5 shows
 * the QR or a toast, and 13 and 15 show error dialogs. EventBus registration in initViews has to
 * come before the first list request, and release undoes it.
 */
package com.zenlavik.skycam.mian.live.share;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bellaLio.DoorBell;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.event.CameraState;
import com.zenlavik.skycam.mian.live.share.adapter.ShareAdapter;
import com.zenlavik.skycam.ui.LineItemDecotation;
import com.zenlavik.skycam.ui.dialog.QrCodeDialog;
import com.zenlavik.skycam.ui.dialog.TextInputDialog;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users the device passed in under "DEVICE" is shared with, as the camera lists them. A user
 * can be removed, and the device shared with a new one: the camera gives a code for the new
 * user's nickname, and a QR of {did, type, name, code} lets the scanner on the other phone add
 * the device and log in with that code. Opened from the live view, with App.doorBell logged in as
 * admin; the live view keeps that connection.
 */
public class ShareActivity extends BaseActivity {

    /**
     * Width and height in pixels, used for both the encoded matrix and the bitmap.
     */
    private static final int QR_SIZE = 400;

    private Device device;
    /**
     * Also the adapter's backing list, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private final List<AuthUser> users = new ArrayList<>();
    private ShareAdapter adapter;
    /**
     * The nickname of the last code asked for; the camera's reply carries only the code.
     */
    private String shareName;

    /**
     * One row of the list, filled from the camera's JSON; userId is what a removal sends back.
     */
    public static class AuthUser {
        public String nickName;
        public String userId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(findViewById(R.id.toolbar));
        // Read once here; showQrCode takes the QR's code and type from it.
        device = (Device) getIntent().getSerializableExtra("DEVICE");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineItemDecotation(this, LinearLayoutManager.VERTICAL));
        // The camera knows this phone by its UUID, so its own row gets no delete button.
        adapter = new ShareAdapter(this, users, PreferenceUtils.getString("UUID"));
        // The tapped row's userId goes to a confirmation dialog before anything is sent to the
        // camera.
        adapter.setOnItemClickListener(position -> confirmRemove(users.get(position).userId));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.return_back).setOnClickListener(v -> finish());
        findViewById(R.id.share_add_user).setOnClickListener(v -> askNickname());
    }

    @Override
    protected void initViews() {
        // Registered before the request below, so the type 6 reply has a subscriber when it
        // arrives.
        EventBus.getDefault().register(this);
        // type 6 brings the list
        App.doorBell.getAuthUsers();
    }

    private void confirmRemove(String userId) {
        new TextMessageDialog(this)
                .setTitle(getString(R.string.remind))
                .setMessage(getString(R.string.share_remove_user))
                .setListener(new TextMessageDialog.ChoiceListener() {
                    @Override
                    public void onConfirm() {
                        // Only the confirm path sends the removal; its type 7 reply triggers the
                        // refresh.
                        App.doorBell.removeAuthUser(userId);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    private void askNickname() {
        new TextInputDialog(this)
                .setTitle(getString(R.string.share_nickname))
                .setInputListener(name -> {
                    // An empty name shares nothing.
                    if (!name.equals("")) {
                        shareName = name;
                        App.doorBell.getAuthCode(name);
                    }
                }).show();
    }

    /**
     * The QR holds the text that CaptureActivity.handleQrResult reads, and that the live view
     * later reads back (name, code) to pass doAuth.
     */
    private void showQrCode(String code) {
        try {
            JSONObject qr = new JSONObject();
            qr.put("did", device.devCode);
            qr.put("type", device.devType);
            qr.put("name", shareName);
            qr.put("code", code);
            // Encodes the JSON text as a QR_SIZE by QR_SIZE matrix of dark and light modules.
            BitMatrix matrix = new QRCodeWriter().encode(qr.toString(), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int i = 0; i < pixels.length; i++) {
                // Walks the pixels row by row, with x = i % QR_SIZE and y = i / QR_SIZE, so i =
                // 401 is x 1, y 1. Dark modules become black pixels and light ones white.
                pixels[i] = matrix.get(i % QR_SIZE, i / QR_SIZE) ? Color.BLACK : Color.WHITE;
            }
            // createBitmap reads the array in the same row-major order, one ARGB int per pixel.
            Bitmap bitmap = Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            new QrCodeDialog(this).setQrBitmap(bitmap).show();
        } catch (JSONException | WriterException e) {
            e.printStackTrace();
        }
    }

    private void showErrorDialog(int msg) {
        new TextMessageDialog(this)
                .setHideCancel(true)
                .setTitle(getString(R.string.remind))
                .setMessage(getString(msg))
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(CameraState e) {
        Logger.log("ShareActivity", " onPlayerEvent msg ：" + e.getType());
        switch (e.getType()) {
            case 5:
                // For type 5 the result code comes in the stream-type field and the share code
                // itself in the nickname field.
                if (e.getStreamType() == DoorBell.CODE_SHARE_SUCC) {
                    showQrCode(e.getNickname());
                } else {
                    // Any failure other than the maximum-users code gets the general failure text.
                    AppContext.showToast(getString(e.getStreamType() == DoorBell.CODE_MAX_SHARED_USER
                            ? R.string.share_max_user : R.string.share_failed), false);
                }
                break;
            case 6:
                // [{"nickName":..,"userId":..},..]; no list when the camera could not be asked
                users.clear();
                if (e.getSerial() != null) {
                    try {
                        JSONArray array = new JSONArray(e.getSerial());
                        for (int i = 0; i < array.length(); i++) {
                            AuthUser user = new AuthUser();
                            user.nickName = array.getJSONObject(i).getString("nickName");
                            user.userId = array.getJSONObject(i).getString("userId");
                            users.add(user);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                // Runs on every type 6 reply, including the empty and partial cases.
                adapter.notifyDataSetChanged();
                break;
            case 7:
                // Removed or not, the list shows what the camera now holds.
                App.doorBell.getAuthUsers();
                break;
            case 13:
                showErrorDialog(R.string.device_state_error);
                break;
            case 15:
                showErrorDialog(R.string.set_error_many_prople);
                break;
            default:
                break;
        }
    }

    @Override
    protected void release() {
        // The check limits the unregister to a subscriber that initViews actually registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        // The exit transition is set after super.finish, so it applies to the back arrow and every
        // other path that ends here.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }
}
