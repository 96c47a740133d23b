/*
 * Drives the background rescan end to end under Robolectric. Test files are written to the
 * external storage directory, and their duration, size and frames are registered in the shadow
 * metadata retriever. Video_service is then started with the app's process importance set, or
 * VideoData_Broadcast is invoked directly, and the scan stores the library as JSON in preferences.
 * Every entry point routes AsyncTask work through Runnable::run and then idles the main looper, so
 * a scan has finished and stored its result before a test reads it. library(), item() and titles()
 * parse that JSON back with Gson, so assertions compare titles and fields rather than raw strings.
 */
package com.lorvaria.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.PrefsUtils;
import com.google.gson.reflect.TypeToken;
import com.VideoItem;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;
import com.lorvaria.hdvideoplayer.Extra.VideoData_Broadcast;
import com.lorvaria.hdvideoplayer.Extra.Video_service;
import com.lorvaria.hdvideoplayer.standin.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The background rescan as the app runs it: the list screen leaves, Video_service, VideoData_Broadcast. */
@RunWith(RobolectricTestRunner.class)
public class VideoRescanTest {
    /**
     * Shared by all helpers: permissions, the running-process list and preferences are all set on
     * this application.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the emulated external storage; every test video is created under it.
     */
    final File storage = Environment.getExternalStorageDirectory();
    /**
     * Absolute form of storage, compared against the folder paths saved in preferences.
     */
    final String root = storage.getAbsolutePath();
    final Gson gson = new Gson();

    /**
     * Creates a 1234-byte file at the given path under storage and registers shadow metadata for
     * it. Width 640 and height 360 are always registered; a duration is registered only when one
     * is given, and the broken.mp4 case shows that a file without one stays out of the library.
     */
    File video(String relative, String duration) throws IOException {
        File f = new File(storage, relative);
        // Creates nested folders such as Movies or A/Sub so that the stream can open the file.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // The byte count becomes item.size, which the first-scan test expects to be "1234".
        out.write(new byte[1234]);
        out.close();
        // Shadow metadata is keyed by this data source, so a retriever opened on the same absolute
        // path gets these values.
        DataSource ds = DataSource.toDataSource(f.getAbsolutePath());
        if (duration != null) {
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        }
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return f;
    }

