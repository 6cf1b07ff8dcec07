/*
 * Builds the capture screen under Robolectric and checks how it starts. It covers views and
 * fields, the preview on the back camera, the permission sheet when Dexter's request is denied,
 * the layout's rotation by orientation band, the buttons' target screens, and a USB microphone
 * arriving and leaving. Its static helpers are shared by the other capture tests and by StartApp.
 * Each test gets the back camera from setUp, grants permissions itself, then calls open, which
 * gives the texture view a surface before start so the preview can begin.
 */
package jp.co.galsalin.handyshare;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.widget.SeekBar;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.main.MainApplication;
import app.main.ViewIds;
import jp.co.galsalin.handyshare.activities.GalleryActivity;
import app.settings.AppPreferences;
import jp.co.galsalin.handyshare.util.AutoFitTextureView;
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;
import jp.co.galsalin.handyshare.view.activities.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 3: the capture screen on a back camera added to Robolectric's camera manager.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest {
    /**
     * This is everything the screen asks for through Dexter; aDeniedPermissionShowsTheSheet grants
     * only CAMERA to make it ask.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * A camera with a 4000x3000 active array, 4x digital zoom, AE compensation -12..12 and 24 and
     * 30 fps.
     */
    @SuppressWarnings("unchecked")
    static void addCamera(Context context, String id, int facing, Size... sizes) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        // Only the given sizes are offered as outputs; with none, the map lists no sizes.
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        // The active array is the frame that crop and focus rectangles are measured in.
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(24, 24), new Range<>(30, 30)});
        // The camera is registered with the camera manager under id, so the screen finds it by
        // listing cameras.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    static void addBackCamera(Context context) {
        // Id 0 offers 1280x720 and 1920x1080, and the screen previews at the larger one.
        addCamera(context, "0", CameraCharacteristics.LENS_FACING_BACK, new Size(1280, 720), new Size(1920, 1080));
    }

    /**
     * Opens the screen with its texture view given a surface, as the window compositor would.
     */
    static CaptureScreenActivity open() {
        ActivityController<CaptureScreenActivity> controller = Robolectric.buildActivity(CaptureScreenActivity.class).create();
        ((AutoFitTextureView) controller.get().findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(false));
        // The screen is created first, then started, resumed and made visible. The surface set in
        // between lets the preview start on resume.
        CaptureScreenActivity activity = controller.start().resume().visible().get();
        // The background looper exists only if the screen started its thread. It is idled twice so
        // that work queued during the first pass also runs.
        if (activity.backgroundHandler != null) {
            shadowOf(activity.backgroundHandler.getLooper()).idle();
            shadowOf(activity.backgroundHandler.getLooper()).idle();
        }
        // The main looper then runs what the camera posted back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Dexter keeps its instance, and a request another test left open, in a static field.
     */
    static void resetDexter() {
        // This is called before each capture test opens the screen.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    @Before
    public void setUp() {
        resetDexter();
        addBackCamera(app);
    }

    @Test
    public void opensWithItsParts() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Preferences are initialised so the monitor level can be stored before the screen reads
        // it on opening.
        AppPreferences.INSTANCE.initPreferences(app);
        AppPreferences.INSTANCE.setMonitorLevel(7);
        CaptureScreenActivity activity = open();
        // The stored level 7 appears on both the portrait and the landscape audio bars.
        assertEquals(7, ((SeekBar) activity.findViewById(ViewIds.sb_audio_portrait)).getProgress());
        assertEquals(7, ((SeekBar) activity.findViewById(ViewIds.sb_audio_landscape)).getProgress());
        assertNotNull(activity.captureViewModel);
        assertNotNull(activity.connectionLiveData);
        assertNotNull(activity.permissionBottomSheet);
        assertNotNull(activity.audioLevelView);
        assertNotNull(activity.recTimeIconLandscape);
        assertTrue(activity.permissionsGranted);
    }

    @Test
    public void previewRunsOnTheBackCamera() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        CaptureScreenActivity activity = open();
        assertNotNull(activity.captureSession);
        // The larger of the back camera's two sizes is chosen.
        assertEquals(new Size(1920, 1080), activity.previewSize);
        AutoFitTextureView textureView = activity.findViewById(R.id.textureView);
        // The texture view's ratio is the size turned for portrait: 1080 wide and 1920 high.
        assertEquals(1080, textureView.ratioWidth);
        assertEquals(1920, textureView.ratioHeight);
    }

    @Test
    public void aDeniedPermissionShowsTheSheet() {
        // Only CAMERA is granted, so Dexter starts its activity to ask for the rest.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureScreenActivity activity = open();
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity request = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        // The request's permissions include READ_PHONE_STATE, which the grant left out.
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        // Every permission asked for comes back denied.
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, asked, denied(asked.length));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.permissionsGranted);
        // isAdded shows that the sheet's fragment is attached to the screen.
        assertTrue(activity.permissionBottomSheet.isAdded());
    }

    static int[] denied(int count) {
        // Returns one PERMISSION_DENIED per requested permission, matching the length that
        // onRequestPermissionsResult expects.
        int[] results = new int[count];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        return results;
    }

    @Test
    public void eachBandLaysTheScreenOut() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        CaptureScreenActivity activity = open();
        // Each orientation maps to a rotation: 90 to 270, 20 and 330 to 0, 180 to 180 and 270 to
        // 90, so 330 falls in the upright band.
        int[] orientations = {90, 20, 180, 270, 330};
        float[] angles = {270f, 0f, 180f, 90f, 0f};
        for (int i = 0; i < orientations.length; i++) {
            activity.orientationListener.onOrientationChanged(orientations[i]);
            assertEquals(angles[i], activity.lastRotation, 0f);
        }
        // After 330 the settings button is upright; at 270 it turns to 90 degrees.
        assertEquals(0f, activity.findViewById(ViewIds.tvSetting).getRotation(), 0f);
        // With no USB microphone attached, the headset icon and the mic status stay hidden.
        assertEquals(View.GONE, activity.findViewById(ViewIds.ImgHeadset).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.cl_micStatus_am7MsWidth).getVisibility());
        activity.orientationListener.onOrientationChanged(270);
        assertEquals(90f, activity.findViewById(ViewIds.tvSetting).getRotation(), 0f);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        CaptureScreenActivity activity = open();
        activity.findViewById(ViewIds.tvSetting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(ViewIds.mTvGallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With no recording yet, clicking the previous-record thumbnail shows a toast.
        activity.findViewById(ViewIds.tvPreviousRecord).performClick();
        assertNotNull(ShadowToast.getLatestToast());
    }

    /**
     * The connection is posted by hand with the settings command marked as sent (pendingIndex 1):
     * Robolectric's UsbRequest.queue waits for incoming data, so a real send would block.
     */
    @Test
    public void followsTheMicrophone() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice mic = UsbConnectionTest.microphone(5766);
        // The device is added with permission granted, before the screen opens, so the mic status
        // shows from the start.
        shadowOf(usbManager).addOrUpdateUsbDevice(mic, true);
        CaptureScreenActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.cl_micStatus_am7MsWidth).getVisibility());
        MainApplication.pendingIndex = 1;
        // Setting the connection state to true enables audio and shows the portrait audio meter.
        activity.connectionLiveData.usbConnectionState.setValue(true);
        assertTrue(activity.isAudioEnabled);
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.audiometer_potrait).getVisibility());

        shadowOf(usbManager).removeUsbDevice(mic);
        // The detach broadcast is delivered on the main looper, and idling runs the screen's
        // receiver.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.hasAudio);
        assertFalse(activity.isAudioEnabled);
        assertEquals(View.GONE, activity.findViewById(ViewIds.ImgHeadset).getVisibility());
        // Detaching also returns pendingIndex to -1, undoing the 1 set above.
        assertEquals(-1, MainApplication.pendingIndex);
    }
}
