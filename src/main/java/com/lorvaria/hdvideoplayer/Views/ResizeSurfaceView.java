/*
 * Sizes a video surface whose dimensions come from the static media player in VideoActivity, and
 * resizes it with a pinch. applyScaleMode works out a width and height for a scale mode, writes
 * them into the shared VideoActivity.layoutParams and applies them to the surface holder.
 * setAspectRatio reuses the last ratio given. The pinch listener starts from ExtraActiviry's
 * current surface size, scales it step by step, writes the result into
 * ExtraActiviry.surfaceLayoutParams and hides that activity's brightness, volume and forward
 * overlays. A video must be loaded before a scale mode is applied, and ExtraActiviry's static
 * views must exist before a pinch starts.
 */
package com.lorvaria.hdvideoplayer.Views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.DisplaySizes;
import com.lorvaria.hdvideoplayer.Activities.ExtraActiviry;
import com.lorvaria.hdvideoplayer.Activities.VideoActivity;

public class ResizeSurfaceView extends SurfaceView {
    private ScaleGestureDetector scaleDetector;
    private AudioManager audioManager;
    float screenHeight;
    float screenWidth;
    Context context;
    GestureDetector gestureDetector;
    final int touchSlop = 10;
    boolean surfaceLocked;
    boolean portrait;
    boolean fullscreen;
    boolean scaleEnabled = true;
    private double aspect = 0f;
    private boolean fitEnabled = true;
    private int videoWidth;
    private int videoHeight;
    /**
     * Holds the ratio last passed to applyScaleMode. Any value of 0.01 or less means the video's
     * own ratio is used.
     */
    private float aspectValue = 0f;
    private int aspectMode = 1;


    private int baseWidth = 2000;
    private int baseHeight = 2000;
    private int padding;

    private double lastScale = 0;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Requests a pixel format with alpha for the surface, instead of the default opaque one.
        getHolder().setFormat(PixelFormat.TRANSPARENT);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The screen size is read once, at construction, so these fields keep the orientation the
        // view was created in.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // 18dp converted to pixels for the current screen density.
        padding = dpToPx(context, 18);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
     * example, 18dp at density 2.75 gives 49.5 + 0.5 = 50.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void applyScaleMode(int mode, float ratio) {
        Pair<Integer, Integer> displaySize = DisplaySizes.getDisplaySize(context);
        int width = displaySize.first;
        int height = displaySize.second;

        // The display's ratio decides, in each branch, which side of the video is pinned to the
        // display. For example, 1920x1080 gives about 1.778.
        float aspectRatio = (float) width / (float) height;
        float videoRatio;

        // A ratio of 0.01 or less counts as unset and falls back to the video's own ratio.
        if (ratio <= 0.01f)
            videoRatio = (float) VideoActivity.mediaPlayer.getVideoWidth() / VideoActivity.mediaPlayer.getVideoHeight();
        else
            videoRatio = ratio;

        // These cached dimensions are used by mode 0 and are passed to the holder after the other
        // sizes are set.
        videoHeight = VideoActivity.mediaPlayer.getVideoHeight();
        videoWidth = VideoActivity.mediaPlayer.getVideoWidth();

        // Mode 0 keeps the video at its native height, but only when the video is smaller than the
        // display in both directions. Otherwise it goes to the last branch as a plain fit. For
        // example, a 640x360 video at ratio 1.778 stays 640x360.
        if (mode == 0 &&
                videoWidth < width && videoHeight < height) {
            VideoActivity.layoutParams.width = (int) (videoHeight * videoRatio);
            VideoActivity.layoutParams.height = videoHeight;
        } else if (mode == 3) {
            // Mode 3 fills the display and lets the other side overflow. For example, on a
            // 1920x1080 display with a 4:3 video, the width stays 1920 and the height becomes 1920
            // / 1.333 = 1440.
            VideoActivity.layoutParams.width = aspectRatio > videoRatio ?
                    width : (int) ((float) height * videoRatio);
            VideoActivity.layoutParams.height = aspectRatio >= videoRatio ?
                    (int) ((float) width / videoRatio) : height;
        } else if (mode == 4) {
            // Mode 4 fits the video inside the parent's current size instead of the display, so
            // the parent must be a ViewGroup that has already been laid out. For example, in a
            // 1000x1000 parent with a 1.778 video, the width is 1000 and the height is round(1000
            // / 1.778) = 562.
            ViewGroup container = (ViewGroup) getParent();
            float containerAspectRatio = (float) container.getWidth() /
                    (float) container.getHeight();

            VideoActivity.layoutParams.width = containerAspectRatio < videoRatio ?
                    container.getWidth() : Math.round(
                    (float) container.getHeight() * videoRatio);
            VideoActivity.layoutParams.height = containerAspectRatio > videoRatio ?
                    container.getHeight() : Math.round(
                    (float) container.getWidth() / videoRatio);
        } else {
            // Mode 2 stretches to the whole display, any other mode keeps the video ratio.
            boolean fitScreen = mode == 2;

            // Trace for a 1920x1080 display with a 4:3 video in a non-stretch mode: the width is
            // 1080 × 1.333 = 1440 and the height stays 1080, so the video is pillarboxed. In mode
            // 2 both tests fail and the size is the full 1920x1080.
            VideoActivity.layoutParams.width = !fitScreen && !(aspectRatio < videoRatio) ?
                    (int) ((float) height * videoRatio) : width;
            VideoActivity.layoutParams.height = !fitScreen && aspectRatio <= videoRatio ?
                    (int) ((float) width / videoRatio) : height;
        }

        // Invokes the method inside the class to set the size of the surfaceView.
        setSurfaceSize(VideoActivity.layoutParams.width, VideoActivity.layoutParams.height);

        // Invalidate the view so that the newly set size modifications will be redrawn.
        invalidate();

        // It is to take care of the size when holder is used to render by passing the video
        // dimensions to the holder.
        getHolder().setFixedSize(videoWidth, videoHeight);

        // These are recorded so that setAspectRatio can apply a new mode with the same ratio.
        aspectMode = mode;
        aspectValue = ratio;
    }

