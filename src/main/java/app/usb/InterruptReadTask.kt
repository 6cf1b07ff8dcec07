/*
 * Opens two UsbRequests on the connection shared through UsbConnectionLiveData: one reads the
 * interrupt IN endpoint, the other (requestW) is later used by that class's send methods for
 * writes. Each pass of the outer loop allocates a new buffer of the endpoint's maximum packet size
 * and queues it unless closed is set. It then blocks in requestWait until the read request comes
 * back. Writes queued on requestW also complete through requestWait; they are logged and skipped,
 * so the wait continues. The task ends when requestWait returns null while not closed, when the
 * connection is null, or when any call throws.
 */
package app.usb

import android.hardware.usb.UsbRequest
import app.dialogs.DialogHelper.logDebug
import java.nio.ByteBuffer

/**
 * Runs on its own thread. It reads interrupt IN packets and posts those starting with 0xF0 to
 * interruptData. It also creates requestW, and the send methods queue nothing until requestW
 * exists; usbConnectionState turns true once it does.
 */
class InterruptReadTask(val liveData: UsbConnectionLiveData) : Runnable {
    override fun run() {
        try {
            logDebug("ConnectionLiveData", "running")
            // The read request is bound to mEndpointIntr, which openConnection sets just before
            // starting this thread; if it were unset, the lateinit access would throw and the
            // outer catch would only print the trace.
            val request = UsbRequest()
            request.initialize(
                liveData.connection,
                liveData.mEndpointIntr
            )
            if (liveData.mEndpointIntrW != null) {
                liveData.requestW = UsbRequest()
                liveData.requestW.initialize(
                    liveData.connection,
                    liveData.mEndpointIntrW
                )
                // postValue is used because this runs on a worker thread, and LiveData.setValue
                // may only be called on the main thread.
                liveData.usbConnectionState.postValue(true)
                while (true) {
                    // A new buffer on each pass means the array posted to interruptData is never
                    // overwritten by a later read, so an observer that handles it late still sees
                    // its own packet.
                    val buffer = ByteBuffer.allocate(liveData.mEndpointIntr.maxPacketSize)
                    // Attaching the buffer as clientData lets the completed request's bytes be
                    // read back from finished after requestWait returns.
                    request.clientData = buffer
                    try {
                        logDebug("ConnectionLiveData", "while loop for usb write.")
                        // When closed is set, no read is queued for this pass, but requestWait
                        // below is still called.
                        if (!liveData.closed) {
                            request.queue(buffer)
                        }
                        if (liveData.connection != null) {
                            // wait for a request to complete
                            var finished: UsbRequest? = null
                            while (true) {
                                logDebug("ConnectionLiveData", "inner while loop for usb write.")
                                // requestWait blocks until any request queued on this connection
                                // completes, including writes queued on requestW, so the identity
                                // check below tells the read apart from those.
                                finished =
                                    liveData.connection!!.requestWait()
                                logDebug("ConnectionLiveData", "UsbRequest finished:" + finished + " request:" + request)
                                if (finished != null) {
                                    if (finished == request) {
                                        if (!liveData.closed) {
                                            // Only the first byte is formatted here, and only for
                                            // the log.
                                            val data = String.format("%02X", buffer[0])
                                            logDebug("ConnectionLiveData", "UsbRequest buffer.get(0):" + data)
                                            val retData = (finished!!.clientData as ByteBuffer).array()
                                            // only packets starting with 0xF0 are reported
                                            if (retData[0] == 0xF0.toByte()) {
                                                var buffString = ""
                                                // The loop covers the whole array, not just the
                                                // bytes received. With a maxPacketSize of 64, the
                                                // log lists 64 values even for a shorter packet, and
                                                // the unused tail shows as 00 because allocate
                                                // zero-fills the buffer.
                                                for (b in retData) {
                                                    val buffByte = String.format("%02X", b)
                                                    buffString += " " + buffByte
                                                }
                                                logDebug("ConnectionLiveData", "Interrupt IN:" + buffString + " buffer.position:" + buffer.position())
                                                liveData.interruptData.postValue(retData)
                                            }
                                        }
                                        // Leaving the inner loop after the read completes lets the
                                        // outer loop queue a fresh read with a new buffer.
                                        break
                                    } else {
                                        logDebug("ConnectionLiveData", "UsbRequest finished != request:")
                                    }
                                } else {
                                    logDebug("ConnectionLiveData", "UsbRequest finished == Null")
                                    break
                                }
                            }
                            // When closed is set, a null result does not end the task; the next
                            // pass queues nothing and waits again.
                            if (finished == null && !liveData.closed) {
                                break
                            }
                        } else {
                            // no connection: stop reading
                            logDebug("ConnectionLiveData", "run connection fail")
                            // The thread breaks out after the sleep whether or not it is
                            // interrupted, so a missing connection always ends the task.
                            try {
                                Thread.sleep(100)
                                break
                            } catch (e: InterruptedException) {
                                break
                            }
                        }
                    } catch (e: Exception) {
                        // A failed queue or wait ends the task instead of retrying at once.
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
