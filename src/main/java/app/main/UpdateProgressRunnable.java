/*
 * Drives the playback screen's time labels and level timer. Index 0 refreshes the labels and
 * reposts itself on the activity's progress handler every 500 ms, index 3 refreshes them once, and
 * index 2 builds an AudioLevelTimerTask and starts it on a new Timer. Other indices do nothing.
 */
package app.main;

import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import jp.co.galsalin.handyshare.PlayBackActivity;
import jp.co.galsalin.handyshare.R;


/**
 * Runnable the playback screen runs by index: 0 (progressTask) shows the played and remaining time
 * and runs again after 500 ms; 3 shows them once, after a pause; 2 (bufferingTask, on its own
 * thread) reads the recording's dB history and starts the level timer.
 */
public final class UpdateProgressRunnable implements Runnable {
    public final PlayBackActivity activity;
    public final int index;

    @Override
    public void run() {
        switch (index) {
            case 0:
                showTimes();
                // Repeats until something removes this runnable from the progress handler.
                activity.getProgressHandler().postDelayed(this, 500L);
                break;
            case 2:
                startLevelTimer();
                break;
            case 3:
                showTimes();
                break;
        }
    }

    private void showTimes() {
        SimpleExoPlayer player = activity.getPlayer();
        // Without a player there is nothing to show, so the labels keep their old text.
        if (player == null) {
            return;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        // A position formatted as a UTC time reads as elapsed time: 65,000 ms shows as 00:01:05.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Remaining time is duration minus position, floored at 0, so an unknown or shorter
        // duration never shows a negative time.
        long position = player.getCurrentPosition();
        ((TextView) activity.findViewCached(R.id.startTime)).setText(dateFormat.format(new Date(position)));
        ((TextView) activity.findViewCached(R.id.mDuration)).setText(dateFormat.format(new Date(Math.max(0L, player.getDuration() - position))));
    }

    private void startLevelTimer() {
        // The constructor loads the history into playlistJson, so the null check below sees its
        // result.
        AudioLevelTimerTask task = new AudioLevelTimerTask(activity);
        if (activity.getPlaylistJson() == null) {
            return;
        }
        Timer timer = new Timer();
        activity.setProgressTimer(timer);
        // Starts at once and fires every 48 ms, one history entry per tick.
        timer.schedule(task, 0, 48);
    }

    public UpdateProgressRunnable(PlayBackActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
}
