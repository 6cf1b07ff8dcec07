/*
 * Gesture handler for the playback screen. A tap toggles the status bar and the player controls
 * together, then schedules the bar to hide after five seconds. Left and right swipes move to the
 * next or previous video only while that position exists in the list.
 */
package app.main;

import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import app.dialogs.DialogHelper;
import ui.gesture.SwipeTouchListener;

import jp.co.galsalin.handyshare.PlayBackActivity;

public final class PlayBackGestureListener extends SwipeTouchListener {
    public final PlayBackActivity activity;

    @Override
    public void onTap() {
        // Only VISIBLE counts as shown, so an INVISIBLE or GONE bar is made visible.
        if (this.activity.findViewCached(ViewIds.rl_playerStatusBar).getVisibility() == View.VISIBLE) {
            this.activity.findViewCached(ViewIds.rl_playerStatusBar).setVisibility(View.INVISIBLE);
            ((PlayerView) this.activity.findViewCached(ViewIds.exoplayer_view)).hideController();
        } else {
            this.activity.findViewCached(ViewIds.rl_playerStatusBar).setVisibility(View.VISIBLE);
            ((PlayerView) this.activity.findViewCached(ViewIds.exoplayer_view)).showController();
        }

        // The 5000 ms hide is scheduled after both showing and hiding the bar.
        this.activity.scheduleStatusBarHide(5000L);
    }

    @Override
    public boolean onSwipeLeft() {
        DialogHelper.logDebug("PlayBackActivity", "left swiped");
        // A left swipe moves forward. The guard keeps currentPlayingVideoPos + 1 inside videoList, so on the
        // last video it only logs. It returns true whether or not the video switched.
        if (this.activity.getCurrentPlayingVideoPos() + 1 < this.activity.getVideoList().size()) {
            PlayBackActivity.slideToAdjacentVideo(this.activity, true);
        } else {
            DialogHelper.logDebug("PlayBackActivity", "No video available on swipe left");
        }

        return true;
    }

    @Override
    public boolean onSwipeRight() {
        DialogHelper.logDebug("PlayBackActivity", "right swiped");
        // A right swipe moves back and needs a position above 0; for example, at position 2 it
        // slides to position 1, while at position 0 it only logs. It returns true either way.
        if (this.activity.getCurrentPlayingVideoPos() > 0) {
            PlayBackActivity.slideToAdjacentVideo(this.activity, false);
        } else {
            DialogHelper.logDebug("PlayBackActivity", "No video available on swipe right");
        }

        return true;
    }

    public PlayBackGestureListener(PlayBackActivity activity) {
        super(activity);
        this.activity = activity;
    }
}
