/*
 * Drives SettingsActivity on Robolectric against the shared AppPreferences instance: tests store
 * values, build the activity, then check what the controls show, what clicks write and what the
 * reset dialog restores. setUp flags which back-camera resolutions and rates are available before
 * any activity is built. The click test also lists a USB microphone from
 * UsbConnectionTest.microphone and connects it with UsbConnectionTest.grantAndConnect, so the two
 * switches can be checked against the byte frame each one queues.
 */
package jp.co.galsalin.handyshare;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dialogs.DialogHelper;
import app.main.ViewIds;
import app.settings.AppPreferences;
import jp.co.galsalin.handyshare.view.activities.SettingsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: the settings screen shows, changes and resets the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.INSTANCE;

    @Before
    public void setUp() {
        // Runs first so that AppPreferences.preferences below and every getter and setter in the
        // tests work on this test's application.
        prefs.initPreferences(context);
        // Only these four availability flags are set. The first test therefore expects 720p shown,
        // while 4K and 60 fps, which have no flag here, are gone.
        AppPreferences.preferences.edit().putBoolean(AppPreferences.backCamHas720pAvailable.getFirst(), true)
                .putBoolean(AppPreferences.backCamHas1080pAvailable.getFirst(), true)
                .putBoolean(AppPreferences.back24Fps.getFirst(), true)
                .putBoolean(AppPreferences.back30Fps.getFirst(), true).apply();
    }

    private static boolean checked(SettingsActivity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void showsTheStoredSettings() {
        prefs.setVideoResolution("720p");
        prefs.setStorageType("SD Card");
        prefs.setSilenceMode(true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_720p).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rb_4k).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rb_60fps).getVisibility());
        assertTrue(checked(activity, R.id.rb_720p));
        // These values are not set by the test, so they show the defaults: 30 fps, direct monitor
        // on, no LR swap, automatic routing, 128 kbps, 48000 Hz, and safe and grid modes off.
        assertTrue(checked(activity, R.id.rb_30fps));
        assertTrue(checked(activity, R.id.switchDirectMonitor));
        assertFalse(checked(activity, R.id.switchLrSwap));
        assertTrue(checked(activity, R.id.rb_routingAuto));
        assertTrue(checked(activity, R.id.rb_128kbps));
        assertTrue(checked(activity, R.id.rb_48000));
        assertTrue(checked(activity, ViewIds.radioMuteSwitch));
        assertFalse(checked(activity, R.id.switchSafeMode));
        assertFalse(checked(activity, R.id.switchGridMode));
        assertEquals("SD Card", ((TextView) activity.findViewById(ViewIds.tv_StorageInfo)).getText().toString());
    }

    @Test
    public void eachControlStoresItsValueAndTheSwitchesSendTheirs() throws InterruptedException {
        // Vendor id 5766 is the one the connection accepts; UsbConnectionTest shows that 1234 is
        // ignored.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(UsbConnectionTest.microphone(5766), true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UsbConnectionTest.grantAndConnect(context, activity.connectionLiveData);

        // Direct monitor starts on, so one click turns it off: it stores 0 and queues a frame with
        // command byte 0x29 and value 0.
        activity.findViewById(R.id.switchDirectMonitor).performClick();
        assertEquals(0, prefs.getDirectMonitor());
        // Every frame here is five bytes: 0xF0, 0x52, a command byte, the value, then 0xF7.
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x29, 0, (byte) 0xF7}, UsbConnectionTest.queued(activity.connectionLiveData));
        // LR swap starts at 0, so the click stores 1 and queues command 0x2B with value 1.
        activity.findViewById(R.id.switchLrSwap).performClick();
        assertEquals(1, prefs.getLrChannelSwap());
        assertArrayEquals(new byte[]{(byte) 0xF0, 0x52, 0x2B, 1, (byte) 0xF7}, UsbConnectionTest.queued(activity.connectionLiveData));

        // One click per remaining control. The switches go from off to on, and clicking the
        // storage text moves it from the default Internal Storage to SD Card.
        for (int id : new int[]{R.id.rb_720p, R.id.rb_24fps, R.id.rb_routingUsb, R.id.rb_256kbps, R.id.rb_44100,
                ViewIds.radioMuteSwitch, R.id.switchSafeMode, R.id.switchGridMode, ViewIds.tv_StorageInfo}) {
            activity.findViewById(id).performClick();
        }
        assertEquals("720p", prefs.getVideoResolution());
        assertEquals(24, prefs.getVideoFrameRate());
        assertEquals("usb", prefs.getAudioRouting());
        // The 256 kbps button stores the rate in bits per second.
        assertEquals(256000, prefs.getAudioFormatRate());
        assertEquals(44100, prefs.getAudioSampleRate());
        assertTrue(prefs.getSilenceMode());
        assertTrue(prefs.getSafeMode());
        assertTrue(prefs.getVideogridMode());
        assertEquals("SD Card", prefs.getStorageType());
    }

    @Test
    public void resetYesRestoresTheDefaultsAndNoKeepsAll() {
        prefs.setVideoResolution("720p");
        prefs.setLrChannelSwap(1);
        prefs.setSafeMode(true);
        prefs.setStorageType("SD Card");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Reset opens a confirmation dialog, which the test reaches through DialogHelper's current
        // dialog.
        activity.findViewById(R.id.btnReset).performClick();
        DialogHelper.INSTANCE.getCurrentDialog().findViewById(R.id.txt_no).performClick();
        assertEquals("720p", prefs.getVideoResolution());
        assertTrue(checked(activity, R.id.switchSafeMode));

        activity.findViewById(R.id.btnReset).performClick();
        DialogHelper.INSTANCE.getCurrentDialog().findViewById(R.id.txt_yes).performClick();
        // The checks wait for the main looper to drain, so any work posted by the yes button has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1080p", prefs.getVideoResolution());
        assertTrue(checked(activity, R.id.rb_1080p));
        assertEquals(0, prefs.getLrChannelSwap());
        assertFalse(checked(activity, R.id.switchLrSwap));
        assertFalse(prefs.getSafeMode());
        assertFalse(checked(activity, R.id.switchSafeMode));
        assertEquals("Internal Storage", prefs.getStorageType());
        assertEquals("Internal Storage", ((TextView) activity.findViewById(ViewIds.tv_StorageInfo)).getText().toString());
        assertEquals("auto", prefs.getAudioRouting());
    }
}
