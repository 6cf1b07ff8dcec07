/*
 * Drives the capture screen's controls (tap to focus, zoom, brightness and camera switching) and
 * checks the request builder, fields and stored preferences they change. Each test opens the
 * screen through CaptureScreenTest.open after setUp has cleared Dexter's static state, added the
 * back camera and granted permissions. Tests that switch cameras add a front one first.
 */
package jp.co.galsalin.handyshare;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.main.ViewIds;
import app.settings.AppPreferences;
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: each control changes the request that the capture screen builds, on a 4000x3000
 * camera with 4x zoom and AE compensation -12..12.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureControlsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Dexter is reset before anything can start a permission request.
     */
    @Before
    public void setUp() {
        CaptureScreenTest.resetDexter();
        CaptureScreenTest.addBackCamera(app);
        shadowOf(app).grantPermissions(CaptureScreenTest.PERMISSIONS);
    }

    @Test
    public void aTapTriggersAutofocusAroundIt() {
        CaptureScreenActivity activity = CaptureScreenTest.open();
        View preview = activity.findViewById(R.id.textureView);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and point make a tap at the preview's centre.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, preview.getWidth() / 2f, preview.getHeight() / 2f, 0));
        CaptureRequest request = activity.captureRequestBuilder.build();
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_START, (int) request.get(CaptureRequest.CONTROL_AF_TRIGGER));
        assertSame(activity.focusRequestTag, request.getTag());
        MeteringRectangle area = request.get(CaptureRequest.CONTROL_AF_REGIONS)[0];
        // The centre of the 4000x3000 array is (2000, 1500), and the region spans 100 each way,
        // giving 1900..2100 by 1400..1600.
        assertEquals(new Rect(1900, 1400, 2100, 1600), area.getRect());
        // One tap is counted once and leaves focusInProgress set.
        assertEquals(1, activity.touchCount);
        assertTrue(activity.focusInProgress);
    }

    @Test
    public void zoomCropsThePreviewAndTheRecording() {
        CaptureScreenActivity activity = CaptureScreenTest.open();
        activity.findViewById(ViewIds.tvZoomRange).performClick();
        assertTrue(activity.isZoomMode);
        // Clicking the zoom label enters zoom mode and shows the zoom bar, whose full progress is
        // 4x.
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.relLayoutZoomBar).getVisibility());
        SeekBar zoom = activity.findViewById(ViewIds.seekBarZoom);
        zoom.setProgress(zoom.getMax());
        // At 4x the crop is a quarter of each side, 1000x750, centred: left is (4000 - 1000) / 2 =
        // 1500 and top is (3000 - 750) / 2 = 1125.
        Rect crop = new Rect(1500, 1125, 2500, 1875);
        assertEquals(crop, activity.captureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
        assertEquals("4.0x", ((TextView) activity.findViewById(ViewIds.middleTxtZoomRange)).getText().toString());
        assertEquals("4.0x", ((TextView) activity.findViewById(ViewIds.txtMaxZoomRatio)).getText().toString());

        activity.findViewById(R.id.imgRecord).performClick();
        // The crop must survive the request that recording builds.
        CaptureRecordingTest.waitForSession(activity);
        assertTrue(activity.isRecording);
        assertEquals(crop, activity.captureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
        // Stops the recording so that no recorder is left running after the test.
        activity.findViewById(R.id.imgRecord).performClick();
    }

    @Test
    public void brightnessSetsTheExposureCompensation() {
        CaptureScreenActivity activity = CaptureScreenTest.open();
        SeekBar brightness = activity.findViewById(R.id.sbBrightness);
        // The bar spans the compensation range, 12 - (-12) = 24 steps, so progress 24 means +12.
        assertEquals(24, brightness.getMax());
        brightness.setProgress(24);
        assertEquals(12, activity.exposureCompensation);
        assertEquals(12, (int) activity.captureRequestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
    }

    @Test
    public void switchesToTheFrontCamera() {
        // A front camera offering only 1280x720 is added under id 1 before the screen opens.
        CaptureScreenTest.addCamera(app, "1", CameraCharacteristics.LENS_FACING_FRONT, new Size(1280, 720));
        CaptureScreenActivity activity = CaptureScreenTest.open();
        activity.findViewById(ViewIds.imgRotateCamera).performClick();
        CaptureRecordingTest.waitForSession(activity);
        assertTrue(AppPreferences.INSTANCE.isFrontCamOpened());
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, (int) activity.cameraCharacteristics.get(CameraCharacteristics.LENS_FACING));
        // The front camera's only size becomes the preview size.
        assertEquals(new Size(1280, 720), activity.previewSize);
        assertTrue(activity.captureSession != null);
    }

    @Test
    public void storesWhatEachCameraOffers() {
        CaptureScreenTest.addCamera(app, "1", CameraCharacteristics.LENS_FACING_FRONT, new Size(1280, 720));
        CaptureScreenActivity activity = CaptureScreenTest.open();
        // The flag is read straight from the shared preferences under its key.
        assertTrue(AppPreferences.preferences.getBoolean(AppPreferences.isBackCamFirstTimeExecuted.getFirst(), false));
        // 720p and 1080p come from the back camera's two sizes, and 24 and 30 fps from its target
        // ranges. 4K and 60 fps are absent.
        assertTrue(AppPreferences.INSTANCE.getBackCamHas1080pAvailable());
        assertTrue(AppPreferences.INSTANCE.getBackCamHas720pAvailable());
        assertFalse(AppPreferences.INSTANCE.getBackCamHas4KAvailable());
        assertTrue(AppPreferences.INSTANCE.getBack24Fps());
        assertTrue(AppPreferences.INSTANCE.getBack30Fps());
        assertFalse(AppPreferences.INSTANCE.getBack60Fps());

        activity.findViewById(ViewIds.imgRotateCamera).performClick();
        CaptureRecordingTest.waitForSession(activity);
        // The front camera offers only 720p. Its size is stored as width 720 and height 1280, the
        // reverse of the Size's order.
        assertFalse(AppPreferences.INSTANCE.getFrontCamHas1080pAvailable());
        assertEquals(720, AppPreferences.INSTANCE.getFrontCamWidth());
        assertEquals(1280, AppPreferences.INSTANCE.getFrontCamHeight());
    }
}
