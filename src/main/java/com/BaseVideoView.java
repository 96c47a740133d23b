package com;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * A SurfaceView that plays one video file through android.media.MediaPlayer. The file is opened
 * once the surface exists, and plays as soon as it is prepared; a seek asked before that is kept
 * until then.
 */
public class BaseVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "BaseVideoView";

    private MediaPlayer mediaPlayer;
    private String path;
    private boolean surfaceReady;
    private boolean prepared;
    private boolean playWhenPrepared;
    private int pendingSeek = -1;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public BaseVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        this.path = path;
        playWhenPrepared = true;
        openVideo();
    }

    private void openVideo() {
        if (path == null || !surfaceReady) {
            return;
        }
        resetPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (playWhenPrepared) {
                    mp.start();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(getHolder());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot open " + path, e);
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * 0 until the file is prepared.
     */
    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    /**
     * Releases the player; setVideoPath opens a new one.
     */
    public void resetPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    /**
     * Sizes the view, and its surface, in pixels.
     */
    public void setVideoSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        setSurfaceSize(width, height);
    }

    public void setSurfaceSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    /**
     * Sizes the view for a mode: 0 the video's own size, 1 fit inside the display keeping the
     * ratio, 2 stretch over the display, 3 fill the display keeping the ratio (it may overflow),
     * 4 fit inside the parent keeping the ratio.
     */
    public void setAspectRatio(int mode) {
        int areaWidth;
        int areaHeight;
        if (mode == 4) {
            View parent = (View) getParent();
            areaWidth = parent.getWidth();
            areaHeight = parent.getHeight();
        } else {
            Pair<Integer, Integer> display = DisplaySizes.getDisplaySize(getContext());
            areaWidth = display.first;
            areaHeight = display.second;
        }
        int videoWidth = prepared ? mediaPlayer.getVideoWidth() : 0;
        int videoHeight = prepared ? mediaPlayer.getVideoHeight() : 0;
        if (videoWidth <= 0 || videoHeight <= 0) {
            videoWidth = areaWidth;
            videoHeight = areaHeight;
        }
        if (mode == 0) {
            setVideoSize(videoWidth, videoHeight);
        } else if (mode == 2) {
            setVideoSize(areaWidth, areaHeight);
        } else {
            float videoRatio = (float) videoWidth / videoHeight;
            boolean wider = (float) areaWidth / areaHeight > videoRatio;
            // Fitting keeps the whole video inside the area; filling covers the area.
            boolean matchHeight = mode == 3 ? !wider : wider;
            if (matchHeight) {
                setVideoSize(Math.round(areaHeight * videoRatio), areaHeight);
            } else {
                setVideoSize(areaWidth, Math.round(areaWidth / videoRatio));
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The player goes with its surface, as a closed or hidden screen's video stops; a new surface
     * opens the file again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        resetPlayer();
    }
}
