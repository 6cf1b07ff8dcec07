/*
 * Listens for system media broadcasts and turns bad removal, unmount and eject alike into one
 * local "sdcardEvent" broadcast. The action is logged first, and it logs as null when the intent
 * is null.
 */
package jp.co.galsalin.handyshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialogs.DialogHelper;

import kotlin.text.StringsKt;

public final class SdcardReceiver extends BroadcastReceiver {

    public final String tag;

    public SdcardReceiver() {
        tag = "SdCardReceiver";
    }

    /**
     * Forwards removal, unmounting or ejecting of external media as a local "sdcardEvent" broadcast.
     *
     * @param context context of activity
     * @param intent  intent being fired
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DialogHelper.logDebug(tag, " intent fired " + (intent == null ? null : intent.getAction()));

        // The comparison is case-sensitive (ignoreCase false). A null intent gives a null action,
        // which matches none of the three actions, so nothing is sent.
        if (StringsKt.equals(intent == null ? null : intent.getAction(), Intent.ACTION_MEDIA_BAD_REMOVAL, false)
                || StringsKt.equals(intent == null ? null : intent.getAction(), Intent.ACTION_MEDIA_UNMOUNTED, false)
                || StringsKt.equals(intent == null ? null : intent.getAction(), Intent.ACTION_MEDIA_EJECT, false)) {

            // The local intent carries no extras, so listeners cannot tell which of the three
            // actions fired.
            Intent intentEvent = new Intent("sdcardEvent");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intentEvent);
        }
    }
}
