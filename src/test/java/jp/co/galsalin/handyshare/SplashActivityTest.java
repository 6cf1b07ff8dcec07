/*
 * Checks SplashActivity's timed hand-off on Robolectric: once delayMillis has passed it starts
 * CaptureScreenActivity and finishes, while pausing it first means no activity is started. Both
 * tests wait on the wall clock with Thread.sleep instead of advancing the main looper.
 */
package jp.co.galsalin.handyshare;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;
import jp.co.galsalin.handyshare.view.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensCaptureScreenAfterItsDelay() throws Exception {
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = null;
        // Polls every 50 ms, at most 100 times (about 5 s). If nothing starts, next stays null and
        // the class check below throws.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertTrue(System.currentTimeMillis() - start >= splash.delayMillis);
        assertEquals(CaptureScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashCancelsTheSwitch() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause();
        // This fixed 3500 ms wait only shows the cancel if delayMillis is shorter than that.
        Thread.sleep(3500);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
