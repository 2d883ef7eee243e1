/*
 * Base for fragments hosted by MainActivity. onCreateView inflates the subclass layout, binds it
 * with ButterKnife, and calls initData then initViews before returning the view. The host must be
 * a MainActivity, because getActivity is cast to it.
 */
package com.zenlavik.skycam.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.utils.AppContext;

public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    /**
     * Set in each onCreateView, so it is null before the first view is created.
     */
    protected MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity =(MainActivity) getActivity();
        View view = AppContext.inflate(activity,getLayoutId());
        unbinder = ButterKnife.bind(this,view);
        initData();
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {
        // Views are unbound before release runs here, the reverse of the activity base's order, so
        // release should not rely on bound views.
        unbinder.unbind();
        release();
        super.onDestroy();
    }

    protected abstract int getLayoutId();
    protected abstract void initData();
    protected abstract void initViews();
    protected abstract void release();

}
