/*
 * Wires MainActivity's view fields and click handling from a source view. The constructor looks up
 * every bound id, stores each view in its field on target and sends clicks on the six toolbar
 * buttons to target.onClick. The binding keeps its own references to those six views so that
 * unbind() can remove their listeners after nulling the target's fields. unbind() may run only
 * once.
 */
package com.zenlavik.skycam.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind(); a null value is what makes a second unbind() throw.
   */
  protected T target;

  /**
   * Held only so unbind() can clear this view's click listener after the target's field has been
   * nulled.
   */
  private View cancelView;

  private View addView;

  private View chooseView;

  private View selectAllView;

  private View menuView;

  private View deleteView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mMainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mMainContent'", FrameLayout.class);
    View view;
    // Click views are found once and then cast, so the field and the listener share one instance;
    // the description names both the field and onClick for the error message.
    view = Utils.findRequiredView(source, R.id.tool_cancel, "field 'mToolCancel' and method 'onClick'");
    target.mToolCancel = Utils.castView(view, R.id.tool_cancel, "field 'mToolCancel'", TextView.class);
    cancelView = view;
    // The debouncing listener drops a further click that arrives before the previous one has been
    // handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_add, "field 'mToolAdd' and method 'onClick'");
    target.mToolAdd = Utils.castView(view, R.id.tool_add, "field 'mToolAdd'", Button.class);
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tool_choose, "field 'mToolChoose' and method 'onClick'");
    target.mToolChoose = Utils.castView(view, R.id.tool_choose, "field 'mToolChoose'", Button.class);
    chooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mNavView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavView'", NavigationView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.tool_select_all, "field 'mToolSelectAll' and method 'onClick'");
    target.mToolSelectAll = Utils.castView(view, R.id.tool_select_all, "field 'mToolSelectAll'", TextView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mToolTitle = Utils.findRequiredViewAsType(source, R.id.tool_title, "field 'mToolTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tool_menu, "field 'mToolMenu' and method 'onClick'");
    target.mToolMenu = Utils.castView(view, R.id.tool_menu, "field 'mToolMenu'", ImageButton.class);
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mToolRedPoint = Utils.findRequiredViewAsType(source, R.id.tool_red_point, "field 'mToolRedPoint'", ImageView.class);
    target.mToolDeleteText = Utils.findRequiredViewAsType(source, R.id.tool_delete_text, "field 'mToolDeleteText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tool_delete_btn, "field 'mToolDeleteBtn' and method 'onClick'");
    target.mToolDeleteBtn = Utils.castView(view, R.id.tool_delete_btn, "field 'mToolDeleteBtn'", Button.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mToolDeletePanel = Utils.findRequiredViewAsType(source, R.id.tool_delete_panel, "field 'mToolDeletePanel'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Fails at once on a second call instead of reaching the views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are nulled so the activity no longer holds its views after unbinding.
    target.mMainContent = null;
    target.mToolCancel = null;
    target.mToolAdd = null;
    target.mToolChoose = null;
    target.mAppBar = null;
    target.mToolbar = null;
    target.mNavView = null;
    target.mDrawerLayout = null;
    target.mToolSelectAll = null;
    target.mToolTitle = null;
    target.mToolMenu = null;
    target.mToolRedPoint = null;
    target.mToolDeleteText = null;
    target.mToolDeleteBtn = null;
    target.mToolDeletePanel = null;

    // Listeners are removed as well, since each anonymous listener holds target and would keep
    // calling onClick.
    cancelView.setOnClickListener(null);
    cancelView = null;
    addView.setOnClickListener(null);
    addView = null;
    chooseView.setOnClickListener(null);
    chooseView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    this.target = null;
  }
}
