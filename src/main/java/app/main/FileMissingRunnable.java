/*
 * Shows the no_audioFile_available string as the app's custom toast over the playback screen each
 * time it is run; it holds nothing beyond the activity.
 */
package app.main;

import app.dialogs.DialogHelper;

import jp.co.galsalin.handyshare.PlayBackActivity;
import jp.co.galsalin.handyshare.R;

/**
 * Tells the user that the playing recording has no dB history file, so the meter stays reset.
 */
public final class FileMissingRunnable implements Runnable {
    public final PlayBackActivity activity;

    @Override
    public void run() {
        DialogHelper.INSTANCE.showCustomToast(activity, activity.getString(R.string.no_audioFile_available));
    }

    public FileMissingRunnable(PlayBackActivity activity) {
        this.activity = activity;
    }
}
