/*
 * Shows each device in a shared list as a card and wires the card's actions. Binding a row does
 * four things: tapping the image opens the live player with a shared-image transition, and the
 * delete button asks for confirmation and then removes the device from the database, preferences
 * and push registration. The rewatch button opens cloud video, and tapping the name opens a rename
 * dialog. The list is the fragment's own object, passed by reference, so the fragment refills it
 * in place and then calls notify methods here. The activity is read from the fragment once, at
 * construction.
 */
package com.zenlavik.skycam.mian;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.event.ConfigState;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.mian.live.CloudVideoActivity;
import com.zenlavik.skycam.mian.live.LivePlayerActivity;
import com.zenlavik.skycam.push.DevicePushSync;
import com.zenlavik.skycam.push.PushManager;
import com.zenlavik.skycam.ui.dialog.TextInputDialog;
import com.zenlavik.skycam.ui.dialog.TextMessageDialog;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.PreferenceUtils;

import com.mrzk.transitioncontroller.controller.animationUtils.TransitionController;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Uses the raw adapter type, so the holder arrives as a plain ViewHolder and is cast in
 * onBindViewHolder.
 */
public class MainAdapter extends RecyclerView.Adapter{
    private Activity activity;
    private MainFragment fragment;
    /**
     * Same list object that MainFragment refills and shrinks; nothing here copies it, so every
     * notify call reflects the fragment's current contents.
     */
    private List<Device>devices;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // Every holder comes from createHolder, which builds only ItemHolder, so the cast
         // matches.
         bindHolder((ItemHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public MainAdapter(MainFragment fragment,List<Device>devices){
        this.fragment = fragment;
        // The fragment must be attached when the adapter is built, because this activity is used
        // for every inflate, dialog and intent later.
        this.activity = fragment.getActivity();
        this.devices = devices;
    }

    public ItemHolder createHolder(ViewGroup parent,int viewType){
        // attachToRoot is false because RecyclerView adds the row view to itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.recyclerview_item_device,parent,false);
        return new ItemHolder(view);
    }

    public void bindHolder(ItemHolder holder, final int position){
        final Device device = devices.get(position);
        AppContext.loadDeviceImage(holder.deviceImage, device.devCode);
        Logger.log("MainAdapter", "devType : " + device.devType);
        // devType 0 or 1 shows the doorbell icon, 2 the camera icon and -1 hides it; any other
        // value leaves the icon as this recycled holder last had it.
        if(device.devType==0||device.devType==1){
            holder.typeImage.setImageResource(R.drawable.icon_doorbell);
            holder.typeImage.setVisibility(View.VISIBLE);
        }else if(device.devType==2){
            holder.typeImage.setImageResource(R.drawable.icon_camera);
            holder.typeImage.setVisibility(View.VISIBLE);
        }else if(device.devType==-1){
            holder.typeImage.setVisibility(View.GONE);
        }
        holder.deviceImage.setEnabled(true);
        holder.deviceImage.setClickable(true);
        // The tag is a one-shot gate reset on every bind: the first tap sets it false and disables
        // the image, so further taps do nothing until the row is bound again.
        holder.deviceImage.setTag(true);
        holder.deviceImage.setOnClickListener(v -> {
                    if((boolean)holder.deviceImage.getTag()) {
                        holder.deviceImage.setTag(false);
                        holder.deviceImage.setEnabled(false);
                        holder.deviceImage.setClickable(false);
                        Intent intent = new Intent(activity, LivePlayerActivity.class);
                        intent.putExtra("DEVICE", device);
                        intent.putExtra("MISNORECEIVER", true);
                        // Animates the tapped image into the player's view with id
                        // player_loading_img.
                        TransitionController.getInstance()
                                .startActivity(activity, intent, (ImageView) v, R.id.player_loading_img, holder.deviceImage);
                    }
                }
        );
        holder.deleteButton.setOnClickListener(v -> new TextMessageDialog(activity)
                    .setTitle(activity.getString(R.string.remind))
                    .setMessage(activity.getString(R.string.alert_title_delete_device))
                    .setListener(new TextMessageDialog.ChoiceListener() {
                        @Override
                        public void onConfirm() {
                            // The database row goes first, then the row is animated out and later
                            // rows are rebound so their click lambdas capture fresh positions.
                            // Deleting the only device leaves size 0 and shows the empty-state
                            // text and add button.
                            DatabaseManager.getInstance().deleteDevice(device);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position,getItemCount());
                            devices.remove(device);
                            if(devices.size()==0)
                                fragment.setNoDataVisibility(View.VISIBLE);
                            String devCode = device.devCode;
                            // The device is also dropped from preferences and push registration,
                            // and a push sync runs for its code.
                            PreferenceUtils.removeDevice(devCode);
                            PushManager.getInstance().unregister(devCode);
                            DevicePushSync.getInstance().syncDevice(devCode);
                            // Subscribers of the default EventBus receive a ConfigState built with
                            // 1 and disabled.
                            ConfigState configState = new ConfigState(1);
                            configState.setEnabled(false);
                            EventBus.getDefault().post(configState);
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                    .show()
        );
        holder.rewatchButton.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, CloudVideoActivity.class);
                    intent.putExtra("DEVICE", device);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                }
        );
        holder.rewatchButton.setTag(position);
        holder.deviceText.setText(device.devNickName);
        holder.deviceText.setOnClickListener(v ->
                new TextInputDialog(activity)
                        .setTitle(activity.getString(R.string.dev_setup_nickname))
                        .setHint(device.devNickName)
                        .setInputListener(nickname -> {
                            // Makes MainFragment reload from the database on its next onResume
                            // while visible.
                            MainFragment.needRefresh = true;
                            // Blank or whitespace-only input keeps the old name; otherwise the
                            // untrimmed input is stored, so "  " keeps the name and " Door " is
                            // saved as " Door ".
                            device.setDevNickName(nickname.trim().equals("") ? device.devNickName : nickname);
                            DatabaseManager.getInstance().saveDevice(device);
                            // Rebinds every row, not just the renamed one.
                            notifyItemRangeChanged(0,getItemCount());
                        })
                        .show()
        );
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Finds the row's views once per inflated layout so binding does no lookups.
     */
    class ItemHolder extends RecyclerView.ViewHolder{
        private ImageView deviceImage,typeImage;
        private TextView deviceText;
        private Button deleteButton,rewatchButton;

        private ItemHolder(View itemView) {
            super(itemView);
            deviceImage = (ImageView)itemView.findViewById(R.id.device_image);
            deviceText = (TextView)itemView.findViewById(R.id.device_text);
            deleteButton = (Button)itemView.findViewById(R.id.device_delete);
            rewatchButton = (Button)itemView.findViewById(R.id.device_re_watch);
            typeImage = (ImageView) itemView.findViewById(R.id.device_type_img);
        }
    }
}
