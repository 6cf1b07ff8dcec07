/*
 * Re-lays out the capture screen of CaptureScreenActivity to match the angle the device sensor
 * reports, so its controls follow how the phone is held. onOrientationChanged maps the angle to
 * one of four bands and writes activity.displayRotation on every callback. For the 90 and 180
 * bands it does the view work only when activity.lastRotation shows the band has just been
 * entered; the 270 and 0 bands go to activity.reverseLandscape() and activity.portrait(). All
 * changes read the activity's isRecording, isZoomMode, hasAudio and isAudioEnabled flags, so these
 * must be current when a callback arrives, and callbacks only come after enable() is called on the
 * listener.
 */
package app.capture.control

import android.util.TypedValue
import android.view.OrientationEventListener
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialogs.DialogHelper
import app.main.ViewHelper
import app.main.ViewIds
import app.settings.AppPreferences
import de.hdodenhof.circleimageview.CircleImageView
import jp.co.galsalin.handyshare.R
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity
import jp.co.galsalin.handyshare.view.customview.CustomCameraAudio
import jp.co.galsalin.handyshare.view.customview.WaveformView
import jp.co.galsalin.handyshare.widgets.VerticalSeekBar

/**
 * The activity is passed to OrientationEventListener as its Context and kept as a JvmField, so
 * Java callers see a plain field; every view lookup and flag read below goes through it.
 */
