/*
 * Plays local video files full screen, one playlist entry at a time, through a single shared
 * MediaPlayer, and moves to the next or previous entry on button presses or when a video ends.
 * onCreate builds videoList and currentIndex, either from an ACTION_VIEW file or from the app's
 * own extras. It then calls initViews, which creates the player and registers the surface
 * callback, and setupListeners. Playback waits for surfaceCreated, which attaches the display and
 * calls startPlayback; that either prepares the file directly or offers a resume dialog based on
 * positions saved by savePlaybackPosition. A one-thread scheduler posts to monitorHandler every
 * second so that updateProgress refreshes the seek bars and time labels on the UI thread. Taps
 * toggle the control bars, vertical drags change brightness or volume, horizontal drags seek and
 * pinches resize the surface; the shared views and the player are static fields so the static
 * helpers can reach them.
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
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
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
import android.widget.Toast;

import com.AdManager;
import com.google.gson.Gson;
import com.PrefsUtils;
import com.TimeFormatter;
import com.google.gson.reflect.TypeToken;
import com.VideoItem;
import com.lorvaria.hdvideoplayer.R;
import com.lorvaria.hdvideoplayer.Views.ResizeSurfaceView;

import java.io.File;
import java.io.IOException;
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

/**
 * Acts as its own listener for every MediaPlayer and surface callback, so all of them must be
 * registered on the one player created in initViews. The Runnable side is handed to a new Thread
 * after each source change; its run body returns at once.
 */
