/*
 * Binds a list of Device objects to list rows, each showing the device's image (loaded by its
 * devCode) and its nickname. The adapter reads the list it was given at construction on every
 * call, so the row count and contents follow that list when the list view next refreshes. getView
 * inflates a row only when no recycled view is offered and caches its two child views in a holder
 * stored as the row's tag.
 */
package com.zenlavik.skycam.mian.live.player.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.utils.AppContext;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the caller's later edits show up after the list view
     * refreshes.
     */
    private ArrayList<Device> devices;

    public DeviceListAdapter(ArrayList<Device> devices) {
        this.devices = devices;
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    /**
     * A position outside 0 to size-1 throws, as ArrayList.get does.
     */
    public Device getDevice(int position) {
        return (this.devices.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions themselves, so an id names a slot, not a particular device.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final DeviceViewHolder holder;
        // A null view means nothing can be recycled, so inflate once and store the looked-up views
        // in the tag to skip findViewById on later binds.
        if (view == null) {
            view = AppContext.inflate(AppContext.getContext(), R.layout.list_item_panel_devs);
            holder = new DeviceViewHolder();
            holder.nickNameView = (TextView) view.findViewById(R.id.tv_devNickName);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_devimg);
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder) view.getTag();

        }

        // Runs for new and recycled rows alike, so every row shows the image and nickname for its
        // current position.
        AppContext.loadDeviceImage(holder.imageView, devices.get(position).devCode);
        holder.nickNameView.setText(devices.get(position).devNickName);
        return view;
    }


    /**
     * Cached child views of one row, kept as that row's tag.
     */
    class DeviceViewHolder {
        private ImageView imageView;
        private TextView nickNameView;
    }

}
