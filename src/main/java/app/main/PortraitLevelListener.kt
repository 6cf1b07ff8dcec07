/*
 * Portrait counterpart of LandscapeLevelListener. Each progress change is copied to the landscape
 * bar while that bar's listener is detached, and then a new LandscapeLevelListener is attached.
 * Unlike the landscape side, the progress is compared with the stored level and sent without any
 * cap.
 */
package app.main

import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import app.dialogs.DialogHelper
import androidx.appcompat.widget.AppCompatSeekBar
import app.settings.AppPreferences
import jp.co.galsalin.handyshare.R
import jp.co.galsalin.handyshare.PlayBackActivity
import kotlinx.coroutines.launch

internal class PortraitLevelListener(
    private val activity: PlayBackActivity
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Mirror the level onto the landscape bar without triggering its listener while updating
        activity.findViewCached<AppCompatSeekBar>(R.id.sb_audio_landscape_playBack).setOnSeekBarChangeListener(null)
        activity.findViewCached<AppCompatSeekBar>(R.id.sb_audio_landscape_playBack).progress = progress
        activity.findViewCached<AppCompatSeekBar>(R.id.sb_audio_landscape_playBack).setOnSeekBarChangeListener(LandscapeLevelListener(activity))
        DialogHelper.logDebug("PlayBackActivity", "monitor level progress $progress ")
        // Skips the send when the stored level already matches, so stored 7 and progress 7
        // launches nothing.
        if (AppPreferences.INSTANCE.monitorLevel != progress) {
                activity.lifecycleScope.launch {
                    val conn = activity.connectionLiveData
                    // toByte keeps only the low 8 bits, so progress values from 0 to 127 pass
                    // through unchanged.
                    conn.sendMonitorLevel(progress.toByte())
                    AppPreferences.INSTANCE.monitorLevel = progress
                }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
