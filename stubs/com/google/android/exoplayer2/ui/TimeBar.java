// Stands in for com.google.android.exoplayer2.ui.TimeBar (ExoPlayer 2.12 UI, not served here): a bar that is
// given the duration and tells its scrub listeners where a drag goes.
package com.google.android.exoplayer2.ui;

public interface TimeBar {
    void addListener(OnScrubListener listener);

    void setDuration(long duration);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
