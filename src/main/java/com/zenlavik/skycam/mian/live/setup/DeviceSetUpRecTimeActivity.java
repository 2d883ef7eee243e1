/*
 * Lets the user pick a recording duration from a four-row list: index 0 is the first string, then
 * 15, 30 and 45 seconds. It sends the pick to the doorbell through App.doorBell.setConfig, and
 * only when that returns true does it store the seconds in the Device and close. The Device comes
 * from saved state or the intent's "DEVICE" extra, and it is always handed back with result code
 * 3. initViews reads device through getRecorderIndex, so initData must have set it first. onStop
 * and onStart share the inBackground and finishing flags: hiding the screen without finishing
 * drops the doorbell connection, and coming back closes this screen and the one registered under
 * key 5.
 */
package com.zenlavik.skycam.mian.live.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.common.App;
import com.zenlavik.skycam.mian.live.setup.adapter.RecTimeAdapter;
import com.zenlavik.skycam.ui.LineItemDecotation;
import com.zenlavik.skycam.utils.ActivityStack;
import com.zenlavik.skycam.utils.Logger;
import com.bellaLio.DoorBell;

public class DeviceSetUpRecTimeActivity extends BaseActivity {

    @BindView(R.id.return_back)
    ImageView mReturnBack;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.appbar)
    AppBarLayout mAppBar;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Device being edited; it is replaced in initData and put into the result Intent on every exit
     * path.
     */
    private Device device;

    /**
     * Set by onStop when the screen is hidden without finishing; the next onStart closes the
     * screen instead of showing it again.
     */
    private boolean inBackground;
    /**
     * Set by finish so the onStop that follows a normal close neither disconnects the doorbell nor
     * marks the screen as backgrounded.
     */
    private boolean finishing;

    @OnClick({R.id.return_back})
    public void Click (View view){
        switch (view.getId()){
            case R.id.return_back:
                // Blocks further taps once closing has started.
                mReturnBack.setClickable(false);
                finish();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_setup_rec_time;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the edited Device across recreation, including a duration already applied.
        outState.putSerializable("DEVICE",device);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setupToolbar(mToolbar);
        // Saved state takes precedence over the intent, so a recreated screen keeps this session's
        // changes rather than the caller's original copy.
        if(savedInstanceState!=null){
            device =(Device)savedInstanceState.getSerializable("DEVICE");
        }else {
            device =(Device) getIntent().getSerializableExtra("DEVICE");
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new LineItemDecotation(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void initViews() {
        // Row order is the contract shared with getRecorderIndex and indexToSeconds: row 0 means 0
        // seconds, and rows 1 to 3 mean 15, 30 and 45.
        String[] scenes = new String[]{getString(R.string.dev_setup_scenes_0),"15s","30s","45s"};
        RecTimeAdapter recTimeAdapter = new RecTimeAdapter(scenes,mRecyclerView);
        // Highlights the row for the stored duration; for example, 30 seconds selects row 2.
        recTimeAdapter.selectedPosition = getRecorderIndex();
        recTimeAdapter.setOnItemClickListener(position -> {
            int rec = indexToSeconds(position);
            // config 9: recording duration in seconds
            if(App.doorBell.setConfig(DoorBell.P2P_ATTR_REC_ON,rec)){
                device.recorderOn = rec;
                finish();
            }
        });
        mRecyclerView.setAdapter(recTimeAdapter);
        // Registered under key 7; release removes the same key.
        ActivityStack.getInstance().registerActivity(7,this);
    }

    /**
     * Maps stored seconds to a row; any value other than 15, 30 or 45, such as 0 or 20, falls
     * through to row 0.
     */
    private int getRecorderIndex(){
        int rec = device.recorderOn;
        int index = 0;
        switch (rec){
            case 15:
                index = 1;
                break;
            case 30:
                index = 2;
                break;
            case 45:
                index = 3;
                break;
        }
        return index;
    }

    /**
     * Inverse of getRecorderIndex: row 2 gives 30, and any row outside 1 to 3 gives 0.
     */
    private int indexToSeconds(int index){
        int rec = 0;
        switch (index){
            case 1:
                rec = 15;
                break;
            case 2:
                rec = 30;
                break;
            case 3:
                rec = 45;
                break;
        }
        return rec;
    }



    @Override
    protected void onStart() {
        super.onStart();
        if(inBackground){
            // returning from background: close the parent setup screen as well
            Activity parent = ActivityStack.getInstance().getActivity(5);
            if(parent!=null)
                parent.finish();
            // The result is set before super.finish so the caller still gets the Device. Calling
            // super.finish directly bypasses this class's finish, so finishing stays false and no
            // slide animation is applied.
            Intent intent  = new Intent();
            intent.putExtra("DEVICE",device);
            setResult(3,intent);
            super.finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skips a normal close and a repeated stop while already backgrounded; the disconnect only
        // happens while a connection is up or in progress.
        if(!finishing&&!inBackground) {
            if(App.doorBell!=null&&(App.doorBell.isConnected()||App.doorBell.isConnecting())) {
                App.doorBell.disConnect();
                Logger.log("DeviceSetUpRecTimeActivity","后台");
            }
            inBackground = true;
        }
    }


    @Override
    protected void release() {
        ActivityStack.getInstance().unregisterActivity(7);
    }


    @Override
    public void finish() {
        // Must be set before super.finish, because the onStop that follows checks it.
        finishing = true;
        Intent intent = new Intent();
        intent.putExtra("DEVICE",device);
        setResult(3,intent);
        super.finish();
        // Runs after super.finish so the exit uses these animations instead of the default.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }




}
