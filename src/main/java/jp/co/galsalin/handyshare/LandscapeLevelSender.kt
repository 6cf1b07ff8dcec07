package jp.co.galsalin.handyshare

import app.settings.AppPreferences

/**
 * Landscape level send of the playback screen.
 * Passes the level over the connection and also stores it in [AppPreferences].
 */
suspend fun PlayBackActivity.sendLandscapeLevel(barLevel:Int){
    // The level is sent as a byte (300 becomes 44), while the full Int is saved.
    connectionLiveData.sendMonitorLevel(barLevel.toByte())
    AppPreferences.INSTANCE.monitorLevel = barLevel
}
