package app.capture.control

import app.dialogs.DialogHelper
import app.main.MainApplication
import java.nio.ByteBuffer
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity

fun sendMicSettingsJob (activity : CaptureScreenActivity){
    // A second call is skipped while pendingIndex is still 1; only a change away from 1 allows
    // another send.
    if(MainApplication.pendingIndex != 1){
        // This is set before the null check, so the guard closes even when nothing is queued.
        MainApplication.pendingIndex = 1
        val connectionLiveData = activity.connectionLiveData
        // The buffer holds exactly the five command bytes.
        val outBuffer = ByteBuffer.allocate(5)
        // F0 52 2D 01 F7 == audio mic
        val command = byteArrayOf(
            0xf0.toByte(),
            0x52.toByte(),
            0x2d.toByte(),
            1.toByte(),
            0xf7.toByte())


        DialogHelper.logDebug(
            "ConnectionLiveData", "send App state command:  " + DialogHelper.bytesToHex(
                command
            )
        )
        // Only send when the write request has been set up
        val requestW = connectionLiveData.requestW
        if (requestW != null) {
            requestW.setClientData(outBuffer)
            outBuffer.put(command)
            requestW.queue(outBuffer, command.size)
        }

    }

}
