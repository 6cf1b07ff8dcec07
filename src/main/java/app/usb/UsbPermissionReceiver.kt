/*
 * Handles the single permission broadcast that follows requestPermission, reporting the answer and
 * opening the device after a yes.
 */
package app.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import app.dialogs.DialogHelper.logDebug

/**
 * Receives the answer to requestPermission once, posts it to usbPermissionState and, when
 * granted, opens the device found by requestPermission.
 */
class UsbPermissionReceiver(val liveData: UsbConnectionLiveData) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Unregisters before anything else, so each registration hears exactly one answer; a later
        // request must register the receiver again.
        liveData.context.unregisterReceiver(this)
        // A missing extra counts as refused.
        val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
        logDebug("ConnectionLiveData", "USB permission granted: $granted")
        liveData.usbPermissionState.postValue(granted)
        if (granted) {
            liveData.closed = false
            UsbConnectionLiveData.openConnection(liveData, liveData.usbDevice)
        }
    }
}
