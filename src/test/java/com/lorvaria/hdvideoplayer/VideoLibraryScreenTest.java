/*
 * Drives the video library screen end to end under Robolectric. Each test writes real files of
 * chosen sizes and dates under external storage and registers their duration and resolution with
 * the media shadows. It then launches VideoListActivity and acts on it through its lists, menus,
 * dialogs and buttons. Helpers turn each action into a click or listener call, most followed by
 * idling the main looper, so checks read the state after queued and delayed work has run. Row
 * views are rebuilt from the adapters on demand, started intents are read back from the activity
 * shadow, and played() runs VideoActivity on them to see what it plays.
 */
package com.lorvaria.hdvideoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.AdManager;
import com.FolderAdapter;
import com.google.gson.Gson;
import com.PrefsUtils;
import com.VideoFileAdapter;
import com.VideoFolder;
import com.VideoItem;
import com.lorvaria.hdvideoplayer.MediaCache.ClearableAutoCompleteTextView;
import com.lorvaria.hdvideoplayer.Activities.VideoActivity;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;
import com.lorvaria.hdvideoplayer.standin.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The video library screen as a user runs it: the activity started with permissions granted,
 * videos served by the media store stand-in for real files under the storage root.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryScreenTest {
    /**
     * Storage root that every test video is written under; path() builds absolute paths from it.
     */
    File root;
    /**
     * Reassigned by each launch, so after a relaunch the helpers act on the new activity.
     */
    VideoListActivity activity;
    /**
     * Folder list and file list of the current activity, looked up again on each launch.
     */
    ListView folders;
    ListView files;

    @Before
    public void setUp() throws IOException {
        // Granted before any launch so the screen loads at once; the first test denies them again
        // to check the request path.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Runs AsyncTask background work inline on the calling thread, so idling the main looper
        // is enough to see its results; one test swaps in a queue to hold that work back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        // Installed before any video is written; the delete test reads its rows back through the
        // content resolver.
        MediaStoreStandIn.install(root);
        // isSearchActive is static, so it is reset here and in tearDown to keep one test's search
        // state from reaching the next.
        AdManager.isSearchActive = false;
        // Titles a < b < c < d; durations, sizes and dates each give another order.
        video("Movies/a.mp4", 2000, 65000, 1280, 720, 1_000_000_000_000L);
        video("Movies/b.mp4", 3000, 5000, 640, 480, 1_400_000_000_000L);
        video("Camera/c.mkv", 1000, 3725000, 1920, 1080, 1_200_000_000_000L);
        // The leading dot makes d a hidden file; the tests expect it listed unless
        // SHOW_HIDDEN_FOLDER is "0".
        video("Camera/.d.mp4", 500, 1000, 320, 240, 1_300_000_000_000L);
    }

    @After
    public void tearDown() {
        AdManager.isSearchActive = false;
    }

    /**
     * Registers the duration and size with both the metadata retriever and media player shadows,
     * keyed by the absolute path, so the library scan and the player see the same values.
     */
    File video(String path, long bytes, int ms, int w, int h, long modified) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(f, "rw")) {
            // setLength sets the size without writing any content, so even the 3 GB video in the
            // size test needs only this call.
            file.setLength(bytes);
        }
        // Set after the file is closed, so the write above cannot move the modified time the sort
        // and info tests rely on.
        f.setLastModified(modified);
        DataSource ds = DataSource.toDataSource(f.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        // Registered with a preparation delay of 0, so the player needs no extra looper time to
        // prepare.
        ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f;
    }

    /** Starts the screen with the "view" pref given (1 folders, 2 files), then lets the rescan run. */
    void launch(int view) {
        // Stored before the activity is built so it is in place for the first load.
        PrefsUtils.putIntPref(RuntimeEnvironment.getApplication(), "view", view);
        activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        idle();
        // Drops intents started during launch, so played() and shared() see only those from the
        // test's own steps.
        shadowOf(activity).clearNextStartedActivities();
        folders = activity.findViewById(R.id.ddVideoList);
        files = activity.findViewById(R.id.ddFolderVideoList);
    }

    /** Runs what is due, then the second that follows (the rescan starts 1 s after a load). */
    static void idle() {
        // First runs what is already due, then advances the clock one second so the delayed rescan
        // and anything it posts also run.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new view each call, so the row reflects the
        // adapter's current data and field prefs.
        return list.getAdapter().getView(i, null, list);
    }

    static void tap(ListView list, int i) {
        // Goes through performItemClick so the list's click listener runs as for a real tap; the
        // idle lets follow-up work finish.
        list.performItemClick(row(list, i), i, i);
        idle();
    }

    static void press(ListView list, int i) {
        // Calls the long-click listener directly and, unlike tap, does not idle, so checks follow
        // at once.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
    }

    static String[] names(ListView list, int id) {
        // Reads one text field from every row in adapter order, so arrays compare whole list
        // orders.
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(row(list, i), id);
        }
        return names;
    }

    void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks row i of the ListDialog on screen. */
    static void choose(int i) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.ddDialogList);
        list.performItemClick(row(list, i), i, i);
        idle();
    }

    String title() {
        // Read from the decor view, so it works whichever list is showing.
        return text(activity.getWindow().getDecorView(), R.id.ddToolbarTitle);
    }

    /** Starts the player with the intent the screen started, and returns the title it plays. */
    String played() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        // Only create() runs; the test calls surfaceCreated itself with the static surface view's
        // holder before reading the title.
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).create().get();
        player.surfaceCreated(VideoActivity.surfaceView.getHolder());
        return text(player.getWindow().getDecorView(), R.id.ddTitle);
    }

    String path(String name) {
        return new File(root, name).getAbsolutePath();
    }

    @Test
    public void launchAsksPermissionsThenGroupsVideosInFoldersWithHiddenOnes() {
        // Denied first so the launch must request both.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        // Index values turn the location and size row fields on, as the fields-pref test shows, so
        // folder rows show path and bucket_size.
        PrefsUtils.putIntPref7(RuntimeEnvironment.getApplication(), "location", 4);
        PrefsUtils.putIntPref8(RuntimeEnvironment.getApplication(), "size", 5);
        launch(1);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, folders.getAdapter().getCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] allowed = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Request code 1 with both granted; the test expects the folders only after this result.
        activity.onRequestPermissionsResult(1, permissions, allowed);
        idle();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertArrayEquals(new String[]{"Camera", "Movies"}, names(folders, R.id.folder_name));
        View camera = row(folders, 0);
        // Camera counts both c.mkv and hidden .d.mp4; its 1000 + 500 = 1500 bytes is 1500 / 1024 ≈
        // 1.46, shown "1.5 KB".
        assertEquals("2 Video", text(camera, R.id.no_video));
        assertEquals(path("Camera"), text(camera, R.id.path));
        assertEquals("1.5 KB", text(camera, R.id.bucket_size));
        // The scanned library is kept as a preference string containing each video's absolute
        // path, hidden ones included.
        String saved = PrefsUtils.getAllVideoPref(activity);
        assertTrue(saved.contains(path("Camera/.d.mp4")));
        assertTrue(saved.contains(path("Movies/a.mp4")));

        // With this pref at "0" a fresh launch drops .d.mp4, leaving Camera with one video.
        PrefsUtils.putStringPref2(activity, "SHOW_HIDDEN_FOLDER", "0");
        launch(1);
        assertEquals("1 Video", text(row(folders, 0), R.id.no_video));
    }

    @Test
    public void openFolderShowsItsVideosAndBackReturns() {
        launch(1);
        // Row 1 is Movies, since Camera sorts first.
        tap(folders, 1);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals("Movies", title());
        // With the extension field off, file rows show the name stem followed by a space, "a ".
        assertArrayEquals(new String[]{"a ", "b "}, names(files, R.id.video_name));
        activity.onBackPressed();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.GONE, files.getVisibility());
        // Back returns to the folder list and leaves the stored view pref at 1.
        assertEquals(1, PrefsUtils.getIntPref(activity, "view"));
    }

    // A reload builds its lists on a worker thread: until it hands them over, a tap opens the
    // folder the screen shows, though the new library has a folder before it.
    @Test
    public void aTapDuringAReloadOpensTheShownFolder() throws IOException {
        launch(1);
        // Art is written after the first load, so only the reload finds it; its name sorts before
        // Camera.
        video("Art/e.mp4", 100, 1000, 320, 240, 1_100_000_000_000L);
        ArrayList<Runnable> worker = new ArrayList<>();
        // From here background work is queued instead of run, letting the test choose when it
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        activity.loadVideos();
        // Runs the reload's background work; its result is posted to the main looper and not yet
        // delivered, so the list still reads Camera, Movies.
        worker.get(0).run();
        // No idle here, so the tap lands before the posted result.
        folders.performItemClick(row(folders, 0), 0, 0);
        assertEquals("Camera", title());
        // Idling delivers the new lists, and Art now comes first.
        idle();
        assertArrayEquals(new String[]{"Art", "Camera", "Movies"}, names(folders, R.id.folder_name));
    }

    @Test
    public void filesAndAllFoldersMenusSwitchTheListAndTheCheck() {
        launch(1);
        Toolbar toolbar = activity.findViewById(R.id.ddToolbar);
        // The check mark follows the view: all_folders under view pref 1, files after the files
        // menu.
        assertTrue(toolbar.getMenu().findItem(R.id.all_folders).isChecked());
        menu(R.id.files);
        assertEquals(View.VISIBLE, files.getVisibility());
        // The files view lists the videos of all folders together in title order.
        assertArrayEquals(new String[]{"a ", "b ", "c ", "d "}, names(files, R.id.video_name));
        assertTrue(toolbar.getMenu().findItem(R.id.files).isChecked());
        menu(R.id.all_folders);
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.GONE, files.getVisibility());
        assertTrue(toolbar.getMenu().findItem(R.id.all_folders).isChecked());
    }

    @Test
    public void sortByReordersFilesOpenFolderAndFolders() {
        launch(2);
        menu(R.id.sort_by);
        // Dialog row 1 sorts by duration, longest first: c 3,725,000 ms, a 65,000, b 5,000, d
        // 1,000.
        choose(1);
        assertArrayEquals(new String[]{"c ", "a ", "b ", "d "}, names(files, R.id.video_name));
        menu(R.id.sort_by);
        // Row 3 sorts by modified time, newest first: b 1.4e12, d 1.3e12, c 1.2e12, a 1.0e12.
        choose(3);
        assertArrayEquals(new String[]{"b ", "d ", "c ", "a "}, names(files, R.id.video_name));
        menu(R.id.sort_by);
        // Row 5 keeps b, d, a in their previous relative order and moves c last.
        choose(5);
        assertArrayEquals(new String[]{"b ", "d ", "a ", "c "}, names(files, R.id.video_name));
        menu(R.id.all_folders);
        tap(folders, 0);
        menu(R.id.sort_by);
        // Sorting inside an open folder keeps it open with its title; row 2, by size, puts c (1000
        // bytes) before d (500).
        choose(2);
        assertEquals("Camera", title());
        assertArrayEquals(new String[]{"c ", "d "}, names(files, R.id.video_name));
        tap(files, 0);
        assertEquals("c.mkv", played());
        activity.onBackPressed();
        // Back on the folder list the size sort applies to folders too: Movies 5000 bytes before
        // Camera 1500.
        assertArrayEquals(new String[]{"Movies", "Camera"}, names(folders, R.id.folder_name));
    }

    @Test
    public void fieldsDialogShowsAndHidesRowFields() {
        launch(2);
        // Toggles all six dialog rows: thumbnail, which starts on, goes off and the other five go
        // on, as the row checks below show.
        fields(0, 1, 2, 3, 4, 5);
        View a = row(files, 0);
        // With thumbnail off the placeholder shows and video_img is INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, a.findViewById(R.id.default_img).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.video_img).getVisibility());
        // 65,000 ms reads "01:05"; with extension on the name is "a.mp4"; 2000 bytes is 1.95 KB,
        // shown "2.0 KB".
        assertEquals("01:05", text(a, R.id._time));
        assertEquals("a.mp4", text(a, R.id.video_name));
        assertEquals("1280x720", text(a, R.id.resolution));
        assertEquals(path("Movies"), text(a, R.id.location));
        assertEquals(View.VISIBLE, a.findViewById(R.id.location).getVisibility());
        assertEquals("2.0 KB", text(a, R.id.size));

        menu(R.id.fields);
        // Unticks length and size, then cancels: reopened, both are still ticked, and confirming
        // with no toggles leaves both fields shown.
        choose(1);
        choose(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.ddDialogNegative).performClick();
        menu(R.id.fields);
        assertTrue(VideoSettingActivityTest.checked(ShadowDialog.getLatestDialog(), 1));
        assertTrue(VideoSettingActivityTest.checked(ShadowDialog.getLatestDialog(), 5));
        fields();
        assertEquals("01:05", text(row(files, 0), R.id._time));
        assertEquals("2.0 KB", text(row(files, 0), R.id.size));

        // Toggling all six again flips every field: thumbnail on, the rest GONE and the name back
        // to "a ".
        fields(0, 1, 2, 3, 4, 5);
        a = row(files, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_img).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id._time).getVisibility());
        assertEquals("a ", text(a, R.id.video_name));
        assertEquals(View.GONE, a.findViewById(R.id.resolution).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.location).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.size).getVisibility());
    }

    static Object glideModel(View row) throws Exception {
        // Reads, by reflection, the private model field of the object left as the image view's
        // tag, to see what each row asked Glide to load.
        Object request = row.findViewById(R.id.video_img).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void thumbnailsReachGlideForEverySource() throws Exception {
        launch(2);
        // File rows load from the video's absolute path, hidden files included (row 3 is .d.mp4).
        assertEquals(path("Movies/a.mp4"), glideModel(row(files, 0)));
        assertEquals(path("Camera/.d.mp4"), glideModel(row(files, 3)));
        // The background rescan stores each thumbnail as a Base64 PNG.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // Builds one library entry by hand with a thumbnail and saves it as the library JSON, then
        // switches to files to render it.
        VideoItem rescanned = new VideoItem();
        rescanned.title = "e.mp4";
        rescanned.path = path("Movies/e.mp4");
        rescanned.folderName = "Movies";
        rescanned.size = "10";
        rescanned.thumbnail = Base64.encodeToString(png, Base64.DEFAULT);
        ArrayList<VideoItem> library = new ArrayList<>();
        library.add(rescanned);
        PrefsUtils.setAllVideoPref(activity, new Gson().toJson(library));
        menu(R.id.files);
        // An entry with a thumbnail string hands Glide its decoded bytes, equal to the png array,
        // instead of a path.
        assertArrayEquals(png, (byte[]) glideModel(row(files, 0)));
    }

    void bar(int visibility, String count) {
        // The selection layout and bottom toolbar must share one visibility; the count is skipped
        // when null, once the bar is gone.
        assertEquals(visibility, activity.findViewById(R.id.ddSelectedLayout).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.ddToolbarBottom).getVisibility());
        if (count != null) {
            assertEquals(count, text(activity.getWindow().getDecorView(), R.id.ddSelectedText));
        }
    }

    @Test
    public void selectionBarCountsAndClears() {
        launch(2);
        // A long press starts selection with that row and hides the top toolbar as INVISIBLE.
        press(files, 1);
        bar(View.VISIBLE, "1 selected");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ddToolbar).getVisibility());
        click(R.id.ddSelectedBack);
        bar(View.GONE, null);
        assertEquals(0, VideoListActivity.fileAdapter.getSelectedCount());
        // The select menu opens the bar with nothing chosen; ddAllSelect then toggles between all
        // four and none.
        menu(R.id.select);
        bar(View.VISIBLE, "0 selected");
        click(R.id.ddAllSelect);
        bar(View.VISIBLE, "4 selected");
        click(R.id.ddAllSelect);
        bar(View.VISIBLE, "0 selected");
        // Back while selecting closes the bar first.
        activity.onBackPressed();
        bar(View.GONE, null);

        menu(R.id.all_folders);
        tap(folders, 1);
        press(files, 0);
        // Inside a folder select-all covers only its videos, 2 in Movies, and leaving selection
        // keeps the folder open.
        click(R.id.ddAllSelect);
        bar(View.VISIBLE, "2 selected");
        click(R.id.ddAllSelect);
        bar(View.VISIBLE, "0 selected");
        activity.onBackPressed();
        bar(View.GONE, null);
        assertEquals("Movies", title());
    }

    ArrayList<Uri> shared() {
        // Expects the next started intent to be a chooser wrapping ACTION_SEND_MULTIPLE and
        // returns its stream URIs.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    static ArrayList<Uri> uris(File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File f : files) {
            uris.add(Uri.fromFile(f));
        }
        return uris;
    }

    @Test
    public void shareSendsTheSelectedFiles() {
        launch(2);
        // Rows 0 and 2 are a.mp4 and c.mkv in title order; the URIs follow that order.
        press(files, 0);
        press(files, 2);
        click(R.id.ddShare);
        assertEquals(uris(new File(path("Movies/a.mp4")), new File(path("Camera/c.mkv"))), shared());
        menu(R.id.all_folders);
        // Long-pressing a folder selects the whole folder, so sharing Movies sends both its files.
        press(folders, 1);
        click(R.id.ddShare);
        assertEquals(uris(new File(path("Movies/a.mp4")), new File(path("Movies/b.mp4"))), shared());
    }

    int mediaStoreRows() {
        // Counts video rows through the content resolver, asking only for the DATA column.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        return cursor.getCount();
    }

    void answer(int button) {
        // Clicks a button of the latest AlertDialog and idles so any deletion work finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void deleteRemovesFilesRowsAndEntriesOnlyAfterYes() throws IOException {
        // Clips/e.mp4 gives a third folder with a single video.
        video("Clips/e.mp4", 100, 1000, 320, 240, 1_100_000_000_000L);
        launch(2);
        press(files, 0);
        click(R.id.ddDelete);
        // No leaves the file and the media store rows unchanged.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(new File(path("Movies/a.mp4")).exists());
        assertEquals(4, mediaStoreRows());
        click(R.id.ddDelete);
        // Yes deletes the file, removes its media store row and drops it from the list, leaving b,
        // c, d, e.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(path("Movies/a.mp4")).exists());
        assertEquals(3, mediaStoreRows());
        assertArrayEquals(new String[]{"b ", "c ", "d ", "e "}, names(files, R.id.video_name));

        menu(R.id.all_folders);
        assertArrayEquals(new String[]{"Camera", "Clips", "Movies"}, names(folders, R.id.folder_name));
        // Folder rows 0 and 1, Camera and Clips, are both selected, so one delete removes c.mkv,
        // .d.mp4 and e.mp4 while Movies/b.mp4 stays.
        press(folders, 0);
        press(folders, 1);
        click(R.id.ddDelete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(path("Camera/c.mkv")).exists());
        assertFalse(new File(path("Camera/.d.mp4")).exists());
        assertFalse(new File(path("Clips/e.mp4")).exists());
        assertTrue(new File(path("Movies/b.mp4")).exists());
        assertEquals(1, mediaStoreRows());
        assertArrayEquals(new String[]{"Movies"}, names(folders, R.id.folder_name));
        tap(folders, 0);
        tap(files, 0);
        assertEquals("b.mp4", played());
    }

    @Test
    public void deleteFromASearchResultDropsItFromTheLibrary() throws Exception {
        launch(2);
        click(R.id.ddSearchIcon);
        // "b.m" matches only b.mp4; picking it shows that video in the file list.
        search("b.m");
        pick(0);
        press(files, 0);
        click(R.id.ddDelete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(path("Movies/b.mp4")).exists());
        // The files view agrees with the list after the delete, so the entry left the saved
        // library and not only the search result.
        assertArrayEquals(new String[]{"a ", "c ", "d "}, names(files, R.id.video_name));
        menu(R.id.files);
        assertArrayEquals(new String[]{"a ", "c ", "d "}, names(files, R.id.video_name));

        menu(R.id.all_folders);
        click(R.id.ddSearchIcon);
        // In the folder view, deleting the picked c.mkv empties the file list; back on the
        // folders, Camera counts only .d.mp4.
        search(".mk");
        pick(0);
        press(files, 0);
        click(R.id.ddDelete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(path("Camera/c.mkv")).exists());
        assertEquals(0, files.getAdapter().getCount());
        activity.onBackPressed();
        assertEquals("1 Video", text(row(folders, 0), R.id.no_video));
        menu(R.id.files);
        assertArrayEquals(new String[]{"a ", "d "}, names(files, R.id.video_name));
    }

    static String dialogText(int id) {
        // Reads a text view from the latest dialog's decor view.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    @Test
    public void infoDialogsForOneVideoSeveralAndOneFolder() throws IOException {
        video("Clips/e.mp4", 100, 1000, 320, 240, 1_100_000_000_000L);
        launch(2);
        press(files, 0);
        // One selected video gets the file dialog: bytes grouped with commas, date as "dd MMM yy"
        // of its modified time, resolution joined by '*', length from 65,000 ms.
        click(R.id.ddSelectedInfo);
        assertEquals("a.mp4", dialogText(R.id.file_name));
        assertEquals(path("Movies/a.mp4"), dialogText(R.id.location_name));
        assertEquals("2,000 bytes", dialogText(R.id.size_name));
        assertEquals(DateFormat.format("dd MMM yy", 1_000_000_000_000L).toString(), dialogText(R.id.date_name));
        assertEquals("1280*720", dialogText(R.id.resolution_name));
        assertEquals("01:05", dialogText(R.id.length_name));
        press(files, 1);
        // With a and b selected the dialog shows the count and the total, 2000 + 3000 = 5,000
        // bytes.
        click(R.id.ddSelectedInfo);
        assertEquals("2", dialogText(R.id.contain_name));
        assertEquals("5,000 bytes", dialogText(R.id.totalsize_name));

        menu(R.id.all_folders);
        // Folder rows are Camera, Clips, Movies, so row 1 is Clips with its one 100-byte video.
        press(folders, 1);
        click(R.id.ddSelectedInfo);
        assertEquals("Clips", dialogText(R.id.Location_name1));
        assertEquals("100 bytes", dialogText(R.id.size_name1));
        assertEquals("1 Video", dialogText(R.id.contain_name));
    }

    @Test
    public void playSelectedStartsThePlayerOnThoseVideos() throws IOException {
        // A hidden 100-byte video in Movies, the smallest of all, so it sorts last by size.
        video("Movies/.0.mp4", 100, 1000, 320, 240, 1_100_000_000_000L);
        launch(2);
        press(files, 1);
        press(files, 3);
        click(R.id.ddSelectedPlay);
        assertEquals("a.mp4", played());
        menu(R.id.sort_by);
        // By size b 3000 bytes is row 0, so playing the selection starts with b.mp4.
        choose(2);
        press(files, 0);
        click(R.id.ddSelectedPlay);
        assertEquals("b.mp4", played());

        menu(R.id.all_folders);
        // Folders by size: Movies 5100 bytes before Camera 1500; inside Movies b 3000, a 2000, .0
        // 100, so row 1 is a.mp4.
        tap(folders, 0);
        press(files, 1);
        click(R.id.ddSelectedPlay);
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        // The selected row, 1, reaches the player as list "1:" with pos "0".
        assertEquals("1:", intent.getStringExtra("list"));
        assertEquals("0", intent.getStringExtra("pos"));
        assertEquals("a.mp4", played());
        activity.onBackPressed();
        press(folders, 1);
        click(R.id.ddSelectedPlay);
        // Selecting folder row 1, Camera, passes group "1:" and plays its first video by size,
        // c.mkv at 1000 bytes.
        assertEquals("1:", shadowOf(activity).peekNextStartedActivity().getStringExtra("group"));
        assertEquals("c.mkv", played());
    }

    @Test
    public void tapPlaysThatVideoFromFilesFolderAndSearch() throws Exception {
        launch(2);
        // File row 2 is c.mkv in title order.
        tap(files, 2);
        assertEquals("c.mkv", played());
        menu(R.id.all_folders);
        tap(folders, 0);
        // In Camera row 1 is .d.mp4; the player's title is expected as "d.mp4".
        tap(files, 1);
        assertEquals("d.mp4", played());
        activity.onBackPressed();
        click(R.id.ddSearchIcon);
        search("b.mp");
        pick(0);
        tap(files, 0);
        assertEquals("b.mp4", played());
    }

    /** Types the query and waits for the filter, which runs on its own thread, to publish. */
    void search(String query) throws InterruptedException {
        ClearableAutoCompleteTextView field = activity.findViewById(R.id.ddSearch);
        field.setText(query);
        // Polls up to 1000 times with 5 ms sleeps, about 5 s, idling the main looper so published
        // results reach the adapter; a query that never matches falls through without failing.
        for (int i = 0; i < 1000 && !allMatch(field.getAdapter(), query); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }

    static boolean allMatch(ListAdapter results, String query) {
        for (int i = 0; i < results.getCount(); i++) {
            if (!((VideoItem) results.getItem(i)).title.toLowerCase().contains(query.toLowerCase())) {
                return false;
            }
        }
        // An empty adapter counts as not yet published, so the wait goes on while the filter has
        // not returned.
        return results.getCount() > 0;
    }

    void pick(int i) {
        ClearableAutoCompleteTextView field = activity.findViewById(R.id.ddSearch);
        // Calls the listener directly with the result position; parent and view are null.
        field.getOnItemClickListener().onItemClick(null, null, i, i);
        idle();
    }

    @Test
    public void searchFiltersTitlesPicksOneAndClears() throws Exception {
        launch(1);
        click(R.id.ddSearchIcon);
        ClearableAutoCompleteTextView field = activity.findViewById(R.id.ddSearch);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ddToolbarTitle).getVisibility());
        // Matching ignores case: "MP4" hits a.mp4, b.mp4 and .d.mp4, three of four.
        search("MP4");
        ListAdapter results = field.getAdapter();
        assertEquals(3, results.getCount());
        search(".mk");
        assertEquals(1, results.getCount());
        assertEquals("c.mkv", ((VideoItem) results.getItem(0)).title);
        pick(0);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertArrayEquals(new String[]{"c "}, names(files, R.id.video_name));
        assertEquals("c.mkv", title());
        click(R.id.ddSearchIcon);
        // An ACTION_UP at x equal to the field width, its right edge, closes search and brings the
        // title and icon back.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth(), 1, 0));
        idle();
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ddToolbarTitle).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ddSearchIcon).getVisibility());
    }

    @Test
    public void rateVersionAndBackTwiceToExit() {
        launch(1);
        menu(R.id.rate_us);
        // Positive on the rate dialog opens the store page for the package.
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.lorvaria.hdvideoplayer"), store.getData());
        Toolbar toolbar = activity.findViewById(R.id.ddToolbar);
        assertEquals("Version (V 1.0)", toolbar.getMenu().findItem(R.id.version).getTitle().toString());

        activity.onBackPressed();
        // First back only shows the toast.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2000 ms the first press no longer counts, so the next back shows the toast again
        // without finishing; a third back right after it finishes.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyEnabledStoragePathsAreListedAndEachVideoOnce() {
        // Camera lies inside the root, so both stored paths cover its videos.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(root.getAbsolutePath(), path("Camera")));
        PrefsUtils.setPrefPaths(RuntimeEnvironment.getApplication(), new Gson().toJson(paths));
        launch(1);
        // Each folder still counts 2 videos, so a video under two paths is listed once.
        assertArrayEquals(new String[]{"2 Video", "2 Video"}, names(folders, R.id.no_video));
        // After the root path's pref is set to "1", only the Camera path is scanned.
        PrefsUtils.putStringPref3(activity, root.getAbsolutePath(), "1");
        launch(1);
        assertArrayEquals(new String[]{"Camera"}, names(folders, R.id.folder_name));
        assertEquals("2 Video", text(row(folders, 0), R.id.no_video));
    }

    static VideoItem item(String title, int ms, long size, long date, int w, int h, String folder) {
        VideoItem v = new VideoItem();
        v.title = title;
        v.duration = ms;
        v.size = String.valueOf(size);
        v.dateModified = date;
        v.width = w;
        v.height = h;
        v.folderName = folder;
        // Extension is the text after the first dot, so "B.mp4" gives "mp4".
        v.extension = title.substring(title.indexOf('.') + 1);
        return v;
    }

    static String titles(ArrayList<VideoItem> list) {
        // Joins titles with single spaces for one-string order checks.
        StringBuilder s = new StringBuilder();
        for (VideoItem v : list) {
            s.append(v.title).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void sortOrdersFollowTheSortByChoice() {
        launch(2);
        ArrayList<VideoItem> list = new ArrayList<>(Arrays.asList(
                item("B.mp4", 10, 5_000_000_000L, 20, 1920, 1080, "x"),
                item("a.avi", 30, 1, 20, 640, 480, "Z"),
                item("c.mkv", 20, 100, 30, 1280, 720, "y")));
        // 0 title ignoring case; 1 duration 30, 20, 10; 2 size 5,000,000,000 (past the int range),
        // 100, 1; 3 date 30 first, with B and a tied at 20 kept in their previous order; 4
        // resolution 1920, 1280, 640.
        String[] orders = {"a.avi B.mp4 c.mkv", "a.avi c.mkv B.mp4", "B.mp4 c.mkv a.avi", "c.mkv B.mp4 a.avi",
                "B.mp4 c.mkv a.avi", "B.mp4 c.mkv a.avi", "B.mp4 c.mkv a.avi", "B.mp4 c.mkv a.avi"};
        for (int choice = 0; choice < orders.length; choice++) {
            if (choice == 5) {
                // Before choice 5 the list B c a is rotated to a B c, so choice 5 has to reorder
                // it rather than inherit the earlier result.
                list.add(0, list.remove(2));
            }
            // sortVideos reads the choice from the selected_index pref and sorts the list in
            // place.
            PrefsUtils.putIntPref2(activity, "selected_index", choice);
            activity.sortVideos(list);
            assertEquals("choice " + choice, orders[choice], titles(list));
        }
    }

    @Test
    public void folderSizesAddUpPastTheIntRangeAndSortBySize() throws IOException {
        // 3 << 30 = 3,221,225,472 bytes, above Integer.MAX_VALUE 2,147,483,647, so the folder
        // total must not overflow to read "3.0 GB".
        video("Zoo/big.mp4", 3L << 30, 1000, 320, 240, 1_100_000_000_000L);
        PrefsUtils.putIntPref8(RuntimeEnvironment.getApplication(), "size", 5);
        launch(1);
        assertArrayEquals(new String[]{"Camera", "Movies", "Zoo"}, names(folders, R.id.folder_name));
        // Movies 2000 + 3000 = 5000 bytes is 4.88 KB, shown "4.9 KB".
        assertArrayEquals(new String[]{"1.5 KB", "4.9 KB", "3.0 GB"}, names(folders, R.id.bucket_size));
        menu(R.id.sort_by);
        // Sort row 2 orders folders by size, largest first; row 6 returns them to Camera, Movies,
        // Zoo.
        choose(2);
        assertArrayEquals(new String[]{"Zoo", "Movies", "Camera"}, names(folders, R.id.folder_name));
        menu(R.id.sort_by);
        choose(6);
        assertArrayEquals(new String[]{"Camera", "Movies", "Zoo"}, names(folders, R.id.folder_name));
    }

    void fields(int... rows) {
        // Opens the fields dialog, toggles the given rows in order, then confirms with the
        // positive button and idles.
        menu(R.id.fields);
        for (int i : rows) {
            choose(i);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.ddDialogPositive).performClick();
        idle();
    }

    int[] fieldPrefs() {
        // Six prefs in dialog row order, thumbnail through size.
        return new int[]{PrefsUtils.getIntPref3(activity, "thumbnail"), PrefsUtils.getIntPref4(activity, "length"),
                PrefsUtils.getIntPref5(activity, "file_extention"), PrefsUtils.getIntPref6(activity, "resolution"),
                PrefsUtils.getIntPref7(activity, "location"), PrefsUtils.getIntPref8(activity, "size")};
    }

    @Test
    public void fieldsStoreTheirIndexWhenOnAndTensWhenOff() {
        launch(2);
        // From thumbnail alone on, toggling 1, 3, 0 leaves length and resolution on: on rows store
        // their index, off rows (index + 1) × 10, and multiselected_index lists the on rows as
        // "1:3:".
        fields(1, 3, 0);
        assertEquals("1:3:", PrefsUtils.getStringPref(activity, "multiselected_index"));
        assertArrayEquals(new int[]{10, 1, 30, 3, 50, 60}, fieldPrefs());
        fields(1, 3);
        // Turning 1 and 3 off again leaves no row on; the string then reads "100" and every pref
        // holds its tens value.
        assertEquals("100", PrefsUtils.getStringPref(activity, "multiselected_index"));
        assertArrayEquals(new int[]{10, 20, 30, 40, 50, 60}, fieldPrefs());
    }

    @Test
    public void durationAndSizeText() {
        // 3,725,000 ms = 1 h 2 min 5 s gives "1:02:05"; under an hour only minutes and seconds
        // show.
        assertEquals("1:02:05", VideoListActivity.formatDuration(3_725_000));
        assertEquals("01:05", VideoListActivity.formatDuration(65_000));
        assertEquals("1:02:05", VideoFileAdapter.formatDuration(3_725_000L));
        // 59,999 ms shows "00:59", so partial seconds are dropped, not rounded.
        assertEquals("00:59", VideoFileAdapter.formatDuration(59_999L));
        VideoFileAdapter files = new VideoFileAdapter(RuntimeEnvironment.getApplication(), new ArrayList<VideoItem>(), false);
        FolderAdapter folders = new FolderAdapter(RuntimeEnvironment.getApplication(), new ArrayList<VideoFolder>());
        // 1024 stays "1024.0 B", so the unit steps up only above 1024; 1536 / 1024 = 1.5 KB,
        // 1,572,864 = 1.5 × 1024², 5 << 40 = 5 TB, and both adapters must agree.
        long[] sizes = {0, 1024, 1536, 1_572_864, 3L << 30, 5L << 40};
        String[] texts = {"0.0 B", "1024.0 B", "1.5 KB", "1.5 MB", "3.0 GB", "5.0 TB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], files.formatFileSize(sizes[i]));
            assertEquals(texts[i], folders.formatSize(sizes[i]));
        }
    }
}
