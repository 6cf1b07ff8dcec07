package app.main;

import java.util.TimerTask;

import jp.co.galsalin.handyshare.PlayBackActivity;
import jp.co.galsalin.handyshare.view.customview.CustomCameraAudio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs every 48 ms on the level timer's thread: shows the dB history entry at pendingSeek on the
 * meter and moves pendingSeek on by one, so the meter follows playback one entry per 48 ms.
 */
public final class AudioLevelTimerTask extends TimerTask {
    public final PlayBackActivity activity;

    @Override
    public void run() {
        JSONArray history = activity.getPlaylistJson();
        CustomCameraAudio meter = activity.getAudioMeterView();
        int index = activity.getPendingSeek();
        if (history == null || meter == null || index >= history.length()) {
            return;
        }
        JSONObject entry = history.optJSONObject(index);
        meter.levels[0] = (float) entry.optDouble("dbL", activity.getDefaultLevelDb());
        meter.levels[1] = (float) entry.optDouble("dbR", activity.getDefaultLevelDbRight());
        activity.setPendingSeek(index + 1);
        meter.postInvalidate();
    }

    public AudioLevelTimerTask(PlayBackActivity activity) {
        this.activity = activity;
    }
}
