/*
 * Tests the Files page of MainActivity and the FileActivity viewer it opens, over real files in
 * the ToSee folder of external storage. Each test writes photos with photo and videos with video,
 * whose length comes from Robolectric's metadata retriever. It then opens the page through the
 * drawer, waits for the grid's adapter data with awaitRows, and reads rows back through shown and
 * cell. setUp mounts storage, grants the write permission and installs a media store that deletes
 * nothing. Viewer tests tap a cell, start FileActivity with the intent the page sent, and touch it
 * with drag.
 */
package com.zenlavik.skycam.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bellaLio.CameraEvents;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenlavik.skycam.AppStart;
import com.zenlavik.skycam.R;
import com.zenlavik.skycam.bean.LocalFileSection;
import com.zenlavik.skycam.event.LayoutState;
import com.zenlavik.skycam.file.activity.FileActivity;
import com.zenlavik.skycam.file.activity.mode.BrowseInfo;
import com.zenlavik.skycam.file.activity.view.GalleryPhotoView;
import com.zenlavik.skycam.index.MainActivity;
import com.zenlavik.skycam.message.MessageFragmentTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * The Files page, opened from the launcher's drawer once storage may be used, over photos and
 * videos made in the ToSee folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileFragmentTest {
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms. The long factor makes the product a long.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /** Noon of a day, 2024-03-10. */
    static final long NOON = 1710072000000L;

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder the page lists, at the root of external storage.
     */
    final File toSee = new File(Environment.getExternalStorageDirectory(), "ToSee");
    MainActivity activity;
    RecyclerView grid;

    /**
     * The phone's media store as the page meets it: it holds no row of these files, so a delete
     * removes none. (Robolectric's own fake throws when a delete names no single item.)
     */
    static class MediaStoreWithoutTheseFiles extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreWithoutTheseFiles());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        AppStart.forget();
    }

    /** A photo of the folder, as the live view saves one, modified at the time given. */
    File photo(String name, long time) throws Exception {
        toSee.mkdirs();
        File file = new File(toSee, name);
        // A solid 40×30 PNG. The time is set after writing, since writing would move it, and the
        // page sorts and groups rows by that time.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff2060c0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time);
        return file;
    }

    /** A recording of the folder, lasting the milliseconds given. */
    File video(String name, long time, int millis) throws Exception {
        toSee.mkdirs();
        File file = new File(toSee, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 64 zero bytes are no real video. The page learns the length only from the
            // metadata registered under the file's absolute path.
            out.write(new byte[64]);
        }
        file.setLastModified(time);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    void open() throws Exception {
        // Each open builds a new activity, so grid is looked up again every time.
        activity = MessageFragmentTest.openFromDrawer(R.id.nav_file);
        grid = activity.findViewById(R.id.file_list);
    }

    @SuppressWarnings("unchecked")
    List<LocalFileSection> rows() {
        // Before the adapter is set the rows read as empty, so awaitRows can poll from the moment
        // the page opens.
        return grid.getAdapter() == null ? new ArrayList<>() : ((BaseQuickAdapter<LocalFileSection, ?>) grid.getAdapter()).getData();
    }

    /** Waits until the grid holds count rows (headers and files), and lays it out. */
    void awaitRows(int count) {
        CameraEvents.await(() -> rows().size() == count);
        ShadowLooper.idleMainLooper();
    }

    /** How the grid shows its rows: a header by its day, a photo as P, a video by its length. */
    String shown() {
        StringBuilder text = new StringBuilder();
        for (LocalFileSection row : rows()) {
            // A header prints its day text, a photo prints "P", and a video prints its duration
            // string. For example, a header followed by a 65000 ms video and a photo gives "<day>
            // 01:06 P".
            text.append(row.isHeader ? row.header : row.t.isPhoto ? "P" : row.t.duration).append(' ');
        }
        return text.toString().trim();
    }

    View cell(int position, int id) {
        // Scrolling to the row and running the looper makes the RecyclerView bind a holder there.
        // Without this, findViewHolderForAdapterPosition returns null for an off-screen row.
        grid.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    void tool(int id) {
        // The looper is run after each click so work the click posted finishes before the next
        // step.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void gridShowsThePhotosAndVideosNewestFirstUnderADayHeader() throws Exception {
        photo("old.png", NOON - DAY);
        video("new.mp4", NOON + 60000, 65000);
        photo("noon.png", NOON);
        // The 2000 ms and 1000 ms videos are left out of the grid and deleted from disk. The day
        // two days back holds only such a video, so it gets no header. The text file and the
        // directory named like a photo are not listed either.
        File tooShort = video("short.mp4", NOON, 2000);
        video("lone.mp4", NOON - 2 * DAY, 1000);
        new File(toSee, "notes.txt").createNewFile();
        new File(toSee, "folder.png").mkdir();
        open();
        awaitRows(5);

        // Newest first: the header of NOON's day, the video a minute after noon (65000 ms shown as
        // 01:06) and the noon photo, then the previous day's header and photo. That makes five
        // rows.
        assertEquals("2024-03-10 01:06 P 2024-03-09 P", shown());
        assertEquals("01:06", ((TextView) cell(1, R.id.text_video_len)).getText().toString());
        assertEquals(View.VISIBLE, cell(1, R.id.file_video_icon).getVisibility());
        assertEquals(View.GONE, cell(2, R.id.text_video_len).getVisibility());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // A header spans all three columns and a file takes one.
        assertEquals(3, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
        assertFalse(tooShort.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.file_no_data).getVisibility());
    }

    @Test
    public void noCardNoFolderOrNoFileShowsTheEmptyText() throws Exception {
        // With storage removed, the page toasts the no-card text and shows the empty view.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open();
        View empty = activity.findViewById(R.id.file_no_data);
        CameraEvents.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.mobile_no_sdCard), ShadowToast.getTextOfLatestToast());

        // Each time the page is shown again it lists the folder again, under a spinner.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The first pass has storage mounted but no ToSee folder, and the second has the folder
        // but no files. Switching to the main page and back shows the Files page again, and both
        // passes end on the empty text once the spinner closes.
        for (boolean folder : new boolean[]{false, true}) {
            if (folder) {
                toSee.mkdirs();
            }
            nav.getMenu().performIdentifierAction(R.id.nav_main, 0);
            nav.getMenu().performIdentifierAction(R.id.nav_file, 0);
            ShadowLooper.idleMainLooper();
            Dialog spinner = ShadowDialog.getLatestDialog();
            CameraEvents.await(() -> !spinner.isShowing());
            assertEquals(View.VISIBLE, empty.getVisibility());
        }
        assertTrue(rows().isEmpty());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Twenty photos one second apart. The first load gives the header plus 18 files (19 rows),
        // and scrolling to the end adds the other two, giving 21 rows with the header still first.
        for (int i = 0; i < 20; i++) {
            photo("p" + i + ".png", NOON + i * 1000);
        }
        open();
        awaitRows(19);

        grid.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        awaitRows(21);
        assertEquals("2024-03-10", rows().get(0).header);
        assertFalse(rows().get(20).isHeader);
    }

    @Test
    public void checkedFilesAreDeletedFromStorageAndTheMediaStoreAndTheGridReloads() throws Exception {
        File keep = photo("keep.png", NOON);
        File gone = photo("gone.png", NOON + 1000);
        File clip = video("clip.mp4", NOON - DAY, 8000);
        open();
        // Rows: 0 header, 1 gone.png (newest), 2 keep.png, 3 previous day's header, 4 clip.mp4.
        // Row 1 is ticked by its checkbox and row 4 by tapping its mask, and either way the count
        // reads 2.
        awaitRows(5);

        tool(R.id.tool_choose);
        cell(1, R.id.file_check).performClick();
        cell(4, R.id.file_mask).performClick();
        assertTrue(((CheckBox) cell(4, R.id.file_check)).isChecked());
        assertEquals(activity.getString(R.string.choose_count) + "2",
                ((TextView) activity.findViewById(R.id.tool_delete_text)).getText().toString());
        tool(R.id.tool_delete_btn);
        // The reload leaves the header and keep.png. The media store received one delete per file,
        // in checked order: images URI with gone's path, then video URI with clip's path, each as
        // the first selection argument.
        awaitRows(2);

        assertFalse(gone.exists());
        assertFalse(clip.exists());
        assertTrue(keep.exists());
        assertEquals("2024-03-10 P", shown());
        List<ShadowContentResolver.DeleteStatement> deletes = shadowOf(app.getContentResolver()).getDeleteStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, deletes.get(0).getUri());
        assertEquals(gone.getAbsolutePath(), deletes.get(0).getSelectionArgs()[0]);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, deletes.get(1).getUri());
        assertEquals(clip.getAbsolutePath(), deletes.get(1).getSelectionArgs()[0]);
        // After the delete the page leaves choose mode, so checkboxes are hidden again.
        assertEquals(View.GONE, cell(1, R.id.file_check).getVisibility());
    }

    @Test
    public void selectAllChecksEveryFileCancelUnchecksAndDeleteEmptiesTheFolder() throws Exception {
        photo("a.png", NOON);
        photo("b.png", NOON - DAY);
        open();
        // Rows: header, a.png, header, b.png. Select all therefore counts 2, and row 3 is b.png.
        awaitRows(4);
        TextView label = activity.findViewById(R.id.tool_delete_text);

        tool(R.id.tool_choose);
        tool(R.id.tool_select_all);
        CameraEvents.await(() -> label.getText().toString().equals(activity.getString(R.string.choose_count) + "2"));
        assertTrue(((CheckBox) cell(3, R.id.file_check)).isChecked());
        tool(R.id.tool_cancel);
        assertEquals(View.GONE, cell(1, R.id.file_check).getVisibility());
        tool(R.id.tool_choose);
        // Cancel leaves choose mode, and choosing again starts with nothing checked.
        assertFalse(((CheckBox) cell(1, R.id.file_check)).isChecked());

        tool(R.id.tool_select_all);
        tool(R.id.tool_delete_btn);
        View empty = activity.findViewById(R.id.file_no_data);
        CameraEvents.await(() -> empty.getVisibility() == View.VISIBLE);
        // Deleting every file leaves ToSee with no entries and the grid with no rows.
        assertEquals(0, toSee.list().length);
        assertTrue(rows().isEmpty());
    }

    @Test
    public void aVideoThatCannotBeReadGoesLikeOneWithoutLengthAndTheRestLoads() throws Exception {
        photo("a.png", NOON);
        File broken = video("broken.mp4", NOON + 1000, 8000);
        // The retriever throws for this path, so the video is treated like one without a length:
        // dropped and deleted. The photo still lists under its header.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getAbsolutePath()),
                new IllegalArgumentException("no moov atom"));
        open();
        awaitRows(2);
        assertEquals("2024-03-10 P", shown());
        assertFalse(broken.exists());
    }

    @Test
    public void aTapOpensTheViewerWhenTheWindowIsTooLargeForItsDrawingCache() throws Exception {
        dayOfFiles();
        cell(2, R.id.file_img);
        View decor = activity.getWindow().getDecorView();
        // Doubling the decor view's size makes the window too large for its drawing cache; the tap
        // must still start FileActivity.
        decor.layout(0, 0, decor.getWidth() * 2, decor.getHeight() * 2);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(FileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Three files of one day (newest first: a video, then two photos) and one of the day before. */
    void dayOfFiles() throws Exception {
        // Rows: 0 header, 1 c.mp4, 2 b.png, 3 a.png, 4 previous day's header, 5 old.png.
        photo("a.png", NOON);
        photo("b.png", NOON + 1000);
        video("c.mp4", NOON + 2000, 5000);
        photo("old.png", NOON - DAY);
        open();
        awaitRows(6);
    }

    /** Taps the file at the grid position and opens the viewer with the intent the page sends. */
    FileActivity openViewer(int position) {
        // Binding the cell first makes sure the holder exists before its item view is clicked.
        cell(position, R.id.file_img);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the viewer through create, start and resume, and visible() attaches its
        // window so views are laid out.
        return Robolectric.buildActivity(FileActivity.class, intent).setup().visible().get();
    }

    /** A finger dragging the view from right to left, or (distance 0) tapping it. */
    static void drag(View view, int distance) {
        // The finger goes down 10 px from the right edge at mid-height, makes ten moves 10 ms
        // apart that each cover a tenth of distance, and lifts at 110 ms. With distance 0 every
        // event lands on one point, which reads as a tap.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() - 10, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - distance * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - distance, y, 0));
    }

    /** The LayoutState events that the viewer and the grid exchange. */
    final List<LayoutState> exchange = new ArrayList<>();

    /**
     * Events are collected only after a test registers this instance on the default EventBus.
     */
    @Subscribe
    public void onLayoutState(LayoutState state) {
        exchange.add(state);
    }

    @Test
    public void aTapOpensTheDayInTheViewerOverTheBlurredGridAndATapOnThePhotoClosesIt() throws Exception {
        dayOfFiles();
        ImageView thumbnail = (ImageView) cell(2, R.id.file_img);
        CameraEvents.await(() -> thumbnail.getDrawable() != null);
        // Row 2 is b.png, the second of its day's three files, so the viewer shows "2 / 3" and its
        // page index is 1. The video sits at page 0.
        FileActivity viewer = openViewer(2);
        assertEquals("2 / 3", ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString());
        Rect start = ((BrowseInfo) viewer.getIntent().getParcelableExtra("PHOTOINFO")).getStartRect();
        assertTrue(start.width() > 0);

        ViewPager pager = viewer.findViewById(R.id.photo_viewpager);
        // After 400 ms of looper time the opening animation is over: the pager is shown and
        // animPhotoView is gone.
        idleFor(400);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.animPhotoView).getVisibility());
        ImageView background = viewer.findViewById(R.id.background);
        // The background becomes a TransitionDrawable whose second layer is the blurred grid
        // image. That image is a quarter of the width of the picture in the "bitmap" extra; a 1080
        // px wide picture would give 270 px.
        CameraEvents.await(() -> background.getDrawable() instanceof TransitionDrawable);
        Bitmap blurred = ((BitmapDrawable) ((TransitionDrawable) background.getDrawable()).getDrawable(1)).getBitmap();
        byte[] grid = viewer.getIntent().getByteArrayExtra("bitmap");
        Bitmap picture = BitmapFactory.decodeByteArray(grid, 0, grid.length);
        assertEquals(picture.getWidth() / 4, blurred.getWidth());

        // Pages are found by their index used as the view id: 1 for this photo, and 0 for the
        // video in the next test.
        GalleryPhotoView photo = pager.findViewById(1);
        // Two taps 200 ms apart zoom the photo above scale 1. A third tap, after registering,
        // closes the viewer, which then finishes.
        drag(photo, 0);
        idleFor(200);
        drag(photo, 0);
        idleFor(1000);
        assertTrue(photo.getScale() > 1);
        EventBus.getDefault().register(this);
        drag(photo, 0);
        idleFor(1000);
        assertTrue(viewer.isFinishing());
        // Closing posts two LayoutState events: first type 1 with position 1, then one whose
        // bounds are the start rectangle the viewer opened from.
        assertEquals(2, exchange.size());
        assertEquals(1, exchange.get(0).getType());
        assertEquals(1, exchange.get(0).getPosition());
        assertEquals(start, exchange.get(1).getBounds());
    }

    @Test
    public void aVideoPagePlaysWhileShownAndAViewerWithoutStartRectangleOpensAndClosesAtOnce() throws Exception {
        dayOfFiles();
        FileActivity viewer = openViewer(1);
        // The video cell's intent carries no start rectangle, and the pager is visible straight
        // away without idling.
        assertNull(((BrowseInfo) viewer.getIntent().getParcelableExtra("PHOTOINFO")).getStartRect());
        ViewPager pager = viewer.findViewById(R.id.photo_viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        ShadowVideoView video = shadowOf((VideoView) pager.findViewById(0));
        assertTrue(video.getVideoPath().endsWith("ToSee/c.mp4"));
        // The video page is playing as soon as it is shown.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Dragging three quarters of the width moves to page 1 (b.png, "2 / 3") and pauses the
        // video. Going back to page 0 starts it again.
        drag(pager, pager.getWidth() * 3 / 4);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString());
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        pager.setCurrentItem(0);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Without a start rectangle, back finishes the viewer after a single looper run.
        viewer.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aSingleFileCannotBeSwiped() throws Exception {
        dayOfFiles();
        // Row 5 is old.png, alone in its day. The viewer holds only that day's files, so it has
        // one page and a swipe leaves it on page 0, still open.
        FileActivity viewer = openViewer(5);
        assertEquals("1 / 1", ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString());
        ViewPager pager = viewer.findViewById(R.id.photo_viewpager);
        idleFor(400);
        drag(pager, pager.getWidth() * 3 / 4);
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void shareHandsAPhotoAsImageAndAVideoAsFileToTheShareChooser() throws Exception {
        dayOfFiles();
        FileActivity viewer = openViewer(1);
        viewer.findViewById(R.id.share_file).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals(Uri.fromFile(new File(toSee, "c.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ShadowLooper.idleMainLooper();
        ((ViewPager) viewer.findViewById(R.id.photo_viewpager)).setCurrentItem(2);
        viewer.findViewById(R.id.share_file).performClick();
        // Lets ButterKnife take clicks again (its debounce is static: left off, later tests' clicks would be lost).
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(toSee, "a.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(viewer.getString(R.string.share), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
