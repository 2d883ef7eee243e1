/*
 * Asks for one line of text in a dialog with a title, an input field, a confirm button and an
 * optional cancel image. The chained setters only store values. onCreate applies the touch-outside
 * flag, and initViews pushes the title, hint, input type and cancel visibility into the views, so
 * setters called after the first show change nothing on screen. On confirm the trimmed text goes
 * to the InputListener, or the trimmed hint when the field is empty, and then the dialog
 * dismisses.
 */
package com.zenlavik.skycam.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;

public class TextInputDialog extends Dialog implements View.OnClickListener {

    private EditText inputField;
    private TextView titleView;
    private Button confirmButton;
    private ImageView cancelButton;

    /**
     * -1 means not set, and then initViews keeps the input type defined by the layout.
     */
    private int inputType = -1;
    private String hint;
    private String title;
    /** 不显示取消按钮 */
    private boolean hideCancel = false;
    /** 触摸对话框外部是否可取消 */
    private boolean cancelable = true;

    private InputListener listener;

    public TextInputDialog(Context context) {
        super(context, R.style.customDialog);
    }

    public TextInputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 设置提示文字
     */
    public TextInputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    /**
     * 设置输入类型
     * @param inputType InputType.TYPE_TEXT_VARIATION_PASSWORD  ...
     */
    public TextInputDialog setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    /**
     * 设置触摸屏幕外是否可取消
     */
    public TextInputDialog setTouchOutsideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 隐藏取消按钮
     */
    public TextInputDialog setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_text_input);
        setCanceledOnTouchOutside(cancelable);

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.alert_title);
        inputField = (EditText) findViewById(R.id.alert_input);
        confirmButton = (Button) findViewById(R.id.alert_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (ImageView) findViewById(R.id.alert_cancel);
        cancelButton.setOnClickListener(this);

        if (inputType != -1) {
            inputField.setInputType(inputType);
        }
        // This runs even when hint is null, which clears any hint the layout defines, and then an
        // empty field sends an empty string on confirm.
        inputField.setHint(hint);

        // 标题
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // 取消按钮
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel never reaches the listener; it only closes the dialog.
            case R.id.alert_cancel:
                dismiss();
                break;
            case R.id.alert_confirm:
                if (listener != null) {
                    // The text is trimmed first, so input made only of spaces counts as empty.
                    String output = inputField.getText().toString().trim();
                    // 如果没有输入则判定为输入提示文字
                    if (output.equals("") && inputField.getHint() != null) {
                        output = inputField.getHint().toString().trim();
                    }

                    listener.onConfirm(output);
                }

                dismiss();
                break;
        }
    }

    public TextInputDialog setInputListener(InputListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 输入确认监听接口
     */
    public interface InputListener {
        void onConfirm(String input);
    }
}
