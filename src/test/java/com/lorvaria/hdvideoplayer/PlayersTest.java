package com.lorvaria.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.AdManager;
import com.PrefsUtils;
import com.VideoItem;
import com.facebook.ads.AdSettings;
import com.lorvaria.hdvideoplayer.Activities.ExtraActiviry;
import com.lorvaria.hdvideoplayer.Activities.VideoActivity;
import com.lorvaria.hdvideoplayer.Activities.VideoListActivity;
import com.lorvaria.hdvideoplayer.Activities.VideoPlayActivity;
import com.lorvaria.hdvideoplayer.Views.CustomFBNative;
import com.lorvaria.hdvideoplayer.Views.VitamioView;
import com.lorvaria.hdvideoplayer.standin.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The players (VideoActivity, VideoPlayActivity, ExtraActiviry), started as the list screen or
 * another app starts them. The test plays the host's parts: it creates the surface, registers
 * each file's media info, and the videos are 640x360.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private static final String EXTRA_FILE = "/storage/emulated/0/Movies/abcdefd/MyVideo1454472652.mp4";
    private final Context app = RuntimeEnvironment.getApplication();
    private File root;

    /**
     * Movies holds a.mp4 (5 s, 300 bytes), b.avi (9 s, 100 B), c.mkv (7 s, 200 B); Clips holds
     * d.webm (3 s, 400 B). Newest first: a, c, b, d.
     */
    @Before
    public void library() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        root = Environment.getExternalStorageDirectory();
        video("Movies/a.mp4", 5000, 300, 3);
        video("Movies/b.avi", 9000, 100, 1);
        video("Movies/c.mkv", 7000, 200, 2);
        video("Clips/d.webm", 3000, 400, 0);
        MediaStoreStandIn.install(root);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        AdManager.isAdShowing = false;
    }

    @After
    public void noFill() {
        AdSettings.setTestFill(false);
    }

    private void video(String name, int ms, int bytes, int day) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        file.setLastModified(1_600_000_000_000L + day * 86_400_000L);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** The list screen, loaded, showing all files. */
    private VideoListActivity list() {
        PrefsUtils.putIntPref(app, "view", 2);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        idle(0);
        return list;
    }

    /** Taps a row of the list screen's file list; returns the intent it starts. */
    private static Intent tap(VideoListActivity list, int row) {
        ((ListView) list.findViewById(R.id.ddFolderVideoList)).performItemClick(null, row, row);
        return shadowOf(list).getNextStartedActivity();
    }

    private static String title(int row) {
        return ((VideoItem) VideoListActivity.fileAdapter.getItem(row)).title;
    }

    /** Starts a player with the intent; the host then creates its surface. */
    private <T extends Activity> ActivityController<T> start(Class<T> player, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(player, intent.setClass(app, player)).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) controller.get().findViewById(R.id.SurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle(0);
        return controller;
    }

    private VideoActivity play(Intent intent) {
        return start(VideoActivity.class, intent).get();
    }

    private static Intent extras(String type, int position) {
        return new Intent().putExtra("type", type).putExtra("position", position);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits for the players' once-a-second refresh, which runs on its own thread, to show text. */
    private static String tick(Activity a, int id, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !text(a, id).equals(expected); i++) {
            Thread.sleep(50);
            idle(0);
        }
        return text(a, id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int icon(Activity a, int id) {
        return res(((ImageView) a.findViewById(id)).getDrawable());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A one-finger drag through the points (x, y pairs), lifted at the last one. */
    private static void drag(Activity a, float... points) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            a.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, points[i], points[i + 1], 0));
        }
        int last = points.length - 2;
        a.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
    }

    /** Two fingers on a horizontal line, moved from one span apart to the next. */
    private static void pinch(Activity a, float... spans) {
        long down = SystemClock.uptimeMillis();
        long time = down;
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        a.dispatchTouchEvent(fingers(down, time, MotionEvent.ACTION_DOWN, 1, spans[0]));
        a.dispatchTouchEvent(fingers(down, time, MotionEvent.ACTION_POINTER_DOWN | pointer1, 2, spans[0]));
        for (float span : spans) {
            a.dispatchTouchEvent(fingers(down, time += 20, MotionEvent.ACTION_MOVE, 2, span));
        }
        float end = spans[spans.length - 1];
        a.dispatchTouchEvent(fingers(down, time, MotionEvent.ACTION_POINTER_UP | pointer1, 2, end));
        a.dispatchTouchEvent(fingers(down, time, MotionEvent.ACTION_UP, 1, end));
    }

    private static MotionEvent fingers(long down, long time, int action, int count, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 235;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    // Job 1: the tapped video plays with its title, bars, time texts and play/pause.
    @Test
    public void videoActivityPlaysTheTappedVideo() throws Exception {
        VideoListActivity list = list();
        VideoActivity player = play(tap(list, 1));
        assertEquals("b.avi", text(player, R.id.ddTitle));
        assertEquals(DataSource.toDataSource(new File(root, "Movies/b.avi").getPath()),
                shadowOf(VideoActivity.mediaPlayer).getDataSource());
        assertEquals(9000, VideoActivity.seekBar.getMax());
        idle(2500);
        assertEquals("00:02", tick(player, R.id.ddCurrent, "00:02"));
        assertEquals("00:09", text(player, R.id.ddTotal));
        assertEquals(2500, VideoActivity.seekBar.getProgress(), 300);

        click(player, R.id.ddStart);
        assertFalse(VideoActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_videoplay, icon(player, R.id.ddStart));
        click(player, R.id.ddStart);
        assertTrue(VideoActivity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_videopause, icon(player, R.id.ddStart));
    }

    // Job 1: next and previous walk the list, a completion starts the next video, and the player
    // closes past either end.
    @Test
    public void nextPreviousAndCompletionWalkTheListAndCloseAtTheEnds() {
        VideoListActivity list = list();
        VideoActivity player = play(tap(list, 1));
        click(player, R.id.ddNextLayout);
        assertEquals("c.mkv", text(player, R.id.ddTitle));
        assertEquals(7000, VideoActivity.mediaPlayer.getDuration());
        assertEquals(7000, VideoActivity.seekBar.getMax());
        click(player, R.id.ddPreviousLayout);
        click(player, R.id.ddPreviousLayout);
        assertEquals("a.mp4", text(player, R.id.ddTitle));
        assertTrue(VideoActivity.mediaPlayer.isPlaying());
        click(player, R.id.ddPreviousLayout);
        assertTrue(player.isFinishing());

        player = play(tap(list, 2));
        idle(7100);
        assertEquals(title(3), text(player, R.id.ddTitle));
        assertEquals(3000, VideoActivity.mediaPlayer.getDuration());
        assertTrue(VideoActivity.mediaPlayer.isPlaying());
        idle(3100);
        assertTrue(player.isFinishing());
    }

    // Job 1: full screen, the four sizes of the scale button, and a tap that shows the controls.
    @Test
    public void fullScreenScaleAndTapControls() {
        VideoActivity player = play(tap(list(), 0));
        View fullScreen = player.findViewById(R.id.ddFullScreen);
        click(player, R.id.ddFullScreeenLayout);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(R.drawable.ic_videorotate, res(fullScreen.getBackground()));
        click(player, R.id.ddFullScreeenLayout);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(R.drawable.ic_videoportrait, res(fullScreen.getBackground()));

        // A 640x360 video on the 320x470 screen: own size, fitted, five times, then 4:3.
        int[][] sizes = {{640, 360, R.drawable.ic_scale}, {320, 180, R.drawable.ic_original},
                {3200, 1800, R.drawable.ic_zoom}, {320, 240, R.drawable.ic_strach}, {640, 360, R.drawable.ic_scale}};
        for (int[] size : sizes) {
            click(player, R.id.ddScaleLayout);
            assertEquals(size[0], VideoActivity.surfaceView.getLayoutParams().width);
            assertEquals(size[1], VideoActivity.surfaceView.getLayoutParams().height);
            assertEquals(size[2], icon(player, R.id.ddRatio));
        }

        drag(player, 100, 100);
        idle(400);
        assertEquals(View.VISIBLE, VideoActivity.bottomControl.getVisibility());
        assertEquals(View.VISIBLE, VideoActivity.titleContainer.getVisibility());
        idle(4000);
        assertEquals(View.INVISIBLE, VideoActivity.bottomControl.getVisibility());
    }

    // Job 1 and the swipe rules: the larger axis wins; sideways seeks by the drag's share of the
    // width; up on the left half brightens by 10; up on the right half raises the volume by
    // three times the drag's share of the height in stream steps; a pinch zooms.
    @Test
    public void swipesSeekSetBrightnessAndVolumeAndAPinchZooms() {
        VideoActivity player = play(tap(list(), 1));
        idle(1000);
        drag(player, 100, 200, 132, 210);
        idle(0);
        assertEquals(1000 + 900, VideoActivity.mediaPlayer.getCurrentPosition(), 100);
        drag(player, 132, 200, 100, 190);
        idle(0);
        assertEquals(1000, VideoActivity.mediaPlayer.getCurrentPosition(), 100);

        drag(player, 50, 300, 52, 250, 55, 200);
        assertEquals(20, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(20 / 255f, player.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals(20, VideoActivity.brightnessSeek.getProgress());
        drag(player, 50, 200, 52, 220, 53, 240);
        assertEquals(10, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(1000, VideoActivity.mediaPlayer.getCurrentPosition(), 100);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        drag(player, 250, 300, 252, 200);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(9, VideoActivity.volumeSeek.getProgress());
        drag(player, 250, 100, 252, 400);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_off, res(VideoActivity.volumeIcon.getDrawable()));

        pinch(player, 200, 250, 300);
        assertEquals(384, VideoActivity.surfaceView.getLayoutParams().width);
        assertEquals(564, VideoActivity.surfaceView.getLayoutParams().height);
        assertEquals("38%", text(player, R.id.ddZoomPercentage));
    }

    // Job 2: with Resume on "ask", back saves the position; reopening asks, resume seeks there
    // (in both players) and cancelling the question closes the player.
    @Test
    public void resumeAsksAndSeeksToTheSavedPosition() {
        PrefsUtils.putStringPref2(app, "SHOW_RESUME", "0");
        Intent intent = tap(list(), 1);
        VideoActivity player = play(intent);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(3000);
        player.onBackPressed();
        assertTrue(player.isFinishing());

        player = play(intent);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("b.avi", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(3000, VideoActivity.mediaPlayer.getCurrentPosition(), 100);
        assertTrue(VideoActivity.mediaPlayer.isPlaying());

        start(VideoPlayActivity.class, intent);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.resume_playing_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(3000, VideoPlayActivity.videoView.getCurrentPosition(), 100);
        assertTrue(VideoPlayActivity.videoView.isPlaying());

        player = play(intent);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(0);
        assertTrue(player.isFinishing());
    }

    // The resume rule: no question for a video never saved, for one saved within its last
    // second (it restarts from zero), or while the setting is off.
    @Test
    public void resumeIsNotAskedForAnUnsavedOrFinishedVideoOrWithTheSettingOff() throws Exception {
        video("Movies/b.avi", 9900, 100, 1);
        PrefsUtils.putStringPref2(app, "SHOW_RESUME", "0");
        Intent intent = tap(list(), 1);
        VideoActivity player = play(intent);
        idle(9500);
        player.onBackPressed();
        player = play(intent);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(VideoActivity.mediaPlayer.isPlaying());
        assertEquals(0, VideoActivity.mediaPlayer.getCurrentPosition(), 100);

        idle(3000);
        player.onBackPressed();
        PrefsUtils.putStringPref2(app, "SHOW_RESUME", "1");
        play(intent);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, VideoActivity.mediaPlayer.getCurrentPosition(), 100);
    }

    // Job 3: pausing the player stores the last video, its folder and the folder's last title;
    // the list screen shows them in the accent colour while the setting is on.
    @Test
    public void pausingThePlayerMarksTheLastPlayedVideoOnTheList() {
        VideoListActivity list = list();
        start(VideoActivity.class, tap(list, 1)).pause();
        assertEquals("b.avi", PrefsUtils.getStringPref2(app, "last_played_video"));
        assertEquals("Movies", PrefsUtils.getStringPref2(app, "last_bucket"));
        assertEquals("b.avi", PrefsUtils.getStringPref2(app, "Movies"));
        int accent = app.getColor(R.color.colorAccent);
        assertEquals(accent, colour(VideoListActivity.fileAdapter, 1, R.id.video_name));
        assertFalse(accent == colour(VideoListActivity.fileAdapter, 0, R.id.video_name));
        assertEquals(accent, colour(VideoListActivity.folderAdapter, 1, R.id.folder_name));
        assertFalse(accent == colour(VideoListActivity.folderAdapter, 0, R.id.folder_name));
        PrefsUtils.putStringPref2(app, "last_played", "0");
        assertFalse(accent == colour(VideoListActivity.fileAdapter, 1, R.id.video_name));
    }

    private int colour(BaseAdapter adapter, int row, int id) {
        View view = adapter.getView(row, null, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    // Job 4: another app's ACTION_VIEW for a library file (the app's process fresh) resolves to
    // both players; each plays that file, though its path has a space, and next or previous
    // closes it.
    @Test
    public void aFileOpenedFromAnotherAppPlaysAndNextClosesThePlayer() throws Exception {
        video("Summer Trip/e f.mp4", 6000, 250, 1);
        list();
        VideoListActivity.folderAdapter = null;
        VideoListActivity.fileAdapter = null;
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(root, "Summer Trip/e f.mp4")), "video/mp4");
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(VideoActivity.class.getName(), handlers.get(0).activityInfo.name);
        assertEquals(VideoPlayActivity.class.getName(), handlers.get(1).activityInfo.name);

        ActivityController<VideoActivity> first = start(VideoActivity.class, new Intent(view));
        assertEquals("e f.mp4", text(first.get(), R.id.ddTitle));
        assertEquals(6000, VideoActivity.mediaPlayer.getDuration());
        assertTrue(VideoActivity.mediaPlayer.isPlaying());
        click(first.get(), R.id.ddNextLayout);
        assertTrue(first.get().isFinishing());
        first.pause();

        ActivityController<VideoPlayActivity> second = start(VideoPlayActivity.class, new Intent(view));
        assertEquals("e f.mp4", text(second.get(), R.id.ddTitle));
        assertEquals(6000, VideoPlayActivity.videoView.getDuration());
        assertTrue(VideoPlayActivity.videoView.isPlaying());
        click(second.get(), R.id.ddPreviousLayout);
        assertTrue(second.get().isFinishing());
        second.pause();

        // A file the library does not hold plays itself, not the library's first video.
        video("Later/g.mp4", 4000, 100, 1);
        Intent outside = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(root, "Later/g.mp4")), "video/mp4");
        assertEquals("g.mp4", text(start(VideoActivity.class, new Intent(outside)).get(), R.id.ddTitle));
        assertEquals(4000, VideoActivity.mediaPlayer.getDuration());
        assertEquals("g.mp4", text(start(VideoPlayActivity.class, new Intent(outside)).get(), R.id.ddTitle));
        assertEquals(4000, VideoPlayActivity.videoView.getDuration());
    }

    // Job 5: VideoPlayActivity with the list's extras plays the tapped video once prepared; play
    // pauses and shows the ad view; the ratio button cycles five sizes; a pinch resizes the view;
    // a volume swipe ends with the lift; next and completion move on; back closes and the video
    // stops with its surface.
    @Test
    public void videoPlayActivityPlaysWithItsControls() throws Exception {
        VideoListActivity list = list();
        VideoPlayActivity player = start(VideoPlayActivity.class, tap(list, 1)).get();
        VitamioView video = VideoPlayActivity.videoView;
        assertEquals("b.avi", text(player, R.id.ddTitle));
        assertTrue(video.isPlaying());
        assertEquals(9000, video.getDuration());
        assertEquals(9000, VideoPlayActivity.progressSeek.getMax());
        idle(2500);
        assertEquals("00:02", tick(player, R.id.ddCurrent, "00:02"));
        assertEquals("00:09", text(player, R.id.ddTotal));

        click(player, R.id.ddStart);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.adViewNative).getVisibility());
        assertEquals(R.drawable.ic_videoplay, icon(player, R.id.ddStart));
        click(player, R.id.ddStart);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.adViewNative).getVisibility());

        // A 640x360 video on the 320x470 screen: own size, fit, stretch, fill, fit the parent.
        int[][] sizes = {{640, 360, R.drawable.ic_original}, {320, 180, R.drawable.ic_scale},
                {320, 470, R.drawable.ic_strach}, {836, 470, R.drawable.ic_zoom}, {320, 180, R.drawable.ic_videoscale}};
        for (int[] size : sizes) {
            click(player, R.id.ddScaleLayout);
            idle(0);
            assertEquals(size[0], video.getWidth());
            assertEquals(size[1], video.getHeight());
            assertEquals(size[2], icon(player, R.id.ddRatio));
        }
        pinch(player, 200, 250, 300);
        idle(0);
        assertEquals(384, video.getWidth());
        assertEquals(216, video.getHeight());

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        idle(0);
        int position = video.getCurrentPosition();
        drag(player, 250, 300, 252, 200);
        idle(0);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(position, video.getCurrentPosition(), 100);
        assertEquals(View.GONE, VideoPlayActivity.volumeSeek.getVisibility());
        assertEquals(View.GONE, VideoPlayActivity.forwardLayout.getVisibility());

        click(player, R.id.ddNextLayout);
        idle(0);
        assertEquals("c.mkv", text(player, R.id.ddTitle));
        assertEquals(7000, video.getDuration());
        assertTrue(video.isPlaying());
        idle(7100);
        assertEquals(title(3), text(player, R.id.ddTitle));
        assertEquals(3000, video.getDuration());
        click(player, R.id.ddBack);
        assertTrue(player.isFinishing());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        assertFalse(video.isPlaying());
    }

    // Job 6 and the step rule: ExtraActiviry plays its fixed file only when that file exists;
    // 5 s steps stop at the ends; the seek bar, time texts and full screen work.
    @Test
    public void extraActivityPlaysItsFixedFileWithClampedSteps() throws Exception {
        assertTrue(start(ExtraActiviry.class, new Intent()).get().isFinishing());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EXTRA_FILE), new ShadowMediaPlayer.MediaInfo(62000, 0));
        ExtraActiviry player = start(ExtraActiviry.class, new Intent()).get();
        MediaPlayer media = ExtraActiviry.mediaPlayer;
        assertFalse(player.isFinishing());
        assertTrue(media.isPlaying());
        // Back from another app: the surface is made again and the prepared player plays on.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) player.findViewById(R.id.SurfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        assertFalse(player.isFinishing());
        assertTrue(media.isPlaying());
        SeekBar bar = player.findViewById(R.id.ddProgress);
        assertEquals(62000, bar.getMax());
        idle(3000);
        click(player, R.id.ddBackword);
        idle(0);
        assertEquals(0, media.getCurrentPosition(), 100);
        click(player, R.id.ddBtnForward);
        idle(0);
        assertEquals(5000, media.getCurrentPosition(), 100);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 59000, true);
        idle(0);
        assertEquals(59000, media.getCurrentPosition(), 100);
        idle(1000);
        assertEquals("01 : 00 ", tick(player, R.id.ddCurrent, "01 : 00 "));
        assertEquals("01:02", text(player, R.id.ddTotal));
        click(player, R.id.ddBtnForward);
        idle(0);
        assertEquals(62000, media.getCurrentPosition(), 100);

        click(player, R.id.ddFullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(player, R.id.ddFullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
    }

    // Closing a player stops its once-a-second refresh thread; ExtraActiviry also releases its
    // player.
    @Test
    public void closingAPlayerStopsItsRefreshAndReleasesItsPlayer() {
        Intent intent = tap(list(), 1);
        ActivityController<VideoActivity> first = start(VideoActivity.class, intent);
        ActivityController<VideoPlayActivity> second = start(VideoPlayActivity.class, intent);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EXTRA_FILE), new ShadowMediaPlayer.MediaInfo(62000, 0));
        ActivityController<ExtraActiviry> extra = start(ExtraActiviry.class, new Intent());
        List<ScheduledExecutorService> refreshes = new ArrayList<>();
        for (Activity player : new Activity[]{first.get(), second.get(), extra.get()}) {
            refreshes.add(ReflectionHelpers.getField(player, "scheduler"));
        }
        first.pause().stop().destroy();
        second.pause().stop().destroy();
        extra.pause().stop().destroy();
        for (ScheduledExecutorService refresh : refreshes) {
            assertTrue(refresh.isShutdown());
        }
        assertNull(ExtraActiviry.mediaPlayer);
    }

    // A video whose file cannot be opened is reported and the player closes.
    @Test
    public void aVideoThatCannotBeOpenedIsReportedAndClosesThePlayer() {
        VideoListActivity list = list();
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(root, "Movies/b.avi").getPath()),
                new IOException("unreadable"));
        VideoActivity player = play(tap(list, 1));
        assertEquals("This video can't ic_videoplay", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    // VideoPlayActivity's tap rules: a tap's few pixels of jitter are no swipe, and controls that
    // a tap has hidden stay hidden when the earlier show's auto-hide comes due.
    @Test
    public void aJitteryTapIsNoSwipeAndTappedAwayControlsStayHidden() {
        VideoPlayActivity player = start(VideoPlayActivity.class, tap(list(), 1)).get();
        Settings.System.putInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        drag(player, 100, 100);
        idle(400);
        assertEquals(View.VISIBLE, VideoPlayActivity.bottomControl.getVisibility());
        drag(player, 50, 300, 51, 298);
        idle(400);
        assertEquals(100, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(View.INVISIBLE, VideoPlayActivity.bottomControl.getVisibility());
        idle(4000);
        assertEquals(View.INVISIBLE, VideoPlayActivity.bottomControl.getVisibility());
    }

    // Job 7: a ringing phone, and the call's end, pause the playing video and its button.
    @Test
    public void anIncomingCallPausesThePlayingVideo() {
        VideoActivity player = play(tap(list(), 0));
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            assertTrue(VideoActivity.mediaPlayer.isPlaying());
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state));
            idle(0);
            assertFalse(VideoActivity.mediaPlayer.isPlaying());
            assertEquals(R.drawable.ic_videoplay, icon(player, R.id.ddStart));
            click(player, R.id.ddStart);
        }
    }

    // Job 8: an interstitial shows only on fill; while it shows, next and a completion close the
    // player instead of moving on; dismissing it clears isAdShowing.
    @Test
    public void anInterstitialShowsOnlyOnFillAndClosesThePlayerOnNextOrCompletion() {
        VideoListActivity list = list();
        VideoActivity player = play(tap(list, 1));
        AdManager.showInterstitial(player);
        idle(0);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(AdManager.isAdShowing);

        AdSettings.setTestFill(true);
        AdManager.showInterstitial(player);
        idle(0);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(AdManager.isAdShowing);
        click(player, R.id.ddNextLayout);
        assertTrue(player.isFinishing());
        assertEquals("b.avi", text(player, R.id.ddTitle));

        player = play(tap(list, 0));
        idle(5100);
        assertTrue(player.isFinishing());
        ad.dismiss();
        idle(0);
        assertFalse(AdManager.isAdShowing);
    }

    // Job 8: the native ad view hides on no fill and adds the placeholder ad on fill.
    @Test
    public void theNativeAdViewHidesWithoutFillAndShowsTheAdOnFill() {
        CustomFBNative none = new CustomFBNative(app);
        idle(0);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(0, none.getChildCount());
        AdSettings.setTestFill(true);
        CustomFBNative filled = new CustomFBNative(app);
        idle(0);
        assertEquals(View.VISIBLE, filled.getVisibility());
        assertEquals("Ad", ((TextView) filled.getChildAt(0)).getText().toString());
    }

    // The list extras: which videos each "type" hands the player, and which one plays.
    @Test
    public void eachListExtraPlaysItsVideo() {
        list();
        ArrayList<VideoItem> library = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            library.add((VideoItem) VideoListActivity.fileAdapter.getItem(i));
        }
        assertEquals("c.mkv", playedTitle(extras("ic_folderdesign", 2).putExtra("group", "1")));
        // Several selected folders play together: Movies' three videos, then Clips' one.
        Intent folders = extras("ic_folderdesign", 3).putExtra("group", "1:0");
        assertEquals("d.webm", playedTitle(folders));
        assertEquals("d.webm", text(start(VideoPlayActivity.class, folders).get(), R.id.ddTitle));
        assertEquals("d.webm", playedTitle(extras("file_selected", 1).putExtra("list", "3:1:")));
        assertEquals("a.mp4", playedTitle(extras("group_file_selected", 0).putExtra("pos", "1").putExtra("list", "2:0:")));
        Bundle found = new Bundle();
        found.putSerializable("array", new ArrayList<>(library.subList(2, 4)));
        assertEquals("d.webm", playedTitle(extras("search", 1).putExtras(found)));
        Bundle all = new Bundle();
        all.putSerializable("array", library);
        assertEquals("b.avi", playedTitle(extras("search_selected", 0).putExtras(all).putExtra("list", "1:3:")));
    }

    private String playedTitle(Intent intent) {
        return text(play(intent), R.id.ddTitle);
    }

    // Under every sort of the list, both players play the row that was tapped.
    @Test
    public void bothPlayersPlayTheTappedRowUnderEverySort() {
        // Sort 5 (format) is left out: the list screen itself fails on it, as its media-store
        // videos carry no extension.
        for (int sort : new int[]{0, 1, 2, 3, 4, 6}) {
            PrefsUtils.putIntPref2(app, "selected_index", sort);
            VideoListActivity list = list();
            for (int row = 0; row < 4; row += 2) {
                Intent intent = tap(list, row);
                assertEquals(title(row), text(play(intent), R.id.ddTitle));
                assertEquals(title(row), text(start(VideoPlayActivity.class, intent).get(), R.id.ddTitle));
            }
        }
    }

    // The time text: minutes and seconds, hours only when there are some, milliseconds dropped.
    @Test
    public void theTimeTextShowsHoursOnlyWhenThereAreSome() {
        assertEquals("00:00", VideoActivity.formatTime(999));
        assertEquals("01:05", VideoActivity.formatTime(65_000));
        assertEquals("59:59", VideoActivity.formatTime(3_599_999));
        assertEquals("1:02:05", VideoActivity.formatTime(3_725_000));
        assertEquals("1:02:05", VideoPlayActivity.formatTime(3_725_000));
    }
}
