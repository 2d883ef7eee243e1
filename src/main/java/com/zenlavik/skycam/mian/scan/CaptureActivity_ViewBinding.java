/*
 * Binds the five views of the scan screen into the activity's fields and clears them again. The
 * constructor looks up each view by id in the given root and fails with a message naming the field
 * if the view is missing or of another type. unbind sets every field to null and drops the
 * activity.
 */
package com.zenlavik.skycam.mian.scan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.mian.scan.zxing.view.ViewfinderView;

public class CaptureActivity_ViewBinding<T extends CaptureActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CaptureActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mCapturePreviewView = Utils.findRequiredViewAsType(source, R.id.capture_preview_view, "field 'mCapturePreviewView'", SurfaceView.class);
    target.viewfinderView = Utils.findRequiredViewAsType(source, R.id.capture_viewfinder_view, "field 'viewfinderView'", ViewfinderView.class);
    target.mButtonOpenorcloseClick = Utils.findRequiredViewAsType(source, R.id.button_openorcloseClick, "field 'mButtonOpenorcloseClick'", ImageView.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", ImageView.class);
    target.mScanWithLocalImg = Utils.findRequiredViewAsType(source, R.id.scan_with_local_img, "field 'mScanWithLocalImg'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target reference is cleared at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCapturePreviewView = null;
    target.viewfinderView = null;
    target.mButtonOpenorcloseClick = null;
    target.mBack = null;
    target.mScanWithLocalImg = null;

    this.target = null;
  }
}
