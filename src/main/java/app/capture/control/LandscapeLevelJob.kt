/*
 * Sends the chosen monitor level to the connection as one byte, then stores the same value in the
 * app preferences.
 */
package app.capture.control

import app.settings.AppPreferences
import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity

suspend fun landscapeLevelJob(activity: CaptureScreenActivity, progress: Int) {

    val connectionLiveData = activity.connectionLiveData
    connectionLiveData.sendMonitorLevel( (progress).toByte())
    AppPreferences.INSTANCE.monitorLevel =progress


}