    /**
     * Method to set the size of the surfaceView.
     *
     * @param width  The width that has to be set.
     * @param height The height that has to be set.
     */
    public void setSurfaceSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    /**
     * Returns 0 when the system has no brightness setting.
     */
    int getCurrentBrightness() {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Simply set the size of the surface view.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This class get the scale gesture with fingers
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * These hold the running size for one pinch. onScaleBegin resets them, and each onScale
         * updates them in place.
         */
        private int scaledWidth;
        private int scaledHeight;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A pinch clears the other gesture flags and hides the brightness, volume and forward
            // overlays, so they are not shown while the surface is resizing.
            surfaceLocked = false;
            portrait = false;
            fullscreen = false;

            scaleEnabled = true;

            ExtraActiviry.brightnessIcon.setVisibility(View.GONE);
            ExtraActiviry.brightnessSeek.setVisibility(View.GONE);
            ExtraActiviry.volumeIcon.setVisibility(View.GONE);
            ExtraActiviry.volumeSeek.setVisibility(View.GONE);
            ExtraActiviry.forwardOverlay.setVisibility(View.GONE);

            // The scale factor is relative to the previous scale event, so the size compounds step
            // by step, and the int cast truncates. For example, 1000x562 at a factor of 1.1
            // becomes 1100x618.
            scaledWidth = (int) (scaledWidth * detector.getScaleFactor());
            scaledHeight = (int) (scaledHeight * detector.getScaleFactor());

            // Shrinking below 100 px wide snaps both sides back to the activity's current surface
            // size. This stops the pinch from collapsing the surface.
            if (scaledWidth < 100) {
                scaledWidth = ExtraActiviry.getSurfaceWidth();
                scaledHeight = ExtraActiviry.getSurfaceHeight();
            }

            Log.d("onScale", "scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);
            setSurfaceSize(scaledWidth, scaledHeight);
            // The same size is written into the activity's shared layout params, which keeps them
            // in step with the holder.
            ExtraActiviry.surfaceLayoutParams.height = scaledHeight;
            ExtraActiviry.surfaceLayoutParams.width = scaledWidth;
            invalidate();


            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            surfaceLocked = false;
            portrait = false;
            fullscreen = false;

            scaleEnabled = true;

            ExtraActiviry.brightnessIcon.setVisibility(View.GONE);
            ExtraActiviry.brightnessSeek.setVisibility(View.GONE);
            ExtraActiviry.volumeIcon.setVisibility(View.GONE);
            ExtraActiviry.volumeSeek.setVisibility(View.GONE);
            ExtraActiviry.forwardOverlay.setVisibility(View.GONE);

            // Each new pinch starts from the activity's current surface size, not from where the
            // previous pinch ended.
            scaledWidth = ExtraActiviry.getSurfaceWidth();
            scaledHeight = ExtraActiviry.getSurfaceHeight();

            Log.d("onScaleBegin", "scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d("onScaleEnd", "scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);
        }
    }   // end class ScaleListener

    /**
     * This class receive gesture while taping device screen
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returns true to report the down event as handled, so the detector treats it as the
            // start of a gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
            return true;
        }
    }   // end class GestureListener

    /**
     * Reuses the last ratio. Before any applyScaleMode call it is 0, so the video's own ratio
     * applies.
     */
    public void setAspectRatio(int mode) {
        applyScaleMode(mode, aspectValue);
    }
}
