/*
 * Binds push messages to RecyclerView rows, with one footer row after the last message when the
 * list is not empty. The list is shared with its owner, which changes it and calls the notify
 * methods; editMode, allChecked and footerVisible are read at bind time. In edit mode each row
 * shows a check box whose taps update selectedPositions and post the count; otherwise a play
 * button opens CloudVideoActivity for that message. deleteSelected removes the selected rows from
 * the list and the database.
 */
package com.zenlavik.skycam.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.event.ConfigState;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.mian.live.CloudVideoActivity;
import com.zenlavik.skycam.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Shows check boxes instead of play controls; while it is false, binding clears each row's
     * isDeleteCheck.
     */
    public boolean editMode = false;
    /**
     * Set by the owner, which selects rows appended while it is true.
     */
    public boolean selectAll = false;
    /**
     * Makes every bound check box show as checked; unchecking any single box clears it.
     */
    public boolean allChecked = false;
    /**
     * Controls only whether the footer row is visible when bound; the footer is counted either
     * way.
     */
    public boolean footerVisible = false;

    /**
     * Indices into messages of the checked rows, in tap order until deleteSelected sorts them.
     */
    public ArrayList<Integer> selectedPositions = new ArrayList<>();

    /**
     * Sorts positions in ascending order; it is built on the first delete.
     */
    private Comparator<Integer> positionOrder;
    private List<PushMessage> messages;
    private Activity activity;

    public MessageAdapter(Activity activity, List<PushMessage> messages) {
        this.messages = messages;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Type 1 is a message row; any other type gets the footer layout.
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.recycleview_message_item, parent, false);
            viewHolder = new ItemViewHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.recycleview_item_foot, parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            PushMessage message = messages.get(position);
            ItemViewHolder itemViewHolder = ((ItemViewHolder) viewHolder);

            if (editMode) {
                itemViewHolder.checkBox.setVisibility(View.VISIBLE);
                // Checked when select-all is on or when the message itself is marked.
                itemViewHolder.checkBox.setChecked(allChecked || message.isDeleteCheck);
                itemViewHolder.playButton.setVisibility(View.GONE);
                itemViewHolder.playIcon.setVisibility(View.GONE);
                itemViewHolder.playText.setVisibility(View.GONE);
            } else {
                // Leaving edit mode unmarks a row as soon as it is rebound.
                message.isDeleteCheck = false;
                itemViewHolder.checkBox.setVisibility(View.GONE);
                itemViewHolder.playButton.setVisibility(View.VISIBLE);
                itemViewHolder.playIcon.setVisibility(View.VISIBLE);
                itemViewHolder.playText.setVisibility(View.VISIBLE);
            }

            itemViewHolder.devNameText.setText(message.getDevice().devNickName);

            // pushType is matched against spellings of four kinds; a type that matches none sets a
            // null icon and null text.
            String type = null;
            Drawable drawable = null;
            if (message.pushType.equals("设备上线") || message.pushType.equalsIgnoreCase("DEVICE START") ||
                    message.pushType.equals("장비 온리인") || message.pushType.equalsIgnoreCase("Online") ||
                    message.pushType.equalsIgnoreCase("En ligne") || message.pushType.equals("設備上線") ||
                    message.pushType.equals("装置のオンライン")) {
                type = activity.getResources().getString(R.string.push_type_0);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_0);
            }
            if (message.pushType.equals("未接来电") || message.pushType.equalsIgnoreCase("MISSED CALL") || message.pushType.equals("부재중 전화") ||
                    message.pushType.equalsIgnoreCase("Anrufe in Abwesenheit") || message.pushType.equalsIgnoreCase("Appel manqué") ||
                    message.pushType.equals("未接來電") || message.pushType.equals("未応答着信")) {
                type = activity.getResources().getString(R.string.push_type_1);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_1);
            }
            if (message.pushType.equals("移动侦测") || message.pushType.equalsIgnoreCase("MOTION DETECTION") || message.pushType.equals("모션 검출") ||
                    message.pushType.equalsIgnoreCase("Bewegungserkennung") || message.pushType.equalsIgnoreCase("Détection de mouvement") ||
                    message.pushType.equals("移動偵測") || message.pushType.equals("移動検査")) {
                type = activity.getResources().getString(R.string.push_type_2);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_2);
            }
            if (message.pushType.equals("已接来电") || message.pushType.equalsIgnoreCase("ANSWERED CALL") || message.pushType.equals("이미 받은 전화") ||
                    message.pushType.equalsIgnoreCase("Angenommene Anrufe") || message.pushType.equalsIgnoreCase("Appel répondu") ||
                    message.pushType.equals("已接來電") || message.pushType.equals("すでに着信")) {
                type = activity.getResources().getString(R.string.push_type_3);
                drawable = activity.getResources().getDrawable(R.drawable.push_type_3);
            }
            itemViewHolder.typeIcon.setBackground(drawable);
            itemViewHolder.typeText.setText(type);

            StringBuilder date = new StringBuilder();
            try {
                // pushTs is read as yyyyMMddHHmmss and shown as yyyy-MM-dd HH:mm:ss, with
                // everything after index 12 taken as seconds. A stamp shorter than 12 characters
                // throws here, and whatever was appended before the failure is shown.
                date.append(message.pushTs.substring(0, 4))
                        .append("-")
                        .append(message.pushTs.substring(4, 6))
                        .append("-")
                        .append(message.pushTs.substring(6, 8))
                        .append(" ")
                        .append(message.pushTs.substring(8, 10))
                        .append(":")
                        .append(message.pushTs.substring(10, 12))
                        .append(":")
                        .append(message.pushTs.substring(12));
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemViewHolder.dateText.setText(date.toString());

            // The tag carries the position so onClick can find the message; it is reset on each
            // bind because holders are recycled.
            itemViewHolder.checkBox.setOnClickListener(this);
            itemViewHolder.checkBox.setTag(position);

            if (!editMode) {
                // Play controls appear only when pushTime is neither empty nor all zeros; in edit
                // mode they stay hidden from the branch above.
                if (!message.pushTime.equals("") && !message.pushTime.equals("00000000000000")) {
                    itemViewHolder.playButton.setVisibility(View.VISIBLE);
                    itemViewHolder.playIcon.setVisibility(View.VISIBLE);
                    itemViewHolder.playText.setVisibility(View.VISIBLE);
                    itemViewHolder.playButton.setOnClickListener(this);
                    itemViewHolder.playButton.setTag(position);
                } else {
                    itemViewHolder.playButton.setVisibility(View.GONE);
                    itemViewHolder.playIcon.setVisibility(View.GONE);
                    itemViewHolder.playText.setVisibility(View.GONE);
                }
            }

        } else {
            // The footer row is always present but is shown only while footerVisible is set.
            if (footerVisible) {
                viewHolder.itemView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Both clickable views carry their bound position as their tag.
        int pos = (int) view.getTag();
        PushMessage message = messages.get(pos);
        switch (view.getId()) {
            case R.id.message_check:
                // Toggling adds or removes the position; the Integer cast makes remove drop that
                // value rather than the element at that index. Unchecking a row also clears
                // allChecked.
                message.isDeleteCheck = !message.isDeleteCheck;
                if (message.isDeleteCheck) {
                    selectedPositions.add(pos);
                } else {
                    selectedPositions.remove((Object) pos);
                    allChecked = false;
                }
                ConfigState state = new ConfigState(2);
                state.setLabel(String.format(Locale.getDefault(), "%s%d", activity.getString(R.string.choose_count), selectedPositions.size()));
                EventBus.getDefault().post(state);
                break;
            case R.id.message_video_play:
                /*
                  0 => 设备上线
                  1 => 未接来电 / 已接来电
                  2 => 移动侦测
                 */
                int type = -1;
                String typeStr = message.pushType;
                if (typeStr.equals("设备上线") || typeStr.equalsIgnoreCase("DEVICE START") ||
                        typeStr.equals("장비 온리인") || typeStr.equalsIgnoreCase("Online") ||
                        typeStr.equalsIgnoreCase("En ligne") || typeStr.equals("設備上線") ||
                        typeStr.equals("装置のオンライン")) {
                    type = 0;
                }
                if (typeStr.equals("未接来电") || typeStr.equalsIgnoreCase("MISSED CALL") ||
                        typeStr.equals("부재중 전화") || typeStr.equalsIgnoreCase("Anrufe in Abwesenheit") ||
                        typeStr.equalsIgnoreCase("Appel manqué") || typeStr.equals("未接來電") ||
                        typeStr.equals("未応答着信") || typeStr.equals("已接来电") ||
                        typeStr.equalsIgnoreCase("ANSWERED CALL") || typeStr.equals("이미 받은 전화") ||
                        typeStr.equalsIgnoreCase("Angenommene Anrufe") || typeStr.equalsIgnoreCase("Appel répondu") ||
                        typeStr.equals("已接來電") || typeStr.equals("すでに着信")) {
                    type = 1;
                }
                if (typeStr.equals("移动侦测") || typeStr.equalsIgnoreCase("MOTION DETECTION") ||
                        typeStr.equals("모션 검출") || typeStr.equalsIgnoreCase("Bewegungserkennung") ||
                        typeStr.equalsIgnoreCase("Détection de mouvement") || typeStr.equals("移動偵測") ||
                        typeStr.equals("移動検査")) {
                    type = 2;
                }
                // Opens CloudVideoActivity with the device, the pushTime, the kind code and a flag
                // marking the launch as coming from this list, sliding in from the right.
                Intent intent = new Intent(activity, CloudVideoActivity.class);
                intent.putExtra("DEVICE", message.getDevice());
                intent.putExtra("PUSHMESSAGE", message.pushTime);
                intent.putExtra("TYPE", type);
                intent.putExtra("ISFROMMESSAGE", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, not even the footer; otherwise the footer adds one row.
        if (messages.size() == 0) {
            return 0;
        } else {
            return messages.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, type 0.
        if (position + 1 == getItemCount()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns the number of messages left, or -1 when nothing was selected; either way it leaves
     * edit mode.
     */
    public int deleteSelected() {
        int messageSize;
        editMode = false;
        if (selectedPositions.size() == 0) {
            messageSize = -1;
        } else {
            if (positionOrder == null) {
                positionOrder = (lhs, rhs) -> {
                    if (rhs < lhs) {
                        return 1;
                    } else if (rhs > lhs) {
                        return -1;
                    } else {
                        return 0;
                    }
                };
            }
            // Ascending order lets each removal shift later positions by a known amount: selected
            // 5, 2 and 7 sort to 2, 5, 7 and are removed at 2, 4 and 5.
            Collections.sort(selectedPositions, positionOrder);
            int removeCount = 0;
            for (Integer pos : selectedPositions) {
                int position = pos - removeCount;
                Logger.log("MessageAdapter", "delete pos : " + pos + ", removeCount : " + removeCount + ", mPushMessages.size : " + messages.size(), false);
                if (position < 0) {
                    continue;
                }
                PushMessage data = messages.get(position);
                // Each message is removed from the list and the database, and removeCount grows so
                // later positions shift down by one more.
                notifyItemRemoved(position);
                messages.remove(data);
                DatabaseManager.getInstance().deletePushMessage(data);
                removeCount++;
            }
            // The footer row goes with the last message.
            if (messages.isEmpty()) {
                notifyItemRemoved(0);
            }
            // Rebinding all rows refreshes the positions stored in tags, which shifted after the
            // removals.
            notifyItemRangeChanged(0, getItemCount());
            selectedPositions.clear();
            messageSize = messages.size();
        }
        return messageSize;
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView devNameText;
        private TextView typeText;
        private TextView dateText;
        private TextView playText;
        private ImageView playIcon;
        private ImageView playButton;
        private ImageView typeIcon;

        private ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.message_check);
            devNameText = itemView.findViewById(R.id.message_dev_name);
            typeText = itemView.findViewById(R.id.message_type);
            dateText = itemView.findViewById(R.id.message_date);
            playText = itemView.findViewById(R.id.message_video_play_text);
            playIcon = itemView.findViewById(R.id.message_video_play_icon);
            playButton = itemView.findViewById(R.id.message_video_play);
            typeIcon = itemView.findViewById(R.id.img_message_type);
        }
    }

}
