/*
 * Drives PlayBackActivity under Robolectric. Recordings are files in a DCIM subfolder, optional
 * JSON dB histories sit in a Documents subfolder, and each activity is started with "uri" and
 * "name" extras. record makes sparse files whose durations are registered on the shadow metadata
 * retriever, for size and details checks. video copies a real MP4 resource so that the player
 * actually plays. Time moves through the paused main looper's clock using idle and play, which
 * also sleeps briefly so the player's own thread keeps pace. The tests cover the status bar,
 * swipes, scrubbing, the details sheet, share and delete, level-meter replay, the USB monitor
 * level and rotation.
 */
package jp.co.galsalin.handyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.providers.media.MediaProvider;
import com.google.android.exoplayer2.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.settings.AppPreferences;
import app.usb.MicState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayBackActivityTest {
    private Context context;
    private File dcim;
    private ActivityController<PlayBackActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPreferences.INSTANCE.initPreferences(context);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The accelerometer has to exist before the activity starts, so that it can register a
        // listener and tilt has someone to deliver readings to.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/ZOOMHandyShare");
        // Robolectric's external storage starts empty, so the recordings folder must be created
        // first.
        dcim.mkdirs();
    }

    private File record(String name, long size, long durationMs, long modified) throws IOException {
        File file = new File(dcim, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing any data, so cases as large as 3 GB cost
            // nothing.
            out.setLength(size);
        }
        file.setLastModified(modified);
        String duration = String.valueOf(durationMs);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        // Builds a content URI whose id is the path's hashCode read as an unsigned 32-bit value;
        // for example, a hashCode of -1 becomes 4294967295. The duration is then found whether the
        // activity reads the file URI or this content URI.
        Uri content = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(file.getPath().hashCode() & 0xFFFFFFFFL));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, content), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return file;
    }

    /** A real 10 s recording (160x120 H.264 + AAC), which ExoPlayer plays. */
    static File video(File folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        // The resource must be on the test classpath. If it is missing, the stream is null and the
        // copy throws.
        try (InputStream in = PlayBackActivityTest.class.getResourceAsStream("/sample.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Modification times decide the order of the recordings.
        file.setLastModified(modified);
        return file;
    }

    /** A dB history of 400 entries at the same levels. */
    private void history(String name, int left, int right) throws IOException {
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents/ZOOMHandyShare");
        docs.mkdirs();
        try (FileWriter out = new FileWriter(new File(docs, name))) {
            // Writes one JSON array. For example, with left -10 and right -20 it is
            // [{"dbL":-10,"dbR":-20},...] repeated 400 times.
            out.write("[" + String.join(",", java.util.Collections.nCopies(400, "{\"dbL\":" + left + ",\"dbR\":" + right + "}")) + "]");
        }
    }

    /** Three recordings, c newest; only c has a dB history. */
    private void threeRecordings() throws IOException {
        // Timestamps 1e9 ms apart make c the newest, then b, then a.
        video(dcim, "a.mp4", 1_000_000_000L);
        video(dcim, "b.mp4", 2_000_000_000L);
        video(dcim, "c.mp4", 3_000_000_000L);
        history("c.txt", -10, -20);
    }

    private PlayBackActivity start(String name) {
        Intent intent = new Intent(context, PlayBackActivity.class)
                .putExtra("uri", Uri.fromFile(new File(dcim, name)).toString()).putExtra("name", name);
        // setup takes the activity through create, start and resume. idle(0) then runs tasks that
        // were posted during that.
        controller = Robolectric.buildActivity(PlayBackActivity.class, intent).setup();
        idle(0);
        return controller.get();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the player's own thread keep up while the clock moves. */
    static void play(long ms) throws InterruptedException {
        // Each step is 20 ms of looper time for 2 ms of real sleep. For example, play(3000) is 150
        // steps, about 300 ms of real time.
        for (long step = 0; step < ms; step += 20) {
            Thread.sleep(2);
            idle(20);
        }
    }

    /** Plays until the player has started, at most 4 s of clock and of real time. */
    private static void untilPlaying(PlayBackActivity activity) throws InterruptedException {
        // Up to 200 rounds of 18 ms sleep plus 20 ms of clock, about 4 s on both clocks. If the
        // player never starts, it returns without failing. The extra step afterwards lets one more
        // round of playback run.
        for (int i = 0; i < 200 && !activity.getPlayer().isPlaying(); i++) {
            Thread.sleep(18);
            play(20);
        }
        play(20);
    }

    /** Waits up to 2 s for the level timer's thread to show the left level; returns the meter's levels. */
    private static float[] untilLeftLevel(PlayBackActivity activity, float level) throws InterruptedException {
        // Keeps the meter's own array, so the caller later sees values the timer thread writes
        // after this returns. Polls for at most 100 × 20 ms with an exact float comparison and
        // returns without failing if the level never shows.
        float[] levels = activity.getAudioMeterView().levels;
        for (int i = 0; i < 100 && levels[0] != level; i++) {
            Thread.sleep(20);
        }
        return levels;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // The down time and the event time are both time. The event is recycled after dispatch
        // because obtain draws from a shared pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Flings across the video and returns the slide animation it started, if any. */
    private static Animation fling(PlayBackActivity activity, float dx) {
        View video = activity.findViewById(R.id.exoplayer_view);
        long t = SystemClock.uptimeMillis();
        // Down at (160, 60), halfway at 20 ms and the end at 40 ms. For dx = 150 that is 150 px in
        // 40 ms, fast enough to count as a fling.
        touch(video, MotionEvent.ACTION_DOWN, 160, 60, t);
        MotionEvent move = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160 + dx / 2, 60, 0);
        video.dispatchTouchEvent(move);
        MotionEvent up = MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 160 + dx, 60, 0);
        video.dispatchTouchEvent(up);
        // The animation is read before idle(0) runs the posted work that follows the gesture.
        Animation slide = video.getAnimation();
        idle(0);
        return slide;
    }

    private static String text(PlayBackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String sheetText(int id) {
        idle(0);
        // Idles first so that a sheet shown through posted work exists before the latest dialog is
        // read.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void playsShowsTheNameThatHidesAfterFiveSecondsFollowsTimeAndPausesOnACall() throws Exception {
        threeRecordings();
        PlayBackActivity activity = start("c.mp4");
        View statusBar = activity.findViewById(R.id.rl_playerStatusBar);
        assertTrue(activity.getPlayer().getPlayWhenReady());
        assertEquals("c.mp4", text(activity, R.id.tvVideoName));
        assertEquals(View.VISIBLE, statusBar.getVisibility());

        // After 3 s of clock the 10 s clip is expected to show 00:00:02 elapsed and 00:00:07 in
        // mDuration, with the status bar still visible. By 5 s the bar is expected to be hidden.
        play(3000);
        assertEquals("00:00:02", text(activity, R.id.startTime));
        assertEquals("00:00:07", text(activity, R.id.mDuration));
        play(2000);
        assertEquals(View.INVISIBLE, statusBar.getVisibility());

        View video = activity.findViewById(R.id.exoplayer_view);
        long t = SystemClock.uptimeMillis();
        touch(video, MotionEvent.ACTION_DOWN, 160, 60, t);
        touch(video, MotionEvent.ACTION_UP, 160, 60, t + 50);
        // A 400 ms idle is longer than the platform double-tap timeout, so a single-tap handler
        // gets the chance to fire.
        idle(400);
        assertEquals(View.VISIBLE, statusBar.getVisibility());

        // The "callReceiveEvent" local broadcast is expected to stop play-when-ready.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("callReceiveEvent"));
        idle(0);
        assertFalse(activity.getPlayer().getPlayWhenReady());
    }

    @Test
    public void swipesMoveBetweenRecordingsNewestFirstAndStayAtTheEnds() throws IOException {
        threeRecordings();
        PlayBackActivity activity = start("c.mp4");
        assertEquals(3, activity.getVideoList().size());

        // Flinging right on the newest recording is expected to do nothing: no animation and the
        // same name. A negative dx moves to older recordings, and the third left fling at "a"
        // stays at index 2.
        assertNull(fling(activity, 150));
        assertEquals("c.mp4", text(activity, R.id.tvVideoName));
        assertNotNull(fling(activity, -150));
        assertEquals("b.mp4", text(activity, R.id.tvVideoName));
        fling(activity, -150);
        fling(activity, -150);
        assertEquals("a.mp4", text(activity, R.id.tvVideoName));
        assertEquals(2, activity.getCurrentPlayingVideoPos());
        fling(activity, 150);
        assertEquals("b.mp4", text(activity, R.id.tvVideoName));
        assertTrue(activity.getPlayer().getPlayWhenReady());
    }

    @Test
    public void scrubbingSeeksShowsAFrameAndTheTimesAndResumesOnRelease() throws Exception {
        threeRecordings();
        Uri uri = Uri.fromFile(new File(dcim, "b.mp4"));
        PlayBackActivity activity = start("b.mp4");
        // Two pause and resume cycles come first so that playback is checked after lifecycle
        // churn.
        controller.pause().resume().pause().resume();
        untilPlaying(activity);
        // A one-element array lets the anonymous listener count seeks.
        int[] seeks = {0};
        activity.getPlayer().addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                seeks[0] += reason == Player.DISCONTINUITY_REASON_SEEK ? 1 : 0;
            }
        });
        View bar = activity.findViewById(R.id.exo_progress);
        FrameLayout preview = activity.findViewById(R.id.previewFrameLayout);
        // A quarter of the bar on the 10 s clip is about 2.5 s, so the whole-second check below
        // expects 2. The down at x - 8 must already cause one seek and pause playback.
        float x = bar.getWidth() / 4f;
        long t = SystemClock.uptimeMillis();

        touch(bar, MotionEvent.ACTION_DOWN, x - 8, 4, t);
        assertEquals(1, seeks[0]);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertFalse(activity.getPlayer().getPlayWhenReady());
        touch(bar, MotionEvent.ACTION_MOVE, x, 4, t + 20);
        long position = activity.getPlayer().getCurrentPosition();
        assertEquals(2, position / 1000);
        // The frame time is position × 1000 because the retriever works in microseconds. The frame
        // is registered only after the move, so the loop below waits up to 100 × 20 ms for the
        // preview to load it.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(context, uri), position * 1000, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        assertEquals("00:00:02", text(activity, R.id.startTime));
        assertEquals("00:00:07", text(activity, R.id.mDuration));
        ImageView frame = (ImageView) preview.getChildAt(0);
        for (int i = 0; i < 100 && frame.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertNotNull(frame.getDrawable());

        touch(bar, MotionEvent.ACTION_UP, x, 4, t + 40);
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertTrue(activity.getPlayer().getPlayWhenReady());
        assertEquals(position, activity.getPlayer().getCurrentPosition());
        // The pending meter step is expected to be position / 48. For example, 2500 ms gives step
        // 52 of the 48 ms replay.
        assertEquals(position / 48, activity.getPendingSeek());
    }

    @Test
    public void detailsShowNameDurationSizeDateAndLocation() throws IOException {
        // 1,572,864 bytes is 1.5 × 1,048,576, expected as "1.50 MB". 3,725,000 ms is 1 h 2 min 5
        // s, expected as 01:02:05.
        File file = record("clip.mp4", 1_572_864, 3_725_000, 1_700_000_000_000L);
        PlayBackActivity activity = start("clip.mp4");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_details));
        assertEquals("clip.mp4", sheetText(R.id.mTvVideoName));
        assertEquals("01:02:05", sheetText(R.id.tvVideoTime));
        assertEquals("1.50 MB", sheetText(R.id.tvVideoSize));
        // The expected date is formatted with the default locale and time zone, so it matches on
        // any machine.
        assertEquals(new SimpleDateFormat("dd MMMM yyyy, kk:mm").format(new Date(1_700_000_000_000L)), sheetText(R.id.mTvCreatedDate));
        assertEquals(file.getPath(), sheetText(R.id.mTvLocation));

        // A content URI with id 1 has no file behind it, so the size is expected to show as "0.00
        // Bytes".
        Intent noRow = new Intent(context, PlayBackActivity.class).putExtra("name", "clip.mp4")
                .putExtra("uri", Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1").toString());
        assertTrue(shadowOf(Robolectric.buildActivity(PlayBackActivity.class, noRow).setup().get()).clickMenuItem(R.id.menu_details));
        assertEquals("0.00 Bytes", sheetText(R.id.tvVideoSize));
    }

    @Test
    public void sizeAndDurationFormats() throws IOException {
        // 1024 bytes is expected to stay in bytes, so the unit changes only above 1024. 1536 bytes
        // gives 1.50 KB, 3 << 30 gives 3.00 GB, and 90,061,000 ms is 25 h 1 min 1 s, showing hours
        // past 24.
        long[][] cases = {{1024, 0}, {1536, 59_000}, {3L << 30, 36_000_000}, {1023, 90_061_000}};
        String[][] expected = {{"1024.00 Bytes", "00:00:00"}, {"1.50 KB", "00:00:59"}, {"3.00 GB", "10:00:00"}, {"1023.00 Bytes", "25:01:01"}};
        for (int i = 0; i < cases.length; i++) {
            record("f" + i + ".mp4", cases[i][0], cases[i][1], 1_000_000_000L);
            shadowOf(start("f" + i + ".mp4")).clickMenuItem(R.id.menu_details);
            assertEquals(expected[i][0], sheetText(R.id.tvVideoSize));
            assertEquals(expected[i][1], sheetText(R.id.tvVideoTime));
        }
    }

    @Test
    public void toTextFileNameKeepsTheTextBeforeTheFirstDot() throws IOException {
        record("a.mp4", 10, 1000, 1_000_000_000L);
        PlayBackActivity activity = start("a.mp4");
        // Everything from the first dot on is replaced with ".txt". A name with no dot keeps all
        // of it, and an empty name gives ".txt". getFileName follows the current recording, a.mp4.
        assertEquals("clip.txt", activity.toTextFileName("clip.v2.mp4"));
        assertEquals("clip.txt", activity.toTextFileName("clip"));
        assertEquals(".txt", activity.toTextFileName(""));
        assertEquals("a.txt", activity.getFileName());
    }

    @Test
    public void shareSendsTheVideoAndDeletePlaysTheNeighbourOrCloses() throws IOException {
        threeRecordings();
        PlayBackActivity activity = start("c.mp4");
        View share = activity.findViewById(R.id.tvShare);
        share.performClick();
        // Sharing is expected to start a chooser that wraps an ACTION_SEND intent carrying the
        // file URI, and to leave the share view disabled until the next resume.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(dcim, "c.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(share.isEnabled());

        // Deleting the newest recording is expected to remove the file and switch to the next one,
        // b.
        activity.findViewById(R.id.tvDelete).performClick();
        idle(0);
        assertFalse(new File(dcim, "c.mp4").exists());
        assertEquals("b.mp4", text(activity, R.id.tvVideoName));

        // b is deleted behind the activity's back. A pause and resume must rescan the folder, land
        // on a and enable sharing again.
        assertTrue(new File(dcim, "b.mp4").delete());
        controller.pause().resume();
        idle(0);
        assertEquals("a.mp4", text(activity, R.id.tvVideoName));
        assertTrue(share.isEnabled());

        // Deleting the only remaining recording is expected to finish the activity.
        activity.findViewById(R.id.tvDelete).performClick();
        assertFalse(new File(dcim, "a.mp4").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void meterReplaysTheHistoryEvery48MsOrStaysResetAndTellsTheUser() throws Exception {
        threeRecordings();
        PlayBackActivity activity = start("c.mp4");
        // c's history holds -10 and -20. In 480 ms the step should advance by more than 3, with
        // ten 48 ms ticks nominal, which leaves slack for a slow thread.
        float[] levels = untilLeftLevel(activity, -10f);
        assertEquals(-10f, levels[0], 0f);
        assertEquals(-20f, levels[1], 0f);
        int step = activity.getPendingSeek();
        Thread.sleep(480);
        assertTrue(activity.getPendingSeek() > step + 3);

        // b has no history, so the meter is expected to be reset to -47.9 with step 0 and a
        // no-audio-file toast.
        fling(activity, -150);
        untilPlaying(activity);
        assertEquals("b.mp4", text(activity, R.id.tvVideoName));
        assertEquals(-47.9f, levels[0], 0f);
        assertEquals(0, activity.getPendingSeek());
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.no_audioFile_available), R.id.custom_toast_text));
    }

    @Test
    public void afterAStopASwipeReplaysTheHistoryOfTheRecordingThatPlays() throws Exception {
        threeRecordings();
        history("b.txt", -30, -40);
        PlayBackActivity activity = start("c.mp4");
        play(200);
        // A full stop and restart cycle runs before the swipe, and the meter must then follow b's
        // own history of -30.
        controller.pause().stop().restart().start().resume();
        untilPlaying(activity);
        fling(activity, -150);
        untilPlaying(activity);
        assertEquals("b.mp4", text(activity, R.id.tvVideoName));
        assertEquals(-30f, untilLeftLevel(activity, -30f)[0], 0f);
    }

    @Test
    public void landscapeLevelBarSendsTheLevelToTheMicAndStoresIt() throws Exception {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A USB microphone is attached and granted through UsbConnectionTest's helpers. The level
        // is preset to 3 so that reading back 9 proves the seek bar stored it.
        shadowOf(usbManager).addOrUpdateUsbDevice(UsbConnectionTest.microphone(5766), true);
        threeRecordings();
        PlayBackActivity activity = start("c.mp4");
        UsbConnectionTest.grantAndConnect(context, activity.getConnectionLiveData());
        AppPreferences.INSTANCE.setMonitorLevel(3);
        ((SeekBar) activity.findViewById(R.id.sb_audio_landscape_playBack)).setProgress(9);
        idle(0);
        // Progress 9 is expected to be queued to the mic as this exact message.
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x28, 9, (byte) 0xF7}, UsbConnectionTest.queued(activity.getConnectionLiveData()));
        assertEquals(9, AppPreferences.INSTANCE.getMonitorLevel());
    }

    @Test
    public void headsetShowsTheLevelBarsOnlyWithAMicAndRotationLaysThemOut() throws IOException {
        threeRecordings();
        PlayBackActivity activity = start("c.mp4");
        View headset = activity.findViewById(R.id.view_headsetPlayBack);
        View portraitBar = activity.findViewById(R.id.sb_audio_portraitPlayBack);
        View landscapeBar = activity.findViewById(R.id.sb_audio_landscape_playBack);
        // With no mic, the headset view is expected to keep the portrait bar hidden and show a
        // no-mic toast.
        headset.performClick();
        assertEquals(View.GONE, portraitBar.getVisibility());
        assertTrue(ShadowToast.showedCustomToast(context.getString(R.string.no_mic_error), R.id.custom_toast_text));

        activity.getConnectionLiveData().postValue(new MicState(true));
        idle(0);
        headset.performClick();
        assertEquals(View.VISIBLE, portraitBar.getVisibility());
        assertEquals(View.GONE, landscapeBar.getVisibility());

        View player = activity.findViewById(R.id.player_container);
        // Landscape is expected to rotate the player to 90° and swap to the landscape bar. Reverse
        // landscape gives 270°, and upside down returns to 0° with the portrait layout.
        tilt(9.8f, 0f);
        assertEquals(90f, player.getRotation(), 0f);
        assertEquals(View.VISIBLE, landscapeBar.getVisibility());
        assertEquals(View.GONE, portraitBar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImgHeadsetPlayBack_landscape).getVisibility());
        tilt(-9.8f, 0f);
        assertEquals(270f, player.getRotation(), 0f);
        tilt(0f, -9.8f);
        assertEquals(0f, player.getRotation(), 0f);
        assertEquals(View.VISIBLE, portraitBar.getVisibility());
        assertEquals(View.GONE, landscapeBar.getVisibility());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ImgHeadsetPlayBack_landscape).getVisibility());
        tilt(-9.8f, 0f);
        // Going from reverse landscape to upright must also return the player to 0°.
        tilt(0f, 9.8f);
        assertEquals(0f, player.getRotation(), 0f);

        // Destroying the activity must unregister every sensor listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    /** Sends an accelerometer reading: (9.8, 0) is landscape, (-9.8, 0) reverse landscape, (0, -9.8) upside down. */
    private void tilt(float x, float y) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            // The reading is handed directly to each registered listener. The timestamp stays
            // fixed at 1 for every call.
            listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, 0f}).setTimestamp(1).build());
        }
    }
}
