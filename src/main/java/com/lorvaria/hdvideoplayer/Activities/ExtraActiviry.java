/*
 * Plays one local video file on a SurfaceView and drives an on-screen control bar around it.
 * onCreate inflates the layout, then initPlayer builds the MediaPlayer and binds the views,
 * initControls starts a 200 ms timer and wires click listeners, and initSeekBar lets the user drag
 * to a position. When the surface is created the player is prepared, and onPrepared starts
 * playback plus a background thread that moves both seek bars once per second, while the timer
 * refreshes the time labels on the UI thread. Much of the state is static, including the player,
 * playState and the control views, so it is shared across instances until onDestroy stops the
 * timer and releases the player.
 */
package com.lorvaria.hdvideoplayer.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TimeFormatter;
import com.lorvaria.hdvideoplayer.R;
import com.lorvaria.hdvideoplayer.Views.ResizeSurfaceView;

import java.util.IllegalFormatConversionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Video player activity built on MediaPlayer and a SurfaceView
 */

public class ExtraActiviry extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, View.OnClickListener, Runnable {

    ImageButton nextButton, previousButton;
    /**
     * Static, so the static helpers can reach the player; it stays set until onDestroy releases it
     * and sets it to null, which the polling code checks.
     */
    public static MediaPlayer mediaPlayer;
    public static boolean isBuffering = false;
    public static ResizeSurfaceView surfaceView;
    public static ImageView playButton;
    public static LinearLayout titleContainer;
    static boolean isSeeking = false;
    public static LinearLayout bottomControls;
    ImageButton rewindButton;
    ImageButton forwardButton;
    public static RelativeLayout forwardOverlay;
    public static SeekBar brightnessSeek, volumeSeek;
    public static ImageView brightnessIcon, volumeIcon;
    ImageView thumbnail;
    /**
     * -1 before preparing, 0 while surfaceCreated prepares, and 2 once onPrepared has started
     * playback; updatePlayIcon and surfaceCreated both branch on 2.
     */
    public static int playState = -1;
    public static Handler uiHandler = new Handler();
    /**
     * Null until initHideRunnable runs, which is why the click handler builds it before calling
     * toggleControls.
     */
    public static Runnable hideControlsRunnable;
    RelativeLayout parentView;
    ScheduledExecutorService scheduler;
    Display display;
    SurfaceHolder surfaceHolder;
    SeekBar seekBar, progressBar;
    private boolean isPaused = false;
    boolean isFullScreen = false;
    ImageView fullScreenButton;
    boolean isSeekEnabled = false;
    /**
     * Step sizes for the forward and rewind buttons, in milliseconds like MediaPlayer positions.
     */
    private int seekBackwardMs = 5000, seekForwardMs = 5000;
    private boolean isCompleted = false;
    int videoHeight = 0, videoWidth = 0;
    private static boolean isRunning = false;
    TextView currentTimeText, totalTimeText, currentTimeMini, totalTimeMini, titleText;
    /** The activity */
    public static Activity activity = null;
    private static ImageView.ScaleType originalScaleType = null;

    /* Layout params of the surface view */
    public static RelativeLayout.LayoutParams surfaceLayoutParams;
    /**
     * Reads the static surface view set by the latest initPlayer; a view that has not been laid
     * out yet reports 0.
     */
    public static int getSurfaceWidth() {
        return surfaceView.getWidth();
    }
    public static int getSurfaceHeight() {
        return surfaceView.getHeight();
    }

    public static void initHideRunnable() {
        hideControlsRunnable = new Runnable() {
            public void run() {
                hideControls();
            }
        };
    }

