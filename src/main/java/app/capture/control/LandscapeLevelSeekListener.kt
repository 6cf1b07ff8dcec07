/*
 * Handles changes on a level seek bar: it copies the value onto the landscape bar, caps it at 15,
 * and launches a coroutine that sends and saves the level when it differs from the stored one.
 */
package app.capture.control

import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.dialogs.DialogHelper
import app.main.ViewIds
import app.settings.AppPreferences
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity

class LandscapeLevelSeekListener(val activity: CaptureScreenActivity) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        // Mirror the progress on the landscape bar without triggering its own listener
        activity.findViewById<AppCompatSeekBar>(ViewIds.sb_audio_landscape)
            .setOnSeekBarChangeListener(null)
        activity.findViewById<AppCompatSeekBar>(ViewIds.sb_audio_landscape)
            .progress = progress
        // The PortraitLevelSeekListener attached here handles later changes to that bar, not a
        // LandscapeLevelSeekListener.
        activity.findViewById<AppCompatSeekBar>(ViewIds.sb_audio_landscape)
            .setOnSeekBarChangeListener(PortraitLevelSeekListener(activity))
        // Values above 15 are capped, so a progress of 20 becomes 15 before it is logged, compared
        // and sent.
        val newProgress = if (progress > 15) 15 else progress

        DialogHelper.logDebug("CaptureScreenActivity", "monitor level progress $newProgress ${newProgress.toByte()}")

        // Equal values are skipped, so the saved level is not sent again.
        if (AppPreferences.INSTANCE.monitorLevel != newProgress) {
            activity.lifecycleScope.launch {
                landscapeLevelJob(activity, newProgress)

            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
