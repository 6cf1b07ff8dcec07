/*
 * Hides the player's status bar row when run with index 0; any other index does nothing.
 */
package app.main;

import android.view.View;

import jp.co.galsalin.handyshare.PlayBackActivity;
import jp.co.galsalin.handyshare.R;

/**
 * Runnable the playback screen posts by index: 0 (hideStatusBarTask) hides the status bar.
 */
public final class HideStatusBarRunnable implements Runnable {
    public final PlayBackActivity activity;
    public final int index;

    @Override
    public void run() {
        if (index == 0) {
            // INVISIBLE rather than GONE, so the row keeps its space and the views around it do
            // not move.
            activity.findViewCached(R.id.rl_playerStatusBar).setVisibility(View.INVISIBLE);
        }
    }

    public HideStatusBarRunnable(PlayBackActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
}