    public static void hideControls() {
        bottomControls.setVisibility(View.INVISIBLE);
        titleContainer.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows or hides the bar, title and play button together, deciding only from the bottom bar's
     * visibility. Showing also queues an auto-hide after 2000 ms, and removing any pending post of
     * the same runnable first keeps a single hide queued for it.
     */
    public static void toggleControls() {
        if (bottomControls.getVisibility() == View.VISIBLE) {
            updatePlayIcon();
            bottomControls.setVisibility(View.INVISIBLE);
            titleContainer.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);

        } else {
            updatePlayIcon();
            playButton.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);
            // hide in 2 sec
            uiHandler.removeCallbacks(hideControlsRunnable);
            uiHandler.postDelayed(hideControlsRunnable, 2000);
        }
    }

    public static void updatePlayIcon() {
        // playState is set to 2 once playback has started
        if (playState == 2) {
            playButton.setImageResource(R.drawable.drawable_pauseselector);
        } else {
            playButton.setImageResource(R.drawable.drawable_playselector);
        }
    }

    /**
     * Created on the thread that constructs the activity, the main thread, so updateProgress runs
     * there even though the scheduler thread sends the messages; every message is handled the same
     * way.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            updateProgress();
        }
    };

    /**
     * Refreshes the four time labels only while playing, so a paused or released player leaves the
     * last values shown. Example: at 125400 ms, seconds = 125 % 60 = 5 and minutes = 2.09
     * truncated to 2, giving "02 : 05 ". Minutes are taken modulo 60, so this label carries no
     * hours.
     */
    private void updateProgress() {

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int duration = mediaPlayer.getDuration();
                int currentPosition = mediaPlayer.getCurrentPosition();
                int seconds = (int) (currentPosition / 1000f) % 60 ;
                int minutes = (int) ((currentPosition / 60000f) % 60);

                currentTimeText.setText(String.format(String.format("%02d : %02d ", minutes, seconds)));
                totalTimeText.setText(TimeFormatter.formatTime(mediaPlayer.getDuration()));

                currentTimeMini.setText(String.format(String.format("%02d : %02d ", minutes, seconds)));
                totalTimeMini.setText(TimeFormatter.formatTime(mediaPlayer.getDuration()));
            }
        } catch (IllegalFormatConversionException e) {

        }
    }

    public void setupDefaults() {
    }

    public void initPlayer() {
        activity = this;
        surfaceView = findViewById(R.id.SurfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Registering here means surfaceCreated, which prepares the player, fires only once the
        // surface exists, after onCreate returns.
        surfaceHolder.addCallback(this);
        forwardOverlay = findViewById( R.id.forward );
        forwardOverlay.setVisibility( View.GONE );
        surfaceLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        // The params built just above are replaced here, so the stored object is the surface
        // view's own.
        surfaceLayoutParams = ( RelativeLayout.LayoutParams )surfaceView.getLayoutParams();
        playButton = findViewById(R.id.ddStart);
        fullScreenButton = findViewById(R.id.ddFullScreen);
        seekBar = findViewById(R.id.ddProgress);
        progressBar = findViewById(R.id.progress1);
        currentTimeText = findViewById(R.id.ddCurrent);
        totalTimeText = findViewById(R.id.ddTotal);
        currentTimeMini = findViewById(R.id.current1);
        totalTimeMini = findViewById(R.id.total1);
        bottomControls = findViewById(R.id.ddBbottomControl);
        titleText = findViewById(R.id.ddTitle);
        backButton = findViewById(R.id.ddBack);
        thumbnail = findViewById(R.id.thumb);
        parentView = findViewById(R.id.ddParentView);
        titleContainer = findViewById(R.id.ddTitleContainer);
        previousButton = findViewById(R.id.ddBtnPre);
        nextButton = findViewById(R.id.ddBtnNext);
        forwardButton = findViewById(R.id.ddBtnForward);
        rewindButton = findViewById(R.id.ddBackword);
        brightnessIcon = findViewById(R.id.ddBrightness);
        brightnessSeek = findViewById(R.id.broght_seek);
        volumeIcon = findViewById(R.id.volume);
        volumeSeek = findViewById(R.id.volume_seek);
        ratioButton = findViewById(R.id.ddRatio);
        // A single thread suffices because its only task is to queue a message for messageHandler
        // every 200 ms.
        scheduler = Executors.newScheduledThreadPool(1);
        // Playback does not start here; the player only moves on when surfaceCreated calls
        // prepare.
        mediaPlayer = new MediaPlayer();
        // A new player is not prepared yet, whatever an earlier screen left here.
        playState = -1;

        try {
            // Fixed local file path; if setDataSource throws, the error is logged and the activity
            // finishes.
            mediaPlayer.setDataSource("/storage/emulated/0/Movies/abcdefd/MyVideo1454472652.mp4");
            Log.d(VideoListActivity.logTag,"init1233: "+Environment.getExternalStorageDirectory().getPath().toString()+"/screencast/2016-03-22-10-54-37.mp4");

        } catch (Exception e) {
            Log.v("CUSTOM_VIDEO_PLAYER", e.getMessage());
            finish();
        }
        // Every listener is this activity, so the callbacks below all receive this player.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        display = getWindowManager().getDefaultDisplay();
    }

    public void initControls() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The volume bar's range matches the music stream's maximum volume step.
        volumeSeek.setMax(audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC));
        progressBar.setProgress(0);
        seekBar.setProgress(0);
        // Starts after 200 ms and repeats 200 ms after each run ends; the task only posts a
        // message, so view access stays on the UI thread.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendMessage(messageHandler.obtainMessage());
            }
        }, 200, 200, TimeUnit.MILLISECONDS);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        parentView.setOnClickListener(this);
    }

    public void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                try {
                    if (mediaPlayer != null) {
                        // Only user drags seek: setProgress calls from run() also arrive here with
                        // fromUser false and are ignored. Progress is already in milliseconds
                        // because onPrepared sets the bar's max to the duration, so it goes
                        // straight to seekTo.
                        if (fromUser) {
                            Log.e("progressdvvvddsdsdsdsv", String.valueOf(progress));
                            int duration = mediaPlayer.getDuration();
                            int position = mediaPlayer.getCurrentPosition();
                            Log.e("musictimeghsufeghh", String.valueOf(duration + "  " + position));
                            mediaPlayer.seekTo(progress);

                            // Shows the target position.
                            currentTimeText.setText(TimeFormatter.formatTime(progress));
                        }
                    } else if (mediaPlayer != null) {

                    }
                } catch (Exception e) {
                    Log.e("seek bar", "" + e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ddBack) {
            Log.e("ic_videonext", "ic_videonext");
            onBackPressed();
        } else if (id == R.id.ddStart) {
        } else if (id == R.id.ddBtnNext) {
            Log.e("ic_videonext", "ic_videonext");

        } else if (id == R.id.ddBtnPre) {
            Log.e("ic_videonext", "ic_videonext");

        } else if (id == R.id.ddBtnForward) {
            // Clamps to the end. Example: at 58000 of 60000 ms, 58000 + 5000 exceeds the duration,
            // so it seeks to 60000.
            if (mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                if ((seekForwardMs + currentPosition) <= mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(currentPosition + seekForwardMs);
                } else {
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                }
            }

        } else if (id == R.id.ddBackword) {
            // Clamps to the start: at 3000 ms, 3000 - 5000 is negative, so it seeks to 0.
            if (mediaPlayer != null) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                if ((currentPosition - seekBackwardMs) >= 0) {
                    mediaPlayer.seekTo(currentPosition - seekBackwardMs);
                } else {
                    mediaPlayer.seekTo(0);
                }
            }

        } else if (id == R.id.ddFullScreen) {
            // The flag starts false, so the first press requests landscape and the next portrait;
            // it tracks requests made here, not the actual orientation.
            if (isFullScreen) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            isFullScreen = !isFullScreen;
        } else if (id == R.id.ddParentView) {
            // A fresh hide runnable is built before each toggle so toggleControls never posts a
            // null one.
            initHideRunnable();
            toggleControls();
        }
    }

    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        // Views must be inflated before initPlayer looks them up, and initPlayer must run before
        // initControls, which uses the scheduler and views it creates.
        super.onCreate(icicle);
        setContentView(R.layout.test);
        // Status bar colouring exists from Lollipop on, and the flag is needed for the colour to
        // be drawn.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
        }
        setupDefaults();
        initPlayer();
        initControls();
        initSeekBar();
    }

    /**
     * Only logs. Returning false tells MediaPlayer the error was not handled, after which it calls
     * onCompletion, which does nothing here.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            Log.v("CUSTOM_VIDEO_PLAYER", "Media Error, Server Died " + extra);
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            Log.v("CUSTOM_VIDEO_PLAYER", "Media Error, Error Unknown " + extra);
        }
        return false;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Both bars take the duration in milliseconds as their max, so a bar's progress is a playback
     * position. After start, a new thread running run() advances the bars, and the play button is
     * hidden.
     */
    public void onPrepared(MediaPlayer player) {
        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        playState = 2;
        seekBar.setMax(player.getDuration());
        progressBar.setMax(player.getDuration());

        player.start();
        // Each prepare that reaches here starts one more polling thread; it ends on its own when
        // playback stops or reaches the duration.
        new Thread(this).start();
        playButton.setVisibility(View.GONE);
    }

    public void onSeekComplete(MediaPlayer mp) {
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    ImageView backButton;

    ImageView ratioButton;

    /**
     * Polls once per second until the position reaches the duration read at start, or playback
     * stops, as at a completion just short of it. Any exception, including an interrupt or a
     * player released with the screen, ends the loop quietly.
     */
    public void run() {
        if (mediaPlayer != null) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            int total = mediaPlayer.getDuration();

            // mediaPlayer is read again on each pass, so onDestroy setting it to null ends the
            // loop; total stays at the value read on entry.
            while (mediaPlayer != null && currentPosition < total) {
                try {
                    Thread.sleep(1000);
                    if (!mediaPlayer.isPlaying()) {
                        return;
                    }
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // Progress is set from this worker thread; the seek bar listener sees fromUser
                    // false and does not seek.
                    seekBar.setProgress(currentPosition);
                    progressBar.setProgress(currentPosition);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Playback starts from here: the display must be attached before prepare(), and prepare()
     * blocks until onPrepared() has run and started playback. If prepare() throws, the activity
     * finishes. playState goes to 0 here and to 2 in onPrepared(). A surface made again, when the
     * user comes back to the screen, only gets the display: the player is already prepared.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached on every surface creation, including a new surface after the
        // screen returns.
        mediaPlayer.setDisplay(holder);
        if (playState == 2) {
            return;
        }
        playState = 0;
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            // finish only queues closing; the method returns with playState left at 0.
            finish();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and the refresh thread go with the screen.
        scheduler.shutdownNow();
        if (mediaPlayer != null) {
            // Releasing and then nulling the static player lets the poll loop and updateProgress
            // see null and stop touching it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
