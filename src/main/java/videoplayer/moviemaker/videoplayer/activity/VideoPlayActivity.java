/*
 * Full-screen video player that builds a playlist from the launching intent's extras and plays its
 * entries through one MediaPlayer drawn on a resizable SurfaceView. It saves each video's position
 * in preferences under keys built from the file path. Playback begins when the surface is created:
 * surfaceCreated calls startPlayback for a URL and restorePlayback otherwise, and restorePlayback
 * may first ask whether to resume. onPrepared then starts the player, and onCompletion moves
 * currentIndex to the next entry. Drags on the video change brightness on the left half, volume on
 * the right and the position when sideways, while a pinch resizes the surface. Most views and the
 * player are static fields shared with static helpers, so initViews must run before those helpers,
 * and a one-thread scheduler posts a message each second so the time labels refresh on the main
 * thread.
 */
package videoplayer.moviemaker.videoplayer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import videoplayer.moviemaker.videoplayer.R;
import videoplayer.moviemaker.videoplayer.adapter.VideoAdapter;
import videoplayer.moviemaker.videoplayer.model.VideoItem;
import videoplayer.moviemaker.videoplayer.d.AppConfig;
import videoplayer.moviemaker.videoplayer.d.AppState;
import videoplayer.moviemaker.videoplayer.d.PrefUtils;
import videoplayer.moviemaker.videoplayer.d.ThemeUtils;
import videoplayer.moviemaker.videoplayer.views.ResizeSurfaceView;
import videoplayer.moviemaker.videoplayer.views.VerticalSeekBar;

/**
 * The activity is itself the callback for the player, the surface and the five equalizer bars. The
 * main progress bar uses its own anonymous listener, so onProgressChanged here only handles the
 * equalizer bars, which it tells apart by view id.
 */
public class VideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, Runnable {

    /**
     * Orientation buckets written into lastOrientation by the sensor listener built in onResume
     * and read by applyOrientation. Only the fact that the four values differ matters; they are
     * not ActivityInfo constants.
     */
    private static final int HORIZONTAL_INVERTED = 4;
    private static final int HORIZONTAL_NON_INVERTED = 3;
    private static final int VERTICAL_NON_INVERTED = 1;
    private static final int VERTICAL_INVERTED = 2;
    /**
     * These views are static so the static helpers (toggleControlBars, updatePlayPauseIcon) can
     * reach them without an instance. initViews reassigns them, so they point at the views of the
     * most recently created activity.
     */
    public static ImageView lockView, unlockView;
    public static RelativeLayout titleContainer;
    /**
     * When true, single taps no longer toggle the control bars and onResume does not start the
     * orientation listener. Because it is static it outlives an instance, which is why onCreate
     * resets it to false.
     */
    public static boolean lockEnabled;
    /**
     * progressSeek and progressSeekMirror are kept in step: both get the duration in milliseconds
     * as max and the position in milliseconds as progress. brightnessSeek shows the system
     * brightness setting and volumeSeek shows the music stream volume index.
     */
    public static SeekBar progressSeek, brightnessSeek, volumeSeek, progressSeekMirror;
    public static TextView forwardText;
    public static RelativeLayout transparentLayout;
    public static ImageView playButton;
    /**
     * The latest activity instance; the brightness helpers take its window from here.
     */
    public static Activity activity;
    public static LinearLayout equalizerLayout;
    public static ResizeSurfaceView surfaceView;
    public static FrameLayout.LayoutParams videoLayoutParams;
    public static RelativeLayout forwardLayout;
    /**
     * Shared handler that runs hideRunnable. Every interaction removes the pending hide and posts
     * it again, so the bars hide only after a quiet spell of hideDelay milliseconds.
     */
    public static Handler handler = new Handler();
    /**
     * Built by initHideRunnable. It calls toggleControlBars, so if it runs while the bars are
     * already hidden it shows them again rather than doing nothing.
     */
    public static Runnable hideRunnable;
    public static LinearLayout bottomControl;
    /**
     * The single player for the whole playlist. initViews creates it, and onBackPressed and
     * onDestroy release it and set it to null. Static readers such as updatePlayPauseIcon check
     * for null first.
     */
    public static MediaPlayer mediaPlayer;
    public static ImageView volumeIcon, brightnessIcon;
    /**
     * Shown while the video is paused and hidden while it plays; updatePlayPauseIcon switches it
     * together with the play icon.
     */
    public static FrameLayout nativeAdsLayout;
    /**
     * Five vertical bars for equalizer bands 0 to 4. initViews also stores them in bandSeekBars
     * and registers the activity as their listener.
     */
    static VerticalSeekBar equalizerBand2, equalizerBand3, equalizerBand4, equalizerBand5, equalizerBand1;
    ProgressBar loadingBar;
    ScheduledExecutorService scheduler;
    /**
     * Root layout that receives the drag and pinch gestures through the listener installed in
     * setupListeners.
     */
    FrameLayout mainLayout;
    FrameLayout parentLayout;
    ImageView backButton;
    ImageView nextButton, forwardButton, backwardButton, previousButton, ratioButton;
    SurfaceHolder surfaceHolder;
    String playlistIds;
    LinearLayout playLayout, scaleLayout, equalizerButton, nextLayout, previousLayout;
    private int fileIndex;
    Spinner presetSpinner;
    Equalizer equalizer;
    /**
     * Kept so that showWriteSettingsDialog can tell whether the dialog is already open; without
     * this, every move of a brightness drag would stack another dialog.
     */
    private android.support.v7.app.AlertDialog writeSettingsDialog;
    /**
     * Read from the equalizer in initViews. minBandLevel is the offset that converts a bar's
     * progress to a band level in millibels.
     */
    short bandCount;
    short minBandLevel;
    short maxBandLevel;
    /**
     * Scratch array for the five band levels read back after a preset is applied in the spinner
     * listener.
     */
    int[] bandLevels;
    /**
     * Screen size in pixels, read once in initViews. Half of screenWidth splits brightness drags
     * from volume drags, and screenHeight scales how far a drag changes the volume.
     */
    float screenWidth;
    float screenHeight;
    /**
     * Anchor point of the last handled move. Deltas are measured from here, and it moves to the
     * current point after each handled move.
     */
    private float lastTouchX, lastTouchY;
    /**
     * Where the finger went down, compared with the lift point and touchSlop to tell a tap from a
     * swipe in onTouchEvent.
     */
    private int touchStartX;
    private int touchSlop; // needed for touch threshold
    private int touchStartY;
    /**
     * True while the current touch counts as a tap. onTouchEvent clears it when the finger lifts
     * more than touchSlop from where it went down, and sets it back to true for the next touch.
     */
    private boolean tapGesture = true;
    /**
     * These three flags choose which gesture owns the current drag. All are true at rest; the
     * first qualifying move claims one and clears the others, so a drag that began as brightness
     * cannot turn into a seek. ACTION_UP sets all three back to true, and a pinch clears them all.
     */
    boolean brightnessGesture = true;
    boolean volumeGesture = true;
    boolean seekGesture = true;
    boolean gestureDone = true;
    /**
     * When true, next, previous and completion finish the activity instead of moving along the
     * list, and initViews shows the arrows disabled. onCreate sets it to false.
     */
    boolean lastVideo = false;
    boolean adsEnabled = false;
    /**
     * Landscape mode flag. The fullscreen button flips it, and onVideoSizeChanged sets it for wide
     * videos. While it is true, applyOrientation lets only landscape sensor readings request a new
     * orientation.
     */
    boolean isFullscreen = false;
    /**
     * Which of the four modes cycleVideoScale applies on the next tap: 0, 1, 2, 3 and then back to
     * 0.
     */
    int scaleMode = 0;
    AppConfig appConfig;
    boolean resumeAfterError = false;
    /**
     * -1 until the first sensor reading. Because -1 matches no bucket, the first reading always
     * counts as a change and reaches applyOrientation.
     */
    private int lastOrientation = -1;
    boolean fixedOrientation = false;

