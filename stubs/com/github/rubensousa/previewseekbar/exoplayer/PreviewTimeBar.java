// Stands in for com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar (previewseekbar-exoplayer, an
// ExoPlayer DefaultTimeBar; not served here): keeps the duration and turns a touch drag along it into
// scrub start, move and stop at the matching position.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.TimeBar;

import java.util.concurrent.CopyOnWriteArraySet;

public class PreviewTimeBar extends View implements TimeBar {
    private final CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();
    private long duration;

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long position = getWidth() == 0 ? 0 : (long) (Math.max(0f, Math.min(1f, event.getX() / getWidth())) * duration);
        for (OnScrubListener listener : listeners) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onScrubStart(this, position);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onScrubMove(this, position);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onScrubStop(this, position, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                    break;
            }
        }
        return true;
    }
}
