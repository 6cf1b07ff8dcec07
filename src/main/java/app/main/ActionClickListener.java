/*
 * Handles the playback screen's back and share buttons with one class, choosing the action by the
 * index fixed at construction; an index other than 0 or 1 does nothing.
 */
package app.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import jp.co.galsalin.handyshare.PlayBackActivity;

/**
 * Click listener of the playback screen's buttons by index: 0 (tvBack) closes the screen, 1
 * (tvShare) sends the playing video with a share intent and disables the button until the screen
 * resumes.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final PlayBackActivity activity;
    public final int index;

    @Override
    public void onClick(View view) {
        if (index == 0) {
            activity.finish();
        } else if (index == 1) {
            // Disabled first, so further taps open no second chooser while this one is up.
            view.setEnabled(false);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(activity.getMediaUri()));
            // Grants whichever app is picked in the chooser read access to the uri from
            // getMediaUri, which it needs to open the video.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    public ActionClickListener(PlayBackActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
}
