/*
 * Works only through the PlayBackActivity's getters and setters: playlistJson holds the history
 * the constructor loads, pendingSeek is the read position, and the meter's levels array takes one
 * left and one right value per run. UpdateProgressRunnable builds it and schedules it only when
 * playlistJson came out non-null.
 */
package app.main;

import android.os.Environment;

import app.dialogs.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TimerTask;

import jp.co.galsalin.handyshare.PlayBackActivity;
import jp.co.galsalin.handyshare.view.customview.CustomCameraAudio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs every 48 ms on the level timer's thread: shows the dB history entry at pendingSeek on the
 * meter and moves pendingSeek on by one, so the meter follows playback one entry per 48 ms. It
 * replays the history of the recording that is playing: made, it reads that recording's .txt from
 * Documents/ZOOMHandyShare (primary volume, else the removable one) into playlistJson, null when
 * there is none.
 */
public final class AudioLevelTimerTask extends TimerTask {
    public final PlayBackActivity activity;

    @Override
    public void run() {
        JSONArray history = activity.getPlaylistJson();
        CustomCameraAudio meter = activity.getAudioMeterView();
        int index = activity.getPendingSeek();
        // Ends the run without history, without a meter, or once the history is used up;
        // pendingSeek then stops moving, so the meter keeps its last levels.
        if (history == null || meter == null || index >= history.length()) {
            return;
        }
        JSONObject entry = history.optJSONObject(index);
        // A missing key falls back to the activity's default level for that channel.
        meter.levels[0] = (float) entry.optDouble("dbL", activity.getDefaultLevelDb());
        meter.levels[1] = (float) entry.optDouble("dbR", activity.getDefaultLevelDbRight());
        activity.setPendingSeek(index + 1);
        // postInvalidate rather than invalidate, because this runs on the timer's thread, not the
        // main one.
        meter.postInvalidate();
    }

    public AudioLevelTimerTask(PlayBackActivity activity) {
        this.activity = activity;
        String folder = Environment.DIRECTORY_DOCUMENTS + File.separator + "ZOOMHandyShare";
        File file = new File(Environment.getExternalStorageDirectory(), folder + File.separator + activity.getFileName());
        if (!file.isFile() && DialogHelper.INSTANCE.hasSecondExternalStorage(activity)) {
            // Four parents up from the removable volume's app files directory
            // (…/Android/data/<package>/files) is that volume's root.
            File volume = activity.getExternalFilesDirs(null)[1].getParentFile().getParentFile().getParentFile().getParentFile();
            file = new File(volume, folder + File.separator + activity.getFileName());
        }
        try {
            // Any read or parse failure leaves playlistJson null, which keeps the level timer from
            // being started.
            activity.setPlaylistJson(new JSONArray(new String(Files.readAllBytes(file.toPath()))));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            activity.setPlaylistJson(null);
        }
    }
}
