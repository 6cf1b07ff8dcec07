/*
 * Waits for the splash activity's delay, skipping it when the delay is zero or negative, then
 * opens the capture screen.
 */
package app.capture.control

import kotlinx.coroutines.delay
import jp.co.galsalin.handyshare.view.activities.SplashActivity

suspend fun switchActivityJob(activity: SplashActivity){

    if (activity.delayMillis > 0) {
        delay(activity.delayMillis)
    }
    SplashActivity.startCaptureScreen(activity)
}
