/*
 * Exercises VideoPlayActivity under Robolectric with three clips registered on ShadowMediaPlayer
 * at one, two and three minutes. open and play build the activity from an intent shaped like the
 * folder list's, call surfaceCreated by hand on the static surface view, then pump briefly. Tests
 * drive the static media player and the decor view's controls and assert on titles, icon resource
 * ids, prefs and private fields read by reflection. Moving the paused main looper's clock through
 * idle is what lets clips end and posted work run. DeviceEqualizer, installed through @Config,
 * gives the equalizer a device-like band range and preset behaviour so band assertions have real
 * values. The time formatters are checked directly.
 */
package videoplayer.moviemaker.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import videoplayer.moviemaker.videoplayer.activity.VideoPlayActivity;
import videoplayer.moviemaker.videoplayer.adapter.VideoAdapter;
import videoplayer.moviemaker.videoplayer.d.AppState;
import videoplayer.moviemaker.videoplayer.d.PrefUtils;
import videoplayer.moviemaker.videoplayer.model.VideoItem;

/** The player, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.DeviceEqualizer.class)
public class PlayerTest {
    /**
     * JUnit makes a new instance per test, so this starts empty and setUp fills it with exactly
     * three items.
     */
    private final ArrayList<VideoItem> list = new ArrayList<>();
    private ActivityController<VideoPlayActivity> controller;

    @Before
    public void setUp() {
        // Static, so it is reset to keep one test's value from leaking into the next.
        AppState.scanDone = false;
        for (int i = 0; i < 3; i++) {
            VideoItem v = new VideoItem();
            v.path = "/sdcard/Movies/clip" + i + ".mp4";
            v.title = "clip" + i + ".mp4";
            list.add(v);
            // Durations are 60000 * (i + 1): clip0 60000, clip1 120000, clip2 180000 ms; the
            // second argument 0 is the prepare delay, so each prepares at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.path), new ShadowMediaPlayer.MediaInfo(60000 * (i + 1), 0));
        }
    }

    /** Starts the player as the folder list does and lets the platform create its surface. */
    private VideoPlayActivity open(int position) throws InterruptedException {
        // The same extras the folder list sends; position picks the starting item in Data.
        return play(new Intent().putExtra("position", position).putExtra("group", "0").putExtra("type", "folder").putExtra("Data", list));
    }

    private VideoPlayActivity play(Intent intent) throws InterruptedException {
        // setClass makes the intent name the activity, since the caller's intent has no component.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)).setup();
        VideoPlayActivity a = controller.get();
        // The player only starts once its surface exists, so the callback is invoked here by hand.
        a.surfaceCreated(VideoPlayActivity.surfaceView.getHolder());
        // A condition that is true at once runs the looper for a single 50 ms step and returns.
        Host.pump(() -> true, 100);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, which is how playback
     * time passes.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTheListFromTheTappedPosition() throws Exception {
        VideoPlayActivity a = open(1);
        View screen = a.getWindow().getDecorView();
        MediaPlayer player = VideoPlayActivity.mediaPlayer;
        // Waits up to 5 s because the play/pause icon is updated only on the progress tick.
        Host.pump(() -> image(screen, R.id.start) == R.drawable.pause, 5000); // the icon follows on the progress tick
        assertEquals("clip1.mp4", text(screen, R.id.title));
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, image(screen, R.id.start));

        screen.findViewById(R.id.start).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, image(screen, R.id.start));
        screen.findViewById(R.id.start).performClick();
        assertTrue(player.isPlaying());

        screen.findViewById(R.id.next_layout).performClick();
        assertEquals("clip2.mp4", text(screen, R.id.title));
        // clip2's registered duration, showing the player loaded the new source rather than just
        // the title.
        assertEquals(180000, player.getDuration());
        screen.findViewById(R.id.previous_layout).performClick();
        assertEquals("clip1.mp4", text(screen, R.id.title));

        // clip1 lasts 120000 ms, so 121000 passes its end and completion moves on to the next
        // clip.
        idle(121000); // clip1 plays to its end
        assertEquals("clip2.mp4", text(screen, R.id.title));
        assertTrue(player.isPlaying());
        // 181000 ms covers clip2's 180000; with no next clip the activity finishes.
        idle(181000); // the last clip ends
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSelectionPlaysTheChosenVideosInItsOrder() throws Exception {
        // list "2:0" gives the play order as indexes into Data, and position 0 selects its first
        // entry, clip2.
        View screen = play(new Intent().putExtra("position", 0).putExtra("type", "file_selected")
                .putExtra("list", "2:0").putExtra("Data", list)).getWindow().getDecorView();
        assertEquals("clip2.mp4", text(screen, R.id.title));
        screen.findViewById(R.id.next_layout).performClick();
        assertEquals("clip0.mp4", text(screen, R.id.title));
    }

    @Test
    public void eachVideoGetsAnEnabledEqualizerAndClosingReleasesItAndTheTicker() throws Exception {
        VideoPlayActivity a = open(0);
        Equalizer first = (Equalizer) field(a, "equalizer");
        a.findViewById(R.id.next_layout).performClick();
        // Lets the work posted by the next click run before the field is read again.
        idle(10);
        Equalizer second = (Equalizer) field(a, "equalizer");
        // Each new video gets its own Equalizer, and the previous one must already be released.
        assertNotSame(first, second);
        assertTrue(second.getEnabled());
        assertReleased(first);
        // Running the rest of the lifecycle must release the last equalizer and shut down the
        // progress scheduler.
        controller.pause().stop().destroy();
        assertReleased(second);
        assertTrue(((ExecutorService) field(a, "scheduler")).isShutdown());
    }

    /**
     * Relies on a released audio effect throwing IllegalStateException when used; returning
     * normally fails the test.
     */
    private static void assertReleased(Equalizer equalizer) {
        try {
            equalizer.getEnabled();
            fail("not released");
        } catch (IllegalStateException released) {
        }
    }

    @Test
    public void resumeAsksAndSeeksToThePositionSavedForThatVideo() throws Exception {
        VideoPlayActivity first = open(1);
        shadowOf(VideoPlayActivity.mediaPlayer).setCurrentPosition(45000);
        // Leaving saves the position under "duration" plus the video's path.
        first.onBackPressed(); // saves the position of clip1
        int saved = PrefUtils.getIntPref(first, "duration" + list.get(1).path);
        // Allows up to one second more than 45000 for time the looper ran before the save.
        assertTrue(saved + " saved", saved >= 45000 && saved < 46000);

        open(1); // SHOW_RESUME1 is "0" (ask) by default
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("clip1.mp4", shadowOf(ask).getTitle());
        // The negative button is the resume choice.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // resume
        idle(10);
        int at = VideoPlayActivity.mediaPlayer.getCurrentPosition();
        assertTrue(VideoPlayActivity.mediaPlayer.isPlaying());
        // Playback must resume within a second of the saved position.
        assertTrue(at + " after resume", at >= saved && at < saved + 1000);

        // Keyed by path, not list index, so index 1 here must not pick up clip1's saved position.
        ArrayList<VideoItem> other = new ArrayList<>(list); // another list, with clip2 at index 1
        Collections.swap(other, 1, 2);
        play(new Intent().putExtra("position", 1).putExtra("type", "folder").putExtra("Data", other));
        // The latest dialog is still the earlier one, so no new prompt appeared.
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog()); // clip2 was never played: not asked
        assertTrue(VideoPlayActivity.mediaPlayer.getCurrentPosition() < 1000);

        PrefUtils.setStringPref(first, "SHOW_RESUME1", "1"); // the setting "Always start over"
        open(1);
        // No prompt, and playback starts near zero even though clip1 has a saved position.
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(VideoPlayActivity.mediaPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void scaleCyclesFullscreenTogglesAndLockHidesTheControls() throws Exception {
        VideoPlayActivity a = open(0);
        View screen = a.getWindow().getDecorView();
        // Four clicks step through the four scale modes in this order, each shown by the ratio
        // icon.
        for (int scale : new int[]{R.drawable.scale, R.drawable.original, R.drawable.zoom, R.drawable.strach}) {
            screen.findViewById(R.id.scale_layout).performClick();
            assertEquals(scale, image(screen, R.id.ratio));
        }
        int width = a.getResources().getDisplayMetrics().widthPixels; // portrait: a 4:3 box across
        assertEquals(width, VideoPlayActivity.videoLayoutParams.width);
        // Divides before multiplying, so a width of 320 gives 320 / 4 * 3 = 240; the activity must
        // compute it the same way.
        assertEquals(width / 4 * 3, VideoPlayActivity.videoLayoutParams.height);
        // A fifth click wraps the cycle back to the first mode.
        screen.findViewById(R.id.scale_layout).performClick();
        assertEquals(R.drawable.scale, image(screen, R.id.ratio));

        screen.findViewById(R.id.fullscreeen_layout).performClick();
        assertEquals(R.drawable.full_screen, image(screen, R.id.fullscreen));
        // Fullscreen switches the requested orientation; a second click returns to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        screen.findViewById(R.id.fullscreeen_layout).performClick();
        assertEquals(R.drawable.portrait, image(screen, R.id.fullscreen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, a.getRequestedOrientation());

        // Locking hides both control bars and shows only the unlock button.
        screen.findViewById(R.id.lock_view).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivunlock_view).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bottom_control).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.title_container).getVisibility());
        tap(a.findViewById(R.id.main_layout)); // a tap doesn't bring the bars back while locked
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bottom_control).getVisibility());
        screen.findViewById(R.id.ivunlock_view).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.ivunlock_view).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_control).getVisibility());
    }

    @Test
    public void equalizerPresetSetsTheBandsAndADragSetsOne() throws Exception {
        VideoPlayActivity a = open(0);
        a.findViewById(R.id.lin_equalizer).performClick();
        idle(100);
        ((Spinner) a.findViewById(R.id.spinnergo)).setSelection(2);
        idle(100);
        Equalizer eq = (Equalizer) field(a, "equalizer");
        for (int b = 0; b < 5; b++) {
            assertEquals((b - 2) * 200, eq.getBandLevel((short) b));
            // Each seek bar holds level + 1500, mapping -1500..1500 mB onto 0..3000.
            assertEquals((b - 2) * 200 + 1500, ((SeekBar) a.findViewById(BANDS[b])).getProgress());
        }
        SeekBar band4 = a.findViewById(R.id.equilizer_Band4);
        long now = SystemClock.uptimeMillis();
        // Touch a quarter of the height from the top of a vertical bar whose top is the maximum.
        band4.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, band4.getHeight() / 4f, 0));
        // 3000 * 3 / 4 = 2250, and 2250 - 1500 = 750 mB on band index 3.
        assertEquals(2250, band4.getProgress()); // a quarter down from the top
        assertEquals(750, eq.getBandLevel((short) 3));
    }

    /** Opening the player shows each band's own level and changes none. */
    @Test
    public void openingThePlayerLeavesTheEqualizerFlat() throws Exception {
        // Built without open, so no surfaceCreated runs and the state right after setup is
        // checked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("position", 0).putExtra("type", "folder").putExtra("Data", list);
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        Equalizer eq = (Equalizer) field(a, "equalizer");
        for (int b = 0; b < 5; b++) {
            // 1500 is the middle of the bar, the position of a 0 mB level.
            assertEquals("band " + b, 1500, ((SeekBar) a.findViewById(BANDS[b])).getProgress());
            assertEquals("band " + b, 0, eq.getBandLevel((short) b));
        }
    }

    @Test
    public void swipesSetVolumeSeekAndBrightness() throws Exception {
        VideoPlayActivity a = open(0);
        View main = a.findViewById(R.id.main_layout);
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        MediaPlayer player = VideoPlayActivity.mediaPlayer;
        swipe(main, 250, 300, 250, 200); // the first swipe after opening: straight up on the right half
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume is read back from AudioManager's music stream, which the seek bar must
        // mirror.
        assertTrue(volume > 0);
        assertEquals(volume, ((SeekBar) a.findViewById(R.id.volume_seek)).getProgress());
        assertEquals(R.drawable.volume_on, image(main.getRootView(), R.id.volume));
        // A drag far enough down drives the stream volume to 0 and switches the icon.
        swipe(main, 250, 100, 255, 460); // far down
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_off, image(main.getRootView(), R.id.volume));

        main.getRootView().findViewById(R.id.start).performClick(); // pause, so the position holds
        int at = player.getCurrentPosition();
        swipe(main, 100, 300, 140, 302); // 40 px right: 40 * 100 / 2 ms on
        idle(10);
        // 40 px right gives 40 * 100 / 2 = 2000 ms forward on the paused player.
        assertEquals(at + 2000, player.getCurrentPosition());
        // The volume swipes went to the music stream, leaving the player's own volume at 1.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        // On the left half a vertical drag sets brightness instead of volume.
        swipe(main, 50, 300, 55, 200); // up on the left half
        assertEquals(10, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // The window attribute takes a 0..1 fraction, so the setting of 10 appears as 10 / 255.
        assertEquals(10 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        // Touches that reach the activity itself: without the write-settings grant the brightness
        // swipe asks for it and leaves the setting; a swipe ending there seeks by its own 40 px.
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        touch(a, MotionEvent.ACTION_DOWN, 50, 300);
        touch(a, MotionEvent.ACTION_MOVE, 55, 200);
        // The setting stays at 10 from the earlier swipe, and the permission dialog shows instead.
        assertEquals(10, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        touch(a, MotionEvent.ACTION_UP, 55, 200);
        at = player.getCurrentPosition();
        touch(a, MotionEvent.ACTION_DOWN, 100, 300);
        touch(a, MotionEvent.ACTION_UP, 140, 302);
        idle(10);
        // The seek works through the activity's onTouchEvent too, again 2000 ms for 40 px.
        assertEquals(at + 2000, player.getCurrentPosition());
    }

    private static void touch(VideoPlayActivity a, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void timesShowHoursOnlyWhenThereAreAny() {
        // 3725000 ms is 3725 s, 1 h 2 min 5 s; 125000 ms has no hours, so only minutes and seconds
        // show, minutes padded to two digits.
        assertEquals("1:02:05", VideoAdapter.formatDuration(3725000));
        assertEquals("02:05", VideoAdapter.formatDuration(125000));
        assertEquals("", VideoAdapter.formatDuration(-1000)); // the -1 second branch
        assertEquals("1:02:05", VideoPlayActivity.formatTime(3725000));
        // 125999 ms is cut to 125 s, not rounded up to 2:06.
        assertEquals("02:05", VideoPlayActivity.formatTime(125999));
    }

    /**
     * Seek bar ids in band order, so BANDS[b] shows band index b.
     */
    private static final int[] BANDS = {R.id.equilizer_Band1, R.id.equilizer_Band2, R.id.equilizer_Band3,
            R.id.equilizer_Band4, R.id.equilizer_Band5};

    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // Down and up 20 ms apart at one point, then 400 ms of idle so delayed tap handling has
        // run.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 160, 200, 0));
        idle(400);
    }

    /**
     * Down, one move to the end point 20 ms later, then up there at 40 ms.
     */
    private static void swipe(View v, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // on VideoPlayActivity.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The device's equalizer as the platform reports it: five bands over -1500..1500 mB, flat until
     * set, and preset p setting band b to (b - 2) * p * 100 mB. Robolectric's own answers a 0..0
     * range and fails reading a band level that was never set.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Packs ints in native order, the layout Equalizer uses for parameter keys; rewind sets
         * the position back to 0 so equals compares all the bytes.
         */
        private static ByteBuffer ints(int... values) {
            ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.nativeOrder());
            for (int v : values) b.putInt(v);
            return (ByteBuffer) b.rewind();
        }

        private static ByteBuffer shorts(int... values) {
            ByteBuffer b = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
            for (int v : values) b.putShort((short) v);
            return (ByteBuffer) b.rewind();
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            if (param.equals(ints(Equalizer.PARAM_LEVEL_RANGE))) return Optional.of(shorts(-1500, 1500));
            // A band-level query is 8 bytes, the parameter id then the band index; rebuilding the
            // key with the index read at offset 4 makes it match for any band and answer 0.
            if (param.limit() == 8 && param.equals(ints(Equalizer.PARAM_BAND_LEVEL, param.order(ByteOrder.nativeOrder()).getInt(4)))) {
                return Optional.of(shorts(0));
            }
            return super.getDefaultParameter(param);
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Setting a preset writes all five bands as (b - 2) * preset * 100 mB, so preset 2
            // gives band 0 -400.
            if (ByteBuffer.wrap(param, 0, psize).equals(ints(Equalizer.PARAM_CURRENT_PRESET))) {
                int preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort();
                for (int band = 0; band < 5; band++) {
                    super.native_setParameter(8, ints(Equalizer.PARAM_BAND_LEVEL, band).array(), 2,
                            shorts((band - 2) * preset * 100).array());
                }
            }
            // The preset itself is still stored after the bands.
            return super.native_setParameter(psize, param, vsize, value);
        }
    }
}
