/*
 * Video surface whose size comes from an aspect mode, the video's pixel size and the screen, and
 * which also resizes during pinch gestures. applyAspectMode reads the video size from the
 * activity's shared media player, so the player must hold a loaded video before it runs. The scale
 * listener overwrites the same static layout params object as the pinch proceeds, so the last
 * writer wins. setAspectRatio repeats applyAspectMode with the last stored ratio.
 */
package videoplayer.moviemaker.videoplayer.views;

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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import videoplayer.moviemaker.videoplayer.activity.VideoPlayActivity;
import videoplayer.moviemaker.videoplayer.d.DisplayUtils;

/**
 * This video surface sizes itself by aspect mode and scales on pinch by writing into static layout
 * params held by VideoPlayActivity.
 */
public class ResizeSurfaceView extends SurfaceView {

    final int minStep = 10;
    Context context;
    boolean dragging;
    boolean seeking;
    boolean controlsHidden;
    float screenWidth;
    float screenHeight;
    private int iconSize;
    private ScaleGestureDetector scaleDetector;
    GestureDetector gestureDetector;
    private double zoomLevel=0;
    private AudioManager audioManager;
    private boolean enabled = true;

    private double scaleFactor = 0;
    boolean resizable = true;

    private int aspectMode = 1;
    private float aspectRatio = 0;
    private float defaultAspect = 0;
    private int videoWidth;
    private int videoHeight;
    private FrameLayout.LayoutParams videoLayoutParams ;

