/*
 * Shows the home list of devices and its empty state. initViews starts loadDevices, which reads
 * devices from the database on a single background thread and sends them as message 0 to
 * MainHandler. The handler refills the shared list on the main thread and creates the adapter on
 * the first non-empty result or notifies it. The loading flag keeps loads from overlapping, and
 * the static needRefresh flag, set after a rename and cleared when a result lands, makes onResume
 * reload. release clears pending messages, the handler link, the executor and the list.
 */
package com.zenlavik.skycam.mian;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseFragment;
import com.zenlavik.skycam.bean.Device;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.mian.config.ConfigActivity_1;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainFragment extends BaseFragment {
    /**
     * Static, so one flag is shared by every instance; MainAdapter sets it after a rename and the
     * handler clears it after each load.
     */
    public static boolean needRefresh = false;
    @BindView(R.id.rv_device_list)
    RecyclerView mRvDeviceList;
    @BindView(R.id.main_no_data)
    TextView mMainNoData;
    @BindView(R.id.main_add_device)
    Button mMainAddDevice;
    @BindView(R.id.main_content)
    ConstraintLayout mMainContent;

    /**
     * This object is handed to MainAdapter, so the handler must refill it rather than replace it.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Mirrors onHiddenChanged so onResume can skip reloading while hidden.
     */
    private boolean hidden = false;
    /**
     * True from loadDevices until the handler processes the result; calls made in between are
     * ignored.
     */
    private boolean loading = false;
    private MainAdapter adapter;
    private ExecutorService executor;
    private Handler handler = new MainHandler(this);

    /**
     * Holds the fragment weakly so a queued message does not keep a released fragment in memory.
     * Messages that arrive after it is released or collected are dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<MainFragment> fragmentRef;

        private MainHandler(MainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                MainFragment mainFragment = fragmentRef.get();
                switch (msg.what) {
                    // Message 0 carries the devices a database load read; the list the adapter
                    // reads is refilled here, on the main thread.
                    case 0:
                        //加载数据的时候千万不能写devices = result 这是错误的写法，切记
                        mainFragment.devices.clear();
                        mainFragment.devices.addAll((List<Device>) msg.obj);
                        // An empty result creates no adapter: an existing one is only notified,
                        // and the empty-state views are shown.
                        if (mainFragment.devices.size() == 0) {
                            if (mainFragment.adapter != null)
                                mainFragment.adapter.notifyDataSetChanged();
                            mainFragment.setNoDataVisibility(View.VISIBLE);
                        } else {
                            mainFragment.setNoDataVisibility(View.GONE);
                            // The adapter is created lazily on the first non-empty result and
                            // reused after that.
                            if (mainFragment.adapter == null) {
                                mainFragment.adapter = new MainAdapter(mainFragment, mainFragment.devices);
                                mainFragment.mRvDeviceList.setAdapter(mainFragment.adapter);
                            } else {
                                mainFragment.adapter.notifyDataSetChanged();
                            }
                        }
                        mainFragment.loading = false;
                        needRefresh = false;
                        break;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initData() {
        // Sets up the list layout and makes the add button open the first setup screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mRvDeviceList.setLayoutManager(layoutManager);
        mMainAddDevice.setOnClickListener(v -> {
            startActivity(new Intent(AppContext.getContext(), ConfigActivity_1.class));
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        });
    }

    @Override
    protected void initViews() {
        loadDevices();
        initListeners();
        // Stores true under NEW_VERSION_MSG each time the views are initialised.
        PreferenceUtils.putBoolean("NEW_VERSION_MSG", true);
    }

    private void loadDevices() {
        if (!loading) {
            loading = true;
            // One lazily created single-thread executor is reused, so database reads run one after
            // another.
            if (executor == null)
                executor = Executors.newSingleThreadExecutor();
            // The task keeps its own handler reference, as release drops the field.
            Handler handler = this.handler;
            executor.execute(() -> {
                // Runs off the main thread; the result list travels as the message object.
                List<Device> devices = DatabaseManager.getInstance().getDevices();
                handler.obtainMessage(0, devices).sendToTarget();
            });
        }
    }

    public void setNoDataVisibility(int visibility) {
        // The add button shares the empty text's visibility, so it shows only while there are no
        // devices.
        mMainNoData.setVisibility(visibility);
        mMainAddDevice.setVisibility(visibility);
    }

    private void initListeners() {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when visible and flagged by a rename.
        if (!hidden && needRefresh)
            loadDevices();
        // Without a pending reload, every row is rebound 200 ms later; while a reload is pending
        // the load result refreshes the list instead.
        if (!needRefresh && adapter != null)
            handler.postDelayed(() -> adapter.notifyItemRangeChanged(0, devices.size()), 200);

    }

    @Override
    public void release() {
        // Also removes a queued delayed rebind from onResume.
        handler.removeCallbacksAndMessages(null);
        // A load still running then finds no fragment and its message is dropped.
        ((MainHandler) handler).fragmentRef.clear();
        handler = null;
        // Nothing loads after release, so the load thread ends once a running load is done.
        executor.shutdown();
        adapter = null;
        devices = null;
    }
}
