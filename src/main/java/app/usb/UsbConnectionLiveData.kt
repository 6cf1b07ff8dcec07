/*
 * Holds a MicState LiveData together with the USB connection, endpoints and write request that
 * InterruptReadTask and the command senders share through public mutable fields. These fields are
 * written from the caller's thread and from the interrupt thread. requestPermission picks the
 * device by vendor ID and asks the user for access. openConnection then maps endpoints by type,
 * direction and address, claims the interrupt interface and starts InterruptReadTask. That task
 * creates requestW, and only after that do the command senders queue anything. Observers read the
 * device presence from the MicState value, and connection and incoming packets from
 * usbConnectionState and interruptData.
 */
package app.usb

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.UsbRequest
import android.os.Build
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.dialogs.DialogHelper
import app.dialogs.DialogHelper.logDebug
import app.settings.AppPreferences
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.nio.ByteBuffer

class UsbConnectionLiveData(
    val context: Context,
    defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : LiveData<MicState>() {

    /**
     * Stays null until openConnection opens the device; requestPermission resets it to null, so
     * the next openConnection call opens the device again.
     */
    var connection: UsbDeviceConnection? = null
    var usbManager: UsbManager? = null
    lateinit var usbDevice: UsbDevice
    var mEndpointIn: UsbEndpoint? = null
    lateinit var mEndpointOut: UsbEndpoint
    lateinit var mEndpointIntr: UsbEndpoint
    /**
     * Set only when an interrupt endpoint with address 4 is found; InterruptReadTask binds
     * requestW to it.
     */
    lateinit var mEndpointIntrW: UsbEndpoint
    lateinit var mUsbInterface: UsbInterface
    var mUsbInterfaceIn: UsbInterface? = null
    /**
     * Created by InterruptReadTask; each send method checks isInitialized first, so a command sent
     * before that is silently dropped.
     */
    lateinit var requestW: UsbRequest
    /**
     * InterruptReadTask reads this flag to decide whether to queue reads and whether a null wait
     * result ends its loop.
     */
    var closed = false

    companion object {

        /**
         * Does nothing if a connection already exists. If openDevice yields null, for example
         * because usbManager is null, the endpoint scan still runs, but no interface is claimed
         * and no thread is started. A null device throws on the !! access. Endpoints are kept only
         * on an exact address match, and all others are ignored.
         */
        fun openConnection(liveData: UsbConnectionLiveData, device: UsbDevice?) {
            logDebug("ConnectionLiveData", "open connection with device")
            if (liveData.connection == null) {
                liveData.connection = liveData.usbManager?.openDevice(device)
                for (j in 0 until device!!.interfaceCount) {
                    val usbInterface = device.getInterface(j)
                    val endCount = usbInterface.endpointCount
                    for (i in 0 until endCount) {
                        val endpoint = usbInterface.getEndpoint(i)
                        logDebug("ConnectionLiveData", "EndPoint = $endpoint interface:$j")
                        when (endpoint.type) {
                            UsbConstants.USB_ENDPOINT_XFER_BULK -> {
                                // Bulk Endpoint
                                if (endpoint.direction == UsbConstants.USB_DIR_OUT) {
                                    if (endpoint.address == 8) {
                                        logDebug("ConnectionLiveData", "  mEndpointOut for Bulk Transfer = $endpoint")
                                        liveData.mEndpointOut = endpoint
                                        liveData.mUsbInterface = usbInterface
                                    }
                                } else {
                                    if (endpoint.address == 135) {
                                        logDebug("ConnectionLiveData", "  mEndpointIn for Bulk Transfer = $endpoint")
                                        liveData.mEndpointIn = endpoint
                                        liveData.mUsbInterfaceIn = usbInterface
                                    }
                                }
                            }
                            UsbConstants.USB_ENDPOINT_XFER_INT -> {
                                // Interrupt Endpoint
                                if (endpoint.address == 131) {
                                    logDebug("ConnectionLiveData", "  mEndpointIntr = $endpoint")
                                    liveData.mEndpointIntr = endpoint
                                    if (liveData.connection != null) {
                                        // Passing true as the force flag lets claimInterface
                                        // detach a kernel driver bound to the interface. The read
                                        // thread starts only if the claim succeeds.
                                        if (liveData.connection!!.claimInterface(
                                                usbInterface,
                                                true
                                            )
                                        ) {
                                            // init thread
                                            Thread(liveData.interruptTask).start()
                                        }
                                    }
                                }
                                if (endpoint.address == 4) {
                                    logDebug("ConnectionLiveData", "  mEndpointIntrW = $endpoint")
                                    liveData.mEndpointIntrW = endpoint
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    @JvmField
    var usbConnectionState = MutableLiveData<Boolean>(false)
    @JvmField
    var usbPermissionState = MutableLiveData<Boolean>()
    /**
     * Receives the raw packets that InterruptReadTask sees starting with 0xF0, posted from the
     * interrupt thread.
     */
    var interruptData = MutableLiveData<ByteArray>()


    val usbEventReceiver: BroadcastReceiver = UsbAttachReceiver(this)
    val permissionReceiver = UsbPermissionReceiver(this)

    val scanTask: Runnable = MicReader(this)

    val interruptTask: Runnable = InterruptReadTask(this)

    /**
     * Public so that UsbAttachReceiver can post MicState(false) on detach.
     */
    public override fun postValue(value: MicState?) {
        super.postValue(value)
    }


    /**
     * Scans the device list in order, stops at the first device whose vendorId is 5766, and asks
     * for permission for that device only. MicState(false) is posted only for an empty list; if
     * devices exist but none match, no MicState is posted and usbDevice is left as the last device
     * checked. Example: with two devices where the second matches, usbDevice ends as the second
     * device.
     */
    fun requestPermission() {
        usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        connection = null
        val deviceList = usbManager!!.deviceList
        if (deviceList.isEmpty()) {
            postValue(MicState(false))
            logDebug("ConnectionLiveData", "ACME Unknown vendor Id & Unable to connect.")
        } else {
            for (device in deviceList.values) {
                usbDevice = device
                val deviceId = usbDevice.deviceId
                val vendorId = usbDevice.vendorId
                Log.d(
                    "ConnectionLiveData",
                    "DEVICE DETAILS : " + deviceId + " ," + vendorId + ", " + usbDevice.version
                )
                if (vendorId == 5766) {
                    postValue(MicState(true))
                    logDebug("ConnectionLiveData", "ACME device detected.")
                    val pendingIntent: PendingIntent =

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.getBroadcast(
                                context, 0,
                                Intent("com.android.example.USB_PERMISSION"),
                                PendingIntent.FLAG_MUTABLE
                            )
                        } else {
                            PendingIntent.getBroadcast(
                                context, 0,
                                Intent("com.android.example.USB_PERMISSION"),
                                PendingIntent.FLAG_IMMUTABLE
                            )
                        }
                    val filter = IntentFilter("com.android.example.USB_PERMISSION")
                    // The receiver is registered for the same action string that the
                    // PendingIntent's Intent carries, so the permission result reaches
                    // permissionReceiver.
                    context.registerReceiver(permissionReceiver, filter)
                    if (usbManager != null)
                        usbManager!!.requestPermission(usbDevice, pendingIntent)
                    logDebug("ConnectionLiveData", "asking permission for USB")
                    return
                }
            }
        }
    }

    /**
     * Runs when the first observer becomes active. It resets usbConnectionState and registers for
     * attach and detach broadcasts; onInactive unregisters the receiver, keeping registration
     * paired with observation.
     */
    override fun onActive() {
        AppPreferences.INSTANCE.initPreferences(context)
        usbConnectionState.value = false
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction("permission")
        }
        context.registerReceiver(usbEventReceiver, filter)
    }

    override fun onInactive() {
        context.unregisterReceiver(usbEventReceiver)
    }

    /**
     * Builds the 4-byte message F0 52 01 F7 and queues it on requestW as an asynchronous interrupt
     * write. Its completion surfaces in InterruptReadTask's requestWait, where it is logged and
     * skipped. The method returns Unit as Any.
     */
    fun sendFirmwareCommand(): Any {
        val dataBuffer = ByteBuffer.allocate(4)
        val bytes = byteArrayOf(0xF0.toByte(), 0x52, 0x01, 0xF7.toByte())
        logDebug(
            "ConnectionLiveData",
            "send firmware command:  " + DialogHelper.bytesToHex(bytes)
        )
        if (this::requestW.isInitialized) {
            // Setting clientData to the buffer ties it to the request for as long as the write is
            // pending.
            requestW.clientData = dataBuffer
            dataBuffer.put(bytes)
            requestW.queue(dataBuffer, 4)
        }
        return Unit
    }

    /**
     * Performs a synchronous bulk write and claims mUsbInterface with force on every call. The
     * endpoint's interval is passed as the timeout in milliseconds. bulkTransfer returns the byte
     * count or a negative value on failure, and the result is only logged. mEndpointOut must have
     * been set by openConnection; otherwise reading it throws.
     */
    fun sendBulkTransfer(buffer: ByteArray, length: Int) {
        if (connection != null) {
            assert(mEndpointOut != null)
            if (connection!!.claimInterface(mUsbInterface, true)) {
                val status = connection!!.bulkTransfer(
                    mEndpointOut,
                    buffer,
                    length,
                    mEndpointOut.interval
                )
                logDebug("ConnectionLiveData", "status of bulk transfer $status")
            }
        }
    }


    /**
     * The option byte is passed through unchecked. For example, option 1 gives F0 52 29 01 F7,
     * which exactly fills the 5-byte buffer and is queued the same way as the firmware command.
     */
    fun sendDirectMonitor(option: Byte): Any {
        val dataBuffer = ByteBuffer.allocate(5)

        //0xF0, 0x52 fixed informs the device this is a command
        // 0x29 or 41 is the command for the Direct Monitor
        // 0xF7 Sysex end
        val bytes = byteArrayOf(0xF0.toByte(), 0x52, 41, option, 0xF7.toByte())
        logDebug(
            "ConnectionLiveData",
            "send direct monitor command:  " + DialogHelper.bytesToHex(bytes)
        )
        if (this::requestW.isInitialized) {
            requestW.clientData = dataBuffer
            dataBuffer.put(bytes)
            requestW.queue(dataBuffer, 5)
        }
        return Unit
    }

    /**
     * Example: option 0 gives F0 52 2B 00 F7. This uses the same queue path and the same requestW
     * as the other commands.
     */
    fun sendLrSwap(option: Byte): Any {
        val dataBuffer = ByteBuffer.allocate(5)

        //0xF0, 0x52 fixed informs the device this is a command
        // 0x2B or 43 is the command for the L/R Swap
        // 0xF7 Sysex end
        val bytes = byteArrayOf(0xF0.toByte(), 0x52, 43, option, 0xF7.toByte())
        logDebug(
            "ConnectionLiveData",
            "send L/R swap command:  " + DialogHelper.bytesToHex(bytes)
        )
        if (this::requestW.isInitialized) {
            requestW.clientData = dataBuffer
            dataBuffer.put(bytes)
            requestW.queue(dataBuffer, 5)
        }
        return Unit
    }

    /**
     * Example: option 0x10 gives F0 52 28 10 F7. The option is not range-checked before being
     * sent.
     */
    fun sendMonitorLevel(
        option: Byte
    ): Any {
        val dataBuffer = ByteBuffer.allocate(5)

        //0x28 or 40 is the command for the Monitor level
        val bytes = byteArrayOf(0xF0.toByte(), 0x52, 40, option, 0xF7.toByte())
        logDebug("ConnectionLiveData", "send monitor level command:  " + DialogHelper.bytesToHex(bytes))
        if (this::requestW.isInitialized) {
            requestW.clientData = dataBuffer
            dataBuffer.put(bytes)
            requestW.queue(dataBuffer, 5)
        }
        return Unit
    }

}