class CaptureOrientationListener(@JvmField val activity: CaptureScreenActivity) :
	OrientationEventListener(activity) {
	/**
	 * Bands: 45–134 gives displayRotation 90, 135–224 gives 180, 225–314 gives 270, 315–360 and
	 * 0–44 give 0. Only -1 matches no branch, so displayRotation keeps its previous value.
	 */
	override fun onOrientationChanged(orientation: Int) {
		//SCREEN_REVERSE_LANDSCAPE
		if (45 <= orientation && orientation < 135) {
			// Set before the lastRotation check, so it is refreshed on every callback in this
			// band, not only on the first.
			activity.displayRotation = 90
			// The guard makes the layout work below run once per entry into the band; lastRotation
			// holds the view rotation applied (270f here), not the displayRotation value of 90.
			if (activity.lastRotation != 270f) {
				activity.lastRotation = 270f
				DialogHelper.logDebug("CaptureScreenActivity", "ZOOJ, Inside SCREEN_REVERSE_LANDSCAPE")

				// Both views are looked up again on each band entry rather than cached, so the
				// lookups always see the activity's current view tree.
				val relLayoutZoomBarLand: RelativeLayout =
					activity.findViewById(ViewIds.relLayoutZoomBarLand)
				val audiometer_potrait: CustomCameraAudio = activity.findViewById(ViewIds.audiometer_potrait)

				activity.hideViews(
					arrayOf(relLayoutZoomBarLand, audiometer_potrait).toList()
				)

				// While recording, the chronometer moves from the storage-timer container to the
				// landscape container; when not recording neither container is touched here.
				if (activity.isRecording) {
					val cl_chronometer_storageTimer: ConstraintLayout = activity.findViewById(
						ViewIds.cl_chronometer_storageTimer
					)
					activity.hideChronometerViews(
						arrayOf(
							cl_chronometer_storageTimer
						).toList()
					)

					val constLayChronometerLand: ConstraintLayout = activity.findViewById(
						ViewIds.constLayChronometerLand
					)
					activity.showChronometerViews(
						arrayOf(
							constLayChronometerLand
						).toList()
					)
				}

				// Zoom mode while recording pauses the audio monitor before rebuilding the zoom
				// and audio layouts; the not-recording zoom case is handled further down.
				if (
					(activity.isRecording && activity.isZoomMode)
				) {
					activity.pauseAudioMonitor()
					activity.refreshZoomLayout()
					activity.updateAudioLayout()
				}
				// The flash overlay is hidden in this band and shown again by the reverse-portrait
				// branch through showFlashViews.
				activity.hideFlashViews(
					arrayOf(activity.findViewById<View>(ViewIds.alpha_layout_flash)).toList()
				)
				// Sets rotation to 270 on each listed view in place, leaving their layout
				// positions unchanged; the reverse-portrait branch hides most of these views but
				// leaves this rotation value as it is.
				arrayOf<View>(
					activity.findViewById<AppCompatImageView>(ViewIds.imgRotateCamera),
					activity.findViewById<AppCompatTextView>(ViewIds.tvFlash),
					activity.findViewById<ImageView>(ViewIds.ImgHeadset),
					activity.findViewById<AppCompatTextView>(ViewIds.tvZoomRange),
					activity.findViewById<ConstraintLayout>(ViewIds.cl_micStatus_am7MsWidth),
					activity.findViewById<ConstraintLayout>(ViewIds.cl_resolutionFps),
					activity.findViewById<ConstraintLayout>(ViewIds.cl_audioTypeBitrate),
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequency),
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit),
					activity.findViewById<AppCompatTextView>(ViewIds.middleTxtZoomRange),
					activity.findViewById<AppCompatTextView>(ViewIds.txtMinZoomRatio),
					activity.findViewById<AppCompatTextView>(ViewIds.txtMaxZoomRatio),
					activity.findViewById<AppCompatTextView>(ViewIds.tv_sb_vol_landscape),
					activity.findViewById<RelativeLayout>(ViewIds.rlFlash),
					activity.findViewById<AppCompatTextView>(ViewIds.tvSetting),
					activity.findViewById<CircleImageView>(ViewIds.tvPreviousRecord),
					activity.findViewById<AppCompatTextView>(ViewIds.txtMaxZoomRatioLand),
					activity.findViewById<AppCompatTextView>(ViewIds.txtMinZoomRatioLand),
					activity.findViewById<AppCompatTextView>(ViewIds.tvBattery),
					activity.findViewById<AppCompatTextView>(ViewIds.ImgBattery),
					activity.findViewById<ConstraintLayout>(ViewIds.cl_videoBrightnessSlider),
					activity.findViewById<AppCompatImageView>(ViewIds.mTvGallery),
					activity.findViewById<AppCompatTextView>(ViewIds.ImgBatteryCharging),
				).toList().forEach { view -> view.rotation = 270f }
                // The portrait audio slider and the portrait zoom bar with its min and max labels
                // are removed here, since the landscape slider below takes their place.
                activity.hideAudioViews(

                    arrayOf<View>(
						activity.findViewById<VerticalSeekBar>(ViewIds.sb_audio_portrait),
                        activity.findViewById<View>(ViewIds.viewSeekBarbck),
                        activity.findViewById<TextView>(ViewIds.tvSeekbarText),
						activity.findViewById<RelativeLayout>(ViewIds.relLayoutZoomBar),
						activity.findViewById<AppCompatTextView>(ViewIds.txtMaxZoomRatio),
						activity.findViewById<AppCompatTextView>(ViewIds.txtMinZoomRatio)
						).toList()
				)
				// Only when the activity has audio and zoom mode is off does the landscape slider,
				// its background and its volume label follow isAudioEnabled; otherwise their
				// visibility is left as it was.
				if (activity.hasAudio && !activity.isZoomMode) {
					val sb_audio_landscape =
						activity.findViewById<AppCompatSeekBar>(ViewIds.sb_audio_landscape)
					sb_audio_landscape.visibility =
						if (!activity.isAudioEnabled) View.GONE else View.VISIBLE
					val sb_audio_landscape_back: View =
						activity.findViewById(ViewIds.sb_audio_landscape_back)
					sb_audio_landscape_back.visibility =
						if (!activity.isAudioEnabled) View.GONE else View.VISIBLE

                    val tv_vol_landscape: AppCompatTextView =
                        activity.findViewById(ViewIds.tv_sb_vol_landscape)
                    tv_vol_landscape.visibility =
                        if (activity.isAudioEnabled) View.VISIBLE else View.GONE
				}
				// The two clauses differ only in isAudioEnabled, so this block runs whenever
				// isZoomMode is set and isRecording is not, and then hides the audio bar as well.
				if ((activity.isZoomMode && !activity.isAudioEnabled && !activity.isRecording) || (activity.isZoomMode && activity.isAudioEnabled && !activity.isRecording)) {
					activity.pauseAudioMonitor()
					activity.hideAudioBar()
					activity.refreshZoomLayout()
					activity.updateAudioLayout()
				}
				// getDimension returns a float that toInt() truncates toward zero, so a value of
				// 12.7 px becomes a top margin of 12.
				val tvFlash: AppCompatTextView = activity.findViewById(ViewIds.tvFlash)
				// The params are changed in place and then assigned back, because assigning
				// layoutParams is what makes the view request a new layout.
				var params = tvFlash.layoutParams as ConstraintLayout.LayoutParams
				params.setMargins(
					params.leftMargin,
					activity.resources.getDimension(R.dimen.tv_flash_marginTop).toInt(),
					params.rightMargin,
					params.bottomMargin
				)
				tvFlash.layoutParams = params

				val rlFlash: RelativeLayout = activity.findViewById(ViewIds.rlFlash)
				params = rlFlash.layoutParams as ConstraintLayout.LayoutParams
				params.setMargins(
					params.leftMargin,
					activity.resources.getDimension(R.dimen.rl_flash_marginTop).toInt(),
					params.rightMargin,
					params.bottomMargin
				)
				rlFlash.layoutParams = params
				// Only the vertical margins come from resources; the horizontal ones are taken
				// from the current leftMargin.
				val audiometerView: CustomCameraAudio = activity.findViewById(ViewIds.audiometer_potrait)
				val meterParams = audiometerView.layoutParams as ConstraintLayout.LayoutParams
				meterParams.setMargins(
					meterParams.leftMargin,
					activity.resources.getDimension(R.dimen.audiometer_margin_bottom).toInt(),
					meterParams.leftMargin,
					activity.resources.getDimension(R.dimen.audiometer_margin_top).toInt()
				)
				audiometerView.layoutParams = meterParams

                // The slider container is turned upside down and its volume label a quarter turn,
                // which together place the slider in this landscape orientation.
                activity.findViewById<ConstraintLayout>(ViewIds.container_sb_audio_landscape).rotation = 180f
				activity.findViewById<AppCompatTextView>(ViewIds.tv_sb_vol_landscape).rotation = 90f

				// The audio bar is shown only when audio is both present and enabled; in any other
				// case this branch does not show it.
				if (activity.isAudioEnabled && activity.hasAudio) activity.showAudioBar()
				// getDimensionPixelSize rounds to whole pixels, unlike the truncating getDimension
				// calls used for the margins above.
				activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequency).setPadding(
					activity.resources.getDimensionPixelSize(R.dimen.tvFreqPadding),
					activity.resources.getDimensionPixelSize(R.dimen.tvFreqPadding),
					activity.resources.getDimensionPixelSize(R.dimen.tvFreqPadding),
					activity.resources.getDimensionPixelSize(R.dimen.tvFreqPadding)
				)
				activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit).setPadding(
					activity.resources.getDimensionPixelSize(R.dimen.tvFreqPadding),
					activity.resources.getDimensionPixelSize(R.dimen.tvFreqPadding),
					activity.resources.getDimensionPixelSize(R.dimen.tvFreqPadding),
					activity.resources.getDimensionPixelSize(R.dimen.tvFreqPadding)
				)

				// Only 44100 goes through floating-point division, giving "44.1"; any other rate
				// uses integer division, so 48000 gives "48" and 22050 would give "22".
				if (AppPreferences.INSTANCE.audioSampleRate == 44100){
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit).text = (AppPreferences.INSTANCE.audioSampleRate * 1.0 / 1000).toString()
				}else{
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit).text = (AppPreferences.INSTANCE.audioSampleRate / 1000).toString()
				}

				// The number above goes into tvAudioFrequencyUnit, while tvAudioFrequency receives
				// the R.string.kHz text.
				activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequency).text =
					activity.resources.getString(R.string.kHz)

				// COMPLEX_UNIT_PX is passed with the text size dimensions, so the sizes are
				// applied as raw pixels.
				ViewHelper.setTextSize(
					activity,
					R.dimen.text_size_fourteen,
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit),
					TypedValue.COMPLEX_UNIT_PX
				)
				ViewHelper.setTextSize(
					activity,
					R.dimen.text_size_eleven,
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequency),
					TypedValue.COMPLEX_UNIT_PX
				)
				// The waveform itself is left unrotated and its container is turned 270 degrees
				// instead.
				activity.findViewById<WaveformView>(ViewIds.audioRecordView).rotation = 0f
				activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform).rotation = 270f
				// Width and height are swapped from cl_waveform2 because the container is rotated
				// a quarter turn; if cl_waveform2 has not been laid out yet, both read 0.
				activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform).layoutParams.width =
					activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform2).height
				activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform).layoutParams.height =
					activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform2).width

			}

		} else if (135 <= orientation && orientation < 225) {
			// As in the first band, displayRotation is written on every callback, and the layout
			// work runs only when lastRotation was not already 180f.
			activity.displayRotation = 180
			if (activity.lastRotation != 180f) {
				activity.lastRotation = 180f
				DialogHelper.logDebug("CaptureScreenActivity", "ZOOJ, Inside SCREEN_REVERSE_PORTRAIT")

				// The portrait zoom bar and the portrait monitor-level control are hidden first;
				// the zoom bar is shown again further down when zoom mode is on.
				activity.hideViews(
					arrayOf(activity.findViewById<RelativeLayout>(ViewIds.relLayoutZoomBar)).toList()
				)
				activity.hideViews(
					arrayOf(activity.findViewById<ConstraintLayout>(ViewIds.cl_sb_monitor_level_portrait)).toList()
				)
				// The storage-timer chronometer container goes through hideViews and then
				// showChronometerViews in that order, and the landscape chronometer is hidden, so
				// only the portrait timer is left for recording.
				if (activity.isRecording) {
					activity.hideViews(
						arrayOf<View>(
							activity.findViewById<ConstraintLayout>(
								ViewIds.cl_chronometer_storageTimer
							)
						).toList()
					)
					activity.showChronometerViews(
						arrayOf<View>(
							activity.findViewById<ConstraintLayout>(
								ViewIds.cl_chronometer_storageTimer
							)
						).toList()
					)
					activity.hideChronometerViews(
						arrayOf<View>(
							activity.findViewById<ConstraintLayout>(
								ViewIds.constLayChronometerLand
							)
						).toList()
					)
				}
				// resetOverlay runs before the flash overlay is shown again.
				activity.resetOverlay()
				activity.showFlashViews(
					arrayOf<View>(
						activity.findViewById<View>(ViewIds.alpha_layout_flash)
					).toList()
				)

				// In this band the menu, status, battery and gallery views are hidden outright,
				// including audiometer_potrait, instead of being rotated as in the first band.
				activity.hideViews(
					arrayOf(
                        activity.findViewById<ConstraintLayout>(ViewIds.cl_resolutionFps),
						activity.findViewById<ConstraintLayout>(ViewIds.cl_audioTypeBitrate),
						activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequency),
						activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit),
						activity.findViewById<RelativeLayout>(ViewIds.rlFlash),
						activity.findViewById<AppCompatImageView>(ViewIds.imgRotateCamera),
						activity.findViewById<AppCompatTextView>(ViewIds.tvFlash),
						activity.findViewById<ImageView>(ViewIds.ImgHeadset),
						activity.findViewById<AppCompatTextView>(ViewIds.tvZoomRange),
						activity.findViewById<ConstraintLayout>(ViewIds.cl_micStatus_am7MsWidth),
						activity.findViewById<AppCompatTextView>(ViewIds.middleTxtZoomRange),
						activity.findViewById<AppCompatTextView>(ViewIds.txtMinZoomRatio),
						activity.findViewById<AppCompatTextView>(ViewIds.txtMaxZoomRatio),
						activity.findViewById<AppCompatTextView>(ViewIds.tvSetting),
						activity.findViewById<CircleImageView>(ViewIds.tvPreviousRecord),
						activity.findViewById<CustomCameraAudio>(ViewIds.audiometer_potrait),
						activity.findViewById<ConstraintLayout>(ViewIds.cl_videoBrightnessSlider),
						activity.findViewById<AppCompatTextView>(ViewIds.tvBattery),
						activity.findViewById<AppCompatTextView>(ViewIds.ImgBattery),
						activity.findViewById<AppCompatImageView>(ViewIds.mTvGallery),
						activity.findViewById<AppCompatTextView>(ViewIds.ImgBatteryCharging)
					).toList()
				)

				// The landscape audio slider, its background and its label from the first band are
				// removed here.
				activity.hideAudioViews(
					arrayOf(
						activity.findViewById<AppCompatSeekBar>(ViewIds.sb_audio_landscape),
						activity.findViewById<View>(ViewIds.sb_audio_landscape_back),
						activity.findViewById<AppCompatTextView>(ViewIds.tv_sb_vol_landscape)
					).toList()
				)

				// In zoom mode the zoom seek bar, its bar layout and the min and max labels are
				// made visible through showChronometerViews.
				if (activity.isZoomMode) {
					activity.showChronometerViews(
						arrayOf(
							activity.findViewById<VerticalSeekBar>(ViewIds.seekBarZoom),
							activity.findViewById<RelativeLayout>(ViewIds.relLayoutZoomBar),
							activity.findViewById<AppCompatTextView>(ViewIds.txtMaxZoomRatio),
							activity.findViewById<AppCompatTextView>(ViewIds.txtMinZoomRatio)
						).toList()
					)
				}
				// Mirrors the landscape branch: only with audio present and zoom mode off do the
				// portrait slider, its background and its label follow isAudioEnabled.
				if (activity.hasAudio && !activity.isZoomMode) {

					val sb_audio_portrait = activity.findViewById<VerticalSeekBar>(ViewIds.sb_audio_portrait)
					sb_audio_portrait.visibility =
						if (!activity.isAudioEnabled) View.GONE else View.VISIBLE
					activity.findViewById<View>(ViewIds.viewSeekBarbck).visibility =
						if (!activity.isAudioEnabled) View.GONE else View.VISIBLE

					val tvSeekbarText: TextView =
						activity.findViewById(ViewIds.tvSeekbarText)
					tvSeekbarText.visibility =
						if (activity.isAudioEnabled) View.VISIBLE else View.GONE
				}

				// Both flash controls get the same menu_button_margin_top, replacing the tv_flash
				// and rl_flash margins set in the first band.
				val tvFlash: AppCompatTextView = activity.findViewById(ViewIds.tvFlash)
				var params = tvFlash.layoutParams as ConstraintLayout.LayoutParams
				params.setMargins(
					params.leftMargin,
					activity.resources.getDimension(R.dimen.menu_button_margin_top).toInt(),
					params.rightMargin,
					params.bottomMargin
				)
				tvFlash.layoutParams = params

				val rlFlash: RelativeLayout = activity.findViewById(ViewIds.rlFlash)
				params = rlFlash.layoutParams as ConstraintLayout.LayoutParams
				params.setMargins(
					params.leftMargin,
					activity.resources.getDimension(R.dimen.menu_button_margin_top).toInt(),
					params.rightMargin,
					params.bottomMargin
				)
				rlFlash.layoutParams = params
				// The meter margins are set from the same resources and in the same way as in the
				// first band, even though the meter was hidden above.
				val audiometer_potrait: CustomCameraAudio =
					activity.findViewById(ViewIds.audiometer_potrait)
				val meterParams = audiometer_potrait.layoutParams as ConstraintLayout.LayoutParams
				meterParams.setMargins(
					meterParams.leftMargin,
					activity.resources.getDimension(R.dimen.audiometer_margin_bottom).toInt(),
					meterParams.leftMargin,
					activity.resources.getDimension(R.dimen.audiometer_margin_top).toInt()
				)
				audiometer_potrait.layoutParams = meterParams


                // The same presence-and-enabled rule as in the first band decides whether the
                // audio bar is shown.
                if (activity.isAudioEnabled && activity.hasAudio) activity.showAudioBar()

				// Clears the tvFreqPadding set in the first band, so the frequency texts return to
				// zero padding.
				activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit).setPadding(0, 0, 0, 0)
				activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequency).setPadding(0, 0, 0, 0)

				// The same sample-rate formatting as in the first band: "44.1" for 44100, integer
				// kilohertz for every other rate.
				if (AppPreferences.INSTANCE.audioSampleRate == 44100){
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit).text = (AppPreferences.INSTANCE.audioSampleRate * 1.0 / 1000).toString()
				}else{
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit).text = (AppPreferences.INSTANCE.audioSampleRate / 1000).toString()
				}

				activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequency).text =
					activity.resources.getString(R.string.kHz)

				ViewHelper.setTextSize(
					activity,
					R.dimen.text_size_fourteen,
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequencyUnit),
					TypedValue.COMPLEX_UNIT_PX
				)
				ViewHelper.setTextSize(
					activity,
					R.dimen.text_size_eleven,
					activity.findViewById<AppCompatTextView>(ViewIds.tvAudioFrequency),
					TypedValue.COMPLEX_UNIT_PX
				)
				// Here the waveform is turned 180 degrees and its container is reset to 0, undoing
				// the container rotation from the first band.
				activity.findViewById<WaveformView>(ViewIds.audioRecordView).rotation = 180f
				activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform).rotation = 0f
				// Without the container rotation the sizes are copied straight from cl_waveform2,
				// with no swap.
				activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform).layoutParams.width =
					activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform2).width
				activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform).layoutParams.height =
					activity.findViewById<ConstraintLayout>(ViewIds.cl_waveform2).height

			}
		} else if (225 <= orientation && orientation < 315) {
			// No lastRotation check is made in this method for this band or the next, so the
			// activity method runs on every callback that falls inside it.
			activity.displayRotation = 270
			activity.reverseLandscape()
		} else if ((315 <= orientation && orientation < 361) || (0 <= orientation && orientation < 45)) {
			// The first range stops below 361, so the value 360 also lands in this band together
			// with 0 to 44.
			activity.displayRotation = 0
			activity.portrait()
		}
		// This runs after every band and on every callback, even when the orientation has not
		// changed, so the meter always draws with the current displayRotation. When audioLevelView is
		// null, both calls are skipped.
		activity.audioLevelView?.orientation = activity.displayRotation
		// invalidate only schedules a redraw; the new orientation value is used the next time the
		// meter draws.
		activity.audioLevelView?.invalidate()
	}
}
