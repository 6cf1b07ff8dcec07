/*
 * Reacts to camera2 capture results during tap-to-focus, reading and writing state shared through
 * CaptureScreenActivity. Results are ignored once the touch limit is reached or the touch lies too
 * near a side edge, and otherwise the autofocus state decides the step. An inactive autofocus
 * clears the trigger and restarts the repeating request. Any other state marks focus as locked
 * and, for the tagged focus request only, sends a single idle-trigger capture. A failed capture
 * just clears the in-progress flag.
 */
package app.capture.control;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;

import app.dialogs.DialogHelper;

import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class FocusCaptureCallback extends CameraCaptureSession.CaptureCallback {
    @NotNull
    public final CaptureScreenActivity activity;

    @Override
    public void onCaptureCompleted(@NotNull CameraCaptureSession session, @NotNull CaptureRequest request, @NotNull TotalCaptureResult result) {
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(result, "result");
        super.onCaptureCompleted(session, request, result);
        // Only touches whose x lies strictly inside the preview, less half the focus area on each
        // side, are handled; with focusAreaSize 200 and previewWidth 1080, touchX must be above
        // 100 and below 980.
        if (activity.touchCount >= activity.maxTouchCount
                || !(activity.focusAreaSize / 2 < activity.touchX && activity.touchX < (activity.previewWidth - activity.focusAreaSize / 2))) {
            return;
        }

        Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);

        DialogHelper.logDebug("CaptureScreenActivity", "??? touched?? " + afState);
        // A result without an autofocus state stops here and leaves every flag untouched.
        if (afState == null) {
            return;
        }

        if (afState == CameraMetadata.CONTROL_AF_STATE_INACTIVE) {
            CaptureRequest.Builder builder = activity.captureRequestBuilder;
            if (builder == null) {
                Intrinsics.throwUninitializedPropertyAccessException("captureRequestBuilder");
                return;
            }
            // The builder is shared through the activity, so resetting the trigger here changes
            // every later request built from it.
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            try {
                CameraCaptureSession cameraCaptureSession = activity.captureSession;
                if (cameraCaptureSession != null) {
                    // No callback is passed, so results of the restarted repeating request are not
                    // delivered through this call to this callback.
                    cameraCaptureSession.setRepeatingRequest(builder.build(), null, null);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("captureSession");
                    return;
                }
            } catch (CameraAccessException e) {
                // A camera access failure is only printed, and the method ends without retrying.
                e.printStackTrace();
                return;
            }
        } else {
            // Every state other than inactive, including ones still scanning, counts as locked
            // here.
            activity.focusLocked = true;
            // areEqual also matches when both tags are null; only the request carrying the focus
            // tag sends the idle capture, so ordinary frames do not send repeated captures.
            if (Intrinsics.areEqual(request.getTag(), activity.focusRequestTag)) {
                CaptureRequest.Builder builder = activity.captureRequestBuilder;
                if (builder == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("captureRequestBuilder"); //builder 초기화 안함
                    return;
                }
                builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                try {
                    CameraCaptureSession cameraCaptureSession = activity.captureSession;
                    if (cameraCaptureSession != null) {
                        CaptureRequest idleRequest = builder.build();
                        Handler handler = activity.backgroundHandler;
                        if (handler != null) {
                            // The one-off idle-trigger capture runs on the background handler
                            // without a callback.
                            cameraCaptureSession.capture(idleRequest, null, handler);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mBackgroundHandler");
                            return;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("captureSession");
                        return;
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    public void onCaptureFailed(@NotNull CameraCaptureSession session, @NotNull CaptureRequest request, @NotNull CaptureFailure failure) {
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(failure, "failure");
        super.onCaptureFailed(session, request, failure);
        // Only a failure clears focusInProgress; completed captures above never change it.
        activity.focusInProgress = false;
    }

    public FocusCaptureCallback(@NotNull CaptureScreenActivity activity) {
        super();
        this.activity = activity;
    }
}
