package com.zenlavik.skycam.mian.live.setup.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;

/**
 * Single-choice list of recording lengths, with a check mark on selectedPosition. One click
 * listener serves every row, and the clicked row's position is looked up from the RecyclerView.
 * The mark stays where it is: the screen closes once the camera takes the new length.
 */
public class RecTimeAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private OnItemClickListener itemClickListener;
    private String[] items;
    private RecyclerView recyclerView;

    public int selectedPosition;

    class RecTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView chooseView;

        private RecTimeViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.folder_name);
            chooseView = view.findViewById(R.id.list_choose);
            view.setOnClickListener(RecTimeAdapter.this);
        }
    }

    public RecTimeAdapter(String[] items, RecyclerView recyclerView) {
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_video_folder_item, viewGroup, false);
        return new RecTimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((RecTimeViewHolder) viewHolder).chooseView.setVisibility(selectedPosition == i ? View.VISIBLE : View.GONE);
        ((RecTimeViewHolder) viewHolder).nameView.setText(items[i]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(recyclerView.getChildAdapterPosition(view));
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
