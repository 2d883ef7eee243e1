/*
 * Gives BaseFragment its layout and nothing else. Data loading, view setup and release are empty
 * overrides, so the page keeps no state and needs no cleanup.
 */
package com.zenlavik.skycam.help;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseFragment;

/**
 * The drawer's help page: a short text on the app's pages, held in the layout.
 */
public class HelpFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help;
    }

    // The page is its layout's text: there is nothing to load, show or release.
    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void release() {
    }
}
