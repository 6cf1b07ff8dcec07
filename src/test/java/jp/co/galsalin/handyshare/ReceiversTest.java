/*
 * Checks on Robolectric which system intents the two receivers pass on as local broadcasts and
 * which they drop. listen registers a LocalBroadcastManager receiver for one action that appends
 * every action it gets to received. deliver hands an intent straight to a receiver's onReceive,
 * then drains the main looper. Each test calls listen first, then deliver, then compares received
 * with the expected list in order.
 */
package jp.co.galsalin.handyshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PhoneStateReceiver and SdcardReceiver turn system broadcasts into local ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records delivered actions in arrival order. JUnit makes a new test instance for each method,
     * so the list starts empty in every test.
     */
    private final List<String> received = new ArrayList<>();

    private void listen(String action) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(action));
    }

    private void deliver(BroadcastReceiver receiver, Intent intent) {
        receiver.onReceive(context, intent);
        // Draining the main looper runs any local broadcast that onReceive queued, so received is
        // filled before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent phoneState(String state) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // A null state leaves EXTRA_STATE off the intent entirely, which is how the missing-extra
        // case is built.
        return state == null ? intent : intent.putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void ringingBecomesCallReceiveEvent() {
        listen("callReceiveEvent");
        deliver(new PhoneStateReceiver(), phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(List.of("callReceiveEvent"), received);
    }

    @Test
    public void otherPhoneStatesAndMissingExtraAreIgnored() {
        listen("callReceiveEvent");
        deliver(new PhoneStateReceiver(), phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        deliver(new PhoneStateReceiver(), phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
        deliver(new PhoneStateReceiver(), phoneState(null));
        assertEquals(List.of(), received);
    }

    @Test
    public void eachMediaActionBecomesSdcardEvent() {
        listen("sdcardEvent");
        for (String action : new String[]{Intent.ACTION_MEDIA_BAD_REMOVAL, Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_EJECT}) {
            deliver(new SdcardReceiver(), new Intent(action));
        }
        // Each of the three actions yields one event, so three identical entries are expected.
        assertEquals(List.of("sdcardEvent", "sdcardEvent", "sdcardEvent"), received);
    }

    @Test
    public void otherMediaActionsAreIgnored() {
        listen("sdcardEvent");
        deliver(new SdcardReceiver(), new Intent(Intent.ACTION_MEDIA_MOUNTED));
        deliver(new SdcardReceiver(), new Intent(Intent.ACTION_MEDIA_REMOVED));
        assertEquals(List.of(), received);
    }
}
