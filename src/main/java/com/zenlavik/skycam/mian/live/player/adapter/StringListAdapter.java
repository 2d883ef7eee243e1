/*
 * Shows a fixed array of strings as single-text rows in a list, reusing row views through a holder
 * stored in each view's tag. getItem and getLabel both index the array directly, and item ids
 * equal positions.
 */
package com.zenlavik.skycam.mian.live.player.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.utils.AppContext;

public class StringListAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount reads its length, and is held by reference rather than
     * copied.
     */
    private String[] items;
    public int selectedIndex;

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    public StringListAdapter(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    public String getLabel(int position) {
        return (this.items[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final StringViewHolder holder;
        // Only a fresh row is inflated and has its text view cached; a recycled row reuses the
        // holder from its tag and just gets new text.
        if (view == null) {
            view = AppContext.inflate(AppContext.getContext(), R.layout.list_item_panel_right);
            holder = new StringViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.panel_right_item);
            view.setTag(holder);
        } else {
            holder = (StringViewHolder) view.getTag();
        }

        holder.textView.setText(items[position]);
        return view;
    }


    class StringViewHolder {
        private TextView textView;
    }
}
