/*
 * Pushes a monitor level to the connection as a single byte, then records it as the saved
 * preference value.
 */
package app.capture.control

import app.settings.AppPreferences
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity

suspend fun portraitLevelJob(activity: CaptureScreenActivity, progress: Int) {

    val connectionLiveData = activity.connectionLiveData
    connectionLiveData.sendMonitorLevel( (progress).toByte())
    AppPreferences.INSTANCE.monitorLevel =progress


}
