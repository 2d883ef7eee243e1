/*
 * Binds the fragment's recycler view, empty-state text and content layout from a view tree when
 * constructed, and clears the same three fields in unbind.
 */
package com.zenlavik.skycam.file;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;

public class FileFragment_ViewBinding<T extends FileFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FileFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given id and type; the field name appears in
    // the resulting error message.
    target.mFileRecyclerView = Utils.findRequiredViewAsType(source, R.id.file_list, "field 'mFileRecyclerView'", RecyclerView.class);
    target.mFileNoData = Utils.findRequiredViewAsType(source, R.id.file_no_data, "field 'mFileNoData'", TextView.class);
    target.mFileContent = Utils.findRequiredViewAsType(source, R.id.file_content, "field 'mFileContent'", ConstraintLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFileRecyclerView = null;
    target.mFileNoData = null;
    target.mFileContent = null;

    this.target = null;
  }
}
