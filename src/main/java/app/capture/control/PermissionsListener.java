/*
 * Handles the result of a multi-permission check for the capture screen activity. When every
 * permission is granted, it sets the activity's two permission flags and calls
 * onPermissionsGranted. It then clears and re-attaches observers on connectionLiveData and on its
 * USB connection and USB permission streams. When any permission is denied, which includes a
 * partial grant, it shows the activity's permission bottom sheet, which the user cannot dismiss.
 * Rationale prompts are skipped by continuing the request straight away.
 */
package app.capture.control;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import androidx.lifecycle.Observer;

import app.dialogs.DialogHelper;
import app.usb.MicState;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;

/**
 * Permissions listener.
 */
public final class PermissionsListener implements MultiplePermissionsListener {

    /**
     * Activity.
     */
    public final CaptureScreenActivity activity;

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        Intrinsics.checkNotNullParameter(report, "report");
        if (report.areAllPermissionsGranted()) {

            DialogHelper.logDebug("CaptureScreenActivity", "EXAMPLE, All permissions received... User can now communicate with Example device");

            activity.permissionsGranted = true;
            activity.permissionsReady = true;
            activity.onPermissionsGranted();

            // Observe the attached device again from scratch.
            DialogHelper.logDebug("CaptureScreenActivity", "checkAttachedDevice called");
            // Earlier observers on the live data and its connection state are cleared so that a
            // repeated grant does not deliver each change to those two streams twice.
            activity.connectionLiveData.removeObservers(activity);
            activity.connectionLiveData.usbConnectionState.removeObservers(activity);
            // requestPermission is called before the three lambdas are attached below.
            activity.connectionLiveData.requestPermission();
            activity.connectionLiveData.observe(activity, (Observer<MicState>) microphoneState -> {
                CaptureScreenActivity.onMicStateChanged(activity, microphoneState);
            });
            activity.connectionLiveData.usbConnectionState.observe(activity, usbConnectionState -> {
                CaptureScreenActivity.onUsbConnectionChanged(activity, usbConnectionState);
            });
            activity.connectionLiveData.usbPermissionState.observe(activity, usbPermissionState -> {
                CaptureScreenActivity.onUsbPermissionChanged(activity, usbPermissionState);
            });
        }

        // This check runs separately from the all-granted branch, so a report with some
        // permissions granted and some denied reaches only this branch.
        if (report.getDeniedPermissionResponses().size() > 0) {

            // Because the sheet is not cancelable, back presses and taps outside it do not dismiss
            // it.
            activity.permissionBottomSheet.setCancelable(false);

            // The sheet is shown only when it is not already added.
            if (!activity.permissionBottomSheet.isAdded()) {
                activity.permissionBottomSheet.show(activity.getSupportFragmentManager(), "ModalBottomSheet");
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(token, "token");
        // Continuing the token lets the system permission dialog go ahead without an in-app
        // explanation first.
        token.continuePermissionRequest();
    }

    public PermissionsListener(CaptureScreenActivity activity) {
        this.activity = activity;
    }
}
