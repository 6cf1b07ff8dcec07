/*
 * Keeps the landscape monitor-level bar in step with the portrait bar and sends level changes over
 * the connection. Each progress change copies the value to the portrait bar and attaches a new
 * PortraitLevelListener. It then caps the level at 15. When that level differs from the stored
 * preference, it sends the level in the activity's lifecycle scope and then saves it.
 */
package app.main

import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import app.dialogs.DialogHelper
import app.settings.AppPreferences
import jp.co.galsalin.handyshare.R
import jp.co.galsalin.handyshare.widgets.VerticalSeekBar
import jp.co.galsalin.handyshare.PlayBackActivity
import kotlinx.coroutines.launch

internal class LandscapeLevelListener(
    private val activity: PlayBackActivity
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Mirror the level onto the portrait bar without triggering its listener while updating
        activity.findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack).setOnSeekBarChangeListener(null)
        activity.findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack).progress = progress
        // Detaching first stops PortraitLevelListener from reacting to this update made in code,
        // and a new instance is reattached for the next user change.
        activity.findViewCached<VerticalSeekBar>(R.id.sb_audio_portraitPlayBack)
            .setOnSeekBarChangeListener(PortraitLevelListener(activity))
        // Caps the level at 15, so progress 20 becomes 15 while 9 stays 9.
        val level = if (progress > 15) 15 else progress
        DialogHelper.logDebug("PlayBackActivity", "monitor level progress $level ${level.toByte()}")
                if (AppPreferences.INSTANCE.monitorLevel != level){
                    activity.lifecycleScope.launch {
                        val conn = activity.connectionLiveData
                        conn.sendMonitorLevel(level.toByte())
                        // The preference is written only after the send returns, so a send that
                        // throws leaves the stored level unchanged.
                        AppPreferences.INSTANCE.monitorLevel = level
                    }
                }
    }

    /**
     * Only progress changes matter here, so touch start and stop do nothing.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