    /**
     * Starting size for each pinch, and the size restored when a pinch shrinks the width below
     * 100.
     */
    private int  defaultWidth = 2000;
    private int  defaultHeight = 2000;



    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        iconSize = dpToPx(context, 18);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());

    }

    /**
     * Rounds to nearest: 18 dp at density 2.75 is 49.5, and adding 0.5 truncates to 50.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    public void applyAspectMode(int aspectMode, float aspectRatio) {
        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(context);
        int displayWidth = screenSize.first;
        int displayHeight = screenSize.second;
        float screenAspectRatio = (float) displayWidth / displayHeight;
        // A ratio at or below 0.01, including the initial 0, falls back to defaultAspect.
        float requestedAspectRatio = aspectRatio <= 0.01F ? defaultAspect : aspectRatio;

        videoHeight = VideoPlayActivity.mediaPlayer.getVideoHeight();
        videoWidth = VideoPlayActivity.mediaPlayer.getVideoWidth();

        // Mode 0 applies only when the video is smaller than the display in both directions; a
        // larger video in mode 0 falls through to the final fit branch.
        if (aspectMode == 0 && videoWidth < displayWidth && videoHeight < displayHeight) {
            // Original size, requested aspect ratio fits inside the screen
            VideoPlayActivity.videoLayoutParams.width = (int) (videoHeight * requestedAspectRatio);
            VideoPlayActivity.videoLayoutParams.height = videoHeight;
        } else if (aspectMode == 3) {
            // Fill width/height
            VideoPlayActivity.videoLayoutParams.width = (screenAspectRatio > requestedAspectRatio) ? displayWidth : (int) (displayHeight * requestedAspectRatio);
            // With fill on a 1920x1080 screen (1.78) and ratio 1.33, the width is 1920 and the
            // height is 1920/1.33 = 1440, overflowing the screen height instead of leaving bars.
            videoLayoutParams = VideoPlayActivity.videoLayoutParams;
            videoLayoutParams.height = (screenAspectRatio >= requestedAspectRatio) ? (int) (displayWidth / requestedAspectRatio) : displayHeight;
        } else if (aspectMode == 4) {
            // Fit inside the parent view
            ViewGroup parentView = (ViewGroup) getParent();
            // Requires a ViewGroup parent. The ratio picks the limiting side, so a 1000x1000
            // parent with ratio 2.0 gives width 1000 and height 1000/2 = 500.
            float parentAspect = (float) parentView.getWidth() / parentView.getHeight();
            VideoPlayActivity.videoLayoutParams.width = parentAspect < requestedAspectRatio ? parentView.getWidth() : Math.round(parentView.getHeight() * requestedAspectRatio);
            VideoPlayActivity.videoLayoutParams.height = parentAspect > requestedAspectRatio ? parentView.getHeight() : Math.round(parentView.getWidth() / requestedAspectRatio);
        } else {
            // Stretch to the screen (mode 2) or fit keeping the aspect ratio
            boolean fitScreen = (aspectMode == 2);
            // Fit keeps the ratio inside the screen: 1920x1080 with ratio 1.33 gives width
            // 1080*1.33 = 1440 and height 1080, leaving side bars. Mode 2 skips both ratio checks
            // and takes the full display size.
            VideoPlayActivity.videoLayoutParams.width = (!fitScreen && !(screenAspectRatio < requestedAspectRatio)) ? (int) (displayHeight * requestedAspectRatio) : displayWidth;
            videoLayoutParams = VideoPlayActivity.videoLayoutParams;
            videoLayoutParams.height = (!fitScreen && screenAspectRatio <= requestedAspectRatio) ? (int) (displayWidth / requestedAspectRatio) : displayHeight;
        }
        // The surface buffer is first set to the computed size, then replaced by the video's own
        // pixel size two lines down, so the computed size survives only in the shared layout
        // params.
        setSurfaceSize(VideoPlayActivity.videoLayoutParams.width, VideoPlayActivity.videoLayoutParams.height);
        invalidate();
        getHolder().setFixedSize(videoWidth, videoHeight);
        // Stored so setAspectRatio can apply a new mode with the same ratio.
        this.aspectMode = aspectMode;
        this.aspectRatio = aspectRatio;
    }

    public void setSurfaceSize(int width, int height) {

        SurfaceHolder holder = getHolder();

        holder.setFixedSize(width, height);
    }

    /**
     * Reads the system screen brightness setting, or returns 0 when the setting is absent.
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
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

    }

    public void setAspectRatio(int aspectMode) {

        // Uses the ratio stored by the last applyAspectMode call, which is 0 before any call and
        // so falls back to defaultAspect.
        applyAspectMode(aspectMode, aspectRatio);
    }



    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            // Returning true from onDown keeps the detector tracking the gesture, so onDoubleTap
            // can fire.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
            return true;
        }


    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int scaledWidth;
        private int scaledHeight;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            controlsHidden = false;
            seeking = false;
            dragging = false;
            resizable = true;

            // Hides the activity's title, controls, ad, overlay and lock views during the pinch;
            // all of these statics must already be set.
            VideoPlayActivity.titleContainer.setVisibility(GONE);
            VideoPlayActivity.bottomControl.setVisibility(GONE);

            VideoPlayActivity.nativeAdsLayout.setVisibility(GONE);
            VideoPlayActivity.transparentLayout.setVisibility(GONE);
            VideoPlayActivity.lockView.setVisibility(GONE);

            // Compound assignment truncates back to int, and the factor compounds per event: 2000
            // at 1.05 becomes 2100, then 2205 at another 1.05.
            scaledWidth *= detector.getScaleFactor();
            scaledHeight *= detector.getScaleFactor();
            // Reset to the default size when the surface gets too small
            if (scaledWidth < 100) {
                // Only the width is checked; once it drops below 100, both sides snap back to
                // 2000x2000.
                scaledWidth = defaultWidth;
                scaledHeight = defaultHeight;
            }

            Log.d("onScale", "scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);
            // Applies the size to the surface buffer and to the shared layout params that
            // applyAspectMode also writes.
            setSurfaceSize(scaledWidth, scaledHeight);
            VideoPlayActivity.videoLayoutParams.height = scaledHeight;
            VideoPlayActivity.videoLayoutParams.width = scaledWidth;
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            controlsHidden = false;
            seeking = false;
            dragging = false;
            resizable = true;
            VideoPlayActivity.titleContainer.setVisibility(GONE);
            VideoPlayActivity.bottomControl.setVisibility(GONE);

            VideoPlayActivity.nativeAdsLayout.setVisibility(GONE);
            VideoPlayActivity.transparentLayout.setVisibility(GONE);
            VideoPlayActivity.lockView.setVisibility(GONE);

            // Each pinch starts from the default size rather than the current surface size, so the
            // first onScale scales 2000x2000.
            scaledWidth = defaultWidth;
            scaledHeight = defaultHeight;
            Log.d("onScaleBegin", "scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d("onScaleEnd", "scale=" + detector.getScaleFactor() + ", w=" + scaledWidth + ", h=" + scaledHeight);
        }


    }

}
