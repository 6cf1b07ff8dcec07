/*
 * Relays the system phone-state broadcast to in-app listeners: when the call state is ringing, a
 * local "callReceiveEvent" broadcast with no extras is sent.
 */
package jp.co.galsalin.handyshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PhoneStateReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    try {
      // A missing state extra makes getStringExtra return null, so equals throws; the catch below
      // only prints the trace and no event is sent.
      if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
        Intent localIntent = new Intent("callReceiveEvent");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
