/*
 * Lists folder names in a RecyclerView and marks one row as selected with a check image. Each
 * row's view sends its clicks to the adapter. The adapter uses the RecyclerView it was given to
 * find the clicked row's position, stores it as selectedPosition, passes it to the listener and
 * rebinds every row so the mark moves.
 */
package com.zenlavik.skycam.mian.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;

import java.util.ArrayList;

public class CloudFolderAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private OnItemClickListener itemClickListener;
    private ArrayList<String> folderNames;
    private RecyclerView recyclerView;

    /**
     * Index of the row showing the check image. Being an int field it starts at 0, so the first
     * row is marked before any click. It is public, so callers can read or preset it.
     */
    public int selectedPosition;

    class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView chooseView;

        private FolderViewHolder(View view){
            super(view);
            nameView = view.findViewById(R.id.folder_name);
            chooseView = view.findViewById(R.id.list_choose);
            // Every row reports clicks to the adapter itself, which maps the clicked view back to
            // a position in onClick.
            view.setOnClickListener(CloudFolderAdapter.this);
        }
    }

    public CloudFolderAdapter(ArrayList<String> folderNames, RecyclerView recyclerView) {
        this.folderNames = folderNames;
        this.recyclerView = recyclerView;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_video_folder_item, viewGroup, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(selectedPosition == position){
            ((FolderViewHolder)viewHolder).chooseView.setVisibility(View.VISIBLE);
        }else {
            ((FolderViewHolder)viewHolder).chooseView.setVisibility(View.GONE);
        }

        String folderName = folderNames.get(position);
        ((FolderViewHolder)viewHolder).nameView.setText(folderName);
    }

    @Override
    public int getItemCount() {
        return folderNames.size();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // Selection changes only when a listener is set. notifyDataSetChanged then rebinds all
            // rows, which hides the old check image and shows the new one.
            selectedPosition = recyclerView.getChildAdapterPosition(view);
            itemClickListener.onItemClick(selectedPosition);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
