/*
 * Binds a list of CloudFile recordings to cards showing the record time, an optional duration and
 * a type label with an icon, and highlights one selected card in gray. Clicks on a card come back
 * to the adapter, which resolves the card's position through the RecyclerView, stores it, reports
 * it to the listener and rebinds all cards. Entries of type -1 take their label from text supplied
 * at runtime through setLogLabel rather than from a resource.
 */
package com.zenlavik.skycam.mian.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.CloudFile;
import com.zenlavik.skycam.utils.AppContext;

import java.util.ArrayList;
import java.util.Locale;

public class CloudVideoAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private OnVideoItemClickListener itemClickListener;
    private ArrayList<CloudFile> files;
    private RecyclerView recyclerView;
    /**
     * Label shown for entries whose recType is -1. It is set through setLogLabel.
     */
    private String logLabel;

    /**
     * Card drawn with a gray background; all others are transparent. It starts at 0 and
     * setLogLabel resets it to 0.
     */
    public int selectedPosition;

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView recTimeView;
        private TextView recLenView;
        private TextView lenView;
        private TextView recTypeView;
        private ImageView recImgView;

        private VideoViewHolder(View view) {
            super(view);
            recTimeView = view.findViewById(R.id.rec_time);
            recLenView = view.findViewById(R.id.rec_len);
            lenView = view.findViewById(R.id.len);
            recTypeView = view.findViewById(R.id.rec_type);
            recImgView = view.findViewById(R.id.rec_img);
            view.setOnClickListener(CloudVideoAdapter.this);
        }
    }

    public CloudVideoAdapter(ArrayList<CloudFile> files, RecyclerView recyclerView) {
        this.files = files;
        this.recyclerView = recyclerView;
    }

    public void setLogLabel(String logLabel) {
        this.logLabel = logLabel;
        // Setting the label also moves the highlight back to the first card. No notify call is
        // made here, so the change shows on the next rebind.
        selectedPosition = 0;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_video_card_item, viewGroup, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (selectedPosition == position) {
            viewHolder.itemView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.gray));
        } else {
            viewHolder.itemView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.transparent));
        }

        CloudFile file = files.get(position);
        StringBuilder stringBuilder = new StringBuilder();
        // recTime must hold at least six characters, read as HHMMSS. For example, 143005 becomes "
        // 14:30:05" with a leading space. A shorter string makes substring throw.
        stringBuilder.append(" ").append(file.recTime.substring(0, 2)).append(":").append(file.recTime.substring(2, 4)).append(":").append(file.recTime.substring(4, 6));
        ((VideoViewHolder)viewHolder).recTimeView.setText(stringBuilder.toString());
        // An empty recLength hides both the duration value and its caption, so formatDuration only
        // receives non-empty strings.
        if (file.recLength.equals("")) {
            ((VideoViewHolder)viewHolder).recLenView.setVisibility(View.GONE);
            ((VideoViewHolder)viewHolder).lenView.setVisibility(View.GONE);
        } else {
            ((VideoViewHolder)viewHolder).recLenView.setVisibility(View.VISIBLE);
            ((VideoViewHolder)viewHolder).lenView.setVisibility(View.VISIBLE);
            ((VideoViewHolder)viewHolder).recLenView.setText(formatDuration(file.recLength));
        }

        // Each recType from -1 to 2 picks the type text and icon. Type -1 uses the runtime
        // logLabel instead of a string resource.
        if (file.recType == -1) {
            ((VideoViewHolder)viewHolder).recTypeView.setText(logLabel);
            ((VideoViewHolder)viewHolder).recImgView.setImageResource(R.drawable.rec_log);
        } else if (file.recType == 0) {
            ((VideoViewHolder)viewHolder).recTypeView.setText(R.string.push_type_0);
            ((VideoViewHolder)viewHolder).recImgView.setImageResource(R.drawable.push_type_0);
        } else if (file.recType == 1) {
            ((VideoViewHolder)viewHolder).recTypeView.setText(R.string.push_type_4);
            ((VideoViewHolder)viewHolder).recImgView.setImageResource(R.drawable.push_type_3);
        } else if (file.recType == 2) {
            ((VideoViewHolder)viewHolder).recTypeView.setText(R.string.push_type_2);
            ((VideoViewHolder)viewHolder).recImgView.setImageResource(R.drawable.push_type_2);
        }
    }

    /**
     * Turns a count of seconds into MM:SS, padding each part below 10 with a leading zero. For
     * example, "125" gives 2 min 5 s, i.e. "02:05". Minutes are not capped, so "6000" gives
     * "100:00". A non-numeric string makes parseInt throw NumberFormatException.
     */
    private String formatDuration(String duration) {
        int len = Integer.parseInt(duration);
        int min = len / 60;
        int sec = len - min * 60;
        String minString, secString;
        if (min < 10) {
            minString = String.format(Locale.getDefault(), "0%d", min);
        } else {
            minString = String.format(Locale.getDefault(), "%d", min);
        }
        if (sec < 10) {
            secString = String.format(Locale.getDefault(), "0%d", sec);
        } else {
            secString = String.format(Locale.getDefault(), "%d", sec);
        }
        return String.format("%s:%s", minString, secString);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // Works the same way as the folder list: nothing changes unless a listener is set, and
            // a full rebind moves the gray highlight.
            selectedPosition = recyclerView.getChildAdapterPosition(view);
            itemClickListener.onItemClick(selectedPosition);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnVideoItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnVideoItemClickListener {
        void onItemClick(int position);
    }
}
