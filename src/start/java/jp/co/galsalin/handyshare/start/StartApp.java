package jp.co.galsalin.handyshare.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.galsalin.handyshare.view.activities.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: MainApplication, then the launcher
 * (SplashActivity), then each screen it opens. Prints which screen is showing and writes a PNG of
 * each one under target/screens. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w400dp-h800dp-port-xhdpi")
public class StartApp {

    static final File SCREENS = new File("target/screens");

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "splash");

        // The splash opens the capture screen after its own 3 s delay.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("the splash screen opened no screen");
        }
        Activity capture = Robolectric.buildActivity(classOf(next), next).setup().get();
        show(capture, "capture");
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    static void show(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
