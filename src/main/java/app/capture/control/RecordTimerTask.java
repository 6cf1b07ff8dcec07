/*
 * Runs as a timer task during recording, sampling the microphone peak and refreshing the audio
 * meter, waveform and remaining-storage readouts. run() computes values on the timer thread and
 * stores them in fields of CaptureScreenActivity. It then posts updateWaveformLayout to the UI
 * thread, which reads those same fields, and posts a storage warning there when space is short.
 * Remaining time assumes a bit rate of the audio rate plus 10,000,000 bits per second.
 */
package app.capture.control;

import android.media.MediaRecorder;
import android.os.Build;

import androidx.appcompat.widget.AppCompatTextView;

import app.main.ViewIds;
import app.dialogs.DialogHelper;
import app.settings.AppPreferences;
import app.capture.CaptureViewModel;

import java.io.File;
import java.util.TimerTask;

import jp.co.galsalin.handyshare.R;
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;
import jp.co.galsalin.handyshare.view.customview.CustomCameraAudio;
import jp.co.galsalin.handyshare.view.customview.RemainingRecTimeIcon;
import jp.co.galsalin.handyshare.view.customview.WaveformView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordTimerTask extends TimerTask {
    @NotNull
    public final CaptureScreenActivity activity;

    @Override
    public void run() {
        MediaRecorder recorder = activity.mediaRecorder;
        // getMaxAmplitude returns the peak since its previous call, so each tick sees the loudest
        // sample of the last interval; a missing recorder counts as silence.
        activity.maxAmplitude = recorder == null ? 0 : recorder.getMaxAmplitude();

        // The meter level is computed here only in safe mode or on Android 9 and earlier.
        if (AppPreferences.INSTANCE.getSafeMode() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

            int amplitude = activity.maxAmplitude;
            Ref.DoubleRef db = new Ref.DoubleRef();
            db.element = -120.0;
            // Converts the 16-bit peak to decibels of full scale: 16384 gives about -6.0, 32767
            // gives 0, and 0 gives negative infinity, which the clamp below turns into -48.
            db.element = 20 * Math.log10(amplitude / 32767.0);

            if ((float) db.element < -48.0F) {
                db.element = -48.0;
            }

            if ((float) db.element > 0.0F) {
                db.element = 0.0;
            }
            JSONObject dbObj = new JSONObject();
            try {
                // Only one mono peak exists, so left and right get the same value.
                dbObj.put("dbL", Float.valueOf((float) db.element));
                dbObj.put("dbR", Float.valueOf((float) db.element));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            activity.dbHistory.put(dbObj);
            // The Ref holder lets the lambda read the level later on the UI thread, where the
            // meter view must be updated.
            activity.runOnUiThread(() -> CaptureScreenActivity.updateAudioLevel(activity, db));
            activity.dbLeft = activity.dbRight = (float) db.element;
        }

        // amplitudeHigh is decided from the recorder peak alone, before the level check below can
        // raise maxAmplitude.
        if (this.activity.maxAmplitude >= 27001) {
            this.activity.amplitudeHigh = true;
        } else {
            this.activity.amplitudeHigh = false;
        }

        CustomCameraAudio audioView = this.activity.audioLevelView;
        float[] levels = audioView == null ? null : audioView.levels;
        // Throws if the audio level view or its levels array is absent.
        Intrinsics.checkNotNull(levels);

        // If either channel level is at or above -2.7, the peak becomes 27001, the high threshold
        // above, and the waveform drawn later this tick receives that value.
        if (levels[0] >= -2.7F) {
            this.activity.maxAmplitude = 27001;
        } else {
            if (levels[1] >= -2.7F) {
                this.activity.maxAmplitude = 27001;
            }
        }

        // 314572800 bytes (300 MiB) of free space are held back from the recording time
        if (Intrinsics.areEqual(AppPreferences.INSTANCE.getStorageType(), "SD Card") && DialogHelper.hasSecondExternalStorage(this.activity)) {
            // This branch runs only when the preference names the SD card and a second external
            // volume exists; otherwise the emulated volume is measured.
            CaptureViewModel captureViewModel = this.activity.captureViewModel;
            if (captureViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCaptureScreenViewModel");
                throw null;
            }
            // Below the reserve nothing is computed, so remainingMillis, the timer text and
            // recordProgress keep their previous values, and each such tick posts another dialog.
            if (captureViewModel.getExternalFreeBytes(this.activity) >= 314572800L) {
                try {
                    // Spare bytes over bytes per second: 1,000,000,000 spare bytes at an audio
                    // rate of 128000 means 10,128,000 bits or 1,266,000 bytes per second, about
                    // 790 s or 789,889 ms.
                    activity.remainingMillis = ((float) (captureViewModel.getExternalFreeBytes(activity) - 314572800) / ((AppPreferences.INSTANCE.getAudioFormatRate() + 10000000) / 8.0f)) * 1000;

                    activity.storageTimerText = CaptureScreenActivity.formatRemainingTime(activity, activity.remainingMillis);

                    // Same quotient without the factor 1000, so it equals remainingMillis / 1000
                    // while the free byte count stays the same between calls.
                    activity.remainingSeconds = (float) (captureViewModel.getExternalFreeBytes(activity) - 314572800) / ((AppPreferences.INSTANCE.getAudioFormatRate() + 10000000) / 8.0f);

                    float remainingSeconds = activity.remainingSeconds;

                    float externalTotalSpace = (float) captureViewModel.getExternalTotalBytes(this.activity);
                    int audioTotalBitRate = AppPreferences.INSTANCE.getAudioFormatRate() + 10000000;
                    float audioBytesPerSecond = (float) audioTotalBitRate / 8.0f;
                    // Remaining seconds over the seconds the whole volume would hold, times 100,
                    // reduces to spare bytes as a percent of total bytes: 1,000,000,000 of
                    // 10,000,000,000 gives 10.
                    activity.recordProgress = remainingSeconds / (externalTotalSpace / audioBytesPerSecond) * 100.0f;
                } catch (Exception e) {
                    // Fields assigned before the exception keep their new values.
                    e.printStackTrace();
                }
            } else {
                // Dialogs must be shown on the UI thread, hence the post.
                this.activity.runOnUiThread(() -> showStorageWarningBeforeRec(activity));
            }

        } else {
            CaptureViewModel captureViewModel = this.activity.captureViewModel;
            if (captureViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mCaptureScreenViewModel");
                throw null;
            }
            if (captureViewModel.getEmulatedFreeBytes() >= 314572800L) {
                try {
                    activity.remainingMillis = ((float) (captureViewModel.getEmulatedFreeBytes() - 314572800) / ((AppPreferences.INSTANCE.getAudioFormatRate() + 10000000) / 8.0f)) * 1000;

                    activity.storageTimerText = CaptureScreenActivity.formatRemainingTime(activity, activity.remainingMillis);

                    activity.remainingSeconds = (float) (captureViewModel.getEmulatedFreeBytes() - 314572800) / ((AppPreferences.INSTANCE.getAudioFormatRate() + 10000000) / 8.0f);

                    float remainingSeconds = activity.remainingSeconds;

                    // The emulated volume's total size is read from this fixed path, not through
                    // the view model.
                    File file = new File("/storage/emulated");

                    float externalTotalSpace = (float) file.getTotalSpace();
                    int audioTotalBitRate = AppPreferences.INSTANCE.getAudioFormatRate() + 10000000;
                    float audioBytesPerSecond = (float) audioTotalBitRate / 8.0f;

                    activity.recordProgress = remainingSeconds / (externalTotalSpace / audioBytesPerSecond) * 100.0f;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                this.activity.runOnUiThread(() -> showStorageWarningAfterRec(activity));
            }
        }


        // Views may only be touched on the UI thread, so the refresh is posted there; it reads the
        // fields written above.
        this.activity.runOnUiThread(() -> updateWaveformLayout(activity));
    }

    /**
     * Aligns the waveform container with the last rotation, then pushes the current peak, progress
     * and remaining-time text into the views; it must run on the UI thread.
     */
    public static final void updateWaveformLayout(CaptureScreenActivity captureScreenActivity) {
        float rotation = captureScreenActivity.lastRotation;
        // At 90 and 270 the container turns and takes the outer container's height as width and
        // width as height, covering the same area; at 0 and 180 it keeps the outer size, 180
        // turning only the waveform. Other angles leave the layout unchanged.
        if (rotation == 270.0F) {
            captureScreenActivity.findCachedViewById(ViewIds.audioRecordView).setRotation(0.0F);

            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).setRotation(270.0F);

            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).getLayoutParams().width = captureScreenActivity.findCachedViewById(ViewIds.cl_waveform2).getHeight();
            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).getLayoutParams().height = captureScreenActivity.findCachedViewById(ViewIds.cl_waveform2).getWidth();

        } else if (rotation == 180.0F) {
            captureScreenActivity.findCachedViewById(ViewIds.audioRecordView).setRotation(180.0F);
            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).setRotation(0.0F);

            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).getLayoutParams().width = captureScreenActivity.findCachedViewById(ViewIds.cl_waveform2).getWidth();
            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).getLayoutParams().height = captureScreenActivity.findCachedViewById(ViewIds.cl_waveform2).getHeight();

        } else if (rotation == 90.0F) {

            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).setRotation(90.0F);

            captureScreenActivity.findCachedViewById(ViewIds.audioRecordView).setRotation(0.0F);

            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).getLayoutParams().width = captureScreenActivity.findCachedViewById(ViewIds.cl_waveform2).getHeight();
            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).getLayoutParams().height = captureScreenActivity.findCachedViewById(ViewIds.cl_waveform2).getWidth();

        } else if (rotation == 0.0F) {
            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).setRotation(0.0F);


            captureScreenActivity.findCachedViewById(ViewIds.audioRecordView).setRotation(0.0F);
            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).getLayoutParams().width = captureScreenActivity.findCachedViewById(ViewIds.cl_waveform2).getWidth();
            captureScreenActivity.findCachedViewById(ViewIds.cl_waveform).getLayoutParams().height = captureScreenActivity.findCachedViewById(ViewIds.cl_waveform2).getHeight();


        }

        WaveformView waveformView = (WaveformView) captureScreenActivity.findCachedViewById(ViewIds.audioRecordView);
        int amplitude = captureScreenActivity.maxAmplitude;
        // the waveform is only drawn once the view has been laid out
        if (waveformView.getHeight() != 0) {
            try {
                // The value may be the 27001 forced in run() when a channel level was near the
                // top.
                waveformView.addAmplitude(amplitude);
                waveformView.invalidate();
                waveformView.lastUpdateTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        RemainingRecTimeIcon recTimeIcon = captureScreenActivity.recTimeIcon;
        // Progress is truncated to an int, so 10.9 percent shows as 10; a missing icon is skipped.
        if (recTimeIcon != null) recTimeIcon.setProgress((int) captureScreenActivity.recordProgress);

        RemainingRecTimeIcon recTimeIconLandscape = captureScreenActivity.recTimeIconLandscape;
        if (recTimeIconLandscape != null)
            recTimeIconLandscape.setProgress((int) captureScreenActivity.recordProgress);

        ((AppCompatTextView) captureScreenActivity.findCachedViewById(ViewIds.tv_storageTimer)).setText(captureScreenActivity.storageTimerText);
        ((AppCompatTextView) captureScreenActivity.findCachedViewById(ViewIds.tv_storageTimer_landscape)).setText(captureScreenActivity.storageTimerText);
    }

    /**
     * Shows an alert built from the storage title and before-recording message resources; run()
     * posts it when the SD card holds less than the reserve.
     */
    public static final void showStorageWarningBeforeRec(CaptureScreenActivity captureScreenActivity) {
        String title = captureScreenActivity.getString(R.string.storageDialogTitle);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.storageDialogTitle)");
        String message = captureScreenActivity.getString(R.string.storageDialogMessage_beforeRec);
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.storageDialogMessage_beforeRec)");
        DialogHelper.showAlertDialog(title, message, captureScreenActivity);
    }

    /**
     * Built from the same title and message resources; run() posts it when the emulated volume
     * holds less than the reserve.
     */
    public static final void showStorageWarningAfterRec(CaptureScreenActivity captureScreenActivity) {
        String title = captureScreenActivity.getString(R.string.storageDialogTitle);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.storageDialogTitle)");
        String message = captureScreenActivity.getString(R.string.storageDialogMessage_beforeRec);
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.storageDialogMessage_beforeRec)");
        DialogHelper.showAlertDialog(title, message, captureScreenActivity);
    }

    public RecordTimerTask(@NotNull CaptureScreenActivity activity) {
        super();
        this.activity = activity;
    }
}
