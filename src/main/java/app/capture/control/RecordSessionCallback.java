/*
 * Once the recording capture session is configured, stores the session on the activity and fills
 * the activity's shared captureRequestBuilder. It sets scene mode, a fixed frame-rate range, the
 * crop region and exposure compensation. It then applies the request, sets isRecording and starts
 * the media recorder if one exists. The frame rate comes from a separate preference when the front
 * camera is open. A failed configuration is only logged.
 */
package app.capture.control;

import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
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
    public void onConfigured(CameraCaptureSession session) {
        Intrinsics.checkNotNullParameter(session, "session");
        activity.captureSession = session;

        int frameRate;
        // Set video frame rate value.
        if (AppPreferences.INSTANCE.isFrontCamOpened()) {
            frameRate = AppPreferences.INSTANCE.getFrontCameraVideoFrameRate();
        } else {
            frameRate = AppPreferences.INSTANCE.getVideoFrameRate();
        }

        // USE_SCENE_MODE lets the scene mode below take effect.
        activity.captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_USE_SCENE_MODE);
        activity.captureRequestBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, CameraMetadata.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO);

        // Equal lower and upper bounds fix auto-exposure to one rate; for example, a preference of
        // 60 gives the range [60, 60].
        activity.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<Integer>(frameRate, frameRate));

        activity.captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);

        int exposureValue = activity.exposureCompensation;
        activity.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureValue);

        // The request is applied only after all the keys above are set, so the session runs with
        // the full configuration.
        CaptureScreenActivity.applyCaptureRequest(activity);
        // isRecording becomes true even when mediaRecorder is null and recording never starts.
        activity.isRecording = true;

        MediaRecorder mediaRecorder = activity.mediaRecorder;
        if (mediaRecorder != null) {
            mediaRecorder.start();
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Intrinsics.checkNotNullParameter(session, "session");
        // On failure, isRecording and the recorder are left as they were, and the session is not
        // stored.
        DialogHelper.logDebug("CaptureScreenActivity", "Failed to create CameraRecordSession!");
    }

    public RecordSessionCallback(CaptureScreenActivity activity, Rect cropRegion) {
        this.activity = activity;
        this.cropRegion = cropRegion;
    }
}
