/*
 * Tests UsbConnectionLiveData against Robolectric's UsbManager shadow: finding the microphone by
 * vendor id, the permission request, opening it, following detach and attach, and the byte frame
 * each command queues. microphone builds the device, grantAndConnect completes permission and
 * connection, and queued reads the frame last placed on requestW; SettingsActivityTest reuses all
 * three. The order matters: the device is added to the shadow, permission is requested, then
 * grantAndConnect runs before any command is sent.
 */
package jp.co.galsalin.handyshare;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

import app.capture.control.SendMicSettingsJobKt;
import app.main.MainApplication;
import app.main.ViewIds;
import app.settings.AppPreferences;
import app.usb.MicState;
import app.usb.UsbConnectionLiveData;
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;
import kotlinx.coroutines.Dispatchers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: the USB microphone, a stand-in UsbDevice on Robolectric's UsbManager.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbConnectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

    /**
     * Bulk OUT 8 and IN 135 on interface 0; interrupt OUT 4 and IN 131 on interface 1.
     */
    static UsbDevice microphone(int vendorId) {
        UsbInterface bulk = new UsbInterface(0, 0, "bulk", 255, 0, 0);
        // The high bit marks an IN endpoint address: 135 is 128 + 7 and 131 is 128 + 3, while 8
        // and 4 are OUT.
        bulk.setEndpoints(new Parcelable[]{new UsbEndpoint(8, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(135, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbInterface interrupt = new UsbInterface(1, 0, "interrupt", 255, 0, 0);
        // Interrupt endpoints get a polling interval of 1; the bulk ones above use 0.
        interrupt.setEndpoints(new Parcelable[]{new UsbEndpoint(4, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(131, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "mic", 0, 0);
        configuration.setInterfaces(new Parcelable[]{bulk, interrupt});
        // Only vendorId varies: tests pass 5766 for a device that is taken up and 1234 for one
        // that is ignored.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 1, 0, 0, 0, "ZOOM", "Mic", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, true, false, false, false).build(new IUsbSerialReader.Default());
    }

    /**
     * Grants the pending permission request, waits for the read task's requestW and closes it:
     * Robolectric's UsbRequest only models reads, so an open one would wait for incoming data
     * on every queued command.
     */
    static void grantAndConnect(Context context, UsbConnectionLiveData live) throws InterruptedException {
        // The action must equal the one the live data registers its permission receiver for, or
        // nothing answers the broadcast.
        context.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 100 times at 20 ms (about 2 s), draining the main looper each round, until
        // usbConnectionState reads true.
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(live.usbConnectionState.getValue()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the calling test if the connection was not up within that time.
        assertEquals(true, live.usbConnectionState.getValue());
        live.requestW.close();
    }

    static byte[] queued(UsbConnectionLiveData live) {
        // array() returns the whole backing array, so these checks need the buffer allocated at
        // exactly the frame length: five bytes, or four for the firmware command.
        return ((ByteBuffer) live.requestW.getClientData()).array();
    }

    @Before
    public void setUp() {
        // Runs before any live data or activity in a test is built.
        AppPreferences.INSTANCE.initPreferences(context);
    }

    @Test
    public void findsAsksOpensAndFollowsDetachAndAttach() throws InterruptedException {
        UsbDevice mic = microphone(5766);
        shadowOf(usbManager).addOrUpdateUsbDevice(mic, true);
        UsbConnectionLiveData live = new UsbConnectionLiveData(context, Dispatchers.getDefault());
        // Observing with a resumed activity as owner makes the LiveData active; the empty lambda
        // ignores the values.
        live.observe(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), state -> { });

        live.requestPermission();
        shadowOf(Looper.getMainLooper()).idle();
        // A device that is found but not yet granted already gives MicState(true). With no device
        // the value is MicState(false), and with a wrong vendor it stays null.
        assertEquals(new MicState(true), live.getValue());
        grantAndConnect(context, live);
        assertEquals(true, live.usbPermissionState.getValue());
        // mEndpointIntr is the interrupt IN endpoint 131, not OUT 4.
        assertEquals(131, live.mEndpointIntr.getAddress());

        // The device leaves the shadow first, so it is no longer listed when the detach broadcast
        // is handled.
        shadowOf(usbManager).removeUsbDevice(mic);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new MicState(false), live.getValue());
        assertEquals(false, live.usbConnectionState.getValue());
        assertNull(live.getConnection());

        shadowOf(usbManager).addOrUpdateUsbDevice(mic, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new MicState(true), live.getValue());
    }

    @Test
    public void noDeviceAndWrongVendor() {
        UsbConnectionLiveData live = new UsbConnectionLiveData(context, Dispatchers.getDefault());
        live.requestPermission();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new MicState(false), live.getValue());

        shadowOf(usbManager).addOrUpdateUsbDevice(microphone(1234), true);
        UsbConnectionLiveData other = new UsbConnectionLiveData(context, Dispatchers.getDefault());
        other.requestPermission();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(other.getValue());
        // With a wrong vendor, no permission receiver is registered at all.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.android.example.USB_PERMISSION")));
        // Without the read task's requestW nothing is queued.
        other.sendDirectMonitor((byte) 1);
    }

    @Test
    public void levelBarQueuesTheCappedLevelAndStoresIt() throws InterruptedException {
        shadowOf(usbManager).addOrUpdateUsbDevice(microphone(5766), true);
        // Stored before the activity is built; the seek bar move below overwrites it.
        AppPreferences.INSTANCE.setMonitorLevel(3);
        CaptureScreenActivity activity = Robolectric.buildActivity(CaptureScreenActivity.class).setup().get();
        activity.connectionLiveData.requestPermission();
        grantAndConnect(context, activity.connectionLiveData);

        SeekBar portrait = activity.findViewById(ViewIds.sb_audio_portrait);
        // Progress 20 is capped to 15: the frame carries 15 with command 0x28, the stored level
        // becomes 15, and the landscape bar follows to 15.
        portrait.setProgress(20);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x28, 15, (byte) 0xF7}, queued(activity.connectionLiveData));
        assertEquals(15, AppPreferences.INSTANCE.getMonitorLevel());
        assertEquals(15, ((SeekBar) activity.findViewById(ViewIds.sb_audio_landscape)).getProgress());
    }

    @Test
    public void commandsQueueTheirBytes() throws InterruptedException {
        shadowOf(usbManager).addOrUpdateUsbDevice(microphone(5766), true);
        CaptureScreenActivity activity = Robolectric.buildActivity(CaptureScreenActivity.class).setup().get();
        UsbConnectionLiveData live = activity.connectionLiveData;
        live.requestPermission();
        grantAndConnect(context, live);

        live.sendDirectMonitor((byte) 1);
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x29, 1, (byte) 0xF7}, queued(live));
        live.sendLrSwap((byte) 0);
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x2B, 0, (byte) 0xF7}, queued(live));
        live.sendMonitorLevel((byte) 5);
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x28, 5, (byte) 0xF7}, queued(live));
        // The firmware frame has only four bytes: command 0x01 and no value.
        live.sendFirmwareCommand();
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x01, (byte) 0xF7}, queued(live));
        // pendingIndex is a shared static. At 0, sendMicSettingsJob queues command 0x2D with value
        // 1, and the frame is already queued when the call returns.
        MainApplication.pendingIndex = 0;
        SendMicSettingsJobKt.sendMicSettingsJob(activity);
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x2D, 1, (byte) 0xF7}, queued(live));
    }
}
