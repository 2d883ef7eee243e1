/*
 * Builds its rows in code inside a vertical LinearLayout that is the popup's whole content.
 * addItems and setOnMenuItemClickListener return the popup, so calls can be chained before it is
 * shown.
 */
package com.zenlavik.skycam.index.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlavik.skycam.R;

import java.util.List;

/**
 * The popup under the toolbar's add button: one row per item, icon and text. A tap closes it and
 * hands the row's position, in the order the items were added, to the listener.
 */
public class TRPopupMenu extends PopupWindow {
    private final Activity activity;
    private final LinearLayout content;
    private OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    public TRPopupMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or back closes it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public TRPopupMenu addItems(List<TRMenuItem> items) {
        for (TRMenuItem item : items) {
            // The position is the row count before this row is added, so numbering continues
            // across calls: two items and then one more get 0, 1 and 2.
            final int position = content.getChildCount();
            // Inflated against content so the row gets LinearLayout params, but attached only by
            // the addView below.
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.popup_menu_item, content, false);
            row.setText(item.text);
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            // The popup is dismissed before the listener runs. The listener is read at tap time,
            // so setting it after addItems still works.
            row.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onMenuItemClick(position);
                }
            });
            content.addView(row);
        }
        return this;
    }

    public TRPopupMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