    /**
     * Builds the list screen with permissions granted, AsyncTask work inline and MediaStoreStandIn
     * installed over storage. It then advances the main looper by one second of virtual time, so
     * delayed posts also run.
     */
    VideoListActivity startList() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaStoreStandIn.install(storage);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        return list;
    }

    /** Starts the service as the list screen does, with the app in the foreground or not. */
    void startService(boolean foreground) {
        // A single running process under the app's package. The first test shows that the service
        // broadcasts when this is IMPORTANCE_CACHED and stays silent when it is
        // IMPORTANCE_FOREGROUND.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow ActivityManager reports this one-entry list, so each call sets the importance
        // for the start that follows.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Calls create and then onStartCommand with flags 0 and start id 1 directly on a built
        // service, without going through the shadow's started-service queue.
        Robolectric.buildService(Video_service.class, new Intent(app, Video_service.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A broadcast as Android delivers it to a manifest receiver: a new instance each time. */
    void scan() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new VideoData_Broadcast().onReceive(app, new Intent(app, VideoData_Broadcast.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<VideoItem> type for Gson, which a
     * plain class literal would lose.
     */
    List<VideoItem> library() {
        return gson.fromJson(PrefsUtils.getAllVideoPref(app), new TypeToken<List<VideoItem>>() {
        }.getType());
    }

    /**
     * Linear search by exact title; it returns the first match, or null when no stored item has
     * that title.
     */
    VideoItem item(String title) {
        for (VideoItem item : library()) if (item.title.equals(title)) return item;
        return null;
    }

    /**
     * Sorted in natural String order so the assertions do not depend on scan order; for example
     * ".y.mp4" sorts before "x.mp4" because '.' precedes the letters.
     */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (VideoItem item : library()) titles.add(item.title);
        Collections.sort(titles);
        return titles;
    }

    /**
     * Stored thumbnails are Base64 text of encoded image bytes. Decoding them back to a Bitmap
     * lets tests compare widths, such as 4 for the frame added for clip.mp4.
     */
    static Bitmap decode(String base64) {
        byte[] png = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void leavingTheListStartsTheServiceWhichBroadcastsOnlyInTheBackground() {
        // setup() runs create, start and resume. Taking the screen through pause, stop and destroy
        // is what records the service start read below.
        ActivityController<VideoListActivity> list = Robolectric.buildActivity(VideoListActivity.class).setup();
        list.pause().stop().destroy();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Video_service.class.getName(), started.getComponent().getClassName());

        // Starts the same service twice, first as foreground and then as cached; the broadcast
        // count is 0 after the first start and 1 after the second.
        startService(true);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        startService(false);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(VideoData_Broadcast.class.getName(), sent.getComponent().getClassName());
        assertEquals("[]", PrefsUtils.getAllVideoPref(app)); // delivered: the scan stored its (empty) result
    }

    @Test
    public void firstScanSeedsTheSettingsAndStoresEachVideo() throws IOException {
        // Four files are written: clip has a duration and a frame, top sits in the folder "0",
        // broken has no duration, and corrupt has a retriever that throws. Only clip and top reach
        // the library.
        File clip = video("Movies/clip.mp4", "5000");
        // The frame is registered at time -1, the time asked for by getFrameAtTime() with no
        // argument; clip then gets a 4-pixel-wide thumbnail.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getAbsolutePath()), -1,
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        video("0/top.mp4", "7000");
        video("Movies/broken.mp4", null);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video("Movies/corrupt.mp4", "5000").getAbsolutePath()),
                new IllegalArgumentException("unreadable")); // skipped, the scan goes on
        // Turns on the All extension switch, so file type does not hold back this scan.
        PrefsUtils.putStringPref4(app, "All", "1");
        startService(false);

        // With no extension list or folder list saved beforehand, the scan seeds both: extensions
        // start with All and M1V, and the folders hold only the storage root, with its
        // getStringPref3 flag set to "0".
        assertTrue(PrefsUtils.getExtensionPref(app).startsWith("[\"All\",\"M1V\","));
        assertEquals(gson.toJson(Arrays.asList(root)), PrefsUtils.getPrefPaths(app));
        assertEquals("0", PrefsUtils.getStringPref3(app, root));
        assertEquals(Arrays.asList("clip.mp4", "top.mp4"), titles());
        VideoItem item = item("clip.mp4");
        assertEquals("Movies", item.folderName);
        assertEquals(clip.getAbsolutePath(), item.path);
        // size is the file's byte count as a string: 1234 from video().
        assertEquals("1234", item.size);
        assertEquals(clip.lastModified(), item.dateModified);
        // date is lastModified formatted as an abbreviated month and a two-digit day.
        assertEquals(android.text.format.DateFormat.format("MMM dd", clip.lastModified()).toString(), item.date);
        assertEquals(5000, item.duration);
        assertEquals(640, item.width);
        assertEquals(360, item.height);
        assertEquals(4, decode(item.thumbnail).getWidth());
        VideoItem top = item("top.mp4");
        assertEquals("Internal Memory", top.folderName); // the storage root is ".../0" on a device
        // top has no frame registered, so its thumbnail has the width of the blankscreen drawable.
        Bitmap blank = BitmapFactory.decodeResource(app.getResources(), R.drawable.blankscreen);
        assertEquals(blank.getWidth(), decode(top.thumbnail).getWidth());
    }

    @Test
    public void laterScansReadTheSavedFoldersBackAndReplaceTheLibrary() throws IOException {
        // C is not among the saved folders and B is flagged "1", so only a.mp4 and s.mp4 are
        // found. The stale entry that was stored beforehand is gone afterwards, so the library is
        // replaced, not merged.
        video("A/a.mp4", "5000");
        video("A/Sub/s.mp4", "5000");
        video("B/b.mp4", "5000");
        video("C/c.mp4", "5000");
        PrefsUtils.putStringPref4(app, "All", "1");
        // The saved extension list holds only mp4, and the All switch is also on.
        PrefsUtils.setExtensionPref(app, gson.toJson(Arrays.asList("mp4")));
        PrefsUtils.setPrefPaths(app, gson.toJson(Arrays.asList(root + "/A", root + "/A/Sub", root + "/B")));
        PrefsUtils.putStringPref3(app, root + "/B", "1"); // hidden in the settings
        PrefsUtils.setAllVideoPref(app, "[{\"title\":\"stale.mp4\",\"path\":\"/gone/stale.mp4\"}]");
        startService(false);
        assertEquals(Arrays.asList("a.mp4", "s.mp4"), titles());
    }

    /** The Files view's row, as laid out on screen, whose name starts so. */
    static View row(ListView files, String shown) {
        files.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 800, 1600);
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            if (((TextView) row.findViewById(R.id.video_name)).getText().toString().startsWith(shown)) return row;
        }
        return null;
    }

    @Test
    public void filesViewShowsTheScannedVideosWithThumbnails() throws IOException {
        // old.mp4 exists before the list starts, so it is shown from the media store; the test
        // then reads ddFolderVideoList.
        video("Movies/old.mp4", "5000");
        PrefsUtils.putIntPref(app, "view", 2);
        VideoListActivity list = startList();
        ListView files = list.findViewById(R.id.ddFolderVideoList);
        assertNotNull(row(files, "old")); // a media store row, no thumbnail
        // new.mp4 is written after the list has loaded. It reaches the Files view through the
        // service's rescan and the files menu click, after which the adapter counts both videos.
        File clip = video("Movies/new.mp4", "5000");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getAbsolutePath()), -1,
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        startService(false);
        shadowOf(list).clickMenuItem(R.id.files);
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals(2, files.getAdapter().getCount());
        ImageView thumb = row(files, "new").findViewById(R.id.video_img);
        // Polls up to 200 times, 50 ms apart, for about 10 s in all. It idles the main looper each
        // time so that a posted image result can be set on the view.
        for (int i = 0; i < 200 && thumb.getDrawable() == null; i++) { // Glide decodes on its own threads
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumb.getDrawable());
    }

    @Test
    public void extensionsMatchLowerCaseSuffixesOrTheAllSwitch() throws IOException {
        // With All on, a.mp4 and c.mkv match, but b.MP4 and d.txt do not, so the suffix check is
        // case-sensitive even under All. With All off and MKV on, only c.mkv matches.
        video("M/a.mp4", "5000");
        video("M/b.MP4", "5000");
        video("M/c.mkv", "5000");
        video("M/d.txt", "5000");
        PrefsUtils.putStringPref4(app, "All", "1");
        scan();
        assertEquals(Arrays.asList("a.mp4", "c.mkv"), titles());
        // This second scan replaces the library, so a.mp4 drops out.
        PrefsUtils.putStringPref4(app, "All", "0");
        PrefsUtils.putStringPref4(app, "MKV", "1");
        scan();
        assertEquals(Arrays.asList("c.mkv"), titles());
    }

    @Test
    public void hiddenFilesAndFoldersOnlyWhenShown() throws IOException {
        // The folder .my.clips and the file .y.mp4 both start with a dot. With SHOW_HIDDEN_FOLDER
        // set to "0" only z.mp4 is found; with "1" all three are found.
        video(".my.clips/x.mp4", "5000");
        video("M/.y.mp4", "5000");
        video("M/z.mp4", "5000");
        PrefsUtils.putStringPref4(app, "All", "1");
        PrefsUtils.putStringPref2(app, "SHOW_HIDDEN_FOLDER", "0");
        scan();
        assertEquals(Arrays.asList("z.mp4"), titles());
        PrefsUtils.putStringPref2(app, "SHOW_HIDDEN_FOLDER", "1");
        scan();
        assertEquals(Arrays.asList(".y.mp4", "x.mp4", "z.mp4"), titles());
        // The folder ".my.clips" becomes the folderName "myclips", with its dots removed.
        assertEquals("myclips", item("x.mp4").folderName);
    }

    @Test
    public void hostMountTableHasNoVoldVolume() {
        // listMountPoints runs the host's own "mount" and cannot be handed other lines; a Linux
        // host lists no vold-managed volume, so nothing is taken as an SD card.
        assertTrue(VideoData_Broadcast.listMountPoints().isEmpty());
    }
}
