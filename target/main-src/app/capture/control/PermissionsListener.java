package app.capture.control;

import android.app.Dialog;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import e.n.s;

import app.dialogs.DialogHelper;
import app.usb.MicState;

import j.r.c.h_2;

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
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        h_2.e(multiplePermissionsReport, "report");
        if (multiplePermissionsReport.areAllPermissionsGranted()) {

            DialogHelper.logDebug("CaptureScreenActivity", "EXAMPLE, All permissions received... User can now communicate with Example device");

            // Both flags are set before onPermissionsGranted runs, so that callback already sees
            // them as true.
            activity.permissionsGranted = true;
            activity.permissionsReady = true;
            activity.onPermissionsGranted();

            // Observe the attached device again from scratch.
            DialogHelper.logDebug("CaptureScreenActivity", "checkAttachedDevice called");
            activity.connectionLiveData.i(activity);
            activity.connectionLiveData.usbConnectionState.i(activity);
            // checkDevice is called before the three lambdas are attached below.
            activity.connectionLiveData.checkDevice();
            // Each lambda passes the new mic, USB connection or USB permission value to a static
            // CaptureScreenActivity handler, together with the activity.
            activity.connectionLiveData.d(activity, (s<MicState>) microphoneState -> {
                CaptureScreenActivity.onMicStateChanged(activity, microphoneState);
            });
            activity.connectionLiveData.usbConnectionState.d(activity, usbConnectionState -> {
                CaptureScreenActivity.onUsbConnectionChanged(activity, usbConnectionState);
            });
            activity.connectionLiveData.usbPermissionState.d(activity, usbPermissionState -> {
                CaptureScreenActivity.onUsbPermissionChanged(activity, usbPermissionState);
            });
        }

        // This is a separate check, not an else. A partial grant skips the block above but still
        // reaches this one. When every permission is granted, the denied list is empty.
        if (multiplePermissionsReport.getDeniedPermissionResponses().size() > 0) {

            activity.permissionBottomSheet.e0 = false;
            Dialog dialog = activity.permissionBottomSheet.i0;
            if (dialog != null) {
                dialog.setCancelable(false);
            }

            // The sheet is shown only when B() returns false.
            if (!activity.permissionBottomSheet.B()) {
                activity.permissionBottomSheet.w0(activity.y(), "ModalBottomSheet");
            }
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        h_2.e(list, "permissions");
        h_2.e(permissionToken, "token");
        // Continues straight to the system request without showing a rationale first.
        permissionToken.continuePermissionRequest();
    }

    public PermissionsListener(CaptureScreenActivity captureScreenActivity) {
        this.activity = captureScreenActivity;
    }
}
