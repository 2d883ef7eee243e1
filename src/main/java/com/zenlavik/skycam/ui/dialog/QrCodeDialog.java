/*
 * Shows a QR code bitmap in a dialog with a confirm button and a cancel image. setQrBitmap and
 * setListener only store values and return the dialog for chaining. onCreate inflates the layout,
 * and initViews copies the stored bitmap into the image view, so the bitmap must be set before the
 * dialog is first shown. Confirm calls the listener, if one is set, and then dismisses; cancel
 * only dismisses.
 */
package com.zenlavik.skycam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenlavik.skycam.R;

/**
 * 二维码显示对话框
 */
public class QrCodeDialog extends Dialog implements View.OnClickListener {

    private ConfirmListener listener;
    /**
     * Read only once, in initViews, so setting it after the dialog has been created does not
     * change the image.
     */
    private Bitmap qrBitmap;

    public QrCodeDialog(Context context) {
        super(context, R.style.customDialog);
    }

    public QrCodeDialog setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_generate_code);
        setCanceledOnTouchOutside(true);

        initViews();
    }

    private void initViews() {
        Button confirmButton = (Button) findViewById(R.id.alert_confirm);
        confirmButton.setOnClickListener(this);
        ImageView cancelButton = (ImageView) findViewById(R.id.alert_cancel);
        cancelButton.setOnClickListener(this);

        ImageView qrImage = (ImageView) findViewById(R.id.img_qr_code);
        qrImage.setImageBitmap(qrBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_cancel:
                dismiss();
                break;
            // The listener runs before dismiss, so while it runs the dialog is still showing.
            case R.id.alert_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    public QrCodeDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 确认监听接口
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
