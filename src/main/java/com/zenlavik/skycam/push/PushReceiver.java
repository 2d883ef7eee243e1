/*
 * Handles the broadcast sent when a push notification is tapped. It closes any open call screen as
 * answered, opens the live player for the device carried in the intent, and hands the device to a
 * live player that was already running.
 */
package com.zenlavik.skycam.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.mian.live.LivePlayerActivity;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.AppContext;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The DEVICE extra is put by PushMessageHandler.sendNotification.
        Bundle bundle = intent.getExtras();
        Device device = (Device) bundle.getSerializable("DEVICE");

        // 是否已有 PushMessageActivity
        PushMessageActivity pushMessageActivity = (PushMessageActivity) ActivityStack.getInstance()
                .getActivity(2);
        if (pushMessageActivity != null) {
            pushMessageActivity.dismiss();
        }

        AppContext.checkState();

        // 跳到直播的时候，要显示对应的设备号
        LivePlayerActivity liveActivity = (LivePlayerActivity) ActivityStack.getInstance()
                .getActivity(1);
        // The running live player is looked up before the start request and told about the device
        // after it.
        startLiveActivity(device, context);

        if (liveActivity != null) {
            liveActivity.onDevicePush(device);
        }
    }

    private void startLiveActivity(Device device, Context context) {
        Intent intent = new Intent(context, LivePlayerActivity.class);
        // A receiver context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DEVICE", device);
        intent.putExtra("MISNORECEIVER", false);
        context.startActivity(intent);
        AppContext.checkState();
    }
}
