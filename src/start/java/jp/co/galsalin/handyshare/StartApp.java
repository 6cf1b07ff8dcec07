/*
 * A single JUnit test method walks the screens in order, reaching each one through the button or
 * intent the one before it produces, so a failure at any step stops the walk. The helpers drive
 * the paused main looper and the camera's background looper by hand, and every step is followed by
 * an idle before its results are read. Between starting and stopping the recording, the method
 * plants the video file, a frame and duration metadata, which the later screens then read.
 */
package jp.co.galsalin.handyshare;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.main.ViewIds;
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;
import jp.co.galsalin.handyshare.view.activities.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: MainApplication, then the launcher
 * (SplashActivity), then the screens a user reaches from there. Prints which screen is showing and
 * writes a PNG of each one under target/screens. Not a test: run it with the README's start command.
 * The device is a back camera on Robolectric's camera manager and a microphone whose level swings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h800dp-port-xhdpi", shadows = StartApp.Microphone.class)
public class StartApp {

    /**
     * The path is relative to the working directory; show writes each PNG here.
     */
    static final File SCREENS = new File("target/screens");

    /** The recorder's microphone: a level that swings over time. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * The level swings between 1000 and 31000 with a period of about 942 ms (2π × 150), driven
         * by the wall clock.
         */
        @Implementation
        protected int getMaxAmplitude() {
            return (int) (16000 + 15000 * Math.sin(System.currentTimeMillis() / 150.0));
        }
    }

    /**
     * Exits with 1 if the test failed, after printing each failure's stack trace.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The directory must exist before show writes its first file.
        SCREENS.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the camera are put in place before any activity is built.
        shadowOf(app).grantPermissions(CaptureScreenTest.PERMISSIONS);
        CaptureScreenTest.addBackCamera(app);
        // Registers the media provider under the MediaStore authority so that content calls reach
        // it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Internal storage is measured at the device's /storage/emulated.
        new File("/storage/emulated").mkdirs();

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");
        Intent next = null;
        // Polls up to 100 times at 50 ms, about 5 s in all, for the splash screen to start its
        // next screen.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }

        // The window system gives the preview its surface between create and start.
        ActivityController<CaptureScreenActivity> controller = Robolectric.buildActivity(CaptureScreenActivity.class, next).create();
        CaptureScreenActivity capture = controller.get();
        capture.<android.view.TextureView>findViewById(R.id.textureView).setSurfaceTexture(new SurfaceTexture(false));
        controller.start().resume().visible();
        // Lets the camera open and the preview session start before the picture is taken.
        idleCamera(capture);
        show(capture, "capture");
        System.out.println("  preview " + capture.previewSize + ", session " + (capture.captureSession != null));

        // 90 turns the layout for landscape, and the later 330 returns the rotation to 0.
        capture.orientationListener.onOrientationChanged(90);
        show(capture, "capture-landscape");
        capture.orientationListener.onOrientationChanged(330);

        // Settings: safe mode on, so the meter follows the recorder's level.
        Activity settings = open(capture, ViewIds.tvSetting, "settings");
        settings.findViewById(R.id.switchSafeMode).performClick();
        System.out.println("  safe mode switched on");
        settings.finish();

        capture.findViewById(R.id.imgRecord).performClick();
        idleCamera(capture);
        System.out.println("Recording: " + capture.isRecording + " to " + capture.videoPath);
        // Four real 500 ms waits let the recording timer tick and let the Microphone level move
        // between readings.
        for (int i = 0; i < 4; i++) {
            idle(500);
            System.out.println("  remaining " + capture.storageTimerText + ", meter " + capture.audioLevelView.levels[0] + " dB");
        }
        show(capture, "recording");
        // What the recorder and its encoder would have made of the recording: a real 10 s video.
        File video = new File(capture.videoPath);
        PlayBackActivityTest.video(video.getParentFile(), video.getName(), System.currentTimeMillis());
        // A solid 90x160 frame is registered at time 0 for the recording's path, which is what the
        // thumbnail shows.
        Bitmap frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, 120, 200));
        ShadowMediaMetadataRetriever.addFrame(capture.videoPath, 0, frame);
        // The duration is keyed by the file uri's data source, so a retriever opened on that uri
        // reports 10000 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        capture.findViewById(R.id.imgRecord).performClick();
        idleCamera(capture);
        // The history file has the video's name with .txt in place of .mp4. It is read as a JSON
        // array holding one entry per timer tick.
        File history = new File(Environment.getExternalStorageDirectory(), "Documents/ZOOMHandyShare/" + video.getName().replace(".mp4", ".txt"));
        System.out.println("Stopped: recording " + capture.isRecording + ", history " + history.getName() + " with "
                + new JSONArray(new String(Files.readAllBytes(history.toPath()))).length() + " entries");
        idle(500);
        show(capture, "capture-after-recording");

        Activity playback = open(capture, ViewIds.tvPreviousRecord, "playback");
        System.out.println("  playing " + ((TextView) playback.findViewById(R.id.tvVideoName)).getText());
        SimpleExoPlayer player = ((PlayBackActivity) playback).getPlayer();
        PlayBackActivityTest.play(3000);
        System.out.println("  duration " + player.getDuration() + " ms, position " + player.getCurrentPosition() + " ms");
        show(playback, "playback");
        // The content:// uri that the capture screen passed; the retriever reads no real file here.
        Uri content = Uri.parse(((PlayBackActivity) playback).getMediaUri());
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, content), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // The details dialog is shown through the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(playback).clickMenuItem(R.id.menu_details);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = ShadowDialog.getLatestDialog();
        System.out.println("  details: " + ((TextView) details.findViewById(R.id.tvVideoSize)).getText()
                + ", " + ((TextView) details.findViewById(R.id.tvVideoTime)).getText());
        details.dismiss();
        // The gallery is the last screen, so its picture is the final file written.
        open(capture, ViewIds.mTvGallery, "gallery");
    }

    /**
     * Clicks a button, rebuilds whichever activity it started from the started intent so that its
     * extras arrive, saves a picture and returns the activity. If the click starts nothing, the
     * intent is null and the call throws.
     */
    static Activity open(Activity from, int button, String name) throws Exception {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        show(activity, name);
        return activity;
    }

    /**
     * The background looper runs first because camera callbacks land there and post their results
     * to the main looper.
     */
    static void idleCamera(CaptureScreenActivity capture) {
        shadowOf(capture.backgroundHandler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sleeping lets real time pass, both for the Microphone's wall-clock level and for work on
     * other threads. idleFor then advances the paused main looper by the same span and runs the
     * tasks that fell due.
     */
    static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles first so pending layout and drawing are done, then draws the whole decor view into a
     * bitmap of its size. PNG is lossless, so the quality argument of 100 is ignored.
     */
    static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
