/*
 * Shows a list of users, each with a nickname and a delete button, and reports a delete tap to one
 * listener by list position. The adapter reads the list reference it was given on every bind and
 * count, so changes to that list appear once the caller notifies the adapter. The button is hidden
 * for the nickname "admin" and for the entry whose user id equals the id passed to the
 * constructor.
 */
package com.zenlavik.skycam.mian.live.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.mian.live.share.ShareActivity;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;
    private Context context;
    private List<ShareActivity.AuthUser> users;
    private String currentUser;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShareViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    public ShareAdapter(Context context, List<ShareActivity.AuthUser> users, String currentUser) {
        this.context = context;
        this.users = users;
        this.currentUser = currentUser;
    }

    public ShareViewHolder inflateItem(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recyclerview_share_item, parent, false);
        return new ShareViewHolder(itemView);
    }

    /**
     * The click lambda captures the position from bind time, not click time. The listener is read
     * on each tap, so a listener set after binding still gets clicks.
     */
    public void bindItem(ShareViewHolder holder, final int position) {
        String userName = users.get(position).nickName;
        final String userId = users.get(position).userId;
        // the admin and the current user cannot be removed
        if (userName.equals("admin")|| userId.equals(currentUser)) {
            // Both branches set visibility because a recycled holder keeps the visibility of the
            // row it showed before.
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        holder.userNameView.setText(userName);
        holder.deleteButton.setOnClickListener(view -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Only one listener is held: a new call replaces the old one, and null stops taps from being
     * reported.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Looks up the name text and delete button once per inflated row, so binding does not search
     * the view tree again.
     */
    class ShareViewHolder extends RecyclerView.ViewHolder {
        private TextView userNameView;
        private Button deleteButton;

        private ShareViewHolder(View itemView) {
            super(itemView);
            userNameView = (TextView) itemView.findViewById(R.id.share_user);
            deleteButton = (Button) itemView.findViewById(R.id.share_delete);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
