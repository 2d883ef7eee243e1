/*
 * Shows a list of SSID strings as rows, marks one row as selected with a check icon, and reports
 * taps to a listener. Rows are made and filled through onCreateViewHolder and onBindViewHolder.
 * Each holder registers the adapter itself as its click handler, so onClick is the single entry
 * point for taps. selectedIndex is shared between binding and clicking: onClick updates it and
 * calls notifyDataSetChanged, and the rebind then shows the icon only on the row whose position
 * equals it.
 */
package com.zenlavik.skycam.mian.config.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;

import java.util.ArrayList;

public class ConfigWifiListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<String> ssids = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    /**
     * Starts at 0, so the first row shows as selected before any tap.
     */
    private int selectedIndex = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolderViewHolder((FolderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    /**
     * Keeps the caller's list itself rather than a copy. The RecyclerView is needed so onClick can
     * map a tapped view back to its holder and position.
     */
    public ConfigWifiListAdapter(ArrayList<String> list, RecyclerView recyclerView) {
        ssids = list;
        this.recyclerView = recyclerView;
    }

    public FolderViewHolder createFolderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_video_folder_item, parent, false);
        return new FolderViewHolder(view);
    }

    public void bindFolderViewHolder(FolderViewHolder folderViewHolder, int position) {
        // The icon is set both ways because a recycled holder may still show it from an earlier
        // row.
        if (selectedIndex == position) {
            folderViewHolder.chooseIcon.setVisibility(View.VISIBLE);
        } else{
            folderViewHolder.chooseIcon.setVisibility(View.GONE);
        }
        String ssid = ssids.get(position);
        folderViewHolder.folderName.setText(ssid);
    }

    @Override
    public int getItemCount() {
        return ssids.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored entirely, including the change of highlight.
        if (itemClickListener != null) {
            // getChildAt takes an index among the currently attached child views. The view at
            // selectedIndex has its icon hidden before the full rebind below.
            View lastSelect = recyclerView.getChildAt(selectedIndex);
            if (lastSelect != null) {
                final FolderViewHolder folderViewHolder = (FolderViewHolder) recyclerView.getChildViewHolder(lastSelect);
                folderViewHolder.chooseIcon.setVisibility(View.GONE);
            }
            final FolderViewHolder folderViewHolder = (FolderViewHolder) recyclerView.getChildViewHolder(v);
            folderViewHolder.chooseIcon.setVisibility(View.VISIBLE);
            int index = recyclerView.getChildAdapterPosition(v);
            // getChildAdapterPosition gives a negative value when the view has no adapter
            // position. In that case the old selection is kept and reported to the listener again.
            if (index >= 0) {
                selectedIndex = index;
            }
            itemClickListener.onItemClick(selectedIndex);
            notifyDataSetChanged();
        }
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView folderName;
        private ImageView chooseIcon;

        private FolderViewHolder(View view) {
            super(view);
            folderName = (TextView) view.findViewById(R.id.folder_name);
            chooseIcon = (ImageView) view.findViewById(R.id.list_choose);
            // Every row shares the outer adapter as its click listener.
            view.setOnClickListener(ConfigWifiListAdapter.this);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
