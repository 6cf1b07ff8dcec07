/*
 * Logs each change of the playback screen's boolean USB connection state and changes no state
 * itself.
 */
package app.main;

import androidx.lifecycle.Observer;

import app.dialogs.DialogHelper;

import jp.co.galsalin.handyshare.PlayBackActivity;

/**
 * Observes the USB connection state for the playback screen and logs it.
 */
public final class ActivityObserver implements Observer<Boolean> {
    public final PlayBackActivity activity;

    @Override
    public void onChanged(Boolean connected) {
        // A null value logs as "null" through string concatenation.
        DialogHelper.INSTANCE.logDebug("PlayBackActivity", "usb connection state " + connected);
    }

    public ActivityObserver(PlayBackActivity activity, int index) {
        this.activity = activity;
    }
}
