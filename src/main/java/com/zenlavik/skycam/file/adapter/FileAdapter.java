/*
 * Binds a sectioned grid of local photos and videos. Header rows get the section title. Item rows
 * get a square thumbnail loaded with Glide, a duration label for videos and, while edit mode is
 * on, a mask and checkbox that show the delete selection. The edit-mode and select-all flags are
 * set from outside and only take effect when rows are bound again. On request the adapter also
 * crops the window's visible area into JPEG bytes and keeps them until the next successful
 * capture.
 */
package com.zenlavik.skycam.file.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.LocalFile;
import com.zenlavik.skycam.bean.LocalFileSection;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;

public class FileAdapter extends BaseSectionQuickAdapter {
    private Activity activity;
    /**
     * Side of each square thumbnail in pixels, computed once in the constructor.
     */
    private int itemSize;
    private View decorView;
    /**
     * Reused by every captureSnapshot call to receive the window's visible frame, so no new Rect
     * is made per capture.
     */
    private Rect visibleFrame;
    private int screenWidth, screenHeight;

    private boolean editMode = false;
    private boolean allSelected = false;
    private boolean deleting = false;
    private BitmapTransitionOptions transitionOptions;

    /**
     * JPEG bytes of the last successful capture; null until captureSnapshot first succeeds.
     */
    private byte[] snapshot;

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        convertHeader(helper, (LocalFileSection) item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (LocalFileSection) item);
    }

    public FileAdapter(Activity activity, int layoutResId, int sectionHeadResId, List<LocalFileSection> data) {
        super(layoutResId, sectionHeadResId, data);
        this.transitionOptions = BitmapTransitionOptions.withCrossFade();
        this.activity = activity;
        this.screenWidth = AppContext.getScreenWidth();
        this.screenHeight = AppContext.getScreenHeight();
        this.decorView = activity.getWindow().getDecorView();
        this.visibleFrame = new Rect();
        // Three columns share the screen width less AppContext.dpToPx(60). On a 1080-px screen
        // where that call gives 180, each item is (1080 - 180) / 3 = 300 px.
        this.itemSize = (screenWidth - AppContext.dpToPx(60.f)) / 3;
    }

    protected void convertHeader(BaseViewHolder helper, LocalFileSection item) {
        helper.setText(R.id.file_header, item.header);
    }

    protected void bindItem(BaseViewHolder helper, LocalFileSection item) {
        ImageView fileImage = (ImageView) helper.getView(R.id.file_img);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) fileImage.getLayoutParams();
        // Layout params are replaced only when the size differs, so recycled views already at
        // itemSize skip a new layout pass.
        if (params.height != itemSize || params.width != itemSize) {
            params.height = itemSize;
            params.width = itemSize;
            fileImage.setLayoutParams(params);
        }

        LocalFile file = item.t;
        // The duration label and video icon are toggled by whether the file is a photo; the
        // duration text itself is set only for videos, below.
        helper.setGone(R.id.text_video_len, !file.isPhoto);
        helper.setGone(R.id.file_video_icon, !file.isPhoto);

        loadImage(file.filePath, fileImage);

        if (!file.isPhoto) {
            helper.setText(R.id.text_video_len, file.duration);
        }

        ImageView showLayer = (ImageView) helper.getView(R.id.file_mask);
        CheckBox checkBox = (CheckBox) helper.getView(R.id.file_check);
        checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        showLayer.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The mask is darkened and the box ticked when select-all is on or the item itself is
        // marked; otherwise the mask stays transparent.
        if (editMode) {
            showLayer.setBackground(!allSelected && !item.isDeleteCheck ? activity.getResources().getDrawable(R.color.transparent) :
                    activity.getResources().getDrawable(R.color.black_overlay));
            checkBox.setChecked(allSelected || item.isDeleteCheck);
        } else {
            // Leaving edit mode clears the item's mark, but only for items that are bound again
            // after the flag changes.
            item.isDeleteCheck = false;
        }

        // Routes taps on the mask and the checkbox to the adapter's child-click callback.
        helper.addOnClickListener(R.id.file_mask);
        helper.addOnClickListener(R.id.file_check);
    }

    public byte[] getSnapshot() {
        return snapshot;
    }

    // Captures the visible part of the window as JPEG bytes
    public void captureSnapshot() {
        // The drawing cache must be enabled for getDrawingCache to build a bitmap of the decor
        // view, and it is disabled again on both exits.
        decorView.setDrawingCacheEnabled(true);

        // getDrawingCache() can return null; the last snapshot is then kept
        Bitmap temp = decorView.getDrawingCache();
        if (temp == null) {
            decorView.setDrawingCacheEnabled(false);
            return;
        }

        // The crop starts at the top of the visible frame, so rows above it are left out of the
        // snapshot.
        decorView.getWindowVisibleDisplayFrame(visibleFrame);

        // Width is the screen width, and height runs from the frame top to the screen bottom; each
        // shrinks to the cache's size when the cache is smaller. A 1080x1920 screen and cache with
        // top 72 give a 1080x1848 crop starting at y = 72.
        int w = screenWidth, h = screenHeight - visibleFrame.top;
        if (screenWidth > temp.getWidth()) {
            w = temp.getWidth();
        }

        if (screenHeight > temp.getHeight()) {
            h = temp.getHeight() - visibleFrame.top;
        }
        if (w <= 0) {
            w = 0;
        }

        if (h <= 0) {
            h = 0;
        }

        Logger.log("FileAdapter", String.format(Locale.getDefault(), "width : %d , height : %d", w, h));

        Bitmap bitmap = Bitmap.createBitmap(temp, 0, visibleFrame.top, w, h);
        temp.recycle();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes at JPEG quality 50. The result replaces the previous snapshot, and the cropped
        // bitmap is recycled once it is encoded.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        snapshot = stream.toByteArray();
        bitmap.recycle();
        decorView.setDrawingCacheEnabled(false);
    }

    private void loadImage(String uri, ImageView imageView) {
        // Glide ties the request to the activity's lifecycle and fades the bitmap in with the
        // shared cross-fade options. Loading into a recycled view replaces that view's earlier
        // request.
        Glide.with(activity).asBitmap().load(uri).transition(transitionOptions).into(imageView);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }
}
