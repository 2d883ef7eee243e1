/*
 * Lists the png and mp4 files in a "ToSee" folder on external storage as a three-column grid
 * grouped under day headers, newest first. loadFiles builds each page of 18 files on a
 * single-thread executor and fills the shared sections, sectionMap and headerMap. It then hands
 * the page to FragmentHandler, which fills or extends the adapter on the Handler's thread.
 * Clicking an item opens FileActivity with that day's items, and LayoutState requests are answered
 * with the thumbnail bounds. Selection, deletion and resets queue on the same executor, so
 * loadFiles must have run once to create it first.
 */
package com.zenlavik.skycam.file;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.event.ConfigState;
import com.zenlavik.skycam.event.LayoutState;
import com.zenlavik.skycam.base.BaseFragment;
import com.zenlavik.skycam.bean.LocalFile;
import com.zenlavik.skycam.bean.LocalFileSection;
import com.zenlavik.skycam.file.activity.FileActivity;
import com.zenlavik.skycam.file.activity.mode.BrowseInfo;
import com.zenlavik.skycam.file.adapter.FileAdapter;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.AppContext;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileFragment extends BaseFragment  {

    /**
     * Every file item loaded so far, in load order and without headers; selectedIndexes and
     * setAllChecked index into this list.
     */
    private List<LocalFileSection> sections = new ArrayList<>();
    /**
     * Positions in sections of the checked items; the list is boxed so a value can be removed by
     * equality.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();
    /**
     * Maps a "yyyy-MM-dd" day key to that day's items; headerMap holds the header for the same
     * key, and both are added and removed together.
     */
    private Map<String, List<LocalFileSection>> sectionMap = new HashMap<>();
    private Map<String, LocalFileSection> headerMap = new HashMap<>();
    /**
     * Created lazily on the executor thread for the first video and reused for every later one.
     */
    private MediaMetadataRetriever retriever;
    private ProgressDialog progressDialog;

    @BindView(R.id.file_content)
    ConstraintLayout mFileContent;
    @BindView(R.id.file_list)
    RecyclerView mFileRecyclerView;
    @BindView(R.id.file_no_data)
    TextView mFileNoData;

    /**
     * Single thread, so loading, resets, select-all and deletion run strictly in the order they
     * were submitted.
     */
    private ExecutorService executor;
    /**
     * Created with the Looper of the thread that constructs the fragment; loader results reach the
     * views only through it.
     */
    private Handler handler = new FragmentHandler(this);

    /**
     * Matching files sorted newest first, listed once per load cycle and then paged; null makes
     * the next loadFiles list the folder again.
     */
    private File[] files;
    /**
     * page is the next page to load; with pageSize 18, page 2 covers files 36 to 53.
     */
    private int page = 0, pageSize = 18;
    private FileAdapter adapter;
    /**
     * Day key of the last opened item, used to map viewer positions back to grid positions.
     */
    private String currentDirName;


    /**
     * Holds the fragment weakly so queued messages do not keep it alive; messages that arrive
     * after it is collected are ignored.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<FileFragment> fragmentRef;

        public FragmentHandler(FileFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                FileFragment fragment = fragmentRef.get();
                // what 0 carries a loaded page, 1 means nothing to show, 2 means a deletion
                // finished.
                switch (msg.what) {
                    case 0:
                        if (fragment.progressDialog.isShowing()) {
                            fragment.progressDialog.dismiss();
                        }
                        ArrayList<LocalFileSection> sections = (ArrayList<LocalFileSection>) msg.obj;
                        fragment.mFileNoData.setVisibility(View.GONE);
                        // arg1 is 1 only for the page starting at file 0, which replaces the data;
                        // later pages are appended and end the load-more state.
                        boolean first = msg.arg1 == 1;
                        if (first) {
                            fragment.adapter.setNewData(sections);
                        } else {
                            if (sections.size() != 0) {
                                fragment.adapter.addData(sections);
                            }
                            fragment.adapter.loadMoreComplete();
                        }
                        fragment.adapter.disableLoadMoreIfNotFullPage();
                        break;
                    case 1:
                        if (fragment.progressDialog.isShowing()) {
                            fragment.progressDialog.dismiss();
                        }
                        if (fragment.adapter != null) {
                            fragment.adapter.notifyDataSetChanged();
                        }
                        fragment.mFileNoData.setVisibility(View.VISIBLE);
                        break;
                    // clearData queues its reset on the executor before loadFiles queues the
                    // reload, so the reload starts from page 0 with a freshly listed folder.
                    case 2:
                        fragment.clearData();
                        fragment.loadFiles();
                        break;
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    protected void initData() {
        // Not cancelable, so it stays up until a what 0 or 1 message dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mFileRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mFileRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        mFileRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide pauses while a fling settles and resumes on drag or idle; on idle the
                // adapter also retakes the snapshot that is passed to the viewer as "bitmap".
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(AppContext.getContext()).resumeRequests();
                        // 重新捕获界面
                        if (adapter != null) {
                            adapter.captureSnapshot();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(AppContext.getContext()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(AppContext.getContext()).pauseRequests();
                        break;
                }
            }
        });
        // Starts with no data; FragmentHandler supplies every page.
        adapter = new FileAdapter(activity, R.layout.recyclerview_item_file, R.layout.recyclerview_item_file_head, null);
        // Each load-more request loads the page that page currently points to.
        adapter.setOnLoadMoreListener(() -> loadFiles(), mFileRecyclerView);
        adapter.setPreLoadNumber(1);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (position <= FileFragment.this.adapter.getData().size() && position >= 0) {
                LocalFileSection section = (LocalFileSection) FileFragment.this.adapter.getData().get(position);

                // Headers are ignored; only file items open the viewer.
                if (!section.isHeader) {
                    ImageView imageView = (ImageView) FileFragment.this.adapter.getViewByPosition(position, R.id.file_img);
                    Rect rect = getImageRect(imageView);

                    // The viewer gets only this day's items and the index within them, so the
                    // third item of a day is opened at index 2.
                    currentDirName = section.dirName;
                    List<LocalFileSection> subSections = sectionMap.get(section.dirName);
                    int index = subSections.indexOf(section);
                    BrowseInfo browseInfo = BrowseInfo.create(subSections, rect, index);

                    Intent intent = new Intent(activity, FileActivity.class);
                    // No idle scroll may have happened yet, so the snapshot is taken on demand.
                    if (FileFragment.this.adapter.getSnapshot() == null) {
                        FileFragment.this.adapter.captureSnapshot();
                    }
                    intent.putExtra("bitmap", FileFragment.this.adapter.getSnapshot());
                    intent.putExtra("PHOTOINFO", browseInfo);
                    activity.startActivity(intent);
                    // Disables the default transition so the viewer can animate from the thumbnail
                    // rect.
                    activity.overridePendingTransition(0, 0);
                }

            }
        });
        // Toggles the delete check of a file item, keeps selectedIndexes in step, and posts the
        // new count.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            LocalFileSection section = (LocalFileSection) FileFragment.this.adapter.getData().get(position);

            if (!section.isHeader) {
                section.isDeleteCheck = !section.isDeleteCheck;

                // Boxed so that remove(Object) drops this value instead of the element at that
                // position.
                Integer index = new Integer(sections.indexOf(section));
                if (section.isDeleteCheck) {
                    selectedIndexes.add(index);
                } else {
                    selectedIndexes.remove(index);
                    // Unchecking any one item means the whole list is no longer fully selected.
                    FileFragment.this.adapter.setAllSelected(false);
                }

                ConfigState configState = new ConfigState(2);
                // With three items checked the label is the choose_count text followed by 3.
                configState.setLabel(String.format(Locale.getDefault(),
                        "%s%d", activity.getString(R.string.choose_count),
                        selectedIndexes.size()));
                EventBus.getDefault().post(configState);

                // When the image is tapped instead of the checkbox, the checkbox is set to match;
                // a checkbox tap has already toggled itself.
                if (!(view instanceof CheckBox)) {
                    if (view instanceof ImageView) {
                        ((CheckBox) FileFragment.this.adapter.getViewByPosition(position, R.id.file_check)).setChecked(section.isDeleteCheck);
                    }
                }
                // The mask darkens checked items and is cleared for unchecked ones.
                ImageView coverView = (ImageView) FileFragment.this.adapter.getViewByPosition(position, R.id.file_mask);
                if (section.isDeleteCheck) {
                    coverView.setBackground(getResources().getDrawable(R.color.black_overlay));
                } else {
                    coverView.setBackground(getResources().getDrawable(R.color.transparent));
                }
            }
        });
        mFileRecyclerView.setAdapter(adapter);
    }

    /**
     * Runs on the main thread because it reads adapter views; the subscription lasts from
     * initViews to release.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileEvent(LayoutState layoutState) {
        switch (layoutState.getType()) {

            // Request for the thumbnail bounds of item position in the current day. A LayoutState(2)
            // reply is always posted; its bounds stay null when no item was opened, the item is
            // not in the adapter, or its view or drawable is unavailable.
            case 1:
                LayoutState state = new LayoutState(2);
                state.setBounds(null);
                if (currentDirName != null) {
                    // The position is an index into the opened day's list, matching the index
                    // given to BrowseInfo.
                    int index = layoutState.getPosition();

                    LocalFileSection localFileSection = sectionMap.get(currentDirName).get(index);

                    // The result is -1 when the item is no longer in the adapter, for example
                    // after clearData.
                    int currentPosition = adapter.getData().indexOf(localFileSection);
                    if (currentPosition != -1) {
                        ImageView childAt = (ImageView) adapter.getViewByPosition(currentPosition, R.id.file_img);
                        if (childAt != null) {
                            Rect rect = getImageRect(childAt);
                            if (rect != null) {
                                state.setBounds(rect);
                            }
                        }
                    }
                }
                EventBus.getDefault().post(state);
                break;
        }
    }

    /**
     * Returns the on-screen bounds of the drawn image, or null without a drawable. It starts from
     * the view's visible rect, shifts it by the image matrix translation and sizes it by the
     * drawable bounds times the scale, treating scale 0 as 1. For a visible left of 100,
     * translation 10, scale 0.5 and drawable width 400, left becomes 110 and right 310.
     */
    private Rect getImageRect(ImageView imageView) {
        Rect rect = null;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            rect = new Rect();
            imageView.getGlobalVisibleRect(rect);
            Rect bounds = drawable.getBounds();

            Matrix m = imageView.getImageMatrix();
            // Stays all zeros without a matrix, so the translation adds nothing and the scale
            // falls back to 1.
            float[] values = new float[9];
            if (m != null) {
                m.getValues(values);
            }
            rect.left += (int) values[Matrix.MTRANS_X];
            rect.top += (int) values[Matrix.MTRANS_Y];
            rect.right = (int) (rect.left + bounds.width() * (values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X]));
            rect.bottom = (int) (rect.top + bounds.height() * (values[Matrix.MSCALE_Y] == 0 ? 1 : values[Matrix.MSCALE_Y]));
        }
        return rect;
    }

    @Override
    protected void initViews() {
        // The dialog shows before the first page is requested and is dismissed by the first
        // handler message.
        progressDialog.show();
        loadFiles();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Glide.get(activity).clearMemory();
            if (adapter != null) {
                exitEditMode();
            }
            clearData();
        } else {
            progressDialog.show();
            loadFiles();
        }
    }

    /**
     * The adapter is emptied at once on the calling thread; the loader's own state is reset on the
     * executor below.
     */
    private void clearData() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        // The loader pages through these on the executor, so they are reset there, after any load
        // still running; page 0 is then the next to load.
        executor.execute(() -> {
            page = 0;
            sections.clear();
            selectedIndexes.clear();
            sectionMap.clear();
            headerMap.clear();
            files = null;
        });
    }

    @Override
    protected void release() {
        EventBus.getDefault().unregister(this);
    }


    /**
     * Queues the loading of one page and always ends by messaging the handler. Without mounted
     * storage or the folder, that message is what 1; with it, it is what 0 carrying the new
     * sections.
     */
    public void loadFiles() {
        if (executor == null) {
            // The executor exists only after the first call here; clearData, setAllChecked and
            // deleteSelected rely on it.
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> {
            Message message = Message.obtain();
            message.arg1 = 0;
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                message.what = 1;
                AppContext.showToast(AppContext.getContext().getString(R.string.mobile_no_sdCard), false);
            } else {
                File rootDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "ToSee");
                if (rootDir.exists()) {
                    // Listing and sorting happen only at the start of a cycle; files added later
                    // appear only after a reset.
                    if (files == null) {
                        files = rootDir.listFiles(fileFilter);
                        // listFiles gives null when the path cannot be listed; both cases report
                        // the empty state and end the task.
                        if (files == null) {
                            handler.sendEmptyMessage(1);
                            return;
                        } else if (files.length <= 0) {
                            handler.sendEmptyMessage(1);
                            return;
                        }

                        Arrays.sort(files, fileComparator);
                    }

                    ArrayList<LocalFileSection> datas = new ArrayList<>();
                    message.what = 0;
                    message.obj = datas;

                    // For page 1 with 30 files, start is 18 and end is min(36, 30) = 30. When
                    // start is at or past the end, an empty what 0 page is still sent, so the
                    // adapter adds nothing and ends load-more.
                    int start = page * pageSize;
                    if (start < files.length) {
                        int temp = (page + 1) * pageSize;
                        int end = temp > files.length ? files.length : temp;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // Files are time-sorted, so neighbours usually share a day and the map is
                        // checked only when the day changes. A header is added only for a day not
                        // seen on any earlier page, so a day spanning two pages keeps one header.
                        String preDir = null;
                        for (int i = start; i < end; i++) {
                            File file = files[i];
                            if (!file.exists()) {
                                continue;
                            }

                            // The day comes from the last-modified time in the default time zone.
                            String dirName = dateFormat.format(new Date(file.lastModified()));
                            if (preDir != null && preDir.equals(dirName)) {
                                dirName = preDir;
                            } else {
                                List<LocalFileSection> fileSections = sectionMap.get(dirName);
                                if (fileSections == null) {
                                    LocalFileSection sectionHeader = new LocalFileSection(true, dirName);
                                    datas.add(sectionHeader);

                                    fileSections = new ArrayList<>();
                                    sectionMap.put(dirName, fileSections);
                                    headerMap.put(dirName, sectionHeader);
                                }
                            }

                            if (!file.isDirectory()) {
                                Logger.log("FileFragment", "file.getAbsolutePath() : " + file.getAbsolutePath());
                                String fileName = file.getName();
                                LocalFile photo = new LocalFile();
                                photo.filePath = file.getAbsolutePath();
                                LocalFileSection sectionItem = new LocalFileSection(photo);
                                sectionItem.dirName = dirName;
                                // Any name containing "png" counts as a photo; all other files are
                                // treated as videos that need a duration.
                                if (fileName.contains("png")) {
                                    photo.isPhoto = true;
                                    sections.add(sectionItem);
                                    datas.add(sectionItem);
                                    sectionMap.get(dirName).add(sectionItem);
                                } else {
                                    if (retriever == null) {
                                        retriever = new MediaMetadataRetriever();
                                    }
                                    String duration;
                                    try {
                                        retriever.setDataSource(file.getAbsolutePath());
                                        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    } catch (RuntimeException e) {
                                        // A video that cannot be read has no duration either.
                                        duration = null;
                                    }
                                    Logger.log("FileFragment", "duration : " + duration);
                                    // Videos with no readable duration or shorter than 3000 ms are
                                    // deleted from disk and never listed.
                                    if (duration == null || Integer.parseInt(duration) < 3000) {
                                        if (!file.delete()) {
                                            Logger.log("FileFragment", "duration < 3000 delete error", false);
                                        } else {
                                            Logger.log("FileFragment", "duration < 3000 delete success", false);
                                        }
                                        // A day with no listed file keeps no header.
                                        if (sectionMap.get(dirName).isEmpty()) {
                                            datas.remove(headerMap.remove(dirName));
                                            sectionMap.remove(dirName);
                                        }
                                        continue;
                                    }
                                    photo.duration = formatDuration(duration);
                                    photo.isPhoto = false;

                                    sections.add(sectionItem);
                                    datas.add(sectionItem);
                                    sectionMap.get(dirName).add(sectionItem);
                                }
                            }
                            // Skipped videos leave preDir unchanged, so the next file checks the
                            // map again and recreates a header that was removed.
                            preDir = dirName;
                        }

                        // During select-all, items of the new page are checked too; setAllChecked
                        // queues behind this task on the same executor.
                        if (adapter.isDeleting()) {
                            setAllChecked(true);
                        }
                        if (start == 0) {
                            message.arg1 = 1;
                        }
                        // page advances only when this page had files in range.
                        page++;
                    }
                } else {
                    message.what = 1;
                    Logger.log("FileFragment", rootDir + "rootPath not exist!", false);
                }
            }
            handler.sendMessage(message);
        });
    }

    /**
     * Turns milliseconds into "mm:ss", adding one second first, so any part of a second rounds up:
     * 65500 ms gives 66 s, "01:06", and exactly 3000 ms gives "00:04". Minutes over 99 print with
     * more digits.
     */
    private String formatDuration(String duration) {
        int durationInt = (Integer.parseInt(duration) + 1000) / 1000;
        int m = durationInt / 60;
        int s = durationInt - m * 60;
        return String.format("%s:%s",
                m < 10 ? String.format(Locale.getDefault(), "0%d", m) : String.format(Locale.getDefault(), "%d", m),
                s < 10 ? String.format(Locale.getDefault(), "0%d", s) : String.format(Locale.getDefault(), "%d", s));
    }

    private FileFilter fileFilter = file -> {
        // Accepts non-directories whose name contains "png" or "mp4" anywhere, not only as the
        // extension.
        String fileName = file.getName();
        return !file.isDirectory() && (fileName.contains("png") || fileName.contains("mp4"));
    };

    /**
     * Orders by last-modified time, newest first; a directory on either side is placed after the
     * file.
     */
    private Comparator fileComparator = (Comparator<File>) (f1, f2) -> {
        if (f2.isDirectory()) {
            return -1;
        } else if (f1.isDirectory()) {
            return 1;
        } else if (f2.lastModified() > f1.lastModified()) {
            return 1;
        } else if (f2.lastModified() == f1.lastModified()) {
            return 0;
        } else {
            return -1;
        }
    };

    public void enterEditMode() {
        // Edit mode is entered only when there are items to select.
        if (adapter.getData().size() == 0) return;
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
    }

    public void exitEditMode() {
        if (adapter.getData().size() == 0) return;
        adapter.setDeleting(false);
        adapter.setEditMode(false);
        adapter.setAllSelected(false);
        adapter.notifyDataSetChanged();
        // Also unchecks every loaded item and posts a zero count, on the executor.
        setAllChecked(false);
    }

    public void deleteSelected() {
        if (adapter.getData().size() == 0) return;
        progressDialog.show();
        // Runs after any queued page load; the adapter flags are reset on the executor thread, and
        // message 2 then clears and reloads the grid.
        executor.execute(() -> {
            adapter.setDeleting(false);
            adapter.setEditMode(false);
            adapter.setAllSelected(false);
            deleteChecked();
            handler.sendEmptyMessage(2);
        });
    }

    /**
     * Deletes every selected item from its day list, the media store and disk, removes headers of
     * days left empty, then clears the selection.
     */
    public void deleteChecked() {
        if (selectedIndexes.size() != 0) {
            int deletedNum = 0;
            int n = selectedIndexes.size();
            while (deletedNum < n) {
                // Indexes point into sections, which is not changed here, so earlier deletions do
                // not shift later ones.
                int index = selectedIndexes.get(deletedNum++);
                LocalFileSection section = sections.get(index);
                List<LocalFileSection> childSections = sectionMap.get(section.dirName);
                childSections.remove(section);
                if (childSections.size() == 0) {
                    sectionMap.remove(section.dirName);
                    LocalFileSection sectionHeader = headerMap.get(section.dirName);
                    // The grid reads the adapter's data on the main thread, so it is changed there.
                    handler.post(() -> {
                        adapter.getData().remove(sectionHeader);
                        adapter.notifyDataSetChanged();
                    });
                }
                File file = new File(section.t.filePath);
                Uri baseUri;
                String selection;
                if (section.t.isPhoto) {
                    baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    selection = "_data=?";
                } else {
                    baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    selection = "_data=?";
                }
                // Removes the media store row whose _data column equals the file path, from the
                // Images or Video table according to isPhoto.
                AppContext.getContext().getApplicationContext().getContentResolver().delete(baseUri, selection, new String[]{section.t.filePath});
                deleteFile(file);
            }
            selectedIndexes.clear();
        }
    }

    private void deleteFile(File file) {
        // A failed delete is tried once more; neither result is checked.
        if (file.exists() && !file.delete()) {
            file.delete();
        }
    }

    public void selectAll() {
        if (adapter.getData().size() == 0) return;
        // The deleting flag makes pages loaded later come in checked as well.
        adapter.setDeleting(true);
        adapter.setAllSelected(true);
        adapter.notifyDataSetChanged();
        setAllChecked(true);
    }

    private void setAllChecked(boolean isChecked) {
        // Rebuilds selectedIndexes from scratch on the executor and posts the count; with 20 items
        // loaded, select-all posts 20.
        executor.execute(() -> {
            selectedIndexes.clear();
            int size = sections.size();
            for (int i = 0; i < size; i++) {
                if (!sections.get(i).isHeader) {
                    if (isChecked) {
                        selectedIndexes.add(i);
                    }
                    sections.get(i).isDeleteCheck = isChecked;
                }
            }
            ConfigState configState = new ConfigState(2);
            configState.setLabel(String.format(Locale.getDefault(),
                    "%s%d", getString(R.string.choose_count),
                    selectedIndexes.size()));
            EventBus.getDefault().post(configState);
        });
    }

}
