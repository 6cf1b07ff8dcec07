// Stands in for com.google.android.exoplayer2.Player (ExoPlayer 2.12, not served here): the playback states and
// the listener that a player tells of state and is-playing changes.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    long getDuration();

    interface EventListener {
        default void onPlaybackStateChanged(int state) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }
    }
}