public class VideoActivity extends Activity implements
  MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, Runnable
{
    /**
     * These views are static so that updatePlayButton, toggleControls and autoHideControls can
     * reach them without an instance. initViews fills them, so each new instance of the screen
     * replaces the views of the previous one.
     */
    public static ImageView playButton, brightnessIcon, volumeIcon;
    public static TextView forwardText;
    public static SeekBar brightnessSeek, volumeSeek;
    public static ResizeSurfaceView surfaceView;
    public static LinearLayout bottomControl;
    /**
     * Built by createHideTask in initViews. Most control handlers remove it from handler and post
     * it again, so the bars hide a fixed time after the last touch rather than after the first.
     */
    public static Runnable hideControlsTask;
    public static RelativeLayout titleContainer, forwardLayout;
    /**
     * Holds the surface view's own params object from startPlayback onward. The scale button and
     * pinch zoom write width and height into it, so it is null until startPlayback has run.
     */
    public static FrameLayout.LayoutParams layoutParams;
    public static SeekBar seekBar, miniSeekBar;
    /**
     * The only player for this screen. initViews creates it, and onBackPressed and onDestroy
     * release it and set it to null, which is why the static helpers check it for null first.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Set in initViews. toggleControls uses it to load animations, and the brightness helpers use
     * it to reach the window.
     */
    public static Activity activity;
    /**
     * Static, so it is shared by every instance; it runs hideControlsTask after its delay.
     */
    public static Handler handler = new Handler();
    /**
     * Sorts by folder name, ascending and ignoring case; sortVideos uses it when selected_index is
     * 6.
     */
    public static Comparator<VideoItem> byBucket = new Comparator<VideoItem>()
    {
        @Override
        public int compare(VideoItem item1, VideoItem item2)
        {
            return item1.folderName.compareToIgnoreCase(item2.folderName);
        }
    };
    public static Comparator<VideoItem> byDateAdded = new Comparator<VideoItem>()
    {
        @Override
        public int compare(VideoItem item1, VideoItem item2)
        {
            // Descending: larger dateModified values sort first.
            return Long.compare(item2.dateModified, item1.dateModified);
        }
    };
    public static Comparator<VideoItem> byNumberDesc = new Comparator<VideoItem>()
    {
        @Override
        public int compare(VideoItem item1, VideoItem item2)
        {
            // Descending by the numeric value of size. Every size must parse as an int, or the
            // sort throws NumberFormatException.
            return    Integer.parseInt(item2.size) - Integer.parseInt(item1.size) ;
        }
    };
    /**
     * Sorts alphabetically by title, ignoring case; sortVideos uses it when selected_index is 0.
     */
    public static Comparator<VideoItem> byTitle = new Comparator<VideoItem>()
    {
        @Override
        public int compare(VideoItem item1, VideoItem item2)
        {
        	return item1.title.compareToIgnoreCase(item2.title);
        }
    };
    /**
     * Sorts by folder path in reverse alphabetical order, ignoring case, because item2 is compared
     * against item1.
     */
    public static Comparator<VideoItem> byPathDesc = new Comparator<VideoItem>()
    {
        @Override
        public int compare(VideoItem item1, VideoItem item2)
        {
        	return item2.folderPath.compareToIgnoreCase(item1.folderPath);
        }
    };
    /**
     * Sorts largest first by size parsed as a long. For sizes 2048 and 512 it returns -1, so the
     * 2048 entry sorts first. A size that does not parse throws NumberFormatException out of the
     * sort.
     */
    public static Comparator<VideoItem> bySizeDesc = new Comparator<VideoItem>()
    {
        @Override
        public int compare(VideoItem item1, VideoItem item2)
        {
            return (Long.parseLong(item1.size) > Long.parseLong(item2.size)) ? -1 : (Long.parseLong(item1.size) < Long.parseLong(item2.size))  ? 1 : 0 ;
        }
    };
    /**
     * Sorts by pixel count, most pixels first. With item1 at 1920x1080 (2,073,600) and item2 at
     * 1280x720 (921,600), the result is negative, so item1 sorts first. sortVideos uses it when
     * selected_index is 4.
     */
    public static Comparator<VideoItem> byResolutionDesc = new Comparator<VideoItem>()
    {
        @Override
        public int compare(VideoItem item1, VideoItem item2)
        {   Log.e("sortingresolution",String.valueOf((item2.width*item2.height - item1.width*item1.height)));
            return (item2.width*item2.height - item1.width*item1.height);
        }
    };
    FrameLayout mainLayout;
    /**
     * Display size in pixels, read once in initViews. Drag distances are divided by these values
     * to turn pixels into volume steps or playback time.
     */
    float screenWidth, screenHeight;
    /**
     * Decide which gesture a drag may drive. ACTION_DOWN sets all three to true, and the first
     * move that qualifies clears the other two, so the drag stays locked to one mode until the
     * finger lifts. A pinch clears all three.
     */
    boolean volumeMode, brightnessMode, seekMode;
    GestureDetector gestureDetector;
    ImageView backButton, previousButton, nextButton;
    ImageView forwardButton, backwardButton;
    TextView currentTime, totalTime, miniCurrentTime, miniTotalTime, titleText;
    LinearLayout fullScreenLayout, previousLayout, playLayout, nextLayout, scaleLayout;
    ImageView fullScreenIcon, ratioIcon;
    /**
     * Single-thread pool that only posts a refresh message each second; onDestroy shuts it down.
     */
    ScheduledExecutorService scheduler;
    // Refreshes the progress views whenever the scheduler posts a message
    Handler monitorHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            updateProgress();
        }
    };
    /**
     * Position in the scale button's four-step cycle. Each press applies the mode for the current
     * value and then advances it, and mode 3 wraps back to 0.
     */
    int scaleMode;
    /**
     * Colon-separated group indexes taken from the folder launch extra. It stays "0" unless
     * loadIntentData replaces it.
     */
    String groupIds = "0";
    /**
     * Starts at 0. Only the pinch handler multiplies and clamps it to build the zoom label.
     */
    double zoomLevel;
    TextView zoomText;
    /**
     * Brightness change on the 0 to 255 setting scale, applied once per move event whatever the
     * size of the move.
     */
    final int brightnessStep = 10;
    String logTag = "videoplay_activity";
    ArrayList<VideoItem> videoList = new ArrayList<>();
    /**
     * A type token lets Gson rebuild List<VideoItem> from the JSON kept in preferences; a plain
     * class literal would lose the element type.
     */
    Type listType = new TypeToken<List<VideoItem>>()
    {
    }.getType();
    /**
     * Colon-separated indexes of the chosen videos, read from the "list" extra.
     */
    String selectedList;
    Gson gson = new Gson();
    /**
     * Set in onPrepared from the prepared video.
     */
    int videoHeight, videoWidth;
    FrameLayout parentView;
    SurfaceHolder surfaceHolder;
    /**
     * Position of the previous touch event. Each handled ACTION_MOVE measures its delta from here
     * and then moves it forward, so deltas are per event, not measured from where the finger went
     * down.
     */
    private float touchStartX, touchStartY;
    /**
     * The system's minimum movement in pixels before a move counts as a drag, scaled to the screen
     * density.
     */
    private int touchSlop;
    /**
     * Where the finger went down, kept as integers for the slop check on ACTION_UP.
     */
    private int touchDownX, touchDownY;
    private AudioManager audioManager;
    private ScaleGestureDetector scaleDetector;
    private boolean isTapGesture = true;
    /**
     * Index in videoList of the current video. It is also the suffix of the preference keys for
     * saved positions, so a saved position is tied to a place in the sorted list, not to a file.
     */
    int currentIndex;
    boolean touchEnabled = true;
    ArrayList<VideoItem> selectedVideos = new ArrayList<VideoItem>();
    /**
     * True when the screen was launched by ACTION_VIEW. In that case next, previous and completion
     * all close the screen instead of moving through the list.
     */
    boolean isViewIntent = false;
    String intentType = null;
    /**
     * Starts false even though initViews sets the full screen window flag, so the first press of
     * the full screen button asks for landscape.
     */
    boolean isFullScreen = false;
    boolean isLocked = false;
    private int defaultTimeout = 5000;
    /**
     * Base delay for hiding the controls. The listeners post the hide task after timeoutMillis +
     * 1000, which is 6000 ms.
     */
    private int timeoutMillis = 5 * 1000;
    /**
     * Turns milliseconds into clock text and shows hours only when there is at least one. For
     * example, 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes, 5 seconds and "1:02:05";
     * 65,000 ms gives "01:05". Integer division drops any part of a second.
     */
    public static String formatTime(int timeMs)
    {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(stringBuilder, Locale.getDefault());
        stringBuilder.setLength(0);

        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Lowers brightness by brightnessStep on each move event. The step is taken only while the
     * result stays above 0, so 20 becomes 10 but 10 stays at 10.
     */
    private void decreaseBrightness(float mDiffY)
    {
        int mBrightness = getBrightness();

        // Change brightness
        if (mBrightness - brightnessStep > 0)
        {
            mBrightness -= brightnessStep;
            setBrightness(activity.getWindow(), mBrightness);
            android.util.Log.d("touch", "volumeDown: " + mBrightness);
        }
    }

    /**
     * Raises brightness by brightnessStep while the result stays at or below 255, so 245 becomes
     * 255 but 250 stays at 250.
     */
    private void increaseBrightness(float mDiffY)
    {
        int mBrightness = getBrightness();

        // Change brightness
        if (mBrightness + brightnessStep <= 255)
        {
            mBrightness += brightnessStep;
            Log.e("activityheight1234",String.valueOf(mBrightness));
            setBrightness(activity.getWindow(), mBrightness);
            android.util.Log.d("touch", "volumeUp: " + mBrightness);
        }
    }

    /**
     * Scales the drag so that the full screen height covers three times the stream's range. With a
     * maximum of 15 on a 1920-pixel screen, a 192-pixel move is 0.1 * 15 * 3 = 4.5 and truncates
     * to 4 steps. Very small moves truncate to 0, and Math.max keeps the level from going below 0.
     */
    private void decreaseVolume(float mDiffY)
    {
        int mVolume = Math.max(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - (int) (mDiffY / screenHeight * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 3), 0);

        // Change Volume
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
        android.util.Log.d(VideoListActivity.logTag, "volumeUp: " + mVolume);
        // The icon shows muted only at exactly 0.
        if (mVolume == 0)
        {
            volumeIcon.setImageResource(R.drawable.ic_volume_off);
        }
        else
        {
            volumeIcon.setImageResource(R.drawable.ic_volume_on);
        }
        volumeSeek.setProgress(mVolume);
    }

    /**
     * Uses the same scaling as decreaseVolume, capped at the stream maximum. At 14 of 15, a gain
     * of 4 steps stops at 15.
     */
    private void increaseVolume(float mDiffY)
    {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The cast truncates the gain before the cap is applied, so moves worth less than one step
        // leave the volume unchanged.
        mVolume += (int) (mDiffY / screenHeight * maxVolume * 3);

        // Change Volume
        mVolume = Math.min(mVolume, maxVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
        android.util.Log.d(VideoListActivity.logTag, "volumeUp: " + mVolume);
        volumeSeek.setProgress(mVolume);
        if (mVolume == 0)
        {
            volumeIcon.setImageResource(R.drawable.ic_volume_off);
        }
        else
        {
            volumeIcon.setImageResource(R.drawable.ic_volume_on);
        }
    }

    /**
     * Shows the pause image while the player is playing and the play image otherwise. Once
     * mediaPlayer has been released and set to null, it changes nothing.
     */
    public static void updatePlayButton()
    {

        if (mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                playButton.setImageResource(R.drawable.ic_videopause);
            }
            else
            {
                playButton.setImageResource(R.drawable.ic_videoplay);
            }
        }
    }

    /**
     * Replaces hideControlsTask with a new runnable. initViews calls it before setupListeners, so
     * the listeners post a task that already exists.
     */
    public static void createHideTask()
    {
        hideControlsTask = new Runnable()
        {
            @Override
            public void run()
            {
                autoHideControls();
            }
        };
    }

    /**
     * Run only by hideControlsTask after its delay.
     */
    public static void autoHideControls()
    {
        // Hides only: controls that a tap or a swipe has already hidden stay hidden.
        if ((bottomControl.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE))
        {
            toggleControls();
        }
    }

    /**
     * Hides both bars if either is visible, and otherwise shows both. Only the show path restarts
     * the 4000 ms auto-hide timer, because hiding needs no timer. The title bar slides by its own
     * height over 500 ms and keeps its end position; the bottom bar uses the layout's animation
     * resources.
     */
    public static void toggleControls()
    {
        if ((bottomControl.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE))
        {
            updatePlayButton();
            bottomControl.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_to_down));
            bottomControl.setVisibility(View.INVISIBLE);
            // Slides the title bar up by its own height, so a 120-pixel bar moves from 0 to -120.
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -titleContainer.getHeight());
            animate.setDuration(500);
            animate.setFillAfter(true);
            titleContainer.startAnimation(animate);
            titleContainer.setVisibility(View.INVISIBLE);

        }
        else
        {
            updatePlayButton();
            playButton.setVisibility(View.VISIBLE);
            bottomControl.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_to_top));
            bottomControl.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(0, 0, -titleContainer.getHeight(), 0);
            anim.setDuration(500);
            anim.setFillAfter(true);
            titleContainer.startAnimation(anim);
            titleContainer.setVisibility(View.VISIBLE);

            // remove all tasks first
            handler.removeCallbacks(hideControlsTask);

            // restart controller timeout tasks
            handler.postDelayed(hideControlsTask, 4000);
        }
    }

    /**
     * Offers to start the current video over or to resume it from its saved position, and closes
     * the screen if the dialog is cancelled. Both buttons reset the player and prepare the file
     * synchronously; onPrepared then sets the bar maxima and starts playback. An exception while
     * the dialog is built is ignored, which leaves the player without a source.
     */
    private void showResumeDialog()
    {
        try
        {

            // May show an interstitial on top of the dialog, about 3 times in 7.
            maybeShowAd();

            android.util.Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).title);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(videoList.get(currentIndex).title);
            builder.setPositiveButton(R.string.start_over, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        // reset returns the player to its idle state whatever state it was in,
                        // which setDataSource requires.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                        android.util.Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                        mediaPlayer.setDisplay(surfaceHolder);
                        mediaPlayer.prepare();

                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    surfaceView.requestFocus();
                    seekBar.setProgress(0);
                    miniSeekBar.setProgress(0);
                    // The bar maxima are in milliseconds, so a bar's progress can be passed
                    // straight to seekTo.
                    seekBar.setMax(mediaPlayer.getDuration());
                    miniSeekBar.setMax(mediaPlayer.getDuration());

                    new Thread(VideoActivity.this).start();

                    updatePlayButton();
                }
            });
            builder.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                        mediaPlayer.setDisplay(surfaceHolder);
                        android.util.Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                        mediaPlayer.prepare();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    surfaceView.requestFocus();
                    // The resume point is the raw millisecond value saved under "duration" plus
                    // the index, not the hour, minute and second keys that startPlayback compares.
                    seekBar.setProgress(PrefsUtils.getIntPref9(getApplicationContext(), "duration" + currentIndex));
                    miniSeekBar.setProgress(PrefsUtils.getIntPref9(getApplicationContext(), "duration" + currentIndex));
                    // Seeks the prepared player to the same saved millisecond value shown on the
                    // two bars.
                    mediaPlayer.seekTo(PrefsUtils.getIntPref9(getApplicationContext(), "duration" + currentIndex));
                    seekBar.setMax(mediaPlayer.getDuration());
                    miniSeekBar.setMax(mediaPlayer.getDuration());

                    new Thread(VideoActivity.this).start();

                    updatePlayButton();
                }
            });


            // Pressing back or tapping outside dismisses the dialog without a choice, and the
            // screen closes instead of playing.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialogInterface)
                {
                    android.util.Log.e("dialogcancle", "dialogcancle");

                    finish();
                }
            });
            builder.show();
        }
        catch (Exception e)
        {

        }
    }


    /**
     * Runs on the UI thread through monitorHandler. While the player is playing, it copies the
     * position and duration into both seek bars and all four time labels. When the player is
     * paused or has been released, it changes nothing.
     */
    private void updateProgress()
    {
        try
        {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                final int duration = mediaPlayer.getDuration();
                final int progress = mediaPlayer.getCurrentPosition();

                android.util.Log.d(logTag, "mediaPlayerMonitor: " + mediaPlayer.getDuration());
                currentTime.setText(TimeFormatter.formatTime(mediaPlayer.getCurrentPosition()));
                totalTime.setText(TimeFormatter.formatTime(mediaPlayer.getDuration()));

                miniCurrentTime.setText(TimeFormatter.formatTime(mediaPlayer.getCurrentPosition()));
                miniTotalTime.setText(TimeFormatter.formatTime(mediaPlayer.getDuration()));

                seekBar.setProgress(progress);
                miniSeekBar.setProgress(progress);
                updatePlayButton();
            }
        }
        catch (IllegalFormatConversionException e)
        {

        }
    }

    /**
     * Wires every control. onCreate calls it once, after initViews has looked up the views. Most
     * handlers first remove hideControlsTask and post it again, so the bars stay up for 6 seconds
     * after the last interaction.
     */
    public void setupListeners()
    {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            // Only drags by the user seek. The setProgress calls from updateProgress arrive with
            // fromuser false and are ignored here, so refreshing the bar does not seek again.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser)
            {

                try
                {
                    if (VideoActivity.mediaPlayer != null)
                    {
                        if (fromuser)
                        {
                            handler.removeCallbacks(hideControlsTask);
                            handler.postDelayed(hideControlsTask, timeoutMillis + 1000);
                            Log.e("progressdvvvddsdsdsdsv", String.valueOf(progress));
                            int total = VideoActivity.mediaPlayer.getDuration();
                            int current = VideoActivity.mediaPlayer.getCurrentPosition();
                            Log.e("musictimeghsufeghh", String.valueOf(total + "  " + current));
                            // progress is already in milliseconds because setMax was given the
                            // duration.
                            VideoActivity.mediaPlayer.seekTo(progress);
                            // Only the main time label is updated at once; the mini label catches
                            // up on the next one-second refresh.
                            currentTime.setText(TimeFormatter.formatTime(progress));
                        }
                    }
                    else
                    {
                        if (VideoActivity.mediaPlayer != null)
                        {
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("seek bar", "" + e);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, timeoutMillis + 1000);
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, timeoutMillis + 1000);
            }
        });

        // Switches between portrait with the status bar and landscape full screen, and swaps the
        // icon to match. Going into full screen may also show an ad.
        fullScreenLayout.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {

                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, timeoutMillis + 1000);
                if (isFullScreen)
                {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen = false;
                    fullScreenIcon.setBackgroundResource(R.drawable.ic_videoportrait);
                }
                else
                {
                    maybeShowAd();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isFullScreen = true;
                    fullScreenIcon.setBackgroundResource(R.drawable.ic_videorotate);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // A screen launched by ACTION_VIEW has no list to move through, so next closes it.
        // Otherwise currentIndex is increased before the bounds check. Past the end, or while an
        // ad is showing, the handler leaves through onBackPressed.
        nextLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, timeoutMillis + 1000);
                    if (isViewIntent)
                    {
                        isViewIntent = false;
                        finish();
                    }
                    else
                    {
                        maybeShowAd();
                        updatePlayButton();
                        currentIndex++;
                        // With 3 videos and currentIndex 1, a press makes it 2 and plays that
                        // entry. From 2 it becomes 3, the check size > 3 fails and the screen is
                        // left.
                        if (videoList.size() > currentIndex && !AdManager.isAdShowing)
                        {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                            mediaPlayer.prepare();
                            mediaPlayer.start();

                            seekBar.setProgress(0);
                            seekBar.setMax(mediaPlayer.getDuration());
                            miniSeekBar.setProgress(0);
                            miniSeekBar.setMax(mediaPlayer.getDuration());
                            titleText.setText(videoList.get(currentIndex).title);
                            new Thread(VideoActivity.this).start();

                        }
                        else
                        {
                            onBackPressed();
                        }
                    }
                }
                catch (Exception e)
                {

                    // Any failure, such as a file that will not prepare, opens the dialog that
                    // skips forward to the next video.
                    showErrorDialog();
                }
            }
        });
        // Works like next in the other direction: currentIndex is decreased first, and at -1 or
        // while an ad is showing the handler leaves. On failure it builds its own dialog that
        // keeps stepping backward.
        previousLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, timeoutMillis + 1000);
                    if (isViewIntent)
                    {
                        isViewIntent = false;
                        finish();
                    }
                    else
                    {
                        maybeShowAd();
                        updatePlayButton();
                        currentIndex--;
                        // From index 0 a press makes -1, so the first condition fails and the
                        // screen is left.
                        if (currentIndex >= 0 && videoList.size() > 0 && !AdManager.isAdShowing)
                        {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                            mediaPlayer.prepare();
                            mediaPlayer.start();

                            seekBar.setProgress(0);
                            seekBar.setMax(mediaPlayer.getDuration());
                            miniSeekBar.setProgress(0);
                            miniSeekBar.setMax(mediaPlayer.getDuration());
                            titleText.setText(videoList.get(currentIndex).title);
                            new Thread(VideoActivity.this).start();
                        }
                        else
                        {
                            onBackPressed();
                        }
                    }
                }
                catch (Exception e)
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                    builder.setTitle(videoList.get(currentIndex).title);
                    builder.setMessage("This video can't ic_videoplay");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                                // Both OK and cancel step one more video back. Below index 0 no
                                // source is loaded, but the bars are still reset and a new thread
                                // is started.
                                currentIndex--;
                                if (currentIndex >= 0)
                                {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                                    android.util.Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                                    mediaPlayer.setDisplay(surfaceHolder);
                                    mediaPlayer.prepare();
                                }
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            surfaceView.requestFocus();
                            seekBar.setProgress(0);
                            miniSeekBar.setProgress(0);
                            seekBar.setMax(mediaPlayer.getDuration());
                            miniSeekBar.setMax(mediaPlayer.getDuration());

                            new Thread(VideoActivity.this).start();

                            updatePlayButton();
                        }
                    });

                    builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogInterface)
                        {
                            Log.e("dialogcancle", "dialogcancle");

                            try
                            {
                                currentIndex--;
                                if (currentIndex >= 0)
                                {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                                    android.util.Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                                    mediaPlayer.setDisplay(surfaceHolder);
                                    mediaPlayer.prepare();
                                }
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            surfaceView.requestFocus();
                            seekBar.setProgress(0);
                            miniSeekBar.setProgress(0);
                            seekBar.setMax(mediaPlayer.getDuration());
                            miniSeekBar.setMax(mediaPlayer.getDuration());

                            new Thread(VideoActivity.this).start();

                            updatePlayButton();
                        }
                    });
                    builder.show();
                }
            }
        });

        // Toggles pause and play on the current player, then refreshes the icon.
        playButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, timeoutMillis + 1000);
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.pause();
                }
                else
                {
                    mediaPlayer.start();

                }
                updatePlayButton();
            }
        });

        // Cycles the surface size through four modes: the video's own size, fit to the display,
        // five times the video's size, and a fixed 4:3 box. The icon set in each case shows the
        // mode the next press will apply.
        scaleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, timeoutMillis + 1000);


                android.util.Log.d(logTag, "onClick: countdsds  " + scaleMode);
                //variable scaleMode to check and change the modes
                switch (scaleMode)
                {
                    // Mode 0 sizes the surface to the video's own pixels, for example 1280x720
                    // whatever the screen size.
                    case 0:

                        int rVideoWidth = mediaPlayer.getVideoWidth();
                        int rVideoHeight = mediaPlayer.getVideoHeight();

                        //change the size
                        layoutParams.width = rVideoWidth;
                        layoutParams.height = rVideoHeight;

                        surfaceView.setSurfaceSize(rVideoWidth, rVideoHeight);
                        surfaceView.invalidate();

                        ratioIcon.setImageResource(R.drawable.ic_scale);
                        scaleMode++;
                        break;

                    // Mode 1 fits the video inside the display and keeps its aspect ratio. On a
                    // 1920x1080 display, a 640x480 video has videoRatio 1.333, which is below
                    // screenRatio 1.778, so the height is 1080 and the width is 1080 * 1.333 =
                    // 1440.
                    case 1:
                        float videoRatio = (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int w = displaymetrics.widthPixels;
                        int h = displaymetrics.heightPixels;
                        float screenRatio = (float) w / h;
                        if (videoRatio > screenRatio)
                        {
                            layoutParams.width = w;
                            layoutParams.height = (int) ((float) w / videoRatio);
                        }
                        else
                        {
                            layoutParams.width = (int) (h * videoRatio);
                            layoutParams.height = h;
                        }

                        surfaceView.setSurfaceSize(layoutParams.width, layoutParams.height);
                        surfaceView.invalidate();
                        ratioIcon.setImageResource(R.drawable.ic_original);
                        scaleMode++;
                        break;

                    // Mode 2 uses five times the video's size, so 1280x720 becomes 6400x3600.
                    case 2:
                        int rVideoWidth2 = mediaPlayer.getVideoWidth() * 5;
                        int rVideoHeight2 = mediaPlayer.getVideoHeight() * 5;

                        layoutParams.width = rVideoWidth2;
                        layoutParams.height = rVideoHeight2;
                        surfaceView.setSurfaceSize(rVideoWidth2, rVideoHeight2);
                        surfaceView.invalidate();

                        ratioIcon.setImageResource(R.drawable.ic_zoom);
                        scaleMode++;
                        break;

                    // Mode 3 takes the shorter display side and makes the other side three
                    // quarters of it. Division comes first, so a 1002-pixel short side gives 1002
                    // / 4 * 3 = 750 rather than 751.
                    case 3:
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int width, height;
                        if (dm.widthPixels < dm.heightPixels)
                        {
                            width = dm.widthPixels;
                            height = dm.widthPixels / 4 * 3;
                        }
                        else
                        {
                            width = dm.heightPixels / 4 * 3;
                            height = dm.heightPixels;
                        }
                        layoutParams.width = width;
                        layoutParams.height = height;
                        surfaceView.setSurfaceSize(width, height);
                        surfaceView.invalidate();

                        ratioIcon.setImageResource(R.drawable.ic_strach);
                        scaleMode = 0;
                        break;
                }
            }
        });

        // Consumes every touch on the bottom bar, so taps there never reach onTouchEvent and
        // cannot toggle the controls; each touch also keeps the bars up.
        bottomControl.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, timeoutMillis + 1000);
                return true;
            }
        });
    }

    /**
     * Maps the horizontal move onto the whole video. A 96-pixel move on a 1920-pixel screen over a
     * 600,000 ms video jumps 30,000 ms. Jumps apply per move event because touchStartX advances
     * after each one, and the sum is passed to seekTo with no bound applied here.
     */
    public void seekForward(float mDiffX)
    {
        if (mediaPlayer != null)
        {
            int forward = (int) (mDiffX / screenWidth * mediaPlayer.getDuration());
            int mPosition = mediaPlayer.getCurrentPosition() + forward;

            forwardText.setText(formatTime(mPosition));
            android.util.Log.d(VideoListActivity.logTag, "forward: " + mPosition);
            // Only miniSeekBar moves at once; the main bar catches up on the next refresh.
            miniSeekBar.setProgress(mPosition);
            mediaPlayer.seekTo(mPosition);
        }
    }

    /**
     * Stores the position under keys suffixed with listIndex, so the entry belongs to
     * whichever video holds that index in the current sorted list. Nothing is written unless the
     * player is playing or has reached the end, so a paused video keeps its earlier entry and a
     * finished one is stored as finished. Example: 3,725,000 ms is stored as hour 1, minute 2,
     * second 5.
     */
    protected void savePlaybackPosition(final int listIndex)
    {
        try
        {
            Log.v("mediaplayer1234", String.valueOf(surfaceView != null));
            // At the end of playback the position equals the duration, so onCompletion can still
            // save after playing has stopped.
            if (mediaPlayer != null && (mediaPlayer.isPlaying() || (mediaPlayer.getDuration() > 0 && mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration())))
            {
                int duration = mediaPlayer.getDuration();
                int position = mediaPlayer.getCurrentPosition();

                // Integer division splits the milliseconds into parts and drops any fraction of a
                // second.
                int total_hours = (duration / (1000 * 60 * 60));
                int total_minutes = (duration % (1000 * 60 * 60)) / (1000 * 60);
                int total_seconds = ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);


                int hours = (position / (1000 * 60 * 60));
                int minutes = (position % (1000 * 60 * 60)) / (1000 * 60);
                int seconds = ((position % (1000 * 60 * 60)) % (1000 * 60) / 1000);
                Log.e("positionofpre", String.valueOf(listIndex));
                if (total_hours > 0)
                {
                    System.out.print(" 1 = " + listIndex + String.format("%02d:%02d:%02d/%02d:%02d:%02d", hours, minutes, seconds, total_hours, total_minutes, total_seconds));

                }
                else
                {
                    System.out.print(" 1 = " + listIndex + String.format("%02d:%02d/%02d:%02d", minutes, seconds, total_minutes, total_seconds));

                }

                PrefsUtils.putIntPref9(getApplicationContext(), "hour" + listIndex, hours);
                PrefsUtils.putIntPref9(getApplicationContext(), "minute" + listIndex, minutes);
                PrefsUtils.putIntPref9(getApplicationContext(), "second" + listIndex, seconds);
                PrefsUtils.putIntPref9(getApplicationContext(), "total_hour" + listIndex, total_hours);
                PrefsUtils.putIntPref9(getApplicationContext(), "total_minute" + listIndex, total_minutes);
                PrefsUtils.putIntPref9(getApplicationContext(), "total_second" + listIndex, total_seconds);
                // The milliseconds are stored on their own. The resume button seeks to this value,
                // while startPlayback compares only the hour, minute and second keys.
                PrefsUtils.putIntPref9(getApplicationContext(), "duration" + listIndex, mediaPlayer.getCurrentPosition());
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Writes the system-wide brightness setting, which requires the write-settings permission, and
     * also the window's own override. Without the permission only the window changes. Window
     * brightness runs from 0.0 to 1.0, so 128 becomes 128 / 255 ≈ 0.50.
     */
    void setBrightness(Window window, int brightness)
    {
        try
        {
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
        catch (SecurityException e)
        {
            // No write-settings grant: only the window's brightness changes below.
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = brightness / 255.0f;
        window.setAttributes(layoutParams);
        // The bar shows the system setting, which stays as it was when the write was refused.
        brightnessSeek.setProgress(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    /**
     * Names the video that failed. On OK and on cancel alike it moves currentIndex forward and
     * prepares the next entry. Past the last entry no source is set, but the bars are reset and a
     * new thread is started.
     */
    public void showErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(videoList.get(currentIndex).title);
        builder.setMessage("This video can't ic_videoplay");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    currentIndex++;
                    if (currentIndex < videoList.size())
                    {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                        android.util.Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                        mediaPlayer.setDisplay(surfaceHolder);
                        mediaPlayer.prepare();
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                surfaceView.requestFocus();
                seekBar.setProgress(0);
                miniSeekBar.setProgress(0);
                seekBar.setMax(mediaPlayer.getDuration());
                miniSeekBar.setMax(mediaPlayer.getDuration());

                new Thread(VideoActivity.this).start();

                updatePlayButton();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                Log.e("dialogcancle", "dialogcancle");

                try
                {
                    currentIndex++;
                    if (currentIndex < videoList.size())
                    {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                        android.util.Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                        mediaPlayer.setDisplay(surfaceHolder);
                        mediaPlayer.prepare();
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                surfaceView.requestFocus();
                seekBar.setProgress(0);
                miniSeekBar.setProgress(0);
                seekBar.setMax(mediaPlayer.getDuration());
                miniSeekBar.setMax(mediaPlayer.getDuration());

                new Thread(VideoActivity.this).start();

                updatePlayButton();
            }
        });
        builder.show();
    }

    /**
     * Uses the same scaling as seekForward and subtracts it from the current position. Only the
     * mini bar and the overlay text move at once.
     */
    public void seekBackward(float mDiffX)
    {
        if (mediaPlayer != null)
        {
            int backward = (int) (mDiffX / screenWidth * mediaPlayer.getDuration());
            int mPosition = mediaPlayer.getCurrentPosition() - backward;

            forwardText.setText(formatTime(mPosition));
            miniSeekBar.setProgress(mPosition);
            mediaPlayer.seekTo(mPosition);
        }
    }

    /**
     * Builds videoList for a launch from inside the app. It starts from the whole library stored
     * as JSON in preferences, and the "type" extra then narrows or replaces it: folder groups,
     * picked library indexes, picked indexes within one group, a search result list, or picked
     * indexes of a search result. Any other type keeps the full library. Sorting comes last, so
     * "position" is an index into the sorted list.
     */
    public void loadIntentData()
    {
        videoList = new ArrayList<>();
        // Read before the list is built; it indexes whatever list results below.
        currentIndex = getIntent().getExtras().getInt("position");

        // When the stored library is empty, videoList stays the new empty list.
        if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals(""))
        {
            videoList = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), listType);

        }

        intentType = getIntent().getExtras().getString("type");
        if (intentType.equalsIgnoreCase("ic_folderdesign") && intentType != null)
        {
            groupIds = getIntent().getExtras().getString("group");
            // group holds colon-separated group indexes. Each listed group adds its videos, so
            // playing several selected folders plays them all.
            String parts[] = groupIds.split(":");
            videoList = new ArrayList<>();

            for (String i : parts)
            {
                // Each index must exist in AdManager.folderGroups; "0:2" adds group 0 and then
                // group 2.
                videoList.addAll(AdManager.folderGroups.get(Integer.parseInt(i)).getVideos());
            }

        }
        else if (intentType.equalsIgnoreCase("file_selected") && intentType != null)
        {

            // These indexes refer to the full library loaded above and are applied before sorting;
            // "4:7" keeps entries 4 and 7.
            selectedList = getIntent().getExtras().getString("list");
            String parts[] = selectedList.split(":");

            for (String t : parts)
            {
                selectedVideos.add(videoList.get(Integer.parseInt(t)));
            }

            // clear empties the library list before the reference is swapped. selectedVideos is a
            // separate list, so its entries are kept.
            videoList.clear();
            videoList = selectedVideos;

        }
        else if (intentType.equalsIgnoreCase("group_file_selected") && intentType != null)
        {

            selectedList = getIntent().getExtras().getString("list");

            // pos names the group whose videos the picked indexes refer to.
            String groupId = getIntent().getExtras().getString("pos");
            String parts[] = selectedList.split(":");

            for (String t : parts)
            {
                selectedVideos.add(AdManager.folderGroups.get(Integer.parseInt(groupId)).getVideos().get(Integer.parseInt(t)));
            }

            videoList.clear();
            videoList = selectedVideos;

        }
        else if (intentType.equalsIgnoreCase("search") && intentType != null)
        {
            Bundle extras = getIntent().getExtras();
            videoList.clear();
            // The "array" extra carries the search results as a Serializable list that replaces
            // the library.
            videoList = (ArrayList<VideoItem>) extras.getSerializable("array");
        }
        else if (intentType.equalsIgnoreCase("search_selected") && intentType != null)
        {
            Bundle extras = getIntent().getExtras();
            videoList.clear();
            videoList = (ArrayList<VideoItem>) extras.getSerializable("array");
            selectedList = getIntent().getExtras().getString("list");
            String parts[] = selectedList.split(":");

            for (String t : parts)
            {
                // These indexes refer to the search results, not to the library.
                selectedVideos.add(videoList.get(Integer.parseInt(t)));
            }

            videoList.clear();
            videoList = selectedVideos;
        }

        // Runs after selection, so picked videos play in the sorted order rather than the order in
        // which they were picked.
        sortVideos();
    }

    /**
     * Sorts videoList in place according to the stored choice, reading the preference again for
     * each branch tested.
     */
    public void sortVideos()
    {
        android.util.Log.d(logTag, "shorArraylist: arraylistdata" + PrefsUtils.getIntPref2(getApplicationContext(), "selected_index"));
        // selected_index picks the order as the list screen does: 0 title, 1 duration, 2 size,
        // 3 date, 4 resolution, 5 format, 6 bucket. Any other value keeps the loaded order.
        if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 0)
        {
            Collections.sort(videoList, byTitle);
        }
        else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 1)
        {
            Collections.sort(videoList, VideoListActivity.durationComparator);
        }
        else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 2)
        {
            Collections.sort(videoList, VideoListActivity.fileSizeComparator);
        }
        else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 3)
        {
            Collections.sort(videoList, VideoListActivity.fileDateComparator);
        }
        else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 4)
        {
            Collections.sort(videoList, byResolutionDesc);
        }
        else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 5)
        {
            Collections.sort(videoList, VideoListActivity.fileFormatComparator);
        }
        else if (PrefsUtils.getIntPref2(getApplicationContext(), "selected_index") == 6)
        {
            Collections.sort(videoList, byBucket);
        }
    }

    /**
     * Looks up the views, fills the static fields, starts the refresh scheduler and finally
     * creates the player with this screen as every listener. onCreate calls it before
     * setupListeners. The surface callback registered here later calls surfaceCreated, which
     * depends on the mediaPlayer created at the end of this method.
     */
    public void initViews()
    {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set first so that the static helpers act on this instance.
        activity = this;
        surfaceView = findViewById(R.id.SurfaceView);
        surfaceHolder = surfaceView.getHolder();
        // surfaceCreated arrives once the layout is shown, by which time the player created below
        // exists.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Fixes the pixel size of the surface's buffer; the view's own size still comes from the
        // layout and from setSurfaceSize.
        surfaceHolder.setFixedSize(176, 144);

        forwardLayout = findViewById(R.id.forward);
        forwardText = findViewById(R.id.forward_text);
        forwardText.setVisibility(View.GONE);
        forwardLayout.setVisibility(View.GONE);

        playButton = findViewById(R.id.ddStart);
        fullScreenIcon = findViewById(R.id.ddFullScreen);
        seekBar = findViewById(R.id.ddProgress);
        miniSeekBar = findViewById(R.id.progress1);

        currentTime = findViewById(R.id.ddCurrent);
        totalTime = findViewById(R.id.ddTotal);
        miniCurrentTime = findViewById(R.id.current1);
        miniTotalTime = findViewById(R.id.total1);

        bottomControl = findViewById(R.id.ddBbottomControl);
        titleText = findViewById(R.id.ddTitle);
        backButton = findViewById(R.id.ddBack);
        parentView = findViewById(R.id.ddParentView);
        titleContainer = findViewById(R.id.ddTitleContainer);

        previousButton = findViewById(R.id.ddBtnPre);
        nextButton = findViewById(R.id.ddBtnNext);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new VideoActivity.ScaleListener());
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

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

        // onCreate has already settled isViewIntent, so the previous and next buttons match how
        // the screen was launched.
        if (isViewIntent)
        {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setBackgroundResource(R.drawable.ic_pre_disable);
            nextButton.setBackgroundResource(R.drawable.ic_videonextdisable);
        }
        else
        {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            previousButton.setBackgroundResource(R.drawable.ic_pre);
            nextButton.setBackgroundResource(R.drawable.ic_videonext);
        }


        mainLayout = findViewById(R.id.ddMainLayout);

        brightnessIcon = findViewById(R.id.ddBrightness);
        brightnessSeek = findViewById(R.id.broght_seek);
        // Removing the thumbs makes these bars display only; the main bar can still be dragged to
        // seek.
        seekBar.setThumb(null);
        seekBar.setPadding(5, 5, 5, 5);
        brightnessSeek.setThumb(null);
        brightnessSeek.setPadding(5, 5, 5, 5);
        miniSeekBar.setThumb(null);
        miniSeekBar.setPadding(5, 5, 5, 5);

        volumeIcon = findViewById(R.id.volume);
        volumeSeek = findViewById(R.id.volume_seek);
        volumeSeek.setThumb(null);
        volumeSeek.setPadding(5, 5, 5, 5);


        ratioIcon = findViewById(R.id.ddRatio);

        // The background thread only sends a message. monitorHandler was created with the activity
        // on the main thread, so updateProgress touches the views on the UI thread. The first tick
        // comes after 200 ms, then 1000 ms after each tick ends.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleWithFixedDelay(new Runnable()
        {
            @Override
            public void run()
            {
                monitorHandler.sendMessage(monitorHandler.obtainMessage());
            }
        }, 200, 1000, TimeUnit.MILLISECONDS);


        //set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black_de));
        }
        //hide the controls
        bottomControl.setVisibility(View.INVISIBLE);
        titleContainer.setVisibility(View.INVISIBLE);
        // Must run before any listener posts hideControlsTask.
        createHideTask();

        // Created last; surfaceCreated sets its display and startPlayback loads the source.
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Loads the current entry into the player once the surface exists. When SHOW_RESUME is "0", it
     * compares the saved hour, minute and second with the saved totals. If they are equal, as for
     * a finished video, it starts from the beginning; otherwise it asks through showResumeDialog.
     * For example, 0:12:30 saved against 0:45:10 brings up the dialog. Any other SHOW_RESUME value
     * starts from the beginning.
     */
    void startPlayback()
    {
        try
        {

            titleText.setText(videoList.get(currentIndex).title);

            if (PrefsUtils.getStringPref2(getApplicationContext(), "SHOW_RESUME").equals("0"))
            {
                try
                {

                    Log.d(logTag, "playfunction: " + PrefsUtils.getIntPref9(getApplicationContext(), "second" + currentIndex) + "     " + PrefsUtils.getIntPref9(getApplicationContext(), "minute" + currentIndex));
                    if ((PrefsUtils.getIntPref9(getApplicationContext(), "hour" + currentIndex) == PrefsUtils.getIntPref9(getApplicationContext(), "total_hour" + currentIndex)) &&
                            (PrefsUtils.getIntPref9(getApplicationContext(), "second" + currentIndex) == PrefsUtils.getIntPref9(getApplicationContext(), "total_second" + currentIndex) && PrefsUtils.getIntPref9(getApplicationContext(), "minute" + currentIndex) == PrefsUtils.getIntPref9(getApplicationContext(), "total_minute" + currentIndex)))
                    {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                        mediaPlayer.prepare();

                        // prepare is synchronous; onPrepared then starts playback and sets the bar
                        // maxima.
                        new Thread(VideoActivity.this).start();
                    }
                    else
                    {
                        showResumeDialog();
                    }
                }
                catch (Exception e)
                {
                    Log.v("CUSTOM_VIDEO_PLAYER", e.getMessage());
                    Toast.makeText(VideoActivity.this, "This video can't ic_videoplay", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            else
            {

                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                mediaPlayer.prepare();
            }
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

            // Takes the surface's own params object, so later writes to its width and height
            // change the view's layout params directly.
            layoutParams = (FrameLayout.LayoutParams) surfaceView
                    .getLayoutParams();
            updatePlayButton();

        }
        catch (Exception e)
        {
            // As on the resume path, a video that cannot be opened is reported and the player
            // closes.
            Toast.makeText(VideoActivity.this, "This video can't ic_videoplay", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Draws a number from 0 to 6 and shows an interstitial on 0, 3 or 5, which is about 3 in 7
     * calls. Only one number is drawn, so at most one branch runs.
     */
    public void maybeShowAd()
    {
        int chance = new Random().nextInt(7);

        if (chance == 0)
        {
            AdManager.showInterstitial(VideoActivity.this);

        }
        if (chance == 3)
        {
            AdManager.showInterstitial(VideoActivity.this);

        }
        if (chance == 5)
        {
            AdManager.showInterstitial(VideoActivity.this);

        }
    }

    /**
     * Reads the system brightness setting, or 0 when it is absent, and mirrors it on
     * brightnessSeek before returning it.
     */
    int getBrightness()
    {
        brightnessSeek.setProgress(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 0));
        int currentbrightness = android.provider.Settings.System.getInt(
                getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
        android.util.Log.d("getCurrentBrightness: ", currentbrightness + "");
        return currentbrightness;
    }

    @Override
    public void onBackPressed()
    {
        // Set first: super.onBackPressed finishes the activity, which sends the result.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
        // These run after finish has been requested but before the player is released, so the save
        // below can still read its position.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        android.util.Log.d(VideoListActivity.logTag, "intentData_12: " + currentIndex);
        savePlaybackPosition(currentIndex);
        if (mediaPlayer != null)
        {
            // Setting the field to null makes onDestroy and the static helpers skip the released
            // player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * A screen launched by ACTION_VIEW has nothing to move on to, so it closes. Otherwise the
     * finished video's position is saved under its own index, currentIndex - 1 after the
     * increment, and the next entry starts. At the end of the list, or while an ad is showing, the
     * position is saved and the screen closes.
     */
    @Override
    public void onCompletion(MediaPlayer player)
    {
        if (isViewIntent)
        {
            isViewIntent = false;
            finish();
        }
        else
        {
            android.util.Log.d(VideoListActivity.logTag, "onCompletion: " + currentIndex);
            currentIndex++;
            if (videoList.size() > currentIndex && !AdManager.isAdShowing)
            {
                try
                {

                    // Saved before reset, because reset would discard the position and duration
                    // that the save reads.
                    savePlaybackPosition(currentIndex - 1);
                    player.reset();
                    player.setDataSource(videoList.get(currentIndex).path);
                    player.prepare();
                    player.start();
                    titleText.setText(videoList.get(currentIndex).title);
                    surfaceView.requestFocus();
                    seekBar.setProgress(0);
                    seekBar.setMax(player.getDuration());
                    miniSeekBar.setProgress(0);
                    miniSeekBar.setMax(player.getDuration());
                    titleText.setText(videoList.get(currentIndex).title);

                    new Thread(VideoActivity.this).start();

                    Log.e("abcabcabc", currentIndex + "   >>   " + videoList.size());
                }
                catch (Exception e)
                {
                    // As with next, a video that cannot be prepared is reported and skipped.
                    showErrorDialog();
                }
            }
            else
            {
                try
                {
                    savePlaybackPosition(currentIndex - 1);
                }
                catch (Exception e)
                {

                }
                finish();
            }
        }
    }

    /**
     * Decides where the playlist comes from. An ACTION_VIEW from another app matches the opened
     * path against the stored library; any other launch reads the app's own extras. initViews and
     * setupListeners then run in that order, and playback waits for surfaceCreated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test1);
        // Keeps the display on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
        {

            try
            {
                isViewIntent = true;
                if (!PrefsUtils.getAllVideoPref(getApplicationContext()).equals(""))
                {
                    videoList = gson.fromJson(PrefsUtils.getAllVideoPref(getApplicationContext()), listType);

                }
                String intentdata = getIntent().getData().toString();
                if (intentdata != null)
                {
                    if (intentdata.contains("file://"))
                    {
                        intentdata = getIntent().getData().getPath();

                    }
                }

                android.util.Log.d(logTag, "onCreate: " + "intentpath" + intentdata + "===========" + videoList.size());

                // With no match, currentIndex keeps its default of 0 and the check below plays the
                // file on its own.
                for (int i = 0; i < videoList.size(); i++)
                {
                    if (videoList.get(i).path.equalsIgnoreCase(intentdata))
                    {
                        android.util.Log.d(logTag, "onCreate: " + "path" + videoList.get(i).path + "-------------" + getIntent().getData().toString());
                        currentIndex = i;
                        break;
                    }
                }
                // A file the library does not hold is played on its own.
                if (currentIndex >= videoList.size() || !videoList.get(currentIndex).path.equalsIgnoreCase(intentdata))
                {
                    VideoItem opened = new VideoItem();
                    opened.path = intentdata;
                    opened.title = new File(intentdata).getName();
                    opened.folderName = new File(intentdata).getParentFile().getName();
                    videoList = new ArrayList<>(Collections.singletonList(opened));
                    currentIndex = 0;
                }
            }
            catch (Exception e)
            {
                // Any failure, such as a launch with no data URI, closes the screen.
                finish();
            }
        }
        else
        {
            isViewIntent = false;
            loadIntentData();
        }


        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The refresh thread would otherwise post every second and hold this screen.
        scheduler.shutdownNow();

        // Covers exits that skip onBackPressed, such as finish after completion or after a
        // cancelled dialog.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only logs the error. Returning false tells MediaPlayer the error was not handled, which
     * leads it to call onCompletion, so an error moves playback on like the end of a video.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
        {
            Log.v("CUSTOM_VIDEO_PLAYER",
                    "Media Error, Server Died " + extra);
        }
        else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
        {
            Log.v("CUSTOM_VIDEO_PLAYER",
                    "Media Error, Error Unknown " + extra);
        }
        return false;
    }

    /**
     * Returning false leaves every info event unhandled here.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        return false;
    }

    /**
     * Records the current video's title and folder, and the last title played in each folder, for
     * the list screen to read, then asks that screen's adapters to refresh. After completion has
     * run past the end, currentIndex equals the list size, so the previous entry is recorded
     * instead.
     */
    @Override
    protected void onPause()
    {
        android.util.Log.e("ic_videopause", currentIndex + "   == " + videoList.size());
        try
        {
            if (videoList.size() > currentIndex)
            {
                PrefsUtils.putStringPref2(getApplicationContext(), "last_played_video", videoList.get(currentIndex).title);

                PrefsUtils.putStringPref2(getApplicationContext(), "last_bucket", videoList.get(currentIndex).folderName);
                // The key is the folder name itself, so each folder keeps its own last-played
                // title.
                PrefsUtils.putStringPref2(getApplicationContext(), videoList.get(currentIndex).folderName, videoList.get(currentIndex).title);
            }
            else if (currentIndex >= 0)
            {

                PrefsUtils.putStringPref2(getApplicationContext(), "last_played_video", videoList.get(currentIndex - 1).title);

                PrefsUtils.putStringPref2(getApplicationContext(), "last_bucket", videoList.get(currentIndex - 1).folderName);
                PrefsUtils.putStringPref2(getApplicationContext(), videoList.get(currentIndex - 1).folderName, videoList.get(currentIndex - 1).title);
            }


        } catch (Exception e)
        {
        }
        try
        {
            // The list screen's adapters are static. If they are missing, the exception is
            // ignored.
            VideoListActivity.folderAdapter.notifyDataSetChanged();
            VideoListActivity.fileAdapter.notifyDataSetChanged();
        } catch (Exception e)
        {
        }

        super.onPause();
    }

    /**
     * Called after each prepare. It sets both bar maxima to the duration in milliseconds and
     * starts playback, which is why paths that only prepare, such as startPlayback's direct
     * branch, still play.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        seekBar.setMax(mp.getDuration());
        miniSeekBar.setMax(mp.getDuration());
        mp.start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {

    }

    /**
     * Passes every event to the tap and pinch detectors first, then handles drags itself.
     * ACTION_DOWN records the start and turns all three modes back on. Each ACTION_MOVE sorts its
     * delta since the previous event into brightness, volume or seek, and ACTION_UP hides the
     * gesture overlays. Both return paths give true, so the whole gesture keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        gestureDetector.onTouchEvent(e);
        float x = e.getX();
        float y = e.getY();

        scaleDetector.onTouchEvent(e);

        // getAction is used rather than getActionMasked, so down and up events for a second finger
        // carry index bits and match no case.
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:

                touchStartX = x;
                touchStartY = y;
                touchDownX = (int) x;
                touchDownY = (int) y;

                brightnessMode = true;
                volumeMode = true;
                seekMode = true;

                touchEnabled = true;
                break;
            case MotionEvent.ACTION_UP:
                brightnessMode = true;
                volumeMode = true;
                seekMode = true;

                touchEnabled = true;

                zoomText.setVisibility(View.GONE);

                brightnessIcon.setVisibility(View.GONE);
                brightnessSeek.setVisibility(View.GONE);

                volumeIcon.setVisibility(View.GONE);
                volumeSeek.setVisibility(View.GONE);
                forwardLayout.setVisibility(View.GONE);
                forwardText.setVisibility(View.GONE);

                final boolean movedPastSlop = (Math.abs(x - touchDownX) > touchSlop || Math.abs(y - touchDownY) > touchSlop);
                touchStartX = 0;
                touchStartY = 0;
                touchDownX = 0;
                if (!movedPastSlop)
                {
                    isTapGesture = true;
                }
                else
                {
                    isTapGesture = true;

                }
                break;
            case MotionEvent.ACTION_MOVE:
                float mDiffX = x - touchStartX;
                float mDiffY = y - touchStartY;

                float absmDiffX = Math.abs(mDiffX);
                float absmDiffY = Math.abs(mDiffY);

                boolean mostlyVertical;
                // When a move stays within the slop on both axes, the method returns before
                // touchStartX and touchStartY advance, so small moves add up until one axis passes
                // the slop. With a slop of 16, a move of 5 across and 20 down counts as vertical,
                // and a move of 20 across and 20 down ties and counts as horizontal.
                if (absmDiffX <= touchSlop || absmDiffY <= touchSlop)
                {
                    if (absmDiffX < touchSlop && absmDiffY > touchSlop)
                    {
                        mostlyVertical = true;
                    }
                    else if (absmDiffX > touchSlop && absmDiffY < touchSlop)
                    {
                        mostlyVertical = false;
                    }
                    else
                    {
                        return true;
                    }
                }
                else
                {
                    // When both deltas are past the slop, the larger one wins. mostlyVertical is
                    // true for a mostly vertical drag, which changes brightness or volume, and
                    // false for a mostly horizontal one, which seeks.
                    mostlyVertical = absmDiffX < absmDiffY;
                }
                android.util.Log.d(logTag, "onTouchEvent: forward   " + mostlyVertical + "   " + seekMode);
                if (mostlyVertical)
                {
                    // The left half drives brightness. The right half, or any vertical move after
                    // brightness mode has been cleared, falls through to volume if volume is still
                    // allowed.
                    if (x < screenWidth / 2.0f && brightnessMode == true)
                    {
                        // Hides the bars at once, without the slide animation that toggleControls
                        // uses.
                        if ((bottomControl.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE))
                        {
                            updatePlayButton();
                            bottomControl.setVisibility(View.INVISIBLE);
                            titleContainer.setVisibility(View.INVISIBLE);
                        }

                        zoomText.setVisibility(View.GONE);
                        brightnessIcon.setVisibility(View.VISIBLE);
                        brightnessSeek.setVisibility(View.VISIBLE);

                        volumeIcon.setVisibility(View.GONE);
                        volumeSeek.setVisibility(View.GONE);

                        forwardLayout.setVisibility(View.GONE);
                        forwardText.setVisibility(View.GONE);
                        brightnessMode = true;
                        volumeMode = false;
                        seekMode = false;
                        touchEnabled = false;
                        // Only the direction matters here: each move event changes brightness by
                        // one step. A downward move (positive y) darkens the screen.
                        if (mDiffY > 0)
                        {
                            decreaseBrightness(absmDiffY);
                        }
                        else if (mDiffY < 0)
                        {
                            increaseBrightness(absmDiffY);
                        }
                    }
                    else if (volumeMode)
                    {
                        if ((bottomControl.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE))
                        {
                            updatePlayButton();
                            bottomControl.setVisibility(View.INVISIBLE);
                            titleContainer.setVisibility(View.INVISIBLE);
                        }

                        zoomText.setVisibility(View.GONE);
                        volumeIcon.setVisibility(View.VISIBLE);
                        volumeSeek.setVisibility(View.VISIBLE);

                        brightnessIcon.setVisibility(View.GONE);
                        brightnessSeek.setVisibility(View.GONE);
                        forwardLayout.setVisibility(View.GONE);
                        forwardText.setVisibility(View.GONE);
                        brightnessMode = false;
                        volumeMode = true;
                        seekMode = false;
                        touchEnabled = false;
                        // A downward move lowers the volume, and the size of this event's move
                        // sets how many steps.
                        if (mDiffY > 0)
                        {
                            decreaseVolume(absmDiffY);
                        }
                        else if (mDiffY < 0)
                        {
                            increaseVolume(absmDiffY);
                        }
                    }
                }
                else
                {
                    if (seekMode)
                    {

                        if ((bottomControl.getVisibility() == View.VISIBLE) || (titleContainer.getVisibility() == View.VISIBLE))
                        {
                            updatePlayButton();
                            bottomControl.setVisibility(View.INVISIBLE);
                            titleContainer.setVisibility(View.INVISIBLE);
                        }

                        zoomText.setVisibility(View.GONE);
                        brightnessIcon.setVisibility(View.GONE);
                        brightnessSeek.setVisibility(View.GONE);
                        volumeIcon.setVisibility(View.GONE);
                        volumeSeek.setVisibility(View.GONE);
                        forwardLayout.setVisibility(View.VISIBLE);
                        forwardText.setVisibility(View.VISIBLE);
                        brightnessMode = false;
                        volumeMode = false;
                        seekMode = true;
                        touchEnabled = false;
                        // Forward or backward follows the sign of this event's horizontal delta;
                        // its size sets how far to jump.
                        if (mDiffX > 0)
                        {
                            seekForward(absmDiffX);
                        }
                        else if (mDiffX < 0)
                        {
                            seekBackward(absmDiffX);
                        }
                    }
                }

                // Advanced only after a handled move, so the next delta is measured from this
                // event.
                touchStartX = x;
                touchStartY = y;
                break;
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
    }

    @Override
    public void run()
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    /**
     * Playback starts only once the surface exists, because the player needs a display. If the
     * surface is created again, startPlayback runs again for the current entry.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Attaches the new surface before startPlayback prepares, so the first frame has somewhere
        // to draw.
        mediaPlayer.setDisplay(holder);
        startPlayback();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    /**
     * Only single taps act: once confirmed as not the start of a double tap, they toggle the
     * controls. onDown returns true so that the detector keeps tracking the gesture; a double tap
     * is consumed with no effect.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private GestureListener()
        {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            VideoActivity.toggleControls();
            android.util.Log.d(logTag, "onSingleTapConfirmed: ");
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Pinch zoom. onScaleBegin takes the surface's current size, and each onScale multiplies it by
     * that step's factor and applies it to the surface and to layoutParams. Widths under 300 reset
     * to the view's current size, and widths of 10000 or more are not applied. Starting a pinch
     * clears all three drag modes for the rest of that touch.
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        private int viewHeight;
        private int viewWidth;

        private ScaleListener()
        {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            try
            {
                brightnessMode = false;
                volumeMode = false;
                seekMode = false;

                touchEnabled = true;
                brightnessIcon.setVisibility(View.GONE);
                brightnessSeek.setVisibility(View.GONE);

                volumeIcon.setVisibility(View.GONE);
                volumeSeek.setVisibility(View.GONE);
                forwardLayout.setVisibility(View.GONE);
                forwardText.setVisibility(View.GONE);


                zoomText.setVisibility(View.VISIBLE);
                // The factor is relative to the previous scale event, so multiplying keeps a
                // running size: a width of 1000 with factors 1.5 and then 1.25 gives 1500 and then
                // 1875. The cast truncates any fraction at each step.
                viewWidth = (int) (viewWidth * detector.getScaleFactor());
                viewHeight = (int) (viewHeight * detector.getScaleFactor());
                // Below 300 the size restarts from the view's laid-out size, so shrinking stops
                // there.
                if (viewWidth < 300)
                {
                    viewWidth = surfaceView.getWidth();
                    viewHeight = surfaceView.getHeight();
                }
                else if (viewWidth < 10000)
                {
                    try
                    {
                        // setSurfaceSize and the params are both updated, so the view's laid-out
                        // size matches the zoomed surface.
                        surfaceView.setSurfaceSize(viewWidth, viewHeight);
                        layoutParams.height = viewHeight;
                        layoutParams.width = viewWidth;
                        surfaceView.invalidate();

                        zoomLevel *= detector.getScaleFactor();
                        zoomLevel = Math.max(viewWidth, Math.min(zoomLevel, 8));
                        zoomText.setText((Math.round(zoomLevel / 10)) + "%");
                    }
                    catch (Exception e1)
                    {
                    }
                }
            }
            catch (Exception e1)
            {
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            brightnessMode = false;
            volumeMode = false;
            seekMode = false;

            touchEnabled = true;
            brightnessIcon.setVisibility(View.GONE);
            brightnessSeek.setVisibility(View.GONE);

            volumeIcon.setVisibility(View.GONE);
            volumeSeek.setVisibility(View.GONE);
            forwardLayout.setVisibility(View.GONE);
            forwardText.setVisibility(View.GONE);

            zoomText.setVisibility(View.VISIBLE);

            // The starting size comes from the view as laid out now, so a pinch continues from any
            // earlier scale mode or zoom.
            viewWidth = surfaceView.getWidth();
            viewHeight = surfaceView.getHeight();
            android.util.Log.d("onScaleBegin", "ic_scale=" + detector.getScaleFactor() + ", w=" + viewWidth + ", h=" + viewHeight);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            android.util.Log.d("onScaleEnd", "ic_scale=" + detector.getScaleFactor() + ", w=" + viewWidth + ", h=" + viewHeight);
        }
    }
}
