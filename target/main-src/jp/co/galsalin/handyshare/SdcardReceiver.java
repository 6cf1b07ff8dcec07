package jp.co.galsalin.handyshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import f.d.a.c.b.m.a;

import app.dialogs.DialogHelper;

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
        // A null intent is logged as "null" rather than throwing.
        DialogHelper.logDebug(tag, " intent fired " + (intent == null ? null : intent.getAction()));

        // Each check reads the action through a null guard, so a null intent never throws while
        // its action is read.
        if (a.N(intent == null ? null : intent.getAction(), "android.intent.action.MEDIA_BAD_REMOVAL", false, 2)
                || a.N(intent == null ? null : intent.getAction(), "android.intent.action.MEDIA_UNMOUNTED", false, 2)
                || a.N(intent == null ? null : intent.getAction(), "android.intent.action.MEDIA_EJECT", false, 2)) {

            // Only the action name goes out; nothing says which volume changed or how.
            Intent intentEvent = new Intent("sdcardEvent");
            e.p.a.a.a(context).c(intentEvent);
        }
    }
}
