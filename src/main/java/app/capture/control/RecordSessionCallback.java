package app.capture.control;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.util.Range;

import app.dialogs.DialogHelper;
import app.settings.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;

/**
 * Callback helper for camera captures.
 */
public final class RecordSessionCallback extends CameraCaptureSession.StateCallback {

    /**
     * Activity.
     */
    public final CaptureScreenActivity activity;

    /**
     * Crop region.
     */
    public final Rect cropRegion;

    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "session");
        activity.captureSession = cameraCaptureSession;

        int frameRate;
        // Set video frame rate value.
        if (AppPreferences.INSTANCE.isFrontCamOpened()) {
            frameRate = AppPreferences.INSTANCE.getFrontCameraVideoFrameRate();
        } else {
            frameRate = AppPreferences.INSTANCE.getVideoFrameRate();
        }

        // CONTROL_MODE 2 is USE_SCENE_MODE, which lets the scene mode below take effect. Scene
        // mode 17 is HIGH_SPEED_VIDEO.
        activity.captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, 2);
        activity.captureRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, 17);

        // Equal bounds pin the frame rate. For example, 30 gives [30, 30], so auto-exposure cannot
        // vary the fps.
        activity.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<Integer>(frameRate, frameRate));

        activity.captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);

        int exposureValue = activity.exposureCompensation;
        activity.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureValue);

        // The request is applied before isRecording is set and before the recorder starts.
        // Recording begins only once the session is configured.
        CaptureScreenActivity.applyCaptureRequest(activity);
        activity.isRecording = true;

        MediaRecorder mediaRecorder = activity.mediaRecorder;
        if (mediaRecorder != null) {
            mediaRecorder.start();
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Intrinsics.checkNotNullParameter(cameraCaptureSession, "session");
        // A failure is only logged. isRecording is left unchanged and the recorder is never
        // started.
        DialogHelper.logDebug("CaptureScreenActivity", "Failed to create CameraRecordSession!");
    }

    public RecordSessionCallback(CaptureScreenActivity captureScreenActivity, Rect rect) {
        this.activity = captureScreenActivity;
        this.cropRegion = rect;
    }
}
