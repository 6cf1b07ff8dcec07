/*
 * Copies the connected flag of each posted MicState into the playback screen through
 * setHeadsetConnected; it keeps no state of its own.
 */
package app.main;

import androidx.lifecycle.Observer;

import app.usb.MicState;

import jp.co.galsalin.handyshare.PlayBackActivity;

/**
 * Observes the microphone state for the playback screen: the headset view shows the level bars
 * only while a microphone is connected.
 */
public final class ConnectionObserver implements Observer<MicState> {
    public final PlayBackActivity activity;

    @Override
    public void onChanged(MicState micState) {
        activity.setHeadsetConnected(micState.isConnected());
    }

    public ConnectionObserver(PlayBackActivity activity, int index) {
        this.activity = activity;
    }
}
