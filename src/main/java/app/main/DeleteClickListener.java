/*
 * Deletes the playing recording's local file, then hands over to the screen to move on.
 */
package app.main;

import android.view.View;

import java.io.File;

import jp.co.galsalin.handyshare.PlayBackActivity;

/**
 * Click listener of tvDelete: deletes the playing recording, then the screen plays its neighbour
 * or closes when it was the last.
 */
public final class DeleteClickListener implements View.OnClickListener {
    public final PlayBackActivity activity;

    @Override
    public void onClick(View view) {
        // File.delete reports failure by returning false, not by throwing, so deleteCurrentVideo
        // runs even when the file is already gone.
        new File(activity.getLocalFilePath()).delete();
        activity.deleteCurrentVideo();
    }

    public DeleteClickListener(PlayBackActivity activity, int index) {
        this.activity = activity;
    }
}
