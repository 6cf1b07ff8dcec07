/*
 * Reacts to USB broadcasts for UsbConnectionLiveData, either tearing down its open device
 * connection or starting a new scan.
 */
package app.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import app.dialogs.DialogHelper.logDebug

/**
 * A detached device closes the connection and posts MicState(false) and a disconnected state;
 * any other action runs the scan task again.
 */
class UsbAttachReceiver(val liveData: UsbConnectionLiveData) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        logDebug("ConnectionLiveData", "usb event " + intent.action)
        if (intent.action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
            // Marks the live data closed before the handle is released; connection may already be
            // null, which the safe call skips.
            liveData.closed = true
            liveData.connection?.close()
            liveData.connection = null
            // Both posts are asynchronous, so observers see the disconnected states only after the
            // handle has been dropped.
            liveData.postValue(MicState(false))
            liveData.usbConnectionState.postValue(false)
        } else {
            // Any other action, such as an attach, runs the scan directly on the receiving thread
            // rather than posting it.
            liveData.scanTask.run()
        }
    }
}
