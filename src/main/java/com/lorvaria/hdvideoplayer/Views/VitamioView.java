/*
 * A video view that resizes itself with a pinch gesture, using VideoPlayActivity's static
 * videoView and videoLayoutParams. Every constructor path calls initialize, which builds the scale
 * and tap detectors and caches the screen size. The scale listener starts from videoView's current
 * size, multiplies it on each scale event, applies it to the surface holder and mirrors it into
 * videoLayoutParams. It also hides the activity's brightness, volume and forward overlays.
 * getCurrentBrightness reads the system brightness and also moves VideoPlayActivity.brightnessSeek
 * to that value. The activity's static views must therefore exist before a pinch or a brightness
 * read.
 */
package com.lorvaria.hdvideoplayer.Views;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.BaseVideoView;
import com.lorvaria.hdvideoplayer.Activities.VideoPlayActivity;

public class VitamioView extends BaseVideoView {
    private ScaleGestureDetector scaleDetector;
    private AudioManager audioManager;
    float screenHeight;
    float screenWidth;
    Context context;
    GestureDetector gestureDetector;
    final int touchSlop = 10;
    boolean pinching;
    boolean dragging;
    boolean flinging;
    boolean scrollEnabled = true;
    private boolean brightnessEnabled = true;

    private int baseWidth = 2000;
    private int baseHeight = 2000;
    private long lastTime = -1;

    public VitamioView(Context context) {
        super(context);

        initialize(context);
    }

    public VitamioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        initialize(context);
    }

    public VitamioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    /**
     * Sets the holder's buffer to exactly width × height. The pinch listener calls it on every
     * scale step.
     */
    @Override
    public void setSurfaceSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    public void initialize(Context context) {
        this.context = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());

        // The screen size is read once, at initialization, from the display metrics at that time.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    int getCurrentBrightness() {
        // This has a side effect: the activity's brightness seek bar is moved to the current
        // system value. When the setting is missing, 0 is used, so the seek bar goes to 0 and 0 is
        // returned.
        VideoPlayActivity.brightnessSeek.setProgress(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        Log.d("getCurrentBrightness: ", String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0)));
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int scaledWidth;
        private int scaledHeight;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Any exception in this step is swallowed and true is still returned. A failure
            // therefore drops only this one resize step, for example when one of the activity's
            // static views is unavailable.
            try {
                dragging = false;
                pinching = false;
                flinging = false;

                scrollEnabled = true;

                VideoPlayActivity.brightnessIcon.setVisibility(View.GONE);
                VideoPlayActivity.brightnessSeek.setVisibility(View.GONE);
                VideoPlayActivity.volumeIcon.setVisibility(View.GONE);
                VideoPlayActivity.volumeSeek.setVisibility(View.GONE);
                VideoPlayActivity.forwardLayout.setVisibility(View.GONE);
                VideoPlayActivity.forwardText.setVisibility(View.GONE);

                // The factor is relative to the previous event, so the size compounds, with
                // truncation from the int cast. For example, 1200x675 at a factor of 0.9 becomes
                // 1080x607.
                scaledWidth = (int) (scaledWidth * detector.getScaleFactor());
                scaledHeight = (int) (scaledHeight * detector.getScaleFactor());

                // The floor here is 300 px wide. Below it, both sides snap back to videoView's
                // current size.
                if (scaledWidth < 300) {
                    scaledWidth = VideoPlayActivity.videoView.getWidth();
                    scaledHeight = VideoPlayActivity.videoView.getHeight();
                }
                Log.d("onScale", "ic_scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);

                setSurfaceSize(scaledWidth, scaledHeight);

                // The same size goes into the activity's shared layout params, so they match the
                // holder.
                VideoPlayActivity.videoLayoutParams.height = scaledHeight;
                VideoPlayActivity.videoLayoutParams.width = scaledWidth;


                invalidate();
            } catch (Exception ex) {
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            dragging = false;
            pinching = false;
            flinging = false;

            scrollEnabled = true;

            VideoPlayActivity.brightnessIcon.setVisibility(View.GONE);
            VideoPlayActivity.brightnessSeek.setVisibility(View.GONE);
            VideoPlayActivity.volumeIcon.setVisibility(View.GONE);
            VideoPlayActivity.volumeSeek.setVisibility(View.GONE);
            VideoPlayActivity.forwardLayout.setVisibility(View.GONE);
            VideoPlayActivity.forwardText.setVisibility(View.GONE);

            // Each pinch starts from videoView's current laid-out size.
            scaledWidth = VideoPlayActivity.videoView.getWidth();
            scaledHeight = VideoPlayActivity.videoView.getHeight();

            Log.d("onScaleBegin", "ic_scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d("onScaleEnd", "ic_scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);
        }
    }   // end class ScaleListener

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns true to report the down event as handled, so the detector treats it as the
            // start of a gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }   // end class GestureListener
}
