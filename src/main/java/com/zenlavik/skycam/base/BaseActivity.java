/*
 * Base for the app's activities that fixes the setup order. The subclass layout is set,
 * ButterKnife binds the annotated views, and the status bar is configured; only then do initData
 * and initViews run, so both can use bound views. On destroy, release runs before the views are
 * unbound. Subclasses supply the four abstract methods and may call setupToolbar or
 * fixAppBarHeight.
 */
package com.zenlavik.skycam.base;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.statusbar.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Kept from onCreate so onDestroy can unbind the same views.
     */
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        setupStatusBar();
        initData(savedInstanceState);
        initViews();
    }


    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // Clears the title so the toolbar shows none.
        getSupportActionBar().setTitle(null);
    }

    // On API 19 only: once laid out, the app bar is made 25dp taller than the measured toolbar.
    protected void fixAppBarHeight(final Toolbar toolbar, final AppBarLayout appBarLayout) {
        if (Build.VERSION.SDK_INT != 19) {
            return;
        }
        if (appBarLayout == null)
            return;
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the height is changed on the first layout pass only, not on
                // every later one.
                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
                Logger.log("BaseActivity", "appbar height : " + toolbar.getMeasuredHeight());
                // For example, a 56px toolbar on a screen where 25dp converts to 50px gives an app
                // bar height of 106px.
                lp.height = toolbar.getMeasuredHeight() + AppContext.dpToPx(25.0F);
                Logger.log("BaseActivity", "appbar height : " + lp.height);
                appBarLayout.setLayoutParams(lp);
            }
        });
    }

    /**
     * Called from onCreate before initData; subclasses may override it to change the status bar
     * setup.
     */
    protected void setupStatusBar() {
        StatusBarUtils.setStatusBar(this, false, false);
        StatusBarUtils.setStatusBarVisible(true, this);
    }

    @Override
    protected void onDestroy() {
        // release runs while the views are still bound, so subclasses can still use them there.
        release();
        unbinder.unbind();
        super.onDestroy();
    }


    protected abstract int getLayoutId();

    protected abstract void initData(Bundle bundle);

    protected abstract void initViews();

    protected abstract void release();

}
