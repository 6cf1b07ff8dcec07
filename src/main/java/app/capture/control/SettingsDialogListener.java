/*
 * Handles the answers of a confirmation dialog in SettingsActivity: onPositive writes default
 * values into AppPreferences and then refreshes the settings controls from them, while onNegative
 * only closes the dialog. Both log the click first.
 */
package app.capture.control;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import app.main.ViewIds;
import app.dialogs.DialogHelper;
import ui.gesture.GestureActions;
import app.settings.AppPreferences;

import jp.co.galsalin.handyshare.view.activities.SettingsActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Answers of the reset dialog: the positive one resets settings to defaults.
 */
public final class SettingsDialogListener implements GestureActions {
    @NotNull
    public final SettingsActivity activity;

    @Override
    public void onPositive() {
        DialogHelper.logDebug(this.activity.logTag, "Positive clicked");
        // Preferences are written before the screen is refreshed below, since the mute switch and
        // storage label read their values back from AppPreferences.
        AppPreferences.INSTANCE.setDirectMonitor(2);

        AppPreferences.INSTANCE.setLrChannelSwap(0);
        AppPreferences.INSTANCE.setAudioRouting("default");
        activity.selectResolution1080p();
        // Frame-rate 60 visibility is updated right after the resolution changes and before 30 fps
        // is selected.
        activity.updateFrameRate60Visibility();
        activity.selectFrameRate30();
        // With this default, RecordTimerTask's recording-time estimate assumes 10,128,000 bits per
        // second.
        AppPreferences.INSTANCE.setAudioFormatRate(128000);
        AppPreferences.INSTANCE.setAudioSampleRate(48000);
        AppPreferences.INSTANCE.setSilenceMode(false);
        AppPreferences.INSTANCE.setSafeMode(false);
        AppPreferences.INSTANCE.setStorageType("Internal Storage");
        AppPreferences.INSTANCE.setVideogridMode(false);
        // directMonitorBusy is raised before the monitor switches are refreshed.
        activity.directMonitorBusy = true;
        activity.updateMonitorSwitches();
        activity.selectAudioRoutingAuto();
        activity.updateAudioSettingsUi();
        ((SwitchCompat) activity.findCachedViewById(ViewIds.radioMuteSwitch)).setChecked(AppPreferences.INSTANCE.getSilenceMode());
        activity.updateSafeModeSwitch();
        ((AppCompatTextView) activity.findCachedViewById(ViewIds.tv_StorageInfo)).setText(AppPreferences.INSTANCE.getStorageType());
        activity.updateGridModeSwitch();
        // The dialog closes only after every preference and control has been reset.
        DialogHelper.dismissCurrentDialog();
    }

    @Override
    public void onNegative() {
        DialogHelper.logDebug(this.activity.logTag, "Negative clicked");
        DialogHelper.dismissCurrentDialog();
    }

    public SettingsDialogListener(@NotNull SettingsActivity activity) {
        this.activity = activity;
    }
}