    /**
     * Brightness moves by this fixed amount on the 0 to 255 scale for each handled move, however
     * far the finger travelled.
     */
    final int brightnessStep = 10;
    /**
     * Spinner labels. Position i is passed straight to equalizer.usePreset(i), so the order of
     * this array is the order of the preset indices.
     */
    String[] presetNames = {"Normal", "Classic", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    private SeekBar[] bandSeekBars = new SeekBar[5];

    TextView zoomText;
    // for surface size adjustment//
    double zoomScale;
    /**
     * Size of the current video in pixels, recorded in onPrepared.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * Created along with the activity on the main thread. Messages the scheduler thread sends here
     * are therefore handled on the main thread, where touching the views is allowed.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateProgressMonitor();
        }
    };
    LinearLayout fullscreenLayout;
    ImageView fullscreenButton;
    TextView currentTime, totalTime, currentTimeMirror, totalTimeMirror;
    TextView titleText;
    String logTag = "video_view_activity";
    /**
     * Index, as text, into AppState.videoFolders; the "group_file_selected" type uses it to find
     * the group.
     */
    private String groupPosition;
    /**
     * Folder id from the intent. onPause saves it as the last group, and the "lastplay" type
     * parses it as an index into AppState.videoFolders.
     */
    String groupId = "0";
    /**
     * Delay in milliseconds before hideRunnable hides the bars after the last interaction.
     * toggleControlBars uses its own literal 3000.
     */
    public int hideDelay = 3000;
    /**
     * Index into videoList of the video now loaded. onCompletion and next increase it before
     * checking bounds, so it can pass the end of the list; previous can take it below zero.
     */
    int currentIndex = 0;
    ArrayList<String> playedList = new ArrayList<>();
    /**
     * videoList is the active playlist. For the selection types, videoItems collects the chosen
     * entries and videoList is then pointed at it.
     */
    public ArrayList<VideoItem> videoList = new ArrayList<>();
    ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * The intent's "type" extra. It chooses how loadIntentData builds the playlist and whether
     * surfaceCreated streams a URL or restores a local file.
     */
    String playType = null;
    private AudioManager audioManager;
    GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OrientationEventListener orientationListener;

    /**
     * Returns early with no player, for example after onBackPressed released it. Otherwise it
     * shows the pause icon and hides the ad container while playing, and does the reverse while
     * paused.
     */
    public static void updatePlayPauseIcon() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            nativeAdsLayout.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.pause);
        } else {
            nativeAdsLayout.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.play);
        }
    }

    /**
     * Must run before anything posts or removes hideRunnable; initViews calls it before setLocked.
     */
    public static void initHideRunnable() {
        hideRunnable = new Runnable() {
            public void run() {
                hideControlsTask();
            }
        };
    }

    public static void hideControlsTask() {
        toggleControlBars();
    }

    /**
     * Hides both bars when both are visible; otherwise it shows them with the play button and
     * schedules hideRunnable for 3000 ms later, which calls back here and hides them. The title
     * slides by its own height over 500 ms, and setFillAfter keeps it at the end offset.
     */
    public static void toggleControlBars() {
        if (bottomControl.getVisibility() == View.VISIBLE && titleContainer.getVisibility() == View.VISIBLE) {
            updatePlayPauseIcon();
            bottomControl.setVisibility(View.GONE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -titleContainer.getHeight());
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            titleContainer.startAnimation(translateAnimation);
            titleContainer.setVisibility(View.INVISIBLE);
        } else {
            updatePlayPauseIcon();
            playButton.setVisibility(View.VISIBLE);
            bottomControl.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -titleContainer.getHeight(), 0);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);
            titleContainer.startAnimation(translateAnimation);
            titleContainer.setVisibility(View.VISIBLE);

            // Removing before posting keeps at most one hide pending, so repeated shows push the
            // hide later. Two queued toggles would otherwise hide the bars and then show them
            // again.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 3000);
        }
    }

    /**
     * Each tap applies one of four sizes. Mode 0 is the native video size, mode 1 fits the screen
     * keeping the aspect ratio, mode 2 is five times native, and mode 3 is a 4:3 box based on the
     * screen's short side. If a step throws, for example with the player released, scaleMode stays
     * put and the next tap retries the same mode.
     */
    private void cycleVideoScale() {
        switch (scaleMode) {
            case 0: {
                try {
                    // The surface and the layout params get the video's own pixel size, for
                    // example 640x360, whatever the screen size.
                    int surfaceWidth = mediaPlayer.getVideoWidth();
                    int surfaceHeight = mediaPlayer.getVideoHeight();
                    videoLayoutParams.width = surfaceWidth;
                    videoLayoutParams.height = surfaceHeight;
                    surfaceView.setSurfaceSize(surfaceWidth, surfaceHeight);
                    surfaceView.invalidate();

                    ratioButton.setImageResource(R.drawable.scale);
                    scaleMode++;
                } catch (Exception e) {
                }
                break;
            }
            case 1: {
                try {
                    int surfaceWidth = mediaPlayer.getVideoWidth();
                    int surfaceHeight = mediaPlayer.getVideoHeight();
                    Log.e("TAG", "setVideDisplay: " + surfaceWidth + " ?? " + surfaceHeight);

                    // Fit the video inside the screen keeping its aspect ratio
                    float aspectRatio = (float) surfaceWidth / surfaceHeight;
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenWidth = metrics.widthPixels;
                    int screenHeight = metrics.heightPixels;
                    float screenAspect = (float) screenWidth / screenHeight;

                    // Example: a 1920x1080 video (aspect 1.778) on a 1080x2340 portrait screen
                    // (aspect 0.462). The video is wider, so the width is 1080 and the height is
                    // 1080 / 1.778 = 607. On a 2340x1080 landscape screen (aspect 2.167) the
                    // height is 1080 and the width is 1080 x 1.778 = 1920.
                    if (aspectRatio > screenAspect) {
                        videoLayoutParams.width = screenWidth;
                        videoLayoutParams.height = (int) (screenWidth / aspectRatio);
                    } else {
                        videoLayoutParams.width = (int) (screenHeight * aspectRatio);
                        videoLayoutParams.height = screenHeight;
                    }
                    surfaceView.setSurfaceSize(videoLayoutParams.width, videoLayoutParams.height);
                    surfaceView.invalidate();

                    ratioButton.setImageResource(R.drawable.original);
                    scaleMode++;
                } catch (Exception e) {
                }
                break;
            }
            case 2: {
                try {
                    // Five times the native size, so a 640x360 video becomes a 3200x1800 surface
                    // that overflows the screen.
                    int surfaceWidth = mediaPlayer.getVideoWidth() * 5;
                    int surfaceHeight = mediaPlayer.getVideoHeight() * 5;
                    videoLayoutParams.width = surfaceWidth;
                    videoLayoutParams.height = surfaceHeight;
                    surfaceView.setSurfaceSize(surfaceWidth, surfaceHeight);
                    surfaceView.invalidate();

                    ratioButton.setImageResource(R.drawable.zoom);
                    scaleMode++;
                } catch (Exception e) {
                }
                break;
            }

            case 3: {
                try {
                    int surfaceWidth;
                    int surfaceHeight;
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    // The integer division happens before the multiplication. A 1080-pixel-wide
                    // portrait screen gives 1080 / 4 x 3 = 810, a 1080x810 box. In landscape with
                    // a height of 1080 the box is 810 wide and 1080 high.
                    if (metrics.widthPixels < metrics.heightPixels) {
                        surfaceWidth = metrics.widthPixels;
                        surfaceHeight = metrics.widthPixels / 4 * 3;
                    } else {
                        surfaceHeight = metrics.heightPixels;
                        surfaceWidth = metrics.heightPixels / 4 * 3;
                    }
                    videoLayoutParams.width = surfaceWidth;
                    videoLayoutParams.height = surfaceHeight;
                    surfaceView.setSurfaceSize(surfaceWidth, surfaceHeight);
                    surfaceView.invalidate();

                    ratioButton.setImageResource(R.drawable.strach);
                    scaleMode = 0;
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * Brightness drags call this on every move while the permission is missing, so it returns at
     * once if the dialog is already open. The dialog cannot be dismissed by the back key, and OK
     * opens the system's write-settings screen for this package, which Settings.System.putInt in
     * setScreenBrightness needs from Android M on.
     */
    private void showWriteSettingsDialog() {
        if (writeSettingsDialog != null && writeSettingsDialog.isShowing())
            return;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Important!");
        builder.setCancelable(false);
        builder.setMessage("Need write setting permission to set screen brightnes, screen rotation, sound profile in video plyer & cutter");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + VideoPlayActivity.this.getPackageName()));
                intent.setData(Uri.parse("package:" + VideoPlayActivity.this.getPackageName()));
                startActivity(intent);
            }
        });
        writeSettingsDialog = builder.show();
    }

    Gson gson = new Gson();
    Type listType = new TypeToken<List<VideoItem>>() {
    }.getType();

    /**
     * Asks whether to start over or resume, with the video title as the dialog title. Both buttons
     * reset the player and prepare the current path synchronously, and onPrepared then starts it.
     * Resume also seeks to the saved position. If building the dialog throws, for example with an
     * index out of range, nothing is shown and nothing is loaded.
     */
    private void showResumeDialog() {
        try {
            Log.d(logTag, "intentData: " + currentIndex + "  >>>size " + videoList.size() + "     " + videoList.get(currentIndex).path);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(videoList.get(currentIndex).title);
            builder.setPositiveButton(R.string.start_over,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                // reset returns the player to its idle state, which setDataSource
                                // requires before a new source can be set on a used player.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                                Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                                mediaPlayer.setDisplay(surfaceHolder);
                                mediaPlayer.prepare();

                            } catch (IOException e) {
                                Log.e("TAG", "intentData:IOException " + e.getMessage());
                                showPlaybackError();
                                e.printStackTrace();
                            }
                            surfaceView.requestFocus();
                            progressSeek.setProgress(0);
                            progressSeekMirror.setProgress(0);
                            // The max is the duration in milliseconds, so the position in
                            // milliseconds can be used as progress with no scaling.
                            progressSeek.setMax(mediaPlayer.getDuration());
                            progressSeekMirror.setMax(mediaPlayer.getDuration());
                            new Thread(VideoPlayActivity.this).start();
                            updatePlayPauseIcon();
                        }
                    }
            );
            builder.setNegativeButton(R.string.resume,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                // The player can be null after onBackPressed released it; in that
                                // case only the views are updated.
                                if(mediaPlayer != null) {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                                    mediaPlayer.setDisplay(surfaceHolder);
                                    Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                                    mediaPlayer.prepare();
                                }
                                surfaceView.requestFocus();
                                // Saved positions are keyed by file path ("duration" + path), so
                                // this reads what was last saved for this video, whichever list
                                // it was played from.
                                progressSeek.setProgress(PrefUtils.getIntPref(getApplicationContext(), "duration" + videoList.get(currentIndex).path));
                                progressSeekMirror.setProgress(PrefUtils.getIntPref(getApplicationContext(), "duration" + videoList.get(currentIndex).path));
                                // Resume seeks to the raw millisecond position saved under
                                // "duration" + path, and both progress bars are set to the same
                                // value.
                                mediaPlayer.seekTo(PrefUtils.getIntPref(getApplicationContext(), "duration" + videoList.get(currentIndex).path));
                                progressSeek.setMax(mediaPlayer.getDuration());
                                progressSeekMirror.setMax(mediaPlayer.getDuration());
                                new Thread(VideoPlayActivity.this).start();
                                updatePlayPauseIcon();

                            }  catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.e("dialogcancle", "dialogcancle");
                    finish();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread once per scheduler tick. It only acts while the video plays, so the
     * labels freeze while paused. It also refreshes the play icon each tick, which keeps the icon
     * right after playback starts or stops on its own. IllegalFormatConversionException from the
     * formatter is ignored.
     */
    private void updateProgressMonitor() {

        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.getDuration();
                int mediaPosition = mediaPlayer.getCurrentPosition();
                Log.d(logTag, "mediaPlayerMonitor: " + mediaPlayer.getDuration());
                currentTime.setText(VideoAdapter.formatDuration(mediaPlayer.getCurrentPosition()));
                totalTime.setText(VideoAdapter.formatDuration(mediaPlayer.getDuration()));
                currentTimeMirror.setText(VideoAdapter.formatDuration(mediaPlayer.getCurrentPosition()));
                totalTimeMirror.setText(VideoAdapter.formatDuration(mediaPlayer.getDuration()));
                progressSeek.setProgress(mediaPosition);
                progressSeekMirror.setProgress(mediaPosition);
                updatePlayPauseIcon();
            }
        } catch (IllegalFormatConversionException ignore) {
        }
    }

    /**
     * Installs every control's listener. initViews calls it last, after all views, the player and
     * hideRunnable exist.
     */
    public void setupListeners() {

        // The lock and unlock views both flip the same flag, so each acts as a toggle. setLocked
        // then shows either the unlock button with its overlay or the normal bars.
        lockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockEnabled = !lockEnabled;
                setLocked(lockEnabled);
            }
        });

        unlockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockEnabled = !lockEnabled;
                setLocked(lockEnabled);
            }
        });

        // fromUser separates drags from the updates that updateProgressMonitor makes each second,
        // and only drags seek. savePlaybackState runs on every change, including the timer's, so
        // while playing the saved position is written about once a second.
        progressSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (mediaPlayer != null) {
                        if (fromUser) {
                            handler.removeCallbacks(hideRunnable);
                            handler.postDelayed(hideRunnable, hideDelay);

                            Log.e("progressdvvvddsdsdsdsv", String.valueOf(progress));
                            int total = mediaPlayer.getDuration();
                            int current = mediaPlayer.getCurrentPosition();
                            Log.e("musictimeghsufeghh", total + "  " + current);
                            mediaPlayer.seekTo(progress);
                            // The label shows the position read before seekTo, so it can lag by
                            // one drag step until the next timer tick updates it.
                            currentTime.setText(VideoAdapter.formatDuration(current));
                        }
                        savePlaybackState(currentIndex);
                    }
                } catch (Exception e) {
                    Log.e("seek bar", "" + e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
            }
        });

        // Switches between portrait at the native video size and landscape fitted to the screen,
        // then restarts the hide countdown. The sizes come from the display metrics at the moment
        // of the tap, before the requested orientation takes effect.
        fullscreenLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
                if (isFullscreen) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    isFullscreen = false;
                    fullscreenButton.setImageResource(R.drawable.portrait);
                    try {
                        int surfaceWidth = mediaPlayer.getVideoWidth();
                        int surfaceHeight = mediaPlayer.getVideoHeight();
                        videoLayoutParams.width = surfaceWidth;
                        videoLayoutParams.height = surfaceHeight;
                        surfaceView.setSurfaceSize(surfaceWidth, surfaceHeight);
                        surfaceView.invalidate();
                    } catch (Exception e) {
                    }
                } else {
                    // Same fit-to-screen sizing as mode 1 of cycleVideoScale, but this branch has
                    // no try block around it.
                    int surfaceWidth = mediaPlayer.getVideoWidth();
                    int surfaceHeight = mediaPlayer.getVideoHeight();
                    Log.e("TAG", "setVideDisplay: " + surfaceWidth + " ?? " + surfaceHeight);

                    // Fit the video inside the screen keeping its aspect ratio
                    float aspectRatio = (float) surfaceWidth / surfaceHeight;
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenWidth = metrics.widthPixels;
                    int screenHeight = metrics.heightPixels;
                    float screenAspect = (float) screenWidth / screenHeight;

                    if (aspectRatio > screenAspect) {
                        videoLayoutParams.width = screenWidth;
                        videoLayoutParams.height = (int) (screenWidth / aspectRatio);
                    } else {
                        videoLayoutParams.width = (int) (screenHeight * aspectRatio);
                        videoLayoutParams.height = screenHeight;
                    }
                    surfaceView.setSurfaceSize(videoLayoutParams.width, videoLayoutParams.height);
                    surfaceView.invalidate();
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    isFullscreen = true;
                    fullscreenButton.setImageResource(R.drawable.full_screen);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Increases currentIndex and plays the next entry synchronously with prepare and then
        // start, resetting both bars to the new duration. If there is no next entry it leaves
        // through onBackPressed, which saves, releases the player and finishes. Any failure shows
        // the error dialog, which moves one entry further.
        nextLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, hideDelay);
                    if (lastVideo) {
                        lastVideo = false;
                        finish();
                        return;
                    }
                    updatePlayPauseIcon();
                    currentIndex++;
                    // Moving on needs both a next entry and AppState.scanDone being false. While
                    // scanDone is true, this button always leaves the player.
                    if (videoList.size() > currentIndex && !AppState.scanDone) {

                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        progressSeek.setProgress(0);
                        progressSeek.setMax(mediaPlayer.getDuration());
                        progressSeekMirror.setProgress(0);
                        progressSeekMirror.setMax(mediaPlayer.getDuration());
                        titleText.setText(videoList.get(currentIndex).title);
                        new Thread(VideoPlayActivity.this).start();

                    } else {
                        onBackPressed();
                    }
                } catch (Exception e) {
                    showPlaybackError();
                }
            }

        });

        // Mirror of next: it lowers currentIndex and plays that entry, or leaves through
        // onBackPressed when the index drops below zero or the list is empty.
        previousLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, hideDelay);
                    if (lastVideo) {
                        lastVideo = false;
                        finish();
                        return;
                    }
                    updatePlayPauseIcon();
                    currentIndex--;
                    if (currentIndex >= 0 && videoList.size() > 0 && !AppState.scanDone) {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        progressSeek.setProgress(0);
                        progressSeek.setMax(mediaPlayer.getDuration());
                        progressSeekMirror.setProgress(0);
                        progressSeekMirror.setMax(mediaPlayer.getDuration());
                        titleText.setText(videoList.get(currentIndex).title);
                        new Thread(VideoPlayActivity.this).start();

                    } else {
                        onBackPressed();
                    }
                } catch (Exception e) {
                    // Failure dialog for previous. OK and cancel both step back one more entry and
                    // prepare it, and onPrepared starts it. If that takes the index below zero
                    // nothing is loaded, but the bars are still reset to the current player's
                    // duration.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
                    builder.setTitle(videoList.get(currentIndex).title);
                    builder.setMessage("This video can't play");
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                currentIndex--;
                                if (currentIndex >= 0) {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                                    Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                                    mediaPlayer.setDisplay(surfaceHolder);
                                    mediaPlayer.prepare();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            surfaceView.requestFocus();
                            progressSeek.setProgress(0);
                            progressSeekMirror.setProgress(0);
                            progressSeek.setMax(mediaPlayer.getDuration());
                            progressSeekMirror.setMax(mediaPlayer.getDuration());
                            new Thread(VideoPlayActivity.this).start();
                            updatePlayPauseIcon();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Log.e("dialogcancle", "dialogcancle");
                            try {
                                currentIndex--;
                                if (currentIndex >= 0) {
                                    mediaPlayer.reset();
                                    mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                                    Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                                    mediaPlayer.setDisplay(surfaceHolder);
                                    mediaPlayer.prepare();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            surfaceView.requestFocus();
                            progressSeek.setProgress(0);
                            progressSeekMirror.setProgress(0);
                            progressSeek.setMax(mediaPlayer.getDuration());
                            progressSeekMirror.setMax(mediaPlayer.getDuration());
                            new Thread(VideoPlayActivity.this).start();
                            updatePlayPauseIcon();
                        }
                    });

                    builder.show();
                    return;
                }
            }

        });

        // Toggles between pause and start, then refreshes the icon and ad container to match.
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                updatePlayPauseIcon();
            }
        });

        scaleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
                Log.d(logTag, "onClick: countdsds  " + scaleMode);
                cycleVideoScale();
            }
        });

        // Opens or closes the equalizer panel. A confirmed single tap on the video also closes it.
        equalizerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                equalizerLayout.setVisibility(equalizerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // Returning true makes the bar consume its own touches, and each touch restarts the hide
        // countdown so the bars stay up while in use.
        bottomControl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
                return true;
            }
        });

        // This listener returns true for every event, so touches handled here do not reach the
        // activity's onTouchEvent. Both drive the same gestures, and a change to one belongs in both.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event first. The scale listener clears the three
                // gesture flags during a pinch, so moves during a pinch change neither brightness,
                // volume nor position.
                gestureDetector.onTouchEvent(event);
                float x = event.getX();
                float y = event.getY();

                scaleDetector.onTouchEvent(event);

                // getAction is used rather than getActionMasked, so a second finger's down and up
                // events match no case here; the detectors above still receive them.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = x;
                        lastTouchY = y;
                        touchStartX = (int) x;
                        touchStartY = (int) y;
                        break;
                    case MotionEvent.ACTION_UP:

                        try {
                            // Restores full player volume, since a seek drag mutes the player
                            // while it runs.
                            mediaPlayer.setVolume(1, 1);
                            brightnessGesture = true;
                            volumeGesture = true;
                            seekGesture = true;
                            gestureDone = true;
                            zoomText.setVisibility(View.GONE);
                            brightnessIcon.setVisibility(View.GONE);
                            brightnessSeek.setVisibility(View.GONE);
                            volumeIcon.setVisibility(View.GONE);
                            volumeSeek.setVisibility(View.GONE);
                            forwardLayout.setVisibility(View.GONE);
                            forwardText.setVisibility(View.GONE);


                            if (Math.abs(x - touchStartX) > touchSlop || Math.abs(y - touchStartY) > touchSlop) {
                                tapGesture = false;
                            }
                            // Clears the anchors so the next touch starts from its own ACTION_DOWN
                            // point.
                            lastTouchX = 0;
                            lastTouchY = 0;
                            touchStartX = 0;

                            tapGesture = true;
                        } catch (Exception e) {
                            // If anything here throws, for example when no player is left after
                            // onBackPressed released it, the activity is finished.
                            finish();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // lastTouchX/Y are reset to the current point after every handled move. dx
                        // and dy are therefore the distance since the previous handled event, not
                        // since ACTION_DOWN.
                        float dx = (x - lastTouchX);
                        float dy = (y - lastTouchY);
                        boolean isVertical;
                        float absDx = Math.abs(dx);
                        float absDy = Math.abs(dy);

                        // isVertical is true when vertical movement dominates: dx within
                        // touchSlop and dy beyond it, or both beyond with |dx| < |dy|. That branch
                        // drives brightness and volume from dy. Mostly sideways movement seeks
                        // from dx. Moves that are too small or ambiguous return before
                        // lastTouchX/Y are updated, so movement adds up until it passes the
                        // threshold.
                        if (absDx <= touchSlop || absDy <= touchSlop) {
                            // With touchSlop 24: dx 5, dy 30 is vertical. dx 30, dy 5 passes both
                            // tests below and is horizontal. dx 24, dy 24 returns early, so the
                            // anchors stay and movement keeps adding up. dx 40, dy 30 are both
                            // beyond the slop and dx is larger, so the move is horizontal.
                            if (absDx < touchSlop && absDy > touchSlop) {
                                isVertical = true;
                            } else {
                                if (!(absDx > touchSlop)) {
                                    return true;
                                }
                                if (!(absDy < touchSlop)) {
                                    return true;
                                }
                                isVertical = false;
                            }
                        } else if (absDx < absDy) {
                            isVertical = true;
                        } else {
                            isVertical = false;
                        }


                        // The left half means x below half of screenWidth as read in initViews.
                        // The test needs both the left half and brightnessGesture, so a volume
                        // drag that drifts into the left half keeps changing the volume.
                        if (isVertical) {
                            if (x < (screenWidth / 2) && brightnessGesture) {
                                // The bars are hidden without animation while a gesture shows its
                                // own indicator.
                                if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                                    updatePlayPauseIcon();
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
                                brightnessGesture = true;
                                volumeGesture = false;
                                seekGesture = false;
                                gestureDone = false;
                                // From Android M, writing the brightness setting needs the user's
                                // grant. Until it is granted, each brightness move only opens the
                                // dialog, which returns at once if it is already showing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.System.canWrite(getApplicationContext())) {
                                        showWriteSettingsDialog();
                                    } else {
                                        // A positive dy means the finger moved down, which darkens
                                        // the screen; moving up brightens it. The step is
                                        // brightnessStep, not absDy.
                                        if (dy > 0) {
                                            decreaseBrightness(absDy);
                                        } else if (dy < 0) {
                                            increaseBrightness(absDy);
                                        }
                                    }
                                } else {
                                    if (dy > 0) {
                                        decreaseBrightness(absDy);
                                    } else if (dy < 0) {
                                        increaseBrightness(absDy);
                                    }
                                }

                            } else if (volumeGesture) {
                                if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                                    updatePlayPauseIcon();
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
                                brightnessGesture = false;
                                volumeGesture = true;
                                seekGesture = false;
                                gestureDone = false;

                                // As with brightness, a downward drag lowers the volume. The size
                                // of the change depends on absDy, as worked out in decreaseVolume.
                                if (dy > 0) {
                                    decreaseVolume(absDy);
                                } else if (dy < 0) {
                                    increaseVolume(absDy);
                                }
                            }
                        } else {
                            if (seekGesture) {
                                if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                                    updatePlayPauseIcon();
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
                                brightnessGesture = false;
                                volumeGesture = false;
                                seekGesture = true;
                                gestureDone = false;
                                // The player is muted while seeking and set back to full volume at
                                // ACTION_UP.
                                mediaPlayer.setVolume(0, 0);

                                if (dx > 0) {
                                    seekForward(absDx);
                                } else if (dx < 0) {
                                    seekBackward(absDx);
                                }
                            }

                        }
                        // The anchors move only after a move has been handled, which is why small
                        // moves that returned early add up.
                        lastTouchX = x;
                        lastTouchY = y;
                        break;
                }
                return true;
            }
        });


    }

    /**
     * The step is 50 ms for each pixel the finger moved since the last handled event. Example:
     * position 60000, dx 30 gives (int) 3000 / 2 = 1500, so the target is 61500, shown as "01:01".
     * Only the mirror bar is moved here; the main bar catches up on the next timer tick.
     */
    public void seekForward(float dx) {
        if (mediaPlayer != null) {

            int position = mediaPlayer.getCurrentPosition();
            // The cast comes before the halving, so dx 30.5 gives 3050 / 2 = 1525 ms.
            int stepMs = (int) (dx * 100) / 2;
            int targetMs = position + stepMs;
            forwardText.setText(formatTime(targetMs));
            Log.d("TAG", "forward: " + position + " +  " + stepMs + " ==== " + targetMs + " ------------- " + dx + " ---- " + mediaPlayer.getDuration());
            progressSeekMirror.setProgress(targetMs);
            mediaPlayer.seekTo(targetMs);
        }
    }

    /**
     * The same 50 ms per pixel, subtracted. Example: position 60000, dx 40 gives a step of 2000
     * and a target of 58000, shown as "00:58".
     */
    public void seekBackward(float dx) {
        if (mediaPlayer != null) {
            int position = mediaPlayer.getCurrentPosition();
            int stepMs = (int) (dx * 100) / 2;
            int targetMs = position - stepMs;
            forwardText.setText(formatTime(targetMs));
            Log.d("TAG", "backward: " + position + " +  " + stepMs + " ==== " + targetMs + " ------------- " + dx);
            progressSeekMirror.setProgress(targetMs);
            mediaPlayer.seekTo(targetMs);

        }

    }

    /**
     * Writes only while playing. Example: a total of 3725000 ms stores total_hour 1, total_minute
     * 2, total_second 5. The raw position is also stored under "duration" + path, which the
     * resume path seeks to. Every key ends with the path of the list item at the index passed in.
     */
    protected void savePlaybackState(int index) {
        // Both a player that is not playing and an index outside the list leave the saved values
        // as they were; the exception from a bad index is caught below.
        try {
            Log.v("mediaplayer1234", String.valueOf(surfaceView != null));
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int total = mediaPlayer.getDuration();
                int current = mediaPlayer.getCurrentPosition();
                int totalHours = total / 3600000;
                int totalMinutes = (total % 3600000) / 60000;
                int totalSeconds = (total % 60000) / 1000;
                // Integer division truncates: a position of 3724999 ms saves hour 1, minute 2,
                // second 4. restorePlayback compares these three fields with the total fields to
                // decide whether the video was watched to the end.
                int seekHours = current / 3600000;
                int seekMinutes = (current % 3600000) / 60000;
                int seekSeconds = (current % 60000) / 1000;
                Log.e("positionofpre", String.valueOf(index));

                // Console output only; the values actually kept are the preference writes that
                // follow.
                if (totalHours > 0) {
                    System.out
                            .print(" 1 = " + index + String.format("%02d:%02d:%02d/%02d:%02d:%02d", seekHours, seekMinutes, seekSeconds, totalHours, totalMinutes,
                                    totalSeconds));
                } else {
                    System.out.print(" 1 = " + index + String.format("%02d:%02d/%02d:%02d", seekMinutes, seekSeconds, totalMinutes, totalSeconds));
                }
                PrefUtils.setIntPref(getApplicationContext(), "hour" + videoList.get(index).path, seekHours);
                PrefUtils.setIntPref(getApplicationContext(), "minute" + videoList.get(index).path, seekMinutes);
                PrefUtils.setIntPref(getApplicationContext(), "second" + videoList.get(index).path, seekSeconds);
                PrefUtils.setIntPref(getApplicationContext(), "total_hour" + videoList.get(index).path, totalHours);
                PrefUtils.setIntPref(getApplicationContext(), "total_minute" + videoList.get(index).path, totalMinutes);
                PrefUtils.setIntPref(getApplicationContext(), "total_second" + videoList.get(index).path, totalSeconds);
                // The position is read again here, so it can be a few milliseconds past the
                // current value used for the hour, minute and second fields.
                PrefUtils.setIntPref(getApplicationContext(), "duration" + videoList.get(index).path, mediaPlayer.getCurrentPosition());
            }
        } catch (Exception e) {
        }

    }

    /**
     * Writes the system-wide brightness setting, which needs the write-settings permission from M
     * on, and also sets this window's brightness as a fraction: 128 becomes 128 / 255 = 0.502. It
     * then reads the setting back into brightnessSeek.
     */
    void setScreenBrightness(Window window, int brightness) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness / 255f;
        window.setAttributes(params);
        brightnessSeek.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    /**
     * Reads "position" into currentIndex and "type" into playType, builds videoList in the branch
     * for that type, then calls initViews once. Each branch reads its own keys: "group", "list",
     * "pos", "Data", "data", "filename" or "VURL". For a type that matches no branch, videoList
     * stays empty.
     */
    public void loadIntentData() {

        videoList = new ArrayList<>();
        loadingBar = (ProgressBar) findViewById(R.id.app_video_loading);
        Bundle bundle = getIntent().getExtras();
        currentIndex = bundle.getInt("position");
        playType = getIntent().getExtras().getString("type");

        // "folder": the serialized list under "Data" becomes the playlist unchanged, and "group"
        // is kept for onPause to save.
        if (playType.equalsIgnoreCase("folder") && playType != null) {
            groupId = getIntent().getExtras().getString("group");
            videoList = (ArrayList<VideoItem>) getIntent().getExtras().getSerializable("Data");

        } else if (playType.equalsIgnoreCase("file_selected") && playType != null) {
            playlistIds = getIntent().getExtras().getString("list");
            videoList = (ArrayList<VideoItem>) getIntent().getExtras().getSerializable("Data");

            // "list" holds colon-separated indices into "Data", e.g. "3:7:12". Each one must parse
            // as an int, or parseInt throws.
            String[] childListData = playlistIds.split(":");

            // Example: "Data" holds ten items and "list" is "3:7", so the playlist becomes [item
            // 3, item 7] and currentIndex then counts within that shorter list. Each index must
            // lie inside "Data", or get throws.
            for (String id : childListData) {
                int pos = Integer.parseInt(id);
                videoItems.add(videoList.get(pos));
            }

            // Clearing empties the list taken from the bundle before videoList is repointed; the
            // items already copied into videoItems are kept.
            videoList.clear();
            videoList = videoItems;
        } else if (playType.equalsIgnoreCase("group_file_selected") && playType != null) {
            playlistIds = getIntent().getExtras().getString("list");
            groupPosition = getIntent().getExtras().getString("pos");

            String[] childListData = playlistIds.split(":");

            // "pos" selects the group in AppState.videoFolders, and the "list" indices select
            // videos within that group.
            for (String id : childListData) {
                // "list" is split and parsed the same way as for "file_selected", but the items
                // come from the in-memory folder list rather than from the intent.
                int pos = Integer.parseInt(id);
                videoItems.add(AppState.videoFolders.get(Integer.parseInt(groupPosition)).getVideos().get(pos));
            }

            videoList.clear();
            videoList = videoItems;

        } else if (playType.equalsIgnoreCase("file") && playType != null) {
            groupPosition = getIntent().getExtras().getString("pos");
            // Note the lowercase key "data", unlike "Data" in the other branches. The field
            // fileIndex doubles as the loop counter.
            ArrayList<VideoItem> passedItems = (ArrayList<VideoItem>) getIntent().getSerializableExtra("data");
            for (fileIndex = 0; fileIndex < passedItems.size(); fileIndex++) {
                videoItems.add(passedItems.get(fileIndex));
            }
            videoList.clear();
            videoList = videoItems;

        } else if (playType.equalsIgnoreCase("onefile") && playType != null) {
            // A one-item playlist made from a path, titled with the file's name:
            // "/sdcard/Movies/a.mp4" becomes "a.mp4". bucketName is left unset on this item.
            groupPosition = "0";
            VideoItem videoItem = new VideoItem();
            videoItem.path = getIntent().getStringExtra("filename");
            videoItem.title = new File(getIntent().getStringExtra("filename")).getName();
            videoItems.add(videoItem);
            videoList.clear();
            videoList = videoItems;

        } else if (playType.equalsIgnoreCase("lastplay") && playType != null) {

            // "group" is parsed as an index into AppState.videoFolders, and that group's list
            // becomes videoList. The early return skips the final initViews, which has already
            // run.
            groupId = getIntent().getExtras().getString("group");
            // The folder's own list object becomes the playlist here, not a copy of it.
            videoList = AppState.videoFolders.get(Integer.parseInt(groupId)).getVideos();
            initViews();
            return;
        } else if (playType.equalsIgnoreCase("URL") && playType != null) {
            // A one-item playlist whose path and title are both the URL. The loading spinner stays
            // visible until onPrepared hides it.
            String url = getIntent().getStringExtra("VURL");
            VideoItem videoItem = new VideoItem();
            videoItem.path = url;
            videoItem.title = url;
            videoList = new ArrayList<>();
            videoList.add(videoItem);
            loadingBar.setVisibility(View.VISIBLE);
        }

        initViews();
    }

    /**
     * Looks up the views and creates the player with this activity as every listener, then sets up
     * the equalizer, the progress scheduler, the lock state and the listeners. Nothing plays yet;
     * the source is set when surfaceCreated fires.
     */
    public void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity = this;
        surfaceView = (ResizeSurfaceView) findViewById(R.id.SurfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);

        forwardLayout = (RelativeLayout) findViewById(R.id.forward);
        forwardText = (TextView) findViewById(R.id.forward_text);
        forwardText.setVisibility(View.GONE);
        forwardLayout.setVisibility(View.GONE);

        playButton = (ImageView) findViewById(R.id.start);
        nativeAdsLayout = (FrameLayout) findViewById(R.id.native_ads);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        progressSeek = (SeekBar) findViewById(R.id.progress);
        progressSeekMirror = (SeekBar) findViewById(R.id.progress1);
        currentTime = (TextView) findViewById(R.id.current);
        totalTime = (TextView) findViewById(R.id.total);
        currentTimeMirror = (TextView) findViewById(R.id.current1);
        totalTimeMirror = (TextView) findViewById(R.id.total1);

        bottomControl = (LinearLayout) findViewById(R.id.bottom_control);
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);

        parentLayout = (FrameLayout) findViewById(R.id.parentview);
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);
        lockView = (ImageView) findViewById(R.id.lock_view);
        unlockView = (ImageView) findViewById(R.id.ivunlock_view);
        transparentLayout = (RelativeLayout) findViewById(R.id.rel_transpernt_view);
        previousButton = (ImageView) findViewById(R.id.btn_pre);
        nextButton = (ImageView) findViewById(R.id.btnNext);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureListener());

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The platform's scaled touch slop: how far in pixels a touch may wander before it counts
        // as a drag. Every gesture classification in this class uses it as the threshold.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        backwardButton = (ImageView) findViewById(R.id.btn_backword);
        Log.e("TAG", "init: " + screenWidth + " >>> " + screenHeight);

        fullscreenLayout = (LinearLayout) findViewById(R.id.fullscreeen_layout);
        previousLayout = (LinearLayout) findViewById(R.id.previous_layout);
        playLayout = (LinearLayout) findViewById(R.id.play_layout);
        nextLayout = (LinearLayout) findViewById(R.id.next_layout);
        scaleLayout = (LinearLayout) findViewById(R.id.scale_layout);
        equalizerButton = (LinearLayout) findViewById(R.id.lin_equalizer);
        equalizerLayout = (LinearLayout) findViewById(R.id.layout_equilizer);
        zoomText = (TextView) findViewById(R.id.zoom_percentage);
        zoomText.setVisibility(View.GONE);
        // lastVideo is false after onCreate, so this normally takes the enabled branch.
        if (lastVideo) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setImageResource(R.drawable.pre_disable);
            nextButton.setImageResource(R.drawable.next_disable);
        } else {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            previousButton.setImageResource(R.drawable.pre);
            nextButton.setImageResource(R.drawable.next);
        }

        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        brightnessIcon = (ImageView) findViewById(R.id.brightness);
        brightnessSeek = (SeekBar) findViewById(R.id.broght_seek);
        // The thumbs are removed so these bars serve as plain indicators, each with 5 px padding.
        progressSeek.setThumb(null);
        progressSeek.setPadding(5, 5, 5, 5);
        brightnessSeek.setThumb(null);
        brightnessSeek.setPadding(5, 5, 5, 5);
        progressSeekMirror.setThumb(null);
        progressSeekMirror.setPadding(5, 5, 5, 5);
        volumeIcon = (ImageView) findViewById(R.id.volume);
        volumeSeek = (SeekBar) findViewById(R.id.volume_seek);
        volumeSeek.setThumb(null);
        volumeSeek.setPadding(5, 5, 5, 5);
        equalizerBand1 = (VerticalSeekBar) findViewById(R.id.equilizer_Band1);
        equalizerBand2 = (VerticalSeekBar) findViewById(R.id.equilizer_Band2);
        equalizerBand3 = (VerticalSeekBar) findViewById(R.id.equilizer_Band3);
        equalizerBand4 = (VerticalSeekBar) findViewById(R.id.equilizer_Band4);
        equalizerBand5 = (VerticalSeekBar) findViewById(R.id.equilizer_Band5);
        // The one player for every entry; later entries reuse it through reset. It has no source
        // until surfaceCreated, restorePlayback or startPlayback sets one.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        bandLevels = new int[5];

        try {
            // An equalizer with priority 0 on the player's audio session. If any step throws, for
            // example on a device without the effect, the exception is swallowed and the bars and
            // the spinner are left without listeners or adapter.
            equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(true);
            bandCount = equalizer.getNumberOfBands();
            minBandLevel = equalizer.getBandLevelRange()[0];
            maxBandLevel = equalizer.getBandLevelRange()[1];

            // The bar range is 0..(max − min), and progress p maps to level minBandLevel + p (see
            // onProgressChanged). With a −1500..1500 mB range the bar runs 0..3000 and 1500 is
            // flat. Each bar shows its own band's level; the listeners are attached afterwards, so
            // setting up the bars changes no band.
            equalizerBand1.setMax(maxBandLevel - minBandLevel);
            equalizerBand1.setProgress(equalizer.getBandLevel((short) 0) - minBandLevel);

            equalizerBand2.setMax(maxBandLevel - minBandLevel);
            equalizerBand2.setProgress(equalizer.getBandLevel((short) 1) - minBandLevel);

            equalizerBand3.setMax(maxBandLevel - minBandLevel);
            equalizerBand3.setProgress(equalizer.getBandLevel((short) 2) - minBandLevel);

            equalizerBand4.setMax(maxBandLevel - minBandLevel);
            equalizerBand4.setProgress(equalizer.getBandLevel((short) 3) - minBandLevel);

            equalizerBand5.setMax(maxBandLevel - minBandLevel);
            equalizerBand5.setProgress(equalizer.getBandLevel((short) 4) - minBandLevel);

            equalizerBand1.setOnSeekBarChangeListener(this);
            equalizerBand2.setOnSeekBarChangeListener(this);
            equalizerBand3.setOnSeekBarChangeListener(this);
            equalizerBand4.setOnSeekBarChangeListener(this);
            equalizerBand5.setOnSeekBarChangeListener(this);

            // Array view of the same five bars.
            bandSeekBars[0] = equalizerBand1;
            bandSeekBars[1] = equalizerBand2;
            bandSeekBars[2] = equalizerBand3;
            bandSeekBars[3] = equalizerBand4;
            bandSeekBars[4] = equalizerBand5;


            presetSpinner = (Spinner) findViewById(R.id.spinnergo);
            ArrayAdapter<String> presetSpinnerAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, presetNames);

            presetSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

            presetSpinner.setAdapter(presetSpinnerAdapter);

            // Applying a preset changes all band levels, so the listener reads them back and moves
            // the bars. Setting progress fires onProgressChanged, which writes the same level
            // back. The +1500 offset matches that mapping only when minBandLevel is -1500: for
            // example a level of -300 becomes progress 1200, and -1500 + 1200 = -300.
            presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            equalizer.usePreset((short) 0);
                            break;

                        case 1:
                            equalizer.usePreset((short) 1);
                            break;

                        case 2:
                            equalizer.usePreset((short) 2);
                            break;

                        case 3:
                            equalizer.usePreset((short) 3);
                            break;

                        case 4:
                            equalizer.usePreset((short) 4);
                            break;

                        case 5:
                            equalizer.usePreset((short) 5);
                            break;

                        case 6:
                            equalizer.usePreset((short) 6);
                            break;

                        case 7:
                            equalizer.usePreset((short) 7);
                            break;

                        case 8:
                            equalizer.usePreset((short) 8);
                            break;

                        case 9:
                            equalizer.usePreset((short) 9);
                            break;
                    }

                    for (int i = 0; i < 5; i++) {
                        bandLevels[i] = equalizer.getBandLevel((short) i);
                    }

                    equalizerBand1.setProgress(bandLevels[0] + 1500);
                    equalizerBand2.setProgress(bandLevels[1] + 1500);
                    equalizerBand3.setProgress(bandLevels[2] + 1500);
                    equalizerBand4.setProgress(bandLevels[3] + 1500);
                    equalizerBand5.setProgress(bandLevels[4] + 1500);

                    equalizerBand1.refresh();
                    equalizerBand2.refresh();
                    equalizerBand3.refresh();
                    equalizerBand4.refresh();
                    equalizerBand5.refresh();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

        } catch (Exception e) {
        }


        ratioButton = (ImageView) findViewById(R.id.ratio);

        // scheduleWithFixedDelay waits 200 ms, then 1000 ms after each run ends. The task only
        // posts a message, so updateProgressMonitor runs on the main thread. onDestroy shuts the
        // executor down, which stops the repeating task.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleWithFixedDelay(new Runnable() {
                                             public void run() {
                                                 progressHandler.sendMessage(progressHandler.obtainMessage());
                                             }

                                         }

                , 200, 1000, TimeUnit.MILLISECONDS);

        // From Lollipop the window draws its own status bar background, so the bar can take the
        // theme's black colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black_de));
        }

        // The bars start invisible. setLocked(false) then shows them, because lockEnabled
        // is false when the player opens.
        bottomControl.setVisibility(View.INVISIBLE);
        titleContainer.setVisibility(View.INVISIBLE);
        // hideRunnable must exist before setLocked removes it and before the listeners post it.
        initHideRunnable();
        setLocked(lockEnabled);
        setupListeners();
    }

    /**
     * Tells the user the current entry cannot play. OK and cancel, including the back key since
     * the dialog is cancelable, both move to the next entry and prepare it, and onPrepared starts
     * it. Past the end of the list nothing is loaded, but the bars are still reset.
     */
    public void showPlaybackError() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // With currentIndex outside the list this throws, the catch below logs it, and no
            // dialog appears.
            builder.setTitle(videoList.get(currentIndex).title);
            builder.setMessage("This video can't play");
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        currentIndex++;
                        if (currentIndex < videoList.size()) {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                            Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                            mediaPlayer.setDisplay(surfaceHolder);
                            mediaPlayer.prepare();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e) {

                    }
                    surfaceView.requestFocus();
                    progressSeek.setProgress(0);
                    progressSeekMirror.setProgress(0);
                    progressSeek.setMax(mediaPlayer.getDuration());
                    progressSeekMirror.setMax(mediaPlayer.getDuration());
                    new Thread(VideoPlayActivity.this).start();
                    updatePlayPauseIcon();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        currentIndex++;
                        if (currentIndex < videoList.size()) {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                            Log.d(logTag, "intentData: " + currentIndex + "     " + videoList.get(currentIndex).path);
                            mediaPlayer.setDisplay(surfaceHolder);
                            mediaPlayer.prepare();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    surfaceView.requestFocus();
                    progressSeek.setProgress(0);
                    progressSeekMirror.setProgress(0);
                    progressSeek.setMax(mediaPlayer.getDuration());
                    progressSeekMirror.setMax(mediaPlayer.getDuration());
                    new Thread(VideoPlayActivity.this).start();
                    updatePlayPauseIcon();
                }
            });
            builder.show();
        } catch (Exception e) {
            Log.e(logTag, "cannotplay: " + e.getMessage());
        }

    }

    /**
     * Used for the URL type. It resets the player and prepares the stream synchronously on the
     * calling thread; onPrepared then hides the spinner and starts playback. Any failure shows the
     * error dialog.
     */
    public void startPlayback() {
        try {
            mediaPlayer.stop();
            mediaPlayer.reset();
            Log.d(logTag, "playfunction: " + videoList.get(currentIndex).path);
            mediaPlayer.setDataSource(videoList.get(currentIndex).path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            Log.v("CUSTOM_VIDEO_PLAYER", e.getMessage());
            showPlaybackError();
        }
    }

    /**
     * Sets the title and takes the surface's layout params, which the scale modes, the fullscreen
     * button and the pinch later change in place. If the "SHOW_RESUME1" preference is "0", it
     * compares the saved position with the saved total. Otherwise it prepares from the start
     * without asking. Any exception, including from reading the preferences, is swallowed.
     */
    void restorePlayback() {
        Log.e("TAG", "playfunction: ");
        try {
            titleText.setText(videoList.get(currentIndex).title);
            videoLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            videoLayoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

            if (PrefUtils.getStringPref(getApplicationContext(), "SHOW_RESUME1").equals("0")) {
                Log.e(logTag, "playfunction:== " + PrefUtils.getIntPref(getApplicationContext(), "second" + videoList.get(currentIndex).path) + "     " + PrefUtils.getIntPref(getApplicationContext(), "minute" + videoList.get(currentIndex).path));
                // Hour, minute and second must all match. Example: saved 0:12:30 of 0:45:10
                // differs, so the resume dialog opens; saved 0:45:10 of 0:45:10 matches, so the
                // video starts from the beginning without asking.
                if (PrefUtils.getIntPref(getApplicationContext(), "hour" + videoList.get(currentIndex).path) == PrefUtils.getIntPref(getApplicationContext(), "total_hour" + videoList.get(currentIndex).path)
                        && PrefUtils.getIntPref(getApplicationContext(), "second" + videoList.get(currentIndex).path) == PrefUtils.getIntPref(getApplicationContext(), "total_second" + videoList.get(currentIndex).path)
                        && PrefUtils.getIntPref(getApplicationContext(), "minute" + videoList.get(currentIndex).path) == PrefUtils.getIntPref(getApplicationContext(), "total_minute" + videoList.get(currentIndex).path)) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        Log.d(logTag, "playfunction: " + videoList.get(currentIndex).path);
                        mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        Log.e("TAG", "playfunction:Exception " + e.getMessage());
                        Log.v("CUSTOM_VIDEO_PLAYER", e.getMessage());
                        showPlaybackError();
                    }
                    new Thread(this).start();
                } else {
                    showResumeDialog();
                }
            } else {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(videoList.get(currentIndex).path);
                Log.e("TAG", "playfunction:>>>> " + videoList.get(currentIndex).path);
                mediaPlayer.prepare();
            }

            updatePlayPauseIcon();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the system brightness, 0 if the setting is missing, and also moves brightnessSeek to
     * it so the indicator matches before a step is applied.
     */
    int getScreenBrightness() {
        brightnessSeek.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        Log.d("getCurrentBrightness: ", String.valueOf(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0)));
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * Lowers brightness by 10 only while the result stays above 0. From 15 it goes to 5, but from
     * 10 it stays at 10, so the lowest level lies between 1 and 10.
     */
    private void decreaseBrightness(float dy) {
        int brightness = getScreenBrightness();
        if ((brightness - brightnessStep) > 0) {
            brightness = brightness - brightnessStep;
            setScreenBrightness(activity.getWindow(), brightness);
            Log.d("touch", "brightnessDown: " + brightness);
        }
    }

    /**
     * Raises brightness by 10 only while the result stays at or below 255. From 240 it goes to
     * 250, but from 250 it stays, so the top level lies between 246 and 255.
     */
    private void increaseBrightness(float dy) {
        int brightness = getScreenBrightness();
        brightness = brightness + brightnessStep;
        if (brightness <= 255) {
            Log.e("activityheight1234", String.valueOf(brightness));
            setScreenBrightness(activity.getWindow(), brightness);
            Log.d("touch", "brightnessUp: " + brightness);
        }
    }

    /**
     * The step is (dy / screenHeight) x max x 3, truncated to an int. Example: screenHeight 2340,
     * max 15, dy 100 gives 1.92, so the volume drops by 1; a move shorter than about 52 px changes
     * nothing. The result is clamped at 0, and the icon switches to muted at 0.
     */
    private void decreaseVolume(float dy) {
        int volume = Math.max(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - (int) (((dy / screenHeight) * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * 3), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        Log.d("TAG", "volumeDown: " + volume);
        if (volume == 0) {
            volumeIcon.setImageResource(R.drawable.volume_off);
        } else {
            volumeIcon.setImageResource(R.drawable.volume_on);
        }
        volumeSeek.setProgress(volume);
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Same step as decreaseVolume, added and clamped at the stream's maximum. Example: at 14 of
     * 15, a step of 3 gives 15.
     */
    private void increaseVolume(float dy) {
        int audioManagerMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        int volume = Math.min(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + (int) (((dy / screenHeight) * audioManagerMaxVolume) * 3), audioManagerMaxVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        Log.d("TAG", "volumeUp: " + volume);
        volumeSeek.setProgress(volume);
        if (volume == 0) {
            volumeIcon.setImageResource(R.drawable.volume_off);
        } else {
            volumeIcon.setImageResource(R.drawable.volume_on);
        }
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * Requests portrait, leaves fullscreen, saves the position (only written while playing), then
     * releases the player and sets the static reference to null before the activity finishes.
     * After this, the static helpers see null and return early.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.d("TAG", "intentData_12: " + currentIndex);
        savePlaybackState(currentIndex);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onBackPressed();
    }

    /**
     * When a video ends, moves to the next entry, prepares and starts it, and resets both bars. On
     * failure it shows the error dialog, which moves on once more. At the end of the list, or
     * while AppState.scanDone is true, it finishes the activity.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {

        if (lastVideo) {
            lastVideo = false;
            finish();
            return;
        }
        Log.d("TAG","onCompletion: "+currentIndex);
        currentIndex = currentIndex+1;

        if (videoList.size() > currentIndex && !AppState.scanDone) {
            try {
                // currentIndex has already been increased, so currentIndex - 1 is the entry that
                // just finished.
                savePlaybackState(currentIndex - 1);
                mp.reset();
                mp.setDataSource(videoList.get(currentIndex).path);
                mp.prepare();
                mp.start();
                titleText.setText(videoList.get(currentIndex).title);
                surfaceView.requestFocus();
                progressSeek.setProgress(0);
                progressSeek.setMax(mp.getDuration());
                progressSeekMirror.setProgress(0);
                progressSeekMirror.setMax(mp.getDuration());
                titleText.setText(videoList.get(currentIndex).title);
                new Thread(this).start();
                Log.e("abcabcabc",currentIndex+"   >>   "+ videoList.size());
            } catch (Exception e) {
                Log.e("TAG", "onCompletion:>>> " + e.getMessage());
                showPlaybackError();
            }
        } else {
            try {
                savePlaybackState(currentIndex - 1);
            } catch (Exception e) {
            }

            finish();
        }

    }

    /**
     * The theme is applied before setContentView so the inflated views pick it up. The screen is
     * kept on for the whole session. lockEnabled is static, so it is reset here in case an earlier
     * instance left it true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.setThemeFromPrefs(this);

        setContentView(R.layout.video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        appConfig = new AppConfig(getApplicationContext());
        adsEnabled = appConfig.isAdsEnabled();

        lastVideo = false;
        lockEnabled = false;

        loadIntentData();
    }

    /**
     * Releases the player if onBackPressed has not already done so, releases the equalizer, and
     * shuts down the scheduler so no more progress messages are posted.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (equalizer != null)
            equalizer.release();
        scheduler.shutdown();

        super.onDestroy();
    }

    /**
     * Only logs the error. Returning false makes MediaPlayer call the completion listener next, so
     * a playback error moves on to the following entry through onCompletion.
     */
    @Override
    public boolean onError(final MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("CUSTOM_VIDEO_PLAYER", "Media Error, Server Died " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("CUSTOM_VIDEO_PLAYER", "Media Error, Error Unknown " + extra);
                break;
        }


        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Stops the orientation listener and pauses playback, then saves the title, folder, index,
     * group and path of the last video. If currentIndex has run past the end of the list, the
     * previous entry is saved instead, while the stored index stays currentIndex. The log line
     * reads currentIndex directly and throws in that case, but the catch comes after the writes,
     * so they are already saved.
     */
    @Override
    protected void onPause() {
        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (videoList != null) {
            try {
                Log.e("pause", currentIndex + "   == " + videoList.size());
                if (videoList.size() > currentIndex) {
                    PrefUtils.setStringPref(getApplicationContext(), "last_played_video", videoList.get(currentIndex).title);
                    PrefUtils.setStringPref(getApplicationContext(), "last_bucket", videoList.get(currentIndex).bucketName);
                    PrefUtils.setStringPref(getApplicationContext(), videoList.get(currentIndex).bucketName, videoList.get(currentIndex).title);
                    PrefUtils.setStringPref(getApplicationContext(), "LAST_POSITON1", String.valueOf(currentIndex));
                    PrefUtils.setStringPref(getApplicationContext(), "LAST_GROUP_POSITON1", String.valueOf(groupId));
                    PrefUtils.setStringPref(getApplicationContext(), "LAST_VIDEO_PATH1", videoList.get(currentIndex).path);
                } else {
                    if (currentIndex >= 0) {
                        PrefUtils.setStringPref(getApplicationContext(), "last_played_video", videoList.get(currentIndex - 1).title);
                        PrefUtils.setStringPref(getApplicationContext(), "last_bucket", videoList.get(currentIndex - 1).bucketName);
                        PrefUtils.setStringPref(getApplicationContext(), videoList.get(currentIndex - 1).bucketName, videoList.get(currentIndex - 1).title);
                        PrefUtils.setStringPref(getApplicationContext(), "LAST_POSITON1", String.valueOf(currentIndex));
                        PrefUtils.setStringPref(getApplicationContext(), "LAST_GROUP_POSITON1", groupId);
                        PrefUtils.setStringPref(getApplicationContext(), "LAST_VIDEO_PATH1", videoList.get(currentIndex - 1).path);
                    }
                }
                Log.e(logTag, "onPause:--------------- " + videoList.get(currentIndex).path);

            } catch (Exception e) {
            }
        }
        super.onPause();
    }

    /**
     * Records the video size, sets both bars' max to the duration, replaces the equalizer and
     * starts playback. Every path that prepares the player relies on this callback to start it.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();

        progressSeek.setMax(mp.getDuration());
        progressSeekMirror.setMax(mp.getDuration());
        mediaPlayer = mp;
        // A new Equalizer is created on the session each prepare, and the previous one released.
        // The field now points to it, so the bars and the spinner act on this instance.
        if (equalizer != null)
            equalizer.release();
        equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
        equalizer.setEnabled(true);

        if (playType.equalsIgnoreCase("URL")) {
            loadingBar.setVisibility(View.GONE);
        }

        surfaceView.requestFocus();
        mp.start();
    }

    /**
     * Converts a bar's progress to a band level in millibels: minBandLevel + progress. With a
     * minimum of -1500, progress 2100 gives 600 mB. fromUser is not checked, so changes made in
     * code, such as after a preset, also reach the equalizer.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.equilizer_Band1) {
            equalizer.setBandLevel((short) 0, (short) (minBandLevel + progress));
        }

        if (seekBar.getId() == R.id.equilizer_Band2) {
            equalizer.setBandLevel((short) 1, (short) (minBandLevel + progress));
        }

        if (seekBar.getId() == R.id.equilizer_Band3) {
            equalizer.setBandLevel((short) 2, (short) (minBandLevel + progress));
        }

        if (seekBar.getId() == R.id.equilizer_Band4) {
            equalizer.setBandLevel((short) 3, (short) (minBandLevel + progress));
        }

        if (seekBar.getId() == R.id.equilizer_Band5) {
            equalizer.setBandLevel((short) 4, (short) (minBandLevel + progress));
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Looks up the surface again and registers for its callbacks. Unless the player is locked and
     * while "AUTO_ROTATED1" is "0", it creates the orientation listener once and enables it when
     * the sensor can report orientation.
     */
    @Override
    protected void onResume() {
        surfaceView = (ResizeSurfaceView) findViewById(R.id.SurfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);

        if (!lockEnabled) {
            if (PrefUtils.getStringPref(getApplicationContext(), "AUTO_ROTATED1").equals("0")) {
                if (orientationListener == null) {
                    orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

                        @Override
                        public void onOrientationChanged(int orientation) {
                            int previousOrientation = lastOrientation;
                            // Buckets: [315,360) and [0,45) give VERTICAL_NON_INVERTED, [225,315)
                            // HORIZONTAL_NON_INVERTED, [135,225) VERTICAL_INVERTED, and [45,135)
                            // HORIZONTAL_INVERTED. ORIENTATION_UNKNOWN (−1, device lying flat) falls into
                            // the first bucket.
                            if (orientation >= 315 || orientation < 45) {
                                if (lastOrientation != VERTICAL_NON_INVERTED)
                                    lastOrientation = VERTICAL_NON_INVERTED;
                            } else if (orientation < 315 && orientation >= 225) {
                                if (lastOrientation != HORIZONTAL_NON_INVERTED)
                                    lastOrientation = HORIZONTAL_NON_INVERTED;
                            } else if (orientation < 225 && orientation >= 135) {
                                if (lastOrientation != VERTICAL_INVERTED)
                                    lastOrientation = VERTICAL_INVERTED;
                            } else {
                                if (lastOrientation != HORIZONTAL_INVERTED)
                                    lastOrientation = HORIZONTAL_INVERTED;
                            }

                            // applyOrientation runs only when the reading crosses into a new
                            // bucket, not on every sensor event.
                            if (previousOrientation != lastOrientation) {
                                applyOrientation(lastOrientation, previousOrientation);
                            }
                        }
                    };
                }
                if (orientationListener.canDetectOrientation())
                    orientationListener.enable();
            }
        }

        super.onResume();
    }

    /**
     * Receives only touches no view consumed. It drives the same gestures as the mainLayout
     * listener, but an ending swipe is measured too, small moves seek, and volume is not muted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the tap and pinch detectors before the move handling below.
        gestureDetector.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        scaleDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                touchStartX = (int) x;
                touchStartY = (int) y;
                return true;
            case MotionEvent.ACTION_UP:
                brightnessGesture = true;
                volumeGesture = true;
                seekGesture = true;
                gestureDone = true;
                zoomText.setVisibility(View.GONE);
                brightnessIcon.setVisibility(View.GONE);
                brightnessSeek.setVisibility(View.GONE);
                volumeIcon.setVisibility(View.GONE);
                volumeSeek.setVisibility(View.GONE);
                forwardLayout.setVisibility(View.GONE);
                forwardText.setVisibility(View.GONE);

                // Lifting more than touchSlop from the down point in either direction marks the
                // touch as a swipe.
                if (Math.abs(x - touchStartX) > touchSlop || Math.abs(y - touchStartY) > touchSlop) {
                    tapGesture = false;
                }
                touchStartX = 0;

                // A touch that stayed within touchSlop clears the anchors and stops here. The
                // single-tap action itself comes from the gesture detector.
                if (tapGesture) {
                    lastTouchX = 0;
                    lastTouchY = 0;
                    return true;
                }
                tapGesture = true;
                // a swipe that ends here is handled like a move
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return true;
        }

        float dx = (x - lastTouchX);
        float dy = (y - lastTouchY);
        boolean isVertical;
        float absDx = Math.abs(dx);
        float absDy = Math.abs(dy);

        // Unlike the mainLayout listener, nothing returns early here. A small or ambiguous move
        // counts as horizontal and seeks. With touchSlop 24, dx 3 and dy 2 is horizontal, and
        // seekForward(3) moves the position by 150 ms.
        if (absDx <= touchSlop || absDy <= touchSlop) {
            isVertical = absDx < touchSlop && absDy > touchSlop;
        } else {
            isVertical = absDx < absDy;
        }

        if (isVertical) {
            if (x < (screenWidth / 2) && brightnessGesture) {
                if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                    updatePlayPauseIcon();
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
                brightnessGesture = true;
                volumeGesture = false;
                seekGesture = false;
                gestureDone = false;
                // Without the permission each move opens the dialog instead; with it, or below M,
                // the direction of dy chooses the step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                    showWriteSettingsDialog();
                } else if (dy > 0) {
                    decreaseBrightness(absDy);
                } else if (dy < 0) {
                    increaseBrightness(absDy);
                }
            } else if (volumeGesture) {
                if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                    updatePlayPauseIcon();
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
                brightnessGesture = false;
                volumeGesture = true;
                seekGesture = false;
                gestureDone = false;

                if (dy > 0) {
                    decreaseVolume(absDy);
                } else if (dy < 0) {
                    increaseVolume(absDy);
                }
            }
        } else if (seekGesture) {
            if (bottomControl.getVisibility() == View.VISIBLE || titleContainer.getVisibility() == View.VISIBLE) {
                updatePlayPauseIcon();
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
            brightnessGesture = false;
            volumeGesture = false;
            seekGesture = true;
            gestureDone = false;

            if (dx > 0) {
                seekForward(absDx);
            } else if (dx < 0) {
                seekBackward(absDx);
            }
        }
        lastTouchX = x;
        lastTouchY = y;
        return true;
    }

    /**
     * A video taller than it is wide requests portrait; otherwise, squares included, the activity
     * enters fullscreen and requests landscape. For example 1080x1920 gives portrait and 1920x1080
     * gives landscape.
     */
    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, int width, int height) {
        if (width < height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isFullscreen = true;
            fullscreenButton.setImageResource(R.drawable.full_screen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void run() {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Runs each time the surface is created. It attaches the surface as the player's display, then
     * streams for the URL type or restores a local file. If the player has already been released,
     * the activity finishes instead.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.e("TAG:", "surfaceCreated: ");
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
            this.surfaceHolder = holder;
            if (playType.equalsIgnoreCase("URL")) {
                startPlayback();
            } else {
                restorePlayback();
            }
        } else {
            finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * A pinch resizes the surface starting from its size when the pinch began. The sizes are ints,
     * so each scale factor is truncated: 1080 x 1.01 = 1090.8 becomes 1090.
     */
    private class ScaleListener
            implements ScaleGestureDetector.OnScaleGestureListener {
        private int viewHeight;
        private int viewWidth;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                brightnessGesture = false;
                volumeGesture = false;
                seekGesture = false;
                gestureDone = true;
                brightnessIcon.setVisibility(View.GONE);
                brightnessSeek.setVisibility(View.GONE);
                volumeIcon.setVisibility(View.GONE);
                volumeSeek.setVisibility(View.GONE);
                forwardLayout.setVisibility(View.GONE);
                forwardText.setVisibility(View.GONE);
                zoomText.setVisibility(View.VISIBLE);
                viewWidth *= detector.getScaleFactor();
                viewHeight *= detector.getScaleFactor();
                // Below 300 px wide, the tracked size resets to the surface's current size without
                // applying anything. Widths from 300 to 9999 are applied, and 10000 or more is
                // ignored.
                if (viewWidth < 300) {
                    viewWidth = surfaceView.getWidth();
                    viewHeight = surfaceView.getHeight();
                } else if (viewWidth < 10000) {
                    surfaceView.setSurfaceSize(viewWidth, viewHeight);
                    videoLayoutParams.height = viewHeight;
                    videoLayoutParams.width = viewWidth;

                    surfaceView.invalidate();
                    zoomScale *= detector.getScaleFactor();

                    zoomScale = Math.max(viewWidth, Math.min(zoomScale, 8.0));

                    zoomText.setText(String.valueOf(Math.round(zoomScale / 10)) + "%");

                }
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            brightnessGesture = false;
            volumeGesture = false;
            seekGesture = false;
            gestureDone = true;
            brightnessIcon.setVisibility(View.GONE);
            brightnessSeek.setVisibility(View.GONE);
            volumeIcon.setVisibility(View.GONE);
            volumeSeek.setVisibility(View.GONE);
            forwardLayout.setVisibility(View.GONE);
            forwardText.setVisibility(View.GONE);
            zoomText.setVisibility(View.VISIBLE);
            // Takes the surface's current size as the starting point for onScale.
            viewWidth = surfaceView.getWidth();
            viewHeight = surfaceView.getHeight();
            Log.d("onScaleBegin", "scale=" + detector.getScaleFactor() + ", w=" + viewWidth + ", h=" + viewHeight);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            Log.d("onScaleEnd", "scale=" + detector.getScaleFactor() + ", w=" + viewWidth + ", h=" + viewHeight);
        }
    }

    private class GestureListener
            extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        /**
         * Fires only after the double-tap timeout passes with no second tap, so a double tap does
         * not toggle the bars. While locked, a tap only closes the equalizer panel.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!lockEnabled) {
                toggleControlBars();
            }
            if (equalizerLayout.getVisibility() == View.VISIBLE) {
                equalizerLayout.setVisibility(View.GONE);
            }

            Log.d(logTag, "onSingleTapConfirmed: ");
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    /**
     * In fullscreen, only landscape readings request an orientation, and sensor landscape allows
     * either landscape direction. Outside fullscreen, only portrait readings request sensor
     * portrait. Other readings leave the orientation as it is.
     */
    private void applyOrientation(int newOrientation, int oldOrientation) {
        if (isFullscreen) {
            switch (newOrientation) {
                case HORIZONTAL_NON_INVERTED:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case HORIZONTAL_INVERTED:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
            }
            return;
        }
        switch (newOrientation) {
            case VERTICAL_NON_INVERTED:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case VERTICAL_INVERTED:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                Log.v(logTag, "Orientation = 180");
                break;
        }
    }

    /**
     * Locking shows the unlock button and the overlay and hides the bars; unlocking does the
     * reverse. Both cancel the pending hide, so bars shown by unlocking stay up until a tap or a
     * gesture hides them.
     */
    private void setLocked(boolean locked) {
        TranslateAnimation titleContainerAnimation;
        if (locked) {
            unlockView.setVisibility(View.VISIBLE);
            transparentLayout.setVisibility(View.VISIBLE);
            updatePlayPauseIcon();
            bottomControl.setVisibility(View.INVISIBLE);
            titleContainerAnimation = new TranslateAnimation(0, 0, 0, -titleContainer.getHeight());
            titleContainerAnimation.setDuration(500);
            titleContainerAnimation.setFillAfter(true);
            titleContainer.startAnimation(titleContainerAnimation);
            titleContainer.setVisibility(View.INVISIBLE);
        } else {
            transparentLayout.setVisibility(View.GONE);
            unlockView.setVisibility(View.GONE);
            updatePlayPauseIcon();
            playButton.setVisibility(View.VISIBLE);
            bottomControl.setVisibility(View.VISIBLE);
            titleContainerAnimation = new TranslateAnimation(0, 0, -titleContainer.getHeight(), 0);
            titleContainerAnimation.setDuration(500);
            titleContainerAnimation.setFillAfter(true);
            titleContainer.startAnimation(titleContainerAnimation);
            titleContainer.setVisibility(View.VISIBLE);
        }
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour. For example 3725000 gives
     * "1:02:05" and 65000 gives "01:05". The current locale chooses the digits.
     */
    public static String formatTime(int time) {
        int second = time / 1000 % 60;
        int minute = time / (1000 * 60) % 60;
        int hour = time / (1000 * 60 * 60);
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mFormatBuilder.setLength(0);
        return hour > 0 ? mFormatter.format("%d:%02d:%02d", hour, minute, second).toString() : mFormatter
                .format("%02d:%02d", minute, second).toString();

    }

}
