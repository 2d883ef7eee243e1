/*
 * Wires FileActivity's annotated fields to views in the given source view and routes share_file
 * clicks to its onClick. The constructor looks up each required view by id and casts it to the
 * field's type, so a missing or wrongly typed view fails right away. The binding keeps the target
 * and the share view until unbind clears all six fields and the listener.
 */
package com.zenlavik.skycam.file.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlavik.skycam.R;
import com.zenlavik.skycam.file.activity.view.FileViewPager;
import com.zenlavik.skycam.file.activity.view.GalleryPhotoView;

public class FileActivity_ViewBinding<T extends FileActivity> implements Unbinder {
    protected T target;

    private View shareFileView;

    @UiThread
    public FileActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.photo_viewpager, "field 'mViewPager'", FileViewPager.class);
        target.mTvIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'mTvIndex'", TextView.class);
        target.mMainView = Utils.findRequiredViewAsType(source, R.id.MainView, "field 'mMainView'", RelativeLayout.class);
        target.mAnimPhotoView = Utils.findRequiredViewAsType(source, R.id.animPhotoView, "field 'mAnimPhotoView'", GalleryPhotoView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.share_file, "field 'mShareFile' and method 'onClick'");
        target.mShareFile = Utils.castView(view, R.id.share_file, "field 'mShareFile'", ImageView.class);
        shareFileView = view;
        // The debouncing listener forwards the click to target.onClick with the clicked view, so
        // onClick's switch sees share_file as the id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mBackground = null;
        target.mViewPager = null;
        target.mTvIndex = null;
        target.mMainView = null;
        target.mAnimPhotoView = null;
        target.mShareFile = null;

        // Removing the listener drops its reference to the target along with the binding's own
        // fields.
        shareFileView.setOnClickListener(null);
        shareFileView = null;

        this.target = null;
    }
}
