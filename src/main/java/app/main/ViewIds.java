/*
 * Gathers view ids under constant names for code in other packages; each constant equals the R.id
 * field of the same name, and the private constructor leaves the class a holder of constants only.
 */
package app.main;

import jp.co.galsalin.handyshare.R;

/**
 * View ids that the screens and their listeners look up.
 */
public final class ViewIds {
    /**
     * The battery and headset icons are among the controls the capture screen turns with the
     * device; a tap on the headset shows or hides the monitor-level bar.
     */
    public static final int ImgBattery = R.id.ImgBattery;
    public static final int ImgBatteryCharging = R.id.ImgBatteryCharging;
    public static final int ImgHeadset = R.id.ImgHeadset;
    public static final int alpha_layout_flash = R.id.alpha_layout_flash;
    public static final int audioRecordView = R.id.audioRecordView;
    /**
     * The CustomCameraAudio meter the capture screen keeps as audioLevelView and shows or hides
     * through showAudioBar and hideAudioBar.
     */
    public static final int audiometer_potrait = R.id.audiometer_potrait;
    public static final int cl_audioTypeBitrate = R.id.cl_audioTypeBitrate;
    public static final int cl_chronometer_storageTimer = R.id.cl_chronometer_storageTimer;
    public static final int cl_micStatus_am7MsWidth = R.id.cl_micStatus_am7MsWidth;
    public static final int cl_resolutionFps = R.id.cl_resolutionFps;
    public static final int cl_root = R.id.cl_root;
    /**
     * Portrait monitor-level group, which updateAudioLayout shows only in portrait with audio on
     * and zoom mode off.
     */
    public static final int cl_sb_monitor_level_portrait = R.id.cl_sb_monitor_level_portrait;
    public static final int cl_videoBrightnessSlider = R.id.cl_videoBrightnessSlider;
    public static final int cl_waveform = R.id.cl_waveform;
    public static final int cl_waveform2 = R.id.cl_waveform2;
    public static final int constLayChronometerLand = R.id.constLayChronometerLand;
    /**
     * Container of the landscape monitor bar; reverseLandscape sets its rotation back to 0.
     */
    public static final int container_sb_audio_landscape = R.id.container_sb_audio_landscape;
    public static final int exoplayer_view = R.id.exoplayer_view;
    public static final int imgRotateCamera = R.id.imgRotateCamera;
    public static final int imgViewRecCircleLand = R.id.imgViewRecCircleLand;
    public static final int imgViewViewRecCircle = R.id.imgViewViewRecCircle;
    /**
     * Opens GalleryActivity when tapped.
     */
    public static final int mTvGallery = R.id.mTvGallery;
    public static final int middleTxtZoomRange = R.id.middleTxtZoomRange;
    public static final int radioMuteSwitch = R.id.radioMuteSwitch;
    public static final int relLayoutZoomBar = R.id.relLayoutZoomBar;
    public static final int relLayoutZoomBarLand = R.id.relLayoutZoomBarLand;
    public static final int rlFlash = R.id.rlFlash;
    /**
     * Player status row that HideStatusBarRunnable makes invisible.
     */
    public static final int rl_playerStatusBar = R.id.rl_playerStatusBar;
    public static final int sb_audio_landscape = R.id.sb_audio_landscape;
    public static final int sb_audio_landscape_back = R.id.sb_audio_landscape_back;
    public static final int sb_audio_portrait = R.id.sb_audio_portrait;
    /**
     * Zoom slider, mapped linearly from 1x at 0 to the camera's maximum digital zoom at its max.
     */
    public static final int seekBarZoom = R.id.seekBarZoom;
    public static final int tvAppVersion = R.id.tvAppVersion;
    public static final int tvAudioFrequency = R.id.tvAudioFrequency;
    public static final int tvAudioFrequencyUnit = R.id.tvAudioFrequencyUnit;
    public static final int tvBattery = R.id.tvBattery;
    public static final int tvFlash = R.id.tvFlash;
    /**
     * Shows the newest recording's first frame and opens that recording on tap.
     */
    public static final int tvPreviousRecord = R.id.tvPreviousRecord;
    public static final int tvSeekbarText = R.id.tvSeekbarText;
    /**
     * Opens SettingsActivity when tapped.
     */
    public static final int tvSetting = R.id.tvSetting;
    public static final int tvZoomRange = R.id.tvZoomRange;
    public static final int tv_StorageInfo = R.id.tv_StorageInfo;
    public static final int tv_sb_vol_landscape = R.id.tv_sb_vol_landscape;
    public static final int tv_storageTimer = R.id.tv_storageTimer;
    public static final int tv_storageTimer_landscape = R.id.tv_storageTimer_landscape;
    public static final int txtAppType = R.id.txtAppType;
    public static final int txtMaxZoomRatio = R.id.txtMaxZoomRatio;
    public static final int txtMaxZoomRatioLand = R.id.txtMaxZoomRatioLand;
    public static final int txtMinZoomRatio = R.id.txtMinZoomRatio;
    public static final int txtMinZoomRatioLand = R.id.txtMinZoomRatioLand;
    public static final int viewSeekBarbck = R.id.viewSeekBarbck;
    public static final int view_purpleOverlay = R.id.view_purpleOverlay;

    private ViewIds() {
    }
}
