/*
 * Shows a title and a message with a confirm button and an optional cancel image, set up through
 * chained setters that return the dialog. The stored values reach the views only in onCreate and
 * initViews, so they must be set before the first show. Each button calls the matching
 * ChoiceListener method, when a listener is set, and then dismisses.
 */
package com.zenlavik.skycam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;

/**
 * 提示信息对话框
 */
public class TextMessageDialog extends Dialog implements View.OnClickListener {

    private ChoiceListener listener;

    private String title;
    private String message;

    private boolean hideCancel = false;
    /**
     * Passed to setCanceledOnTouchOutside. Closing by an outside touch calls neither listener
     * method, because only onClick reports to the listener.
     */
    private boolean cancelable = true;

    public TextMessageDialog(Context context) {
        super(context, R.style.customDialog);
    }

    public TextMessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TextMessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TextMessageDialog setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
        return this;
    }

    public TextMessageDialog setTouchOutsideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_text_msg);
        setCanceledOnTouchOutside(cancelable);

        initViews();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.alert_title);
        TextView messageView = (TextView) findViewById(R.id.alert_msg);
        Button okBtn = (Button) findViewById(R.id.alert_confirm);
        okBtn.setOnClickListener(this);
        ImageView cancelBtn = (ImageView) findViewById(R.id.alert_cancel);
        cancelBtn.setOnClickListener(this);

        // The message is set even when it is null, which leaves the body empty.
        messageView.setText(message);
        // A null or empty title keeps the title text from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (hideCancel) {
            cancelBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Here cancel reports to the listener before dismissing, unlike in the input dialog.
            case R.id.alert_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.alert_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    public TextMessageDialog setListener(ChoiceListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 确认/取消监听接口
     */
    public interface ChoiceListener {
        void onConfirm();
        void onCancel();
    }
}
