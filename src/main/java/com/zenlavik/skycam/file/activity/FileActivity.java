/*
 * Full-screen viewer that pages through local photos and videos described by a BrowseInfo passed
 * in the intent. It opens with an enter animation from the starting rectangle on a separate
 * overlay view, then shows the pager. Paging keeps that overlay loaded with the current file and
 * tells video pages when they are left or shown. Closing posts a LayoutState over EventBus and
 * waits for a reply carrying the target bounds before running the exit animation and really
 * finishing. A share button hands the current file to a one-key share sheet, customised per
 * platform.
 */
package com.zenlavik.skycam.file.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.base.BaseActivity;
import com.zenlavik.skycam.bean.LocalFile;
import com.zenlavik.skycam.bean.LocalFileSection;
import com.zenlavik.skycam.event.LayoutState;
import com.zenlavik.skycam.file.activity.mode.BrowseInfo;
import com.zenlavik.skycam.file.activity.view.FileVideoView;
import com.zenlavik.skycam.file.activity.view.FileViewPager;
import com.zenlavik.skycam.file.activity.view.GalleryPhotoView;

import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.background)
    ImageView mBackground;

    @BindView(R.id.animPhotoView)
    GalleryPhotoView mAnimPhotoView;

    @BindView(R.id.photo_viewpager)
    FileViewPager mViewPager;

    @BindView(R.id.tv_index)
    TextView mTvIndex;

    @BindView(R.id.MainView)
    RelativeLayout mMainView;
    @BindView(R.id.share_file)
    ImageView mShareFile;

    /**
     * Read from the intent in initData; every other method relies on it being set there first.
     */
    private BrowseInfo browseInfo;
    private BrowseAdapter pagerAdapter ;
    /**
     * Position of the shown page, and also the view id of that page, since instantiateItem sets
     * each view's id to its position.
     */
    private int currentIndex;

    /**
     * Shared by every Glide load into a photo view so bitmaps appear at once, without a fade.
     */
    BitmapTransitionOptions transitionOptions = new BitmapTransitionOptions()
            .dontTransition();

    @OnClick({R.id.share_file})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_file:
                // currentIndex is always below getCount, so it indexes a file whose path is not
                // one of the trailing nulls.
                LocalFileSection section = browseInfo.getFiles().get(currentIndex);
                LocalFile file = section.t;

                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                // QQ and ShortMessage are hidden only for videos; WechatMoments is hidden for
                // every file.
                if (!file.isPhoto) {
                    oks.addHiddenPlatform(QQ.NAME);
                    oks.addHiddenPlatform(ShortMessage.NAME);
                }
                oks.addHiddenPlatform(WechatMoments.NAME);
                // The callback runs for whichever platform the user picks, and only the branch
                // matching that platform's name changes the parameters.
                oks.setShareContentCustomizeCallback((platform, paramsToShare) -> {

                    if (Wechat.NAME.equals(platform.getName())) {
                        if (file.isPhoto) {
                            paramsToShare.setShareType(2);
                            paramsToShare.setImagePath(file.filePath);
                        }else{
                            paramsToShare.setTitle(getString(R.string.share));
                            paramsToShare.setShareType(8);
                            paramsToShare.setFilePath(file.filePath);
                            paramsToShare.setFilePath(file.filePath);

                            // Use the currently shown frame as the thumbnail of the shared video
                            mAnimPhotoView.setDrawingCacheEnabled(true);
                            // createBitmap copies the cached bitmap because turning the cache off
                            // on the next line discards it; mAnimPhotoView holds the current file
                            // because onPageSelected reloads it.
                            Bitmap bitmap = Bitmap.createBitmap(mAnimPhotoView.getDrawingCache());
                            mAnimPhotoView.setDrawingCacheEnabled(false);

                            paramsToShare.setImageData(bitmap);
                        }
                    }

                    if (QQ.NAME.equals(platform.getName())) {
                        paramsToShare.setImagePath(file.filePath);
                    }
                    if (ShortMessage.NAME.equals(platform.getName())) {
                        paramsToShare.setImagePath(file.filePath);
                    }

                    if (Email.NAME.equals(platform.getName())) {
                        paramsToShare.setText(getString(R.string.share));
                        if (file.isPhoto) {
                            paramsToShare.setImagePath(file.filePath);
                        }else{
                            paramsToShare.setFilePath(file.filePath);
                            paramsToShare.setShareType(6);
                        }
                    }
                });
                oks.show(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The "PHOTOINFO" extra must be present; a missing extra leaves browseInfo null and the
        // next line throws.
        browseInfo = getIntent().getParcelableExtra("PHOTOINFO");
        currentIndex = browseInfo.getIndex();
        // Shown as one-based: starting index 0 with a count of 5 gives "1 / 5".
        mTvIndex.setText(String.format(Locale.getDefault(), "%d / %d",  browseInfo.getIndex() + 1,browseInfo.getCount()));
        pagerAdapter = new BrowseAdapter(this);
        mViewPager.setAdapter(pagerAdapter);
        // The locked flag is true exactly when only one file is counted.
        mViewPager.setLocked(browseInfo.getCount() == 1);
        mViewPager.setCurrentItem(browseInfo.getIndex());
        // Added after setCurrentItem so the initial jump to the start page does not run
        // onPageSelected.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initViews() {

        // Its bitmap must survive being hidden, because the same view is shown again for the exit
        // animation in finish.
        mAnimPhotoView.setCleanOnDetachedFromWindow(false);
        LocalFile file = browseInfo.getFiles().get(browseInfo.getIndex()).t;
        Glide.with(this).asBitmap().load(file.filePath).transition(transitionOptions).into(mAnimPhotoView);

        // The pager stays hidden until the enter animation ends, then it takes over from the
        // overlay view.
        mAnimPhotoView.playEnterAnima(browseInfo.getStartRect(), () -> {
            mViewPager.setVisibility(View.VISIBLE);
            mAnimPhotoView.setVisibility(View.GONE);
        });

        // The "bitmap" extra is decoded and blurred to form the backdrop; it is also the view
        // passed to playExitAnima.
        byte[] bitmapbyte = getIntent().getByteArrayExtra("bitmap");

        Glide.with(this)
                .asBitmap()
                .load(bitmapbyte)
                .transition(BitmapTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(23, 4)))
                .into(mBackground);
        // Registered last, after the views are set up; release undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
    }

    // Starts the exit animation; the activity is actually closed in onFileEvent.
    @Override
    public void finish() {
        mAnimPhotoView.setVisibility(View.VISIBLE);
        mTvIndex.setVisibility(View.GONE);
        mShareFile.setVisibility(View.GONE);
        // Finds the current page by its id, which instantiateItem set to its position.
        View view = mViewPager.findViewById(currentIndex);
        if (view instanceof FileVideoView) {
            ((FileVideoView) view).onViewerClosing();
        }
        mViewPager.setVisibility(View.GONE);
        // Closing goes on only when a LayoutState with type 2 reaches onFileEvent. Until then the
        // activity stays open with its pager hidden.
        LayoutState event = new LayoutState(1);
        event.setPosition(currentIndex);
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileEvent(LayoutState event) {
        // This activity also receives its own type 1 post from finish, and it ignores that post
        // along with every other type except 2.
        switch (event.getType()) {
            case 2:
                Rect bounds = event.getBounds();
                // Without bounds there is no target to animate to, so the activity closes at once.
                if (bounds == null) {
                    super.finish();
                    return;
                }
                mAnimPhotoView.playExitAnima(bounds, mBackground, () -> {
                    super.finish();
                    // Passing zero for both animations suppresses the default window transition
                    // after the custom exit animation.
                    this.overridePendingTransition(0, 0);
                });
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs before currentIndex is updated, so this still finds the page being left.
        View preView = mViewPager.findViewById(currentIndex);
        if (preView instanceof FileVideoView) {
            ((FileVideoView) preView).onPageLeft();
        }
        View curView = mViewPager.findViewById(position);
        if (curView instanceof FileVideoView) {
            ((FileVideoView) curView).onPageShown();
        }
        mTvIndex.setText(String.format(Locale.getDefault(), "%d / %d", position + 1, browseInfo.getCount()));
        currentIndex = position;

        // Keeps the overlay showing the selected file, which the exit animation and the video
        // share thumbnail both use.
        LocalFile file = browseInfo.getFiles().get(currentIndex).t;
        Glide.with(this).asBitmap().load(file.filePath).transition(transitionOptions).into(mAnimPhotoView);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Builds a GalleryPhotoView for photos and a FileVideoView for videos; destroyItem must branch
     * on the same isPhoto flag to cast the object back correctly.
     */
    private class BrowseAdapter extends PagerAdapter {

        /**
         * Makes setPrimaryItem call setFrist only once, on the starting page, and only if that
         * page is a video.
         */
        private boolean primaryPending = true;


        /**
         * The context argument is ignored; views are built with the enclosing activity.
         */
        public BrowseAdapter(Context context ) {

        }

        @Override
        public int getCount() {
            // Counts only up to the last file with a path, so the trailing entries without a path
            // never get a page.
            return browseInfo.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;
            LocalFileSection item = browseInfo.getFiles().get(position);
            LocalFile file = item.t;
            if (file.isPhoto) {
                final GalleryPhotoView photoView = new GalleryPhotoView (FileActivity.this);
                photoView.setCleanOnDetachedFromWindow(false);
                // A tap on a photo, or a click on a video, starts the exit sequence in finish.
                photoView.setOnViewTapListener((view1, x, y) -> FileActivity.this.finish());
                Glide.with(FileActivity.this).asBitmap().load(file.filePath).transition(transitionOptions).into(photoView);

                view = photoView;
            } else {
                FileVideoView videoView = new FileVideoView(FileActivity.this);
                videoView.setPath(file.filePath);
                videoView.setOnClickListener(v -> FileActivity.this.finish());

                view = videoView;
            }

            // findViewById(position) in finish and onPageSelected depends on this id.
            view.setId(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            LocalFileSection item = browseInfo.getFiles().get(position);
            View view = null;
            // Photo views keep their bitmap on detach (see instantiateItem), so cleanup here is
            // what releases it.
            if (item.t.isPhoto) {
                view = (GalleryPhotoView ) object;
                ((GalleryPhotoView ) view).cleanup();
            } else {
                view = (FileVideoView) object;
                ((FileVideoView) view).onPageDestroyed();
            }
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // setPrimaryItem is called many times while paging; the flag and the index check limit
            // the call to the first time the starting page becomes primary.
            if (primaryPending && object instanceof FileVideoView
                    && position == browseInfo.getIndex()) {
                primaryPending = false;
                ((FileVideoView) object).setFrist(true);
            }

            super.setPrimaryItem(container, position, object);
        }
    }


}
