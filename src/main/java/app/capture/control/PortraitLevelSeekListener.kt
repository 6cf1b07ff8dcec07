/*
 * Handles changes on a level seek bar: it copies the value onto the portrait bar, then launches a
 * coroutine that sends and saves the level only when it differs from the stored preference.
 */
package app.capture.control

import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.dialogs.DialogHelper
import app.main.ViewIds
import app.settings.AppPreferences
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity
import jp.co.galsalin.handyshare.widgets.VerticalSeekBar

class PortraitLevelSeekListener(val activity: CaptureScreenActivity) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

        // Mirror the progress on the portrait bar without triggering its own listener
        activity.findViewById<VerticalSeekBar>(ViewIds.sb_audio_portrait)
            .setOnSeekBarChangeListener(null)
        activity.findViewById<VerticalSeekBar>(ViewIds.sb_audio_portrait)
            .progress = progress
        // The LandscapeLevelSeekListener attached here handles later changes on the portrait bar,
        // not this listener.
        activity.findViewById<VerticalSeekBar>(ViewIds.sb_audio_portrait)
            .setOnSeekBarChangeListener(LandscapeLevelSeekListener(activity))
        // The progress is used as it is, with no upper cap before it is sent.
        val newProgress = progress

        DialogHelper.logDebug("CaptureScreenActivity", "monitor level progress $newProgress ")

            if (AppPreferences.INSTANCE.monitorLevel != newProgress){
            activity.lifecycleScope.launch {
                portraitLevelJob(activity, newProgress)

            }
        }




    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
