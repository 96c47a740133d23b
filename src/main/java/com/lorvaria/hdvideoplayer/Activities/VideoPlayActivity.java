/*
 * Plays a list of videos full screen with on-screen controls and touch gestures. onCreate builds
 * the list either from a VIEW intent, by matching the opened path against the library JSON kept in
 * preferences, or from extras that name folder groups or selected indexes, and then calls
 * initViews, startPlayback and setupListeners in that order. A one-thread scheduler posts a
 * message every second to a Handler, which refreshes the time labels and both seek bars. Touches
 * on the main layout feed a gesture detector and a scale detector: vertical drags change
 * brightness on the left half and volume on the right, horizontal drags seek, and pinches resize
 * the video. Views shared with the static helpers are static fields, and resume positions are
 * stored in preferences under keys built from the list index.
 */
package com.lorvaria.hdvideoplayer.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.AdManager;
import com.TimeFormatter;
import com.PrefsUtils;
import com.VideoItem;
import com.lorvaria.hdvideoplayer.R;
import com.lorvaria.hdvideoplayer.Views.CustomFBNative;
import com.lorvaria.hdvideoplayer.Views.VitamioView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoPlayActivity extends Activity implements Runnable {

    /**
     * Static so that static helpers such as updatePlayButton can reach it. onBackPressed sets it
     * to null, and every helper that tests it for null then skips its work.
     */
    public static VitamioView videoView;
    public static RelativeLayout forwardLayout;
    public static TextView forwardText;
    public static ImageView playButton;
    ImageView previousButton;
    ImageView nextButton;
    ImageView backwardButton;
    ImageView forwardButton;
    ImageView backButton;
    ImageView ratioButton;
    ImageView fullScreenButton;
    public static ImageView brightnessIcon;
    public static ImageView volumeIcon;
    public static SeekBar progressSeek;
    public static SeekBar miniProgressSeek;
    TextView totalTimeText;
    TextView currentTimeText;
    TextView miniTotalTimeText;
    TextView miniCurrentTimeText;
    public static LinearLayout bottomControl;
    public static RelativeLayout titleContainer;
    TextView titleText;
    public static SeekBar volumeSeek;
    public static SeekBar brightnessSeek;

    FrameLayout mainLayout;
    /**
     * Set to this screen in initViews. toggleControls uses it to load animations, and the
     * brightness methods use it to get the window.
     */
    public static Activity activity;
    /**
     * Holds the video view's own layout params object, taken in startPlayback. ScaleListener
     * writes width and height into it directly during a pinch.
     */
    public static FrameLayout.LayoutParams videoLayoutParams;
    /**
     * Starts at 0 and is updated only in ScaleListener.onScale, which turns it into the percentage
     * shown in zoomText.
     */
    double zoomLevel;
    TextView zoomText;
    float screenHeight;
    float screenWidth;
    FrameLayout parentView;
    /**
     * Index of the playing item in videoList. It is also the suffix of every resume key in
     * preferences, so the same number must mean the same slot when the value is read back.
     */
    int currentIndex;
    String selectedListExtra;
    private AudioManager audioManager;
    ArrayList<VideoItem> videoList = new ArrayList<>();

    /**
     * Shared by every control. Each interaction removes hideControlsTask from this handler and
     * posts it again, so the controls hide a fixed time after the last touch.
     */
    public static Handler uiHandler = new Handler();
    /**
     * Null until createHideControlsTask runs at the end of initViews.
     */
    public static Runnable hideControlsTask;

    // All three start on, as after a lift, so the first drag can pick any of them.
    boolean isVolumeMode = true;
    boolean isSeekMode = true;
    boolean isBrightnessMode = true;
    LinearLayout fullScreenLayout;
    LinearLayout previousLayout;
    LinearLayout playLayout;
    LinearLayout nextLayout;
    LinearLayout scaleLayout;

    /**
     * Runs the one-second refresh tick. It is created in initViews and shut down in onDestroy.
     */
    ScheduledExecutorService scheduler;
    private ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    /**
     * Platform distance in pixels that a finger must move before the touch counts as a drag. It
     * drives both the tap test and the drag direction test.
     */
    private int touchSlop;
    /**
     * Reference point for move deltas. After each handled move it is reset to the current point,
     * so each delta covers only the movement since the last step that acted.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Starts false even though initViews sets FLAG_FULLSCREEN. The first press on fullScreenLayout
     * therefore takes the branch that switches to landscape.
     */
    boolean isFullScreen;

    boolean isIdleTouch = true;
    final int retryLimit = 10;

    String tag = "videoplay_activity";

    /**
     * Cycles through 0 to 4 as scaleLayout is pressed, and picks the next aspect mode.
     */
    int ratioIndex;

    /**
     * Gson needs this token to turn the stored JSON back into a List of VideoItem, because the
     * element type is erased at runtime.
     */
    Type listType = new TypeToken<List<VideoItem>>() {
    }.getType();
    private boolean isTap = true;
    /**
     * Shown while playback is paused and hidden when it resumes, through the play button.
     */
    private CustomFBNative adView;
    /**
     * True when another app opened a file with a VIEW intent. In that case previous and next are
     * disabled, and completion, next or previous closes the screen.
     */
    boolean isFromIntent;
    boolean unusedFlag;
    /**
     * Created with the activity, so handleMessage runs on the thread that built the activity. This
     * lets the scheduler thread ask for view updates that must happen there.
     */
    Handler monitorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateProgress();
        }
    };
    /**
     * Integer copy of the ACTION_DOWN point. ACTION_UP compares against it to decide whether the
     * touch was a tap.
     */
    private int downX;
    private int downY;
    private int controlsTimeout = 5000;
    private int seekTimeout = 5000;
    /**
     * Collects the items picked by index in loadVideoListFromIntent, and then becomes videoList
     * itself.
     */
    ArrayList<VideoItem> selectedVideos = new ArrayList<VideoItem>();

    String intentType = null;
    /**
     * Colon-separated indexes into AdManager.folderGroups. It is read only for the ic_folderdesign
     * type.
     */
    String group = "0";
    Gson gson = new Gson();

    /**
     * Splits milliseconds into whole hours, minutes and seconds. The hour field appears only when
     * it is nonzero: 3723000 gives "1:02:03", and 65000 gives "01:05". Digits follow the default
     * locale through the Formatter.
     */
    public static String formatTime(int timePlayed) {
        int seconds = (timePlayed / 1000) % 60;
        int minutes = ((timePlayed / 1000) / 60) % 60;
        int hours = ((timePlayed / 1000) / 60) / 60;
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                formatter.format("%02d:%02d", minutes, seconds).toString();

    }

    /**
     * Builds the shared auto-hide runnable. It must run before any removeCallbacks or postDelayed
     * call that uses hideControlsTask, which is why initViews calls it last.
     */
    public static void createHideControlsTask() {
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                autoHideControls();
            }
        };
    }

    /**
     * Runs through hideControlsTask, 4 or 6 seconds after the last interaction, depending on which
     * path posted it.
     */
    public static void autoHideControls() {
        // Hides only: controls that a tap or a swipe has already hidden stay hidden.
        if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
            toggleControls();
        }
    }

    /**
     * Flips the control overlay. If either bar is visible, it slides the bottom bar down, moves
     * the title up by its own height, and hides the play button. Otherwise it shows all three,
     * slides them back in, and schedules the auto-hide. It needs the static views and activity
     * that initViews sets.
     */
    public static void toggleControls() {
        if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
            updatePlayButton();
            bottomControl.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_to_down));
            bottomControl.setVisibility(View.INVISIBLE);
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -titleContainer.getHeight());
            animate.setDuration(500);
            // setFillAfter keeps the title at its end position once the 500 ms animation finishes.
            animate.setFillAfter(true);
            titleContainer.startAnimation(animate);
            titleContainer.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {

            updatePlayButton();
            playButton.setVisibility(View.VISIBLE);
            bottomControl.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_to_top));
            bottomControl.setVisibility(View.VISIBLE);
            TranslateAnimation animate1 = new TranslateAnimation(0, 0, -titleContainer.getHeight(), 0);
            animate1.setDuration(500);
            animate1.setFillAfter(true);
            titleContainer.startAnimation(animate1);
            titleContainer.setVisibility(View.VISIBLE);
            // Only the show branch schedules a hide, 4000 ms out. Hiding needs no timer.
            uiHandler.removeCallbacks(hideControlsTask);
            uiHandler.postDelayed(hideControlsTask, 4000);
        }

    }

    /**
     * Lowers music-stream volume in proportion to the drag, where a full screen height equals
     * three times the volume range. For example, with screenHeight 1920, maxVolume 15 and deltaY
     * 64, the step is 64/1920*15*3 = 1.5, which truncates to 1. A step that truncates to 0 changes
     * nothing, but the touch reference point still advances.
     */
    private void decreaseVolume(float deltaY) {
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Floors at 0, so a long downward drag cannot go below mute.
        index = Math.max(index - (int) (deltaY / screenHeight * maxVolume * 3), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        Log.d(VideoListActivity.logTag, "volumeUp: " + index);
        // The icon switches to the muted image only at exactly 0.
        if (index == 0) {
            volumeIcon.setImageResource(R.drawable.ic_volume_off);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume_on);
        }
        volumeSeek.setProgress(index);

    }

    /**
     * Same scaling as decreaseVolume, only upward. With the numbers above, a 128-pixel drag step
     * adds 3 levels.
     */
    private void increaseVolume(float deltaY) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Capped at the stream maximum reported by AudioManager.
        index = Math.min(index + (int) (deltaY / screenHeight * maxVolume * 3), maxVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        Log.d(VideoListActivity.logTag, "volumeUp: " + index);
        volumeSeek.setProgress(index);
        if (index == 0) {
            volumeIcon.setImageResource(R.drawable.ic_volume_off);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume_on);
        }

    }

    /**
     * Ignores the drag length: each handled move step lowers the system brightness by 10 on the 0
     * to 255 scale. The step applies only if the result stays above 0, so 15 goes to 5, while 10
     * or less is left unchanged.
     */
    private void decreaseBrightness(float deltaY) {
        int currentBrightness = getScreenBrightness();
        if (currentBrightness > 0 && currentBrightness - 10 > 0) {
            currentBrightness = currentBrightness - 10;
            setScreenBrightness(activity.getWindow(), currentBrightness);
            Log.d("touch", "volumeDown: " + currentBrightness);

        }

    }

    /**
     * Raises brightness by a fixed 10 per handled move step, only while the result stays at or
     * below 255. For example, 245 goes to 255, and 250 stays at 250.
     */
    private void increaseBrightness(float deltaY) {
        int currentBrightness = getScreenBrightness();
        if (currentBrightness <= 255 && currentBrightness + 10 <= 255) {
            currentBrightness = currentBrightness + 10;
            Window window = activity.getWindow();
            Log.e("activityheight1234", String.valueOf(currentBrightness));
            setScreenBrightness(window, currentBrightness);
            Log.d("touch", "volumeUp: " + currentBrightness);
        }

    }

    /**
     * Sets the icon to pause while playing and to play otherwise. After onBackPressed clears
     * videoView it does nothing.
     */
    public static void updatePlayButton() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_videopause);
            } else {
                playButton.setImageResource(R.drawable.ic_videoplay);
            }
        }
    }

    /**
     * Runs once a second on monitorHandler's thread. Labels and bars change only while the video
     * is playing, so a paused video keeps its last values. Both seek bars get the position in
     * milliseconds, which matches the millisecond max set in onPrepared.
     */
    private void updateProgress() {
        try {
            if (videoView != null && videoView.isPlaying()) {
                int totalDuration = videoView.getDuration();
                int currentPosition = videoView.getCurrentPosition();
                Log.d(tag, "mediaPlayerMonitor: " + videoView.getDuration());
                currentTimeText.setText(TimeFormatter.formatTime(videoView.getCurrentPosition()));
                totalTimeText.setText(TimeFormatter.formatTime(videoView.getDuration()));
                miniCurrentTimeText.setText(TimeFormatter.formatTime(videoView.getCurrentPosition()));
                miniTotalTimeText.setText(TimeFormatter.formatTime(videoView.getDuration()));
                progressSeek.setProgress(currentPosition);
                miniProgressSeek.setProgress(currentPosition);
                updatePlayButton();
            }


        } catch (IllegalFormatConversionException e) {
        }
    }

    /**
     * Ascending by folder name, ignoring case.
     */
    public static Comparator<VideoItem> sortByBucket = new Comparator<VideoItem>() {

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return item1.folderName.compareToIgnoreCase(item2.folderName);
        }
    };
    public static Comparator<VideoItem> sortByDateDesc = new Comparator<VideoItem>() {

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            // Newest first: the item with the larger dateModified sorts earlier.
            return Long.compare(item2.dateModified, item1.dateModified);
        }
    };
    /**
     * Largest first. Both sizes are parsed as int on each comparison, so a size that is not an
     * integer string throws NumberFormatException out of the sort.
     */
    public static Comparator<VideoItem> sortBySizeDesc = new Comparator<VideoItem>() {

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return Integer.parseInt(item2.size) - Integer.parseInt(item1.size);
        }
    };
    public static Comparator<VideoItem> sortByTitle = new Comparator<VideoItem>() {

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return item1.title.compareToIgnoreCase(item2.title);

        }
    };
    /**
     * Z to A by full folder path, ignoring case.
     */
    public static Comparator<VideoItem> sortByFolderDesc = new Comparator<VideoItem>() {

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            return item2.folderPath.compareToIgnoreCase(item1.folderPath);

        }
    };
    /**
     * Longest first: a positive result means the second item is longer.
     */
    public static Comparator<VideoItem> sortByDuration = new Comparator<VideoItem>() {

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            long duration1 = item1.duration;
            long duration2 = item2.duration;
            if (duration1 > duration2) {
                return -1;
            } else if (duration1 < duration2) {
                return 1;
            } else return 0;

        }
    };
    /**
     * Largest pixel count first. For example, 1920x1080 (2073600) sorts before 1280x720 (921600).
     */
    public static Comparator<VideoItem> sortByResolution = new Comparator<VideoItem>() {

        @Override
        public int compare(VideoItem item1, VideoItem item2) {
            Log.e("sortingresolution", String.valueOf((item2.width * item2.height) - (item1.width * item1.height)));
            return (item2.width * item2.height) - (item1.width * item1.height);

        }
    };

    /**
     * Asks whether to start the current item over or resume it. An interstitial may be shown
     * first. Dismissing the dialog without choosing closes the screen. Either choice loads the
     * path and restarts the bar maxima. Resume also seeks to the millisecond value saved under
     * "duration" plus the index. Any exception, such as an index outside the list, is swallowed
     * and no dialog appears.
     */
    private void showResumeDialog() {
        try {
            showRandomAd();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(videoList.get(currentIndex).title);//File name

            builder.setMessage(R.string.resume_playing_message);

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.e("dialogcancle", "dialogcancle");
                    finish();
                }

            });
            builder.setPositiveButton(R.string.start_over, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    videoView.setVideoPath(videoList.get(currentIndex).path);//path
                    videoView.requestFocus();

                    progressSeek.setProgress(0);//play from start position
                    miniProgressSeek.setProgress(0);//play from start position

                    // getDuration may not be known yet right after setVideoPath. onPrepared sets
                    // the maxima again from the prepared player.
                    progressSeek.setMax(videoView.getDuration());//set video time
                    miniProgressSeek.setMax(videoView.getDuration());//set video time
                    new Thread(VideoPlayActivity.this).start();

                    updatePlayButton();//play button code

                }
            });

            builder.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {//resume video
                    videoView.setVideoPath(videoList.get(currentIndex).path);
                    videoView.requestFocus();
                    // This is the raw millisecond value that savePlaybackPosition stored for this
                    // slot. The same value feeds both bars and the seekTo call.
                    progressSeek.setProgress(PrefsUtils.getIntPref9(getApplicationContext(), "duration" + currentIndex));
                    miniProgressSeek.setProgress(PrefsUtils.getIntPref9(getApplicationContext(), "duration" + currentIndex));

                    videoView.seekTo(PrefsUtils.getIntPref9(getApplicationContext(), "duration" + currentIndex));

                    progressSeek.setMax(videoView.getDuration());//set video time

                    miniProgressSeek.setMax(videoView.getDuration());//set video time
                    new Thread(VideoPlayActivity.this).start();

                    updatePlayButton();
                }
            });

            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Maps a horizontal drag onto the video timeline, where one full screen width equals the whole
     * duration. For example, width 1080, duration 600000 ms and deltaX 54 gives a jump of 30000
     * ms. The result goes to the label, the mini bar and seekTo as computed.
     */
    public void seekForward(float deltaX) {
        if (videoView != null) {
            int value = videoView.getCurrentPosition() + (int) (deltaX / screenWidth * videoView.getDuration());
            forwardText.setText(formatTime(value));
            Log.d(VideoListActivity.logTag, "forward: " + value);
            miniProgressSeek.setProgress(value);
            videoView.seekTo(value);
        }
    }

    /**
     * Applies brightness on the 0 to 255 scale, first system-wide and then to this window as a
     * fraction. For example, 128 gives 128/255 ≈ 0.502.
     */
    void setScreenBrightness(Window window, int brightness) {
        // Writing Settings.System requires the WRITE_SETTINGS permission to have been granted;
        // without it the platform throws a SecurityException, and only this window changes.
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (SecurityException e) {
        }
        // Apply attribute changes to this window
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness / 255.0f;
        window.setAttributes(layoutParams);
        // The bar shows the system value read back, which stays unchanged if the write above was
        // refused.
        brightnessSeek.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    /**
     * Mirror of seekForward: the same width-to-duration ratio, subtracted from the current
     * position.
     */
    public void seekBackward(float deltaX) {
        if (videoView != null) {
            int value = videoView.getCurrentPosition() - (int) (deltaX / screenWidth * videoView.getDuration());
            forwardText.setText(formatTime(value));
            miniProgressSeek.setProgress(value);
            videoView.seekTo(value);
        }
    }

    /**
     * Saves only while the video is actually playing, or once it has reached its end. Keys are the
     * list index plus a suffix, so positions belong to a slot in the current list, not to a file
     * path. Any exception is swallowed.
     */
    protected void savePlaybackPosition(int index) {

        try {
            {
                Log.v("mediaplayer1234", String.valueOf(videoView != null));
                if (videoView != null) {
                    // The second test catches a finished video: isPlaying is false at the end, but
                    // the position has reached the duration.
                    if (videoView.isPlaying() || (videoView.getDuration() > 0 && videoView.getCurrentPosition() >= videoView.getDuration())) {
                        int total = videoView.getDuration();
                        int current = videoView.getCurrentPosition();
                        // Splits milliseconds into hours, minutes and seconds, e.g. 3723000 ms
                        // gives 1, 2, 3. "duration"+index keeps the raw milliseconds used by the
                        // resume seek.
                        int total_hour = (total / (60 * 60 * 1000));
                        int total_minute = (total % (60 * 60 * 1000)) / (60 * 1000);
                        int total_second = (total % (60 * 1000)) / 1000;
                        int hour = (current / (60 * 60 * 1000));
                        int minute = (current % (60 * 60 * 1000)) / (60 * 1000);
                        int second = (current % (60 * 1000)) / 1000;
                        Log.e("positionofpre", String.valueOf(index));
                        if (total_hour > 0) {
                            System.out.print(" 1 = " + index + String.format("%02d:%02d:%02d/%02d:%02d:%02d", hour, minute, second, total_hour, total_minute, total_second));
                        } else {
                            System.out.print(" 1 = " + index + String.format("%02d:%02d/%02d:%02d", minute, second, total_minute, total_second));
                        }
                        PrefsUtils.putIntPref9(getApplicationContext(), "hour" + index, hour);
                        PrefsUtils.putIntPref9(getApplicationContext(), "minute" + index, minute);
                        PrefsUtils.putIntPref9(getApplicationContext(), "second" + index, second);
                        PrefsUtils.putIntPref9(getApplicationContext(), "total_hour" + index, total_hour);
                        PrefsUtils.putIntPref9(getApplicationContext(), "total_minute" + index, total_minute);
                        PrefsUtils.putIntPref9(getApplicationContext(), "total_second" + index, total_second);
                        // The resume seek and the resume progress read this key, so it must stay
                        // in milliseconds.
                        PrefsUtils.putIntPref9(getApplicationContext(), "duration" + index, VideoPlayActivity.videoView.getCurrentPosition());
                    }
                }


            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the playlist for a launch from inside the app, and expects the intent to carry
     * extras. The whole library is loaded from preferences and sorted first. Then "type" chooses
     * the set: ic_folderdesign joins the videos of the listed folder groups, file_selected picks
     * indexes from the sorted library, and group_file_selected picks indexes from one group named
     * by "pos". Any other type keeps the whole sorted library. "position" indexes whatever list
     * results.
     */
    public void loadVideoListFromIntent() {
        videoList = new ArrayList<>();
        currentIndex = getIntent().getExtras().getInt("position");
        getIntent().getExtras();
        // An empty stored string leaves the list empty instead of handing Gson nothing to parse.
        if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals("")) {
            videoList = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), listType);
        }
        // Sorting comes before selection, so file_selected indexes are read against the sorted
        // order. For example, list "0:2" takes the first and third items after sorting.
        sortVideoList();

        intentType = getIntent().getExtras().getString("type");
        if (intentType != null && intentType.equalsIgnoreCase("ic_folderdesign")) {
            group = getIntent().getExtras().getString("group");
            String[] groupIndexes = group.split(":");
            // Each group index adds its videos, so with "a:b" both groups' videos play.
            videoList = new ArrayList<>();
            for (String item : groupIndexes) {
                videoList.addAll(AdManager.folderGroups.get(Integer.parseInt(item)).getVideos());
            }
        } else if (intentType != null && intentType.equalsIgnoreCase("file_selected")) {
            selectedListExtra = getIntent().getExtras().getString("list");
            // For example, "3:7" adds the library items at indexes 3 and 7, in that order. An
            // index outside the list throws IndexOutOfBoundsException.
            String[] listIndexes = selectedListExtra.split(":");
            for (String item : listIndexes) {
                selectedVideos.add(videoList.get(Integer.parseInt(item)));
            }
            // Clearing the old list leaves selectedVideos untouched, because it holds its own
            // references to the chosen items.
            videoList.clear();
            videoList = selectedVideos;
        } else if (intentType != null && intentType.equalsIgnoreCase("group_file_selected")) {
            selectedListExtra = getIntent().getExtras().getString("list");
            String positionSubgroup = getIntent().getExtras().getString("pos");
            String[] listIndexes = selectedListExtra.split(":");
            for (String item : listIndexes) {
                // Every index in "list" is looked up inside the single group at "pos", not across
                // groups.
                selectedVideos.add(AdManager.folderGroups.get(Integer.parseInt(positionSubgroup)).getVideos().get(Integer.parseInt(item)));
            }
            videoList.clear();
            videoList = selectedVideos;

        }

    }

    /**
     * Orders videoList in place using the sort choice stored in preferences. The preference is
     * read again for each branch tested.
     */
    public void sortVideoList() {
        Log.d(tag, "shorArraylist: arraylistdata" + PrefsUtils.getIntPref2(getApplicationContext(), "selected_index"));

        // The selected_index values 0 to 6 map, as on the list screen, to title, longest
        // duration, largest size, newest date, largest resolution, format Z to A, and bucket. Any
        // other value keeps the stored order.
        if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 0) {
            Collections.sort(videoList, sortByTitle);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 1) {
            Collections.sort(videoList, VideoListActivity.durationComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 2) {
            Collections.sort(videoList, VideoListActivity.fileSizeComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 3) {
            Collections.sort(videoList, VideoListActivity.fileDateComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 4) {
            Collections.sort(videoList, sortByResolution);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 5) {
            Collections.sort(videoList, VideoListActivity.fileFormatComparator);
        } else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 6) {
            Collections.sort(videoList, sortByBucket);
        }
    }

    /**
     * Must run after setContentView, because it looks up every view. It sets the static activity
     * and view fields the helpers rely on, builds the detectors, records the screen size used to
     * scale gestures, and starts the refresh tick 200 ms from now, repeating 1000 ms after each
     * run ends. The controls start hidden.
     */
    public void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        videoView = findViewById(R.id.SurfaceView);

        forwardLayout = findViewById(R.id.forward);
        forwardText = findViewById(R.id.forward_text);
        adView = findViewById(R.id.adViewNative);
        forwardText.setVisibility(View.GONE);

        forwardLayout.setVisibility(View.GONE);
        playButton = findViewById(R.id.ddStart);
        fullScreenButton = findViewById(R.id.ddFullScreen);
        progressSeek = findViewById(R.id.ddProgress);
        miniProgressSeek = findViewById(R.id.progress1);
        currentTimeText = findViewById(R.id.ddCurrent);
        totalTimeText = findViewById(R.id.ddTotal);
        miniCurrentTimeText = findViewById(R.id.current1);
        miniTotalTimeText = findViewById(R.id.total1);
        bottomControl = findViewById(R.id.ddBbottomControl);
        titleText = findViewById(R.id.ddTitle);
        backButton = findViewById(R.id.ddBack);

        parentView = findViewById(R.id.ddParentView);
        titleContainer = findViewById(R.id.ddTitleContainer);
        previousButton = findViewById(R.id.ddBtnPre);
        nextButton = findViewById(R.id.ddBtnNext);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());
        // Captured once here. Every gesture ratio divides by these values.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        forwardButton = findViewById(R.id.ddBtnForward);
        backwardButton = findViewById(R.id.ddBackword);
        fullScreenLayout = findViewById(R.id.ddFullScreeenLayout);
        previousLayout = findViewById(R.id.ddPreviousLayout);
        playLayout = findViewById(R.id.ddPlayLayout);
        nextLayout = findViewById(R.id.ddNextLayout);
        scaleLayout = findViewById(R.id.ddScaleLayout);
        zoomText = findViewById(R.id.ddZoomPercentage);
        zoomText.setVisibility(View.GONE);

        // A file opened from another app has no list to step through, so both buttons are disabled
        // and show the disabled images.
        if (isFromIntent) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setBackgroundResource(R.drawable.ic_pre_disable);
            nextButton.setBackgroundResource(R.drawable.ic_videonextdisable);
        } else {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            previousButton.setBackgroundResource(R.drawable.ic_pre);
            nextButton.setBackgroundResource(R.drawable.ic_videonext);

        }
        mainLayout = findViewById(R.id.ddMainLayout);

        brightnessIcon = findViewById(R.id.ddBrightness);
        brightnessSeek = findViewById(R.id.broght_seek);
        // Removing the thumbs and using small padding makes these bars plain indicators.
        progressSeek.setThumb(null);
        progressSeek.setPadding(5, 5, 5, 5);
        brightnessSeek.setThumb(null);
        brightnessSeek.setPadding(5, 5, 5, 5);
        miniProgressSeek.setThumb(null);
        miniProgressSeek.setPadding(5, 5, 5, 5);
        volumeIcon = findViewById(R.id.volume);
        volumeSeek = findViewById(R.id.volume_seek);
        volumeSeek.setThumb(null);
        volumeSeek.setPadding(5, 5, 5, 5);
        ratioButton = findViewById(R.id.ddRatio);
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Only a message is sent from the scheduler thread. updateProgress runs when
                // monitorHandler handles it.
                monitorHandler.sendMessage(monitorHandler.obtainMessage());
            }
        }, 200, 1000, TimeUnit.MILLISECONDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black_de));
        }
        // The overlay starts hidden. The first single tap shows it through toggleControls.
        bottomControl.setVisibility(View.INVISIBLE);
        titleContainer.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);

        createHideControlsTask();

    }

    /**
     * Returns the system brightness setting, or 0 if it has none, and also moves brightnessSeek to
     * that value as a side effect. Both brightness step methods start from this reading.
     */
    int getScreenBrightness() {
        brightnessSeek.setProgress(
                Settings.System.getInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        0));
        Log.d("getCurrentBrightness: ", String.valueOf(Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0)));

        return Settings.System.getInt(
                getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                0
        );


    }

    /**
     * Chooses how to begin the current item. Any SHOW_RESUME value other than "0" just loads the
     * path. With "0", saved hour, minute and second that equal the saved totals mean the item was
     * left at its end, so it restarts. Otherwise the resume dialog asks. Exceptions are swallowed,
     * so an index outside the list leaves the view empty.
     */
    void startPlayback() {
        try {
            titleText.setText(videoList.get(currentIndex).title);
            if (!((PrefsUtils.getStringPref2(getApplicationContext(), "SHOW_RESUME").equals("0")))) {
                videoView.setVideoPath(videoList.get(currentIndex).path);
                videoView.requestFocus();
            } else if (PrefsUtils.getIntPref9(getApplicationContext(), "hour" + currentIndex) == PrefsUtils.getIntPref9(getApplicationContext(), "total_hour" + currentIndex) && PrefsUtils.getIntPref9(getApplicationContext(), "second" + currentIndex) == PrefsUtils.getIntPref9(getApplicationContext(), "total_second" + currentIndex) && PrefsUtils.getIntPref9(getApplicationContext(), "minute" + currentIndex) == PrefsUtils.getIntPref9(getApplicationContext(), "total_minute" + currentIndex)) {
                // the saved position is the end of the video, so play it from the start
                videoView.resetPlayer();
                videoView.setVideoPath(videoList.get(currentIndex).path);
                videoView.requestFocus();
                progressSeek.setProgress(0);
                progressSeek.setMax(videoView.getDuration());
                miniProgressSeek.setProgress(0);
                miniProgressSeek.setMax(videoView.getDuration());
                titleText.setText(videoList.get(currentIndex).title);

                new Thread(this).start();
            } else {
                showResumeDialog();
            }

            videoLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The first assignment is replaced at once. Keeping the view's own params object lets
            // ScaleListener resize the view by editing it.
            videoLayoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            updatePlayButton();

        } catch (Exception e) {
        }

    }

    /**
     * Wires the player callbacks, the seek bar, the buttons and the touch handling. It uses views
     * and the playlist, so it runs after initViews and startPlayback.
     */
    public void setupListeners() {
        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

            }
        });
        // Each newly prepared item restarts both bars at 0, with a maximum equal to the item's
        // length in milliseconds.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d(VideoListActivity.logTag, "onPrepared: ");
                progressSeek.setProgress(0);
                progressSeek.setMax(mediaPlayer.getDuration());
                miniProgressSeek.setProgress(0);
                miniProgressSeek.setMax(mediaPlayer.getDuration());
                new Thread(VideoPlayActivity.this).start();
            }
        });

        // Advances through the list when an item ends. The index is incremented before the bounds
        // check. The finished slot, index minus one, is saved while its position still equals its
        // duration. If no items remain, or an interstitial is showing, the screen closes instead.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (isFromIntent) {
                    isFromIntent = false;
                    finish();
                } else {
                    Log.d(VideoListActivity.logTag, "onCompletion: ");
                    currentIndex++;
                    if (videoList.size() > currentIndex && !AdManager.isAdShowing) {//Previous Ad is not Showing
                        try {
                            savePlaybackPosition(currentIndex - 1);
                            videoView.setVideoPath(videoList.get(currentIndex).path);
                            videoView.requestFocus();
                            progressSeek.setProgress(0);
                            // This is the finished player's duration. onPrepared replaces it once
                            // the next item is ready.
                            progressSeek.setMax(mediaPlayer.getDuration());
                            miniProgressSeek.setProgress(0);
                            miniProgressSeek.setMax(mediaPlayer.getDuration());
                            titleText.setText(videoList.get(currentIndex).title);

                            new Thread(VideoPlayActivity.this).start();
                            Log.e("abcabcabc", currentIndex + "   >>   " + videoList.size());
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            savePlaybackPosition(currentIndex - 1);
                        } catch (Exception e) {

                        }
                        finish();
                    }
                }
            }
        });
        // Only user drags seek the video. Progress set by updateProgress arrives with fromUser
        // false and is ignored. Every touch on the bar pushes the auto-hide back to 6 seconds.
        progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (videoView != null) {
                        if (fromUser) {

                            uiHandler.removeCallbacks(hideControlsTask);
                            uiHandler.postDelayed(hideControlsTask, 6000);


                            Log.e("progressdvvvddsdsdsdsv", String.valueOf(progress));
                            int total = videoView.getDuration();
                            int current = videoView.getCurrentPosition();
                            Log.e("musictimeghsufeghh", String.valueOf(total + "  " + current));
                            videoView.seekTo(progress);
                            currentTimeText.setText(TimeFormatter.formatTime(progress));
                        }
                    } else if (videoView != null) {

                    }
                } catch (Exception e) {
                    Log.e("seek bar", "" + e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, 6000);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, 6000);
            }
        });
        fullScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, 6000);

                // Leaving full screen clears the flag and locks portrait. Entering it may show an
                // interstitial first, then sets the flag and locks landscape.
                if (isFullScreen) {

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen = false;
                    fullScreenButton.setBackgroundResource(R.drawable.ic_videoportrait);
                } else {
                    showRandomAd();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isFullScreen = true;
                    fullScreenButton.setBackgroundResource(R.drawable.ic_videorotate);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Moves to the next item. A VIEW launch closes instead. The index is incremented before
        // the check, and running past the end or having an interstitial up goes to onBackPressed.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.postDelayed(hideControlsTask, 6000);
                    if (isFromIntent) {
                        isFromIntent = false;
                        finish();
                    } else {
                        showRandomAd();
                        videoView.pause();

                        currentIndex++;
                        if (videoList.size() > currentIndex && !AdManager.isAdShowing) {
                            videoView.resetPlayer();
                            videoView.setVideoPath(videoList.get(currentIndex).path);
                            videoView.requestFocus();
                            titleText.setText(videoList.get(currentIndex).title);
                        } else {
                            onBackPressed();
                        }
                    }

                } catch (Exception e) {

                }
            }
        });

        // Mirror of next, with the index decremented. Stepping below 0, or an interstitial
        // showing, leads to onBackPressed.
        previousLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.postDelayed(hideControlsTask, 6000);
                    if (isFromIntent) {
                        isFromIntent = false;
                        finish();
                    } else {
                        showRandomAd();
                        videoView.pause();

                        videoView.pause();
                        currentIndex--;
                        if (currentIndex >= 0 && videoList.size() > 0 && !AdManager.isAdShowing) {
                            videoView.resetPlayer();
                            videoView.setVideoPath(videoList.get(currentIndex).path);
                            videoView.requestFocus();
                            titleText.setText(videoList.get(currentIndex).title);
                        } else {
                            onBackPressed();
                        }
                    }

                } catch (Exception e) {
                }
            }
        });

        // Toggles playback and swaps the ad view: it is visible while paused and gone while
        // playing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, 6000);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    adView.setVisibility(View.VISIBLE);

                } else {
                    videoView.start();
                    adView.setVisibility(View.GONE);
                }
                updatePlayButton();
            }
        });

        scaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, 6000);
                // Each press applies the mode equal to ratioIndex and then advances it. After mode
                // 4 it wraps to 0, so five presses complete a cycle.
                switch (ratioIndex) {
                    case 0:
                        videoView.setAspectRatio(0);
                        ratioButton.setImageResource(R.drawable.ic_original);
                        ratioIndex++;
                        break;
                    case 1:
                        videoView.setAspectRatio(1);
                        ratioButton.setImageResource(R.drawable.ic_scale);
                        ratioIndex++;
                        break;
                    case 2:
                        videoView.setAspectRatio(2);
                        ratioButton.setImageResource(R.drawable.ic_strach);
                        ratioIndex++;
                        break;
                    case 3:
                        videoView.setAspectRatio(3);
                        ratioButton.setImageResource(R.drawable.ic_zoom);
                        ratioIndex++;
                        break;
                    case 4:
                        videoView.setAspectRatio(4);
                        ratioButton.setImageResource(R.drawable.ic_videoscale);
                        ratioIndex = 0;
                        break;
                    default:
                        break;
                }
            }
        });

        // Consumes every touch on the bottom bar. This keeps the touch from reaching the drag and
        // pinch handling, and keeps the controls up for another 6 seconds.
        bottomControl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.postDelayed(hideControlsTask, 6000);
                return true;
            }
        });

        // Both detectors see every event before the switch. Returning true keeps the whole event
        // stream coming, so MOVE and UP arrive after DOWN.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                final float x = event.getX();
                final float y = event.getY();
                scaleDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = x;
                        touchStartY = y;
                        downX = (int) x;
                        downY = (int) y;

                        break;
                    // Lifting the finger sets all three mode flags back on and hides every gesture
                    // overlay, so the next drag can choose a mode again.
                    case MotionEvent.ACTION_UP:
                        isBrightnessMode = true;
                        isVolumeMode = true;
                        isSeekMode = true;
                        isIdleTouch = true;

                        zoomText.setVisibility(View.GONE);
                        brightnessIcon.setVisibility(View.GONE);
                        brightnessSeek.setVisibility(View.GONE);

                        volumeIcon.setVisibility(View.GONE);
                        volumeSeek.setVisibility(View.GONE);

                        forwardLayout.setVisibility(View.GONE);
                        forwardText.setVisibility(View.GONE);
                        // A release counts as a tap only if it stays within touchSlop of the
                        // ACTION_DOWN point on both axes. Either way the release ends the gesture
                        // here; it is not replayed as a move.
                        if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                            isTap = false;
                        }

                        touchStartX = 0;
                        touchStartY = 0;
                        downX = 0;
                        if (isTap) {
                            isTap = true;
                            break;
                        }
                        isTap = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are measured from the last handled point, not from the first
                        // touch.
                        float deltaX = x - touchStartX;
                        float deltaY = y - touchStartY;
                        float xAbsolute = Math.abs(deltaX);
                        float yAbsolute = Math.abs(deltaY);

                        boolean isVertical;

                        // Picks an axis only once a delta passes touchSlop. For example, with a
                        // slop of 16, dx 30 and dy 10 is horizontal, dx 20 and dy 40 is vertical,
                        // and dx 5 and dy 10 breaks without resetting the reference. A delta
                        // exactly equal to touchSlop on one axis also breaks unless both exceed
                        // it.
                        if (xAbsolute > touchSlop && yAbsolute > touchSlop) {
                            isVertical = xAbsolute < yAbsolute;
                        } else if (xAbsolute < touchSlop && yAbsolute > touchSlop) {
                            isVertical = true;
                        } else if (xAbsolute > touchSlop && yAbsolute < touchSlop) {
                            isVertical = false;
                        } else {
                            break;
                        }

                        if (isVertical) {

                            // A drag that starts on the left half locks into brightness mode by
                            // clearing the other flags. If it then crosses to the right half, the
                            // else branch finds isVolumeMode false and does nothing. A volume drag
                            // that crosses left keeps adjusting volume, because isBrightnessMode
                            // is already false.
                            if (x < screenWidth / 2 && isBrightnessMode) {

                                if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                                    updatePlayButton();
                                    bottomControl.setVisibility(View.INVISIBLE);
                                    titleContainer.setVisibility(View.INVISIBLE);
                                    playButton.setVisibility(View.INVISIBLE);
                                }
                                zoomText.setVisibility(View.GONE);
                                brightnessIcon.setVisibility(View.VISIBLE);
                                brightnessSeek.setVisibility(View.VISIBLE);

                                volumeIcon.setVisibility(View.GONE);
                                volumeSeek.setVisibility(View.GONE);

                                forwardLayout.setVisibility(View.GONE);
                                forwardText.setVisibility(View.GONE);

                                isBrightnessMode = true;
                                isVolumeMode = false;
                                isSeekMode = false;
                                isIdleTouch = false;

                                // Positive deltaY means the finger moved down the screen, so
                                // brightness goes down.
                                if (deltaY > 0) {
                                    decreaseBrightness(yAbsolute);
                                } else if (deltaY < 0) {
                                    increaseBrightness(yAbsolute);
                                }

                            } else {

                                if (isVolumeMode) {
                                    if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                                        updatePlayButton();
                                        bottomControl.setVisibility(View.INVISIBLE);
                                        titleContainer.setVisibility(View.INVISIBLE);
                                        playButton.setVisibility(View.INVISIBLE);
                                    }

                                    zoomText.setVisibility(View.GONE);
                                    volumeIcon.setVisibility(View.VISIBLE);
                                    volumeSeek.setVisibility(View.VISIBLE);

                                    brightnessIcon.setVisibility(View.GONE);
                                    brightnessSeek.setVisibility(View.GONE);

                                    forwardLayout.setVisibility(View.GONE);
                                    forwardText.setVisibility(View.GONE);

                                    isBrightnessMode = false;
                                    isVolumeMode = true;
                                    isSeekMode = false;
                                    isIdleTouch = false;


                                    if (deltaY > 0) {
                                        decreaseVolume(yAbsolute);
                                    } else if (deltaY < 0) {
                                        increaseVolume(yAbsolute);
                                    }

                                }

                            }

                        } else {
                            // A drag that began vertically has cleared isSeekMode, so turning
                            // sideways does not seek until the finger lifts.
                            if (isSeekMode) {
                                if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                                    updatePlayButton();
                                    bottomControl.setVisibility(View.INVISIBLE);
                                    titleContainer.setVisibility(View.INVISIBLE);
                                    playButton.setVisibility(View.INVISIBLE);
                                }

                                zoomText.setVisibility(View.GONE);

                                brightnessIcon.setVisibility(View.GONE);
                                brightnessSeek.setVisibility(View.GONE);

                                volumeIcon.setVisibility(View.GONE);
                                volumeSeek.setVisibility(View.GONE);

                                forwardLayout.setVisibility(View.VISIBLE);
                                forwardText.setVisibility(View.VISIBLE);

                                isBrightnessMode = false;
                                isVolumeMode = false;
                                isSeekMode = true;
                                isIdleTouch = false;


                                if (deltaX > 0) {
                                    seekForward(xAbsolute);

                                } else if (deltaX < 0) {
                                    seekBackward(xAbsolute);
                                }
                            }
                        }

                        // Advances the reference only after a step was handled. Moves that fell
                        // within touchSlop broke out earlier and still count from the older point.
                        touchStartX = x;
                        touchStartY = y;

                        break;
                    default:
                        break;
                }

                return true;
            }

        });
    }

    /**
     * Draws 0 to 6 and shows an interstitial on 0, 3 or 5, a chance of 3 in 7 per call.
     */
    public void showRandomAd() {
        int choice = new Random().nextInt(7);
        if (choice == 0) {
            AdManager.showInterstitial(this);
        }
        if (choice == 3) {
            AdManager.showInterstitial(this);
        }
        if (choice == 5) {
            AdManager.showInterstitial(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Log.d(tag, "onActivityResult: ");
        }
    }

    @Override
    public void onBackPressed() {

        // The result is set first: super.onBackPressed finishes the activity, which sends it.
        // The position is saved after super.onBackPressed. Clearing the static videoView
        // afterwards makes the static helpers and updateProgress skip their work.
        setResult(RESULT_OK, new Intent());
        // The orientation, flag and save steps that follow still run in this call after super
        // returns.
        super.onBackPressed();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d(VideoListActivity.logTag, "onBackPressed: ");
        savePlaybackPosition(currentIndex);
        if (videoView != null) {
            videoView = null;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoplay);
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            try {
                isFromIntent = true;
                if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals("")) {
                    videoList = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), listType);
                }
                String path = getIntent().getData().toString();
                if (path != null && path.contains("file://")) {
                    path = getIntent().getData().getPath();
                }
                Log.d(tag, "onCreate: intentpath" + path + "===========" + videoList.size());
                for (int i = 0; i < videoList.size(); i++) {
                    // The first case-insensitive match sets the index. If there is no match,
                    // currentIndex stays at its default of 0.
                    if (videoList.get(i).path.equalsIgnoreCase(path)) {
                        Log.d(tag, "onCreate: path" + videoList.get(i).path + "-------------" + getIntent().getData().toString());
                        currentIndex = i;
                        break;
                    }
                }
                // A file the library does not hold is played on its own.
                if (currentIndex >= videoList.size() || !videoList.get(currentIndex).path.equalsIgnoreCase(path)) {
                    VideoItem opened = new VideoItem();
                    opened.path = path;
                    opened.title = new File(path).getName();
                    // A path with no parent directory makes getParentFile return null. The
                    // resulting exception is caught above, and the screen finishes.
                    opened.folderName = new File(path).getParentFile().getName();
                    videoList = new ArrayList<>(Collections.singletonList(opened));
                    currentIndex = 0;
                }
            } catch (Exception e) {
                finish();
            }
        } else {
            isFromIntent = false;
            loadVideoListFromIntent();
        }

        // This order matters: startPlayback and setupListeners both use views and fields that
        // initViews fills in.
        initViews();
        startPlayback();
        setupListeners();


    }

    /**
     * Records the title and folder of the current item as the last played, and also stores the
     * title under the folder's own name. After a completion has pushed the index past the end, the
     * item before it is used. Failures are swallowed.
     */
    @Override
    protected void onPause() {
        Log.e("ic_videopause", currentIndex + "   == " + videoList.size());
        try {
            if (videoList.size() > currentIndex) {
                PrefsUtils.putStringPref2(getApplicationContext(), "last_played_video", videoList.get(currentIndex).title);
                PrefsUtils.putStringPref2(getApplicationContext(), "last_bucket", videoList.get(currentIndex).folderName);

                PrefsUtils.putStringPref2(getApplicationContext(), videoList.get(currentIndex).folderName, videoList.get(currentIndex).title);

            } else if (currentIndex >= 0) {
                PrefsUtils.putStringPref2(getApplicationContext(), "last_played_video", videoList.get(currentIndex - 1).title);
                PrefsUtils.putStringPref2(getApplicationContext(), "last_bucket", videoList.get(currentIndex - 1).folderName);
                PrefsUtils.putStringPref2(getApplicationContext(), videoList.get(currentIndex - 1).folderName, videoList.get(currentIndex - 1).title);
            }
        } catch (Exception e) {
        }
        // Refreshes the list screen's static adapters, which are null while the list screen has
        // not been created, as when another app opened the file.
        if (VideoListActivity.folderAdapter != null) {
            VideoListActivity.folderAdapter.notifyDataSetChanged();
            VideoListActivity.fileAdapter.notifyDataSetChanged();
        }
        super.onPause();

    }

    /**
     * Stopping the scheduler ends the one-second messages to monitorHandler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh thread would otherwise post every second and hold this screen.
        scheduler.shutdownNow();
    }

    /**
     * Has no body, so each thread started with this activity ends immediately.
     */
    @Override
    public void run() {
    }

    /**
     * Resizes the video during a pinch. onScaleBegin takes the view's current size, and each
     * onScale multiplies it by the step factor. If the width falls under 300 pixels, the working
     * size is reset to the view's current size without applying anything. Widths from 300 up to
     * 10000 are applied to both the view and its layout params. Larger widths are ignored.
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int videoHeight;
        private int videoWidth;

        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                // Clearing all three flags means a drag that follows a pinch in the same touch
                // neither seeks nor changes volume or brightness.
                isBrightnessMode = false;
                isVolumeMode = false;
                isSeekMode = false;
                isIdleTouch = true;

                brightnessIcon.setVisibility(View.GONE);
                brightnessSeek.setVisibility(View.GONE);

                volumeIcon.setVisibility(View.GONE);
                volumeSeek.setVisibility(View.GONE);

                forwardLayout.setVisibility(View.GONE);
                forwardText.setVisibility(View.GONE);

                zoomText.setVisibility(View.VISIBLE);

                videoWidth = (int) (videoWidth * detector.getScaleFactor());
                videoHeight = (int) (videoHeight * detector.getScaleFactor());

                if (videoWidth < 300) {
                    videoWidth = videoView.getWidth();
                    videoHeight = videoView.getHeight();

                } else if (videoWidth < 10000) {

                    videoView.setVideoSize(videoWidth, videoHeight);
                    videoLayoutParams.height = videoHeight;
                    videoLayoutParams.width = videoWidth;

                    videoView.invalidate();
                    zoomLevel = zoomLevel * detector.getScaleFactor();
                    // Math.max with videoWidth makes the result at least the working width. For
                    // example, a width of 1200 gives zoomLevel 1200 and the label "120%".
                    zoomLevel = Math.max(videoWidth, Math.min(zoomLevel, 8));
                    zoomText.setText(Math.round(zoomLevel / 10) + "%");
                }

            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            isBrightnessMode = false;
            isVolumeMode = false;
            isSeekMode = false;
            isIdleTouch = true;

            brightnessIcon.setVisibility(View.GONE);
            brightnessSeek.setVisibility(View.GONE);

            volumeIcon.setVisibility(View.GONE);
            volumeSeek.setVisibility(View.GONE);

            forwardLayout.setVisibility(View.GONE);
            forwardText.setVisibility(View.GONE);

            zoomText.setVisibility(View.VISIBLE);

            // Each pinch starts from the size the view currently has on screen.
            videoWidth = videoView.getWidth();
            videoHeight = videoView.getHeight();

            Log.d("onScaleBegin", "ic_scale=" + detector.getScaleFactor() + ", w=" + videoWidth + ", h=" + videoHeight);

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d("onScaleEnd", "ic_scale=" + detector.getScaleFactor() + ", w=" + videoWidth + ", h=" + videoHeight);
        }
    }

    /**
     * onDown returns true so the detector keeps receiving the gesture. Single taps toggle the
     * controls only once onSingleTapConfirmed has ruled out a double tap. Double taps are consumed
     * and do nothing.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private GestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {

            toggleControls();


            Log.d(tag, "onSingleTapConfirmed: ");
            return super.onSingleTapConfirmed(event);

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return true;
        }

    }



}
