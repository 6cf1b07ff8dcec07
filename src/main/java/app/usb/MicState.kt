package app.usb

/**
 * What UsbConnectionLiveData posts: whether the vendor-5766 microphone is attached.
 */
data class MicState(val isConnected: Boolean)
