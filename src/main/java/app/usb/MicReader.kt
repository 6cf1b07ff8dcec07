/*
 * Each run asks the shared UsbConnectionLiveData for permission again; UsbAttachReceiver runs it
 * on every action other than a detach.
 */
package app.usb

/**
 * The scan task: looks for the microphone again and asks permission for it.
 */
class MicReader(val liveData: UsbConnectionLiveData) : Runnable {
    override fun run() {
        liveData.requestPermission()
    }
}
