/*
 * Checks recording on the capture screen: the recorder's settings and its release on stop, the
 * per-tick level meter, the storage warning and remaining time, the history file written on stop,
 * and the thumbnail and playback intent of a new recording. The MicRecorder shadow's static
 * amplitude sets the microphone level for every MediaRecorder. RecordTimerTask is run directly to
 * make single ticks, and waitForSession runs the background and main loopers in turn.
 */
package jp.co.galsalin.handyshare;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;

import app.capture.control.RecordTimerTask;
import app.main.ViewIds;
import app.settings.AppPreferences;
import de.hdodenhof.circleimageview.CircleImageView;
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;
import jp.co.galsalin.handyshare.view.customview.WaveformView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: recording on a Robolectric camera; the microphone's level comes from MicRecorder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureRecordingTest.MicRecorder.class)
public class CaptureRecordingTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * A recorder whose microphone reports a set amplitude.
     */
    @Implements(MediaRecorder.class)
    public static class MicRecorder extends ShadowMediaRecorder {
        /**
         * The field is static so a test can set it before the screen creates its recorder. setUp
         * puts it back to 0 because it outlives each test.
         */
        static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    @Before
    public void setUp() {
        CaptureScreenTest.resetDexter();
        CaptureScreenTest.addBackCamera(app);
        shadowOf(app).grantPermissions(CaptureScreenTest.PERMISSIONS);
        // Preferences are initialised before the tests store settings in them.
        AppPreferences.INSTANCE.initPreferences(app);
        MicRecorder.amplitude = 0;
    }

    /**
     * Runs the background looper first, where the camera's callbacks run, then the main looper for
     * what they post.
     */
    static void waitForSession(CaptureScreenActivity activity) {
        shadowOf(activity.backgroundHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsAndStopsWithTheStoredSettings() {
        // These are stored before the record click, which configures the recorder from them.
        AppPreferences.INSTANCE.setVideoResolution("720p");
        AppPreferences.INSTANCE.setVideoFrameRate(24);
        AppPreferences.INSTANCE.setAudioFormatRate(96000);
        AppPreferences.INSTANCE.setAudioSampleRate(44100);
        CaptureScreenActivity activity = CaptureScreenTest.open();
        activity.findViewById(R.id.imgRecord).performClick();
        waitForSession(activity);
        assertTrue(activity.isRecording);
        ShadowMediaRecorder recorder = Shadow.extract(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // 720p gives a video width of 1280.
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(24, recorder.getVideoFrameRate());
        assertEquals(96000, recorder.getAudioEncodingBitRate());
        assertEquals(44100, recorder.getAudioSamplingRate());
        // The file sits under the external storage's DCIM folder and is named with eight digits,
        // an underscore and six digits.
        assertTrue(recorder.getOutputPath().matches(Environment.getExternalStorageDirectory() + "/DCIM/ZOOMHandyShare/\\d{8}_\\d{6}\\.mp4"));

        activity.findViewById(R.id.imgRecord).performClick();
        waitForSession(activity);
        assertFalse(activity.isRecording);
        // Stopping releases the recorder and clears the field, while the capture session stays
        // set.
        assertNull(activity.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNotNull(activity.captureSession);
    }

    /**
     * Without /storage/emulated, internal storage has less than the 300 MiB reserve free and each
     * tick shows the storage dialog instead of a remaining time.
     */
    @Test
    public void eachTickShowsTheLevelAndTheStorageWarning() {
        new File("/storage/emulated").delete();
        // Safe mode is set so that the tick fills the level meter from the recorder.
        AppPreferences.INSTANCE.setSafeMode(true);
        CaptureScreenActivity activity = CaptureScreenTest.open();
        MicRecorder.amplitude = 16384;
        // A recorder is assigned by hand because nothing is recording, and the tick reads its
        // amplitude.
        activity.mediaRecorder = new MediaRecorder(activity);
        // One tick runs directly on the test thread. Its view updates are posted to the main
        // looper, hence the idle that follows.
        new RecordTimerTask(activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        // -6.02 dB is 20·log10(16384 / 32767), half of full scale, and both channels show it.
        assertEquals(-6.02f, activity.audioLevelView.levels[0], 0.01f);
        assertEquals(-6.02f, activity.audioLevelView.peaks[1], 0.01f);
        assertEquals(1, ((WaveformView) activity.findViewById(ViewIds.audioRecordView)).amplitudes.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void remainingTimeAndDbClamp() {
        // The time is in milliseconds. 1,000,000 ms is 1000 s, or 16 min 40 s. 100,000,000 ms is
        // 27 h 46 min 40 s, with the hours not wrapped at 24.
        assertEquals("00:16:40", CaptureScreenActivity.formatRemainingTime(null, 1000000f));
        assertEquals("27:46:40", CaptureScreenActivity.formatRemainingTime(null, 100000000f));
        AppPreferences.INSTANCE.setSafeMode(true);
        CaptureScreenActivity activity = CaptureScreenTest.open();
        activity.mediaRecorder = new MediaRecorder(activity);
        new RecordTimerTask(activity).run();
        MicRecorder.amplitude = 32767;
        new RecordTimerTask(activity).run();
        // The first tick, at amplitude 0, has no finite log level and is clamped to -48 dB. The
        // second, at full scale 32767, is 0 dB.
        assertEquals(-48.0, activity.dbHistory.optJSONObject(0).optDouble("dbL"), 0);
        assertEquals(0.0, activity.dbHistory.optJSONObject(1).optDouble("dbR"), 0);

        // With the host's disk as internal storage, a tick shows the time that is left.
        new File("/storage/emulated").mkdirs();
        new RecordTimerTask(activity).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The hours take two or more digits.
        assertTrue(((TextView) activity.findViewById(ViewIds.tv_storageTimer)).getText().toString().matches("\\d{2,}:\\d{2}:\\d{2}"));
    }

    @Test
    public void stopWritesOneHistoryEntryATick() throws Exception {
        AppPreferences.INSTANCE.setSafeMode(true);
        CaptureScreenActivity activity = CaptureScreenTest.open();
        activity.findViewById(R.id.imgRecord).performClick();
        waitForSession(activity);
        // Real time passes so that the recording timer ticks more than once before the stop.
        Thread.sleep(300);
        activity.findViewById(R.id.imgRecord).performClick();
        String name = new File(activity.videoPath).getName().replace(".mp4", ".txt");
        File history = new File(Environment.getExternalStorageDirectory(), "Documents/ZOOMHandyShare/" + name);
        JSONArray entries = new JSONArray(new String(Files.readAllBytes(history.toPath())));
        // A tick already running when the timer is cancelled may add one entry after the write.
        assertTrue(entries.length() > 1 && activity.dbHistory.length() - entries.length() <= 1);
        // Each entry holds the right channel's level under dbR.
        assertTrue(entries.getJSONObject(0).has("dbR"));
    }

    @Test
    public void theNewRecordingShowsOnItsThumbnailAndOpens() throws Exception {
        // The media provider is registered so that content calls to MediaStore resolve.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        CaptureScreenActivity activity = CaptureScreenTest.open();
        activity.findViewById(R.id.imgRecord).performClick();
        waitForSession(activity);
        // What the recorder would have written.
        File video = new File(activity.videoPath);
        // The path must exist as a file; its 16 bytes are all zeros.
        Files.write(video.toPath(), new byte[16]);
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The 8x8 frame registered at time 0 is what the thumbnail must show.
        ShadowMediaMetadataRetriever.addFrame(activity.videoPath, 0, frame);
        activity.findViewById(R.id.imgRecord).performClick();
        CircleImageView thumbnail = activity.findViewById(ViewIds.tvPreviousRecord);
        // The thumbnail arrives off the main thread, so this polls up to 50 times at 20 ms, about
        // 1 s, idling the main looper each time.
        for (int i = 0; i < 50 && !(thumbnail.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // sameAs compares the bitmaps' size, config and pixels.
        assertTrue(frame.sameAs(((BitmapDrawable) thumbnail.getDrawable()).getBitmap()));

        thumbnail.performClick();
        Intent playback = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        // The playback screen receives the recording's file name as the name extra.
        assertEquals(video.getName(), playback.getStringExtra("name"));
    }
}
