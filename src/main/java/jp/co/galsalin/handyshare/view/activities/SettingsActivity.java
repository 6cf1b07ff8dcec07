/*
 * Builds the settings screen from the stored preferences, then keeps each control and its
 * preference in step. onCreate first pushes stored values into the views: which camera options are
 * shown, which radio buttons are checked, the switch states and the storage label. Only after that
 * does it attach listeners, so this first setup stores nothing. Radio listeners read the chosen
 * button's tag and store it for whichever camera is open, and the direct-monitor and channel-swap
 * switches also send their value through connectionLiveData. The public select and update methods
 * redo single parts of this setup after the screen is built.
 */
package jp.co.galsalin.handyshare.view.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import app.main.ViewIds;
import app.dialogs.DialogHelper;
import app.capture.control.AppBaseActivity;
import app.capture.control.SettingsDialogListener;
import app.settings.AppPreferences;
import app.usb.UsbConnectionLiveData;


import jp.co.galsalin.handyshare.R;

import kotlinx.coroutines.Dispatchers;

/**
 * Settings screen: shows the stored settings, stores each change through AppPreferences and
 * resets them to their defaults. Each radio button's tag is the value it stores.
 */
public final class SettingsActivity extends AppBaseActivity {
	public final String logTag = "SettingsActivity";
	/**
	 * Set before updateMonitorSwitches, which clears it: while set, the two switches neither store
	 * nor send.
	 */
	public boolean directMonitorBusy;
	/**
	 * Created in onCreate; the two audio switches send through it as well as storing.
	 */
	public UsbConnectionLiveData connectionLiveData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_settings);
		AppPreferences prefs = AppPreferences.INSTANCE;
		prefs.initPreferences(this);
		connectionLiveData = new UsbConnectionLiveData(this, Dispatchers.getDefault());
		connectionLiveData.requestPermission();

		// Every option shown and checked below follows the currently open camera: front picks the
		// front camera's stored capabilities and values, otherwise the back camera's.
		boolean front = prefs.isFrontCamOpened();
		showIf(R.id.rb_720p, front ? prefs.getFrontCamHas720pAvailable() : prefs.getBackCamHas720pAvailable());
		showIf(R.id.rb_1080p, front ? prefs.getFrontCamHas1080pAvailable() : prefs.getBackCamHas1080pAvailable());
		showIf(R.id.rb_4k, front ? prefs.getFrontCamHas4KAvailable() : prefs.getBackCamHas4KAvailable());
		showIf(R.id.rb_24fps, front ? prefs.getFront24Fps() : prefs.getBack24Fps());
		showIf(R.id.rb_30fps, front ? prefs.getFront30Fps() : prefs.getBack30Fps());
		updateFrameRate60Visibility();
		// Runs before any listener is attached, so checking here does not write the value back. A
		// button hidden above can still be checked, since findViewWithTag ignores visibility.
		checkTag(R.id.rg_resolution, front ? prefs.getFrontCameraVideoResolution() : prefs.getVideoResolution());
		// Frame rates are stored as ints but tags are strings, so 30 becomes "30" to match a tag.
		checkTag(R.id.rg_frameRate, String.valueOf(front ? prefs.getFrontCameraVideoFrameRate() : prefs.getVideoFrameRate()));
		checkTag(R.id.rg_audioRouting, prefs.getAudioRouting());
		updateAudioSettingsUi();
		((SwitchCompat) this.findCachedViewById(ViewIds.radioMuteSwitch)).setChecked(prefs.getSilenceMode());
		updateSafeModeSwitch();
		updateGridModeSwitch();
		((AppCompatTextView) this.findCachedViewById(ViewIds.tv_StorageInfo)).setText(prefs.getStorageType());
		// The switch listeners are not attached yet at this point, but setting the flag first
		// keeps the order that any later refresh needs.
		directMonitorBusy = true;
		updateMonitorSwitches();

		((RadioGroup) this.findCachedViewById(R.id.rg_resolution)).setOnCheckedChangeListener((group, id) -> {
			// Read again on each change rather than reusing front, so the value goes to the key of
			// the camera open at that moment.
			if (AppPreferences.INSTANCE.isFrontCamOpened()) {
				AppPreferences.INSTANCE.setFrontCameraVideoResolution(tagOf(group, id));
			} else {
				AppPreferences.INSTANCE.setVideoResolution(tagOf(group, id));
			}
		});
		((RadioGroup) this.findCachedViewById(R.id.rg_frameRate)).setOnCheckedChangeListener((group, id) -> {
			if (AppPreferences.INSTANCE.isFrontCamOpened()) {
				// The tag must be a numeric string: "60" is stored as 60, and a non-numeric tag
				// makes parseInt throw NumberFormatException.
				AppPreferences.INSTANCE.setFrontCameraVideoFrameRate(Integer.parseInt(tagOf(group, id)));
			} else {
				AppPreferences.INSTANCE.setVideoFrameRate(Integer.parseInt(tagOf(group, id)));
			}
		});
		((RadioGroup) this.findCachedViewById(R.id.rg_audioRouting)).setOnCheckedChangeListener((group, id) ->
				AppPreferences.INSTANCE.setAudioRouting(tagOf(group, id)));
		((RadioGroup) this.findCachedViewById(R.id.rg_audioFormatRate)).setOnCheckedChangeListener((group, id) ->
				AppPreferences.INSTANCE.setAudioFormatRate(Integer.parseInt(tagOf(group, id))));
		((RadioGroup) this.findCachedViewById(R.id.rg_sampleRate)).setOnCheckedChangeListener((group, id) ->
				AppPreferences.INSTANCE.setAudioSampleRate(Integer.parseInt(tagOf(group, id))));
		((SwitchCompat) this.findCachedViewById(R.id.switchDirectMonitor)).setOnCheckedChangeListener((button, checked) -> {
			if (!directMonitorBusy) {
				// On stores and sends 2, while the swap switch uses 1; updateMonitorSwitches shows
				// either switch as on for any nonzero stored value.
				int option = checked ? 2 : 0;
				AppPreferences.INSTANCE.setDirectMonitor(option);
				connectionLiveData.sendDirectMonitor((byte) option);
			}
		});
		((SwitchCompat) this.findCachedViewById(R.id.switchLrSwap)).setOnCheckedChangeListener((button, checked) -> {
			if (!directMonitorBusy) {
				int option = checked ? 1 : 0;
				AppPreferences.INSTANCE.setLrChannelSwap(option);
				connectionLiveData.sendLrSwap((byte) option);
			}
		});
		((SwitchCompat) this.findCachedViewById(ViewIds.radioMuteSwitch)).setOnCheckedChangeListener((button, checked) ->
				AppPreferences.INSTANCE.setSilenceMode(checked));
		((SwitchCompat) this.findCachedViewById(R.id.switchSafeMode)).setOnCheckedChangeListener((button, checked) ->
				AppPreferences.INSTANCE.setSafeMode(checked));
		((SwitchCompat) this.findCachedViewById(R.id.switchGridMode)).setOnCheckedChangeListener((button, checked) ->
				AppPreferences.INSTANCE.setVideogridMode(checked));
		this.findCachedViewById(ViewIds.tv_StorageInfo).setOnClickListener(v -> {
			// Toggles between two labels: "SD Card" becomes "Internal Storage", and any other
			// stored value, including "Internal Storage", becomes "SD Card".
			String storage = "SD Card".equals(AppPreferences.INSTANCE.getStorageType()) ? "Internal Storage" : "SD Card";
			AppPreferences.INSTANCE.setStorageType(storage);
			((AppCompatTextView) v).setText(storage);
		});
		// Only opens a confirmation dialog; what happens on yes is left to SettingsDialogListener,
		// which is given this activity.
		this.findCachedViewById(R.id.btnReset).setOnClickListener(v -> DialogHelper.INSTANCE.showExitDialog(this,
				new SettingsDialogListener(this), getString(R.string.settings_reset_message),
				getString(R.string.settings_reset_title), getString(R.string.yes), getString(R.string.no), true));
	}

	/**
	 * Stores 1080p for both cameras and checks it.
	 */
	public void selectResolution1080p() {
		// Both keys are set because the listener writes only the open camera's key; checkTag then
		// fires that listener, which stores "1080p" again for the open camera.
		AppPreferences.INSTANCE.setVideoResolution("1080p");
		AppPreferences.INSTANCE.setFrontCameraVideoResolution("1080p");
		checkTag(R.id.rg_resolution, "1080p");
	}

	public void updateFrameRate60Visibility() {
		showIf(R.id.rb_60fps, AppPreferences.INSTANCE.isFrontCamOpened() ? AppPreferences.INSTANCE.getFront60Fps() : AppPreferences.INSTANCE.getBack60Fps());
	}

	/**
	 * Stores 30 fps for both cameras and checks it.
	 */
	public void selectFrameRate30() {
		// As with resolution, both cameras are set, and the check then fires the listener, which
		// stores 30 once more for the open camera.
		AppPreferences.INSTANCE.setVideoFrameRate(30);
		AppPreferences.INSTANCE.setFrontCameraVideoFrameRate(30);
		checkTag(R.id.rg_frameRate, "30");
	}

	/**
	 * Direct monitor shows as on for any stored value but 0. Clears directMonitorBusy.
	 */
	public void updateMonitorSwitches() {
		((SwitchCompat) this.findCachedViewById(R.id.switchDirectMonitor)).setChecked(AppPreferences.INSTANCE.getDirectMonitor() != 0);
		((SwitchCompat) this.findCachedViewById(R.id.switchLrSwap)).setChecked(AppPreferences.INSTANCE.getLrChannelSwap() != 0);
		// Cleared only after both setChecked calls, because setChecked fires the attached
		// listeners whenever the state changes.
		directMonitorBusy = false;
	}

	public void selectAudioRoutingAuto() {
		// Checking "auto" fires the routing listener, which stores the same value again.
		AppPreferences.INSTANCE.setAudioRouting("auto");
		checkTag(R.id.rg_audioRouting, "auto");
	}

	public void updateAudioSettingsUi() {
		checkTag(R.id.rg_audioFormatRate, String.valueOf(AppPreferences.INSTANCE.getAudioFormatRate()));
		checkTag(R.id.rg_sampleRate, String.valueOf(AppPreferences.INSTANCE.getAudioSampleRate()));
	}

	public void updateSafeModeSwitch() {
		((SwitchCompat) this.findCachedViewById(R.id.switchSafeMode)).setChecked(AppPreferences.INSTANCE.getSafeMode());
	}

	public void updateGridModeSwitch() {
		((SwitchCompat) this.findCachedViewById(R.id.switchGridMode)).setChecked(AppPreferences.INSTANCE.getVideogridMode());
	}

	private void showIf(int id, boolean shown) {
		this.findCachedViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	private void checkTag(int groupId, String value) {
		RadioGroup group = (RadioGroup) this.findCachedViewById(groupId);
		// The value must equal a button's tag in this group, matched with equals, so "1080p"
		// matches only that exact string. With no match, findViewWithTag returns null and getId
		// throws NullPointerException.
		group.check(group.findViewWithTag(value).getId());
	}

	private static String tagOf(RadioGroup group, int id) {
		// id is the checked button's id passed to the listener; a button with no tag yields null
		// here.
		return (String) group.findViewById(id).getTag();
	}
}
