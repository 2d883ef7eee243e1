/*
 * Shows stored push messages as a paged list. More rows load as the user scrolls down, and the
 * list reloads from the first page on swipe-to-refresh or when the fragment is shown again. Each
 * load runs on one background thread that reads a page from DatabaseManager, then hands the list
 * change and message 0 to MessageHandler, which updates the adapter and clears the loading flags.
 * The loading flag allows one load at a time, and page counts the pages read so far. The public
 * edit methods flip adapter flags and post ConfigState events that carry the selection count.
 */
package com.zenlavik.skycam.message;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseFragment;
import com.zenlavik.skycam.bean.PushMessage;
import com.zenlavik.skycam.event.ConfigState;
import com.zenlavik.skycam.greendao.DatabaseManager;
import com.zenlavik.skycam.message.adapter.MessageAdapter;
import com.zenlavik.skycam.ui.LineItemDecotation;
import com.zenlavik.skycam.ui.WrapContentLinearLayoutManager;
import com.zenlavik.skycam.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageFragment extends BaseFragment {

    @BindView(R.id.message_list)
    RecyclerView mMessageList;
    @BindView(R.id.message_swipe)
    SwipeRefreshLayout mMessageSwipe;
    @BindView(R.id.message_no_data)
    TextView mMessageNoData;

    private MessageAdapter adapter;
    private List<PushMessage> messages = new ArrayList<>();
    private ExecutorService executor;
    /**
     * Index of the next page to read; a load that starts at page 0 replaces the list, and the
     * worker advances it after each read.
     */
    private int page = 0;
    /**
     * The last old row before an append; the new rows are inserted just past it, where the footer
     * used to sit. With 20 rows loaded it is 19.
     */
    private int loadStart = 0;
    /**
     * True from loadMessages until MessageHandler handles message 0; while it is set, further load
     * requests are dropped.
     */
    private boolean loading = false;
    /**
     * Set by swipe-to-refresh and cleared together with loading; while it is true the list
     * swallows touches and new refreshes are ignored.
     */
    private boolean refreshing = false;
    private ProgressDialog progressDialog;
    /**
     * Workers never touch views or the list. They post the list change and then message 0 here,
     * and the list view is updated when this handler processes it.
     */
    private Handler handler = new MessageHandler(this);

    @Override
    protected void initData() {
        // Shown only by the delayed reload after a delete and dismissed when message 0 arrives;
        // back cannot cancel it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(activity);
        mMessageList.setItemAnimator(new DefaultItemAnimator());
        mMessageList.setLayoutManager(linearLayoutManager);
        mMessageList.addItemDecoration(new LineItemDecotation(activity, 1));
        mMessageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up hides the footer; scrolling down shows it and, once the bottom is
                // reached, asks for the next page, which loadMessages drops if a load is already
                // running.
                if (dy <= 0) {
                    adapter.footerVisible = false;
                } else {
                    adapter.footerVisible = true;
                    if (isAtBottom()) {
                        loadMessages();
                    }
                }
            }
        });
        // Block touches on the list while a refresh is running
        mMessageList.setOnTouchListener((view, motionEvent) -> refreshing);
    }

    /**
     * True when the visible extent plus the scroll offset reaches the total range, e.g. extent 800
     * plus offset 1200 against range 2000; false before the list view is bound.
     */
    public boolean isAtBottom() {
        if (mMessageList != null) {
            return (mMessageList.computeVerticalScrollExtent() + mMessageList.computeVerticalScrollOffset()) >= mMessageList.computeVerticalScrollRange();
        }
        return false;
    }

    private void setupSwipeRefresh() {
        // Places the refresh spinner 24dp from the top, converted to pixels for the screen
        // density.
        mMessageSwipe.setProgressViewOffset(true, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mMessageSwipe.setOnRefreshListener(() -> {
            // A refresh starts only when no load or refresh is running; it restarts at page 0 and
            // drops the selection, because the list will be replaced.
            if (!loading && !refreshing) {
                refreshing = true;
                page = 0;
                if (adapter != null) {
                    adapter.selectedPositions.clear();
                }
                loadMessages();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initViews() {
        // The first page is requested before the refresh listener is attached.
        loadMessages();
        setupSwipeRefresh();
    }

    private void loadMessages() {
        if (!loading) {
            loading = true;
            // A ConfigState of kind 1 with enabled false tells listeners that a load is running.
            ConfigState state = new ConfigState(1);
            state.setEnabled(false);
            EventBus.getDefault().post(state);
            // One single-thread executor runs the loads in the order they were queued.
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            executor.execute(() -> {
                SystemClock.sleep(200);
                List<PushMessage> msgs = DatabaseManager.getInstance().loadPushMessages(page);
                // Read before page++ so the posted step knows whether this load replaces the list
                // or appends to it.
                boolean first = page == 0;
                // The adapter reads this list on the main thread, so it is changed there, before
                // message 0.
                handler.post(() -> {
                    if (first) {
                        messages.clear();
                    }
                    if (messages.size() == 0) {
                        loadStart = 0;
                    } else {
                        loadStart = messages.size() - 1;
                    }
                    messages.addAll(msgs);
                    // With select-all active, newly appended rows are selected too.
                    if (adapter != null && adapter.selectAll) {
                        updateSelection(messages, true);
                    }
                });
                // page advances on the worker before message 0 is sent, so the handler sees page 1
                // right after a first-page load.
                page++;
                handler.sendEmptyMessage(0);
                Logger.log("MessageFragment", "page : " + page + " mPushMessages.size : " + messages.size());
            });
        }
    }

    public void enterEditMode() {
        // Does nothing until the adapter exists and has rows; rebinding every row makes the check
        // boxes appear.
        if (adapter == null || messages.size() == 0) {
            return;
        }

        adapter.editMode = true;
        adapter.notifyItemRangeChanged(0, messages.size());
    }

    public void exitEditMode() {
        if (adapter == null || messages.size() == 0) {
            return;
        }

        // Clears all three adapter flags, rebinds the rows and unmarks every message, which posts
        // a count of 0.
        adapter.selectAll = false;
        adapter.editMode = false;
        adapter.allChecked = false;
        adapter.notifyItemRangeChanged(0, messages.size());
        updateSelection(messages, false);
    }

    public void onDeleteFinished() {
        if (adapter == null || messages.size() == 0) {
            return;
        }

        adapter.selectAll = false;
        adapter.editMode = false;
        adapter.allChecked = false;
        // deleteSelected returns the rows left, or -1 when nothing was selected. Any value below
        // 10, -1 included, reloads from page 0 after 500 ms behind the progress dialog: 25 rows
        // with 20 deleted leaves 5 and reloads.
        int count = adapter.deleteSelected();
        if (count < 10) {
            handler.postDelayed(() -> {
                progressDialog.show();
                page = 0;
                loadMessages();
            }, 500);
        }
    }

    public void selectAll() {
        if (adapter == null || messages.size() == 0) {
            return;
        }

        // allChecked makes bound check boxes show as checked, and selectAll makes rows appended
        // later selected too; updateSelection then records every index.
        adapter.selectAll = true;
        adapter.allChecked = true;
        adapter.notifyItemRangeChanged(0, messages.size());
        updateSelection(messages, true);
    }

    /**
     * Runs on the main thread, where the adapter binds rows and loads change the list. It rebuilds
     * selectedPositions as 0..size-1 or as empty, sets every row's flag to match, and posts the
     * count label.
     */
    private void updateSelection(List<PushMessage> pushMessages, boolean selected) {
        handler.post(() -> {
            adapter.selectedPositions.clear();
            int size = pushMessages.size();
            for (int i = 0; i < size; i++) {
                if (selected) {
                    adapter.selectedPositions.add(i);
                }
                pushMessages.get(i).isDeleteCheck = selected;
            }
            // ConfigState kind 2 carries a label made of the choose_count text followed by the
            // selected count.
            ConfigState state = new ConfigState(2);
            state.setLabel(String.format(Locale.getDefault(), "%s%d", getString(R.string.choose_count), adapter.selectedPositions.size()));
            EventBus.getDefault().post(state);
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On hide, the next load is set to start over and edit mode is left; on show, the list is
        // emptied and the first page is loaded again.
        if (hidden) {
            page = 0;
            if (adapter != null) {
                exitEditMode();
            }
        } else {
            if (messages != null) {
                messages.clear();
            }
            // The list backs the adapter, which must know it is empty before the next layout.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadMessages();
        }
    }

    @Override
    protected void release() {
        // Drops pending posts and messages so nothing queued touches the released views; shutdown
        // lets tasks already queued finish but accepts no new ones.
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Static and holding the fragment weakly, so queued messages do not keep a released fragment
     * alive.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<MessageFragment> fragmentRef;

        private MessageHandler(MessageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                MessageFragment fragment = fragmentRef.get();
                // Only what 0, the end of a load, is handled.
                switch (msg.what) {
                    case 0:
                        fragment.progressDialog.dismiss();
                        // An empty result rebinds whatever rows the adapter still has and shows
                        // the no-data text.
                        if (fragment.messages.size() == 0) {
                            if (fragment.adapter != null) {
                                fragment.adapter.notifyDataSetChanged();
                            }
                            fragment.mMessageNoData.setVisibility(View.VISIBLE);
                        } else {
                            fragment.mMessageNoData.setVisibility(View.GONE);
                            if (fragment.adapter == null) {
                                // The adapter is created on the first non-empty load and shares
                                // the fragment's list, so later changes need only notify calls.
                                fragment.adapter = new MessageAdapter(fragment.activity, fragment.messages);
                                fragment.mMessageList.setAdapter(fragment.adapter);
                            } else {
                                fragment.adapter.footerVisible = false;
                                // page 1 means the first page has just replaced the list, so every
                                // row is rebound. Otherwise only the appended range is inserted,
                                // starting where the footer sat: loadStart 19 with 35 rows inserts
                                // 15 rows from index 20.
                                if (fragment.page == 1) {
                                    fragment.adapter.notifyDataSetChanged();
                                } else {
                                    fragment.adapter.notifyItemRangeInserted(fragment.loadStart + 1, fragment.messages.size() - fragment.loadStart - 1);
                                }
                            }
                        }
                        // Stops the swipe spinner and clears both flags so the next load or
                        // refresh can start.
                        fragment.mMessageSwipe.setRefreshing(false);
                        fragment.loading = false;
                        fragment.refreshing = false;
                        break;
                }
            }
        }
    }

}
