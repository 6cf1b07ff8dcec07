// Stands in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer 2.12, not served here). A player is a
// renderer: this one decodes nothing. It keeps the media item, the position (running on the clock while
// playing), the duration (read from the file with MediaMetadataRetriever) and the play state, and tells its
// listeners on the main looper as ExoPlayer does: READY once loaded, ENDED when the position reaches the end.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endTask = () -> update(STATE_ENDED);
    private MediaItem mediaItem;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean playing;
    private int state = STATE_IDLE;
    private int windowIndex;
    private long duration;
    private long position;
    private long startedAt;

    private SimpleExoPlayer(Builder builder) {
        context = builder.context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(this);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setMediaItem(MediaItem item) {
        mediaItem = item;
        windowIndex = 0;
        position = 0;
        if (prepared) {
            load();
        }
    }

    public void prepare() {
        if (state != STATE_IDLE) {
            return;
        }
        prepared = true;
        if (mediaItem != null) {
            load();
        }
    }

    private void load() {
        update(STATE_BUFFERING);
        handler.post(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, mediaItem.uri);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = value == null ? 0 : Long.parseLong(value);
            } catch (RuntimeException e) {
                duration = 0;
            } finally {
                try {
                    retriever.release();
                } catch (java.io.IOException ignored) {
                }
            }
            update(STATE_READY);
        });
    }

    private void update(int newState) {
        boolean wasPlaying = playing;
        position = getCurrentPosition();
        startedAt = SystemClock.elapsedRealtime();
        if (newState != state) {
            state = newState;
            for (EventListener listener : listeners) {
                listener.onPlaybackStateChanged(state);
            }
        }
        playing = playWhenReady && state == STATE_READY;
        handler.removeCallbacks(endTask);
        if (playing) {
            handler.postDelayed(endTask, duration - position);
        }
        if (playing != wasPlaying) {
            for (EventListener listener : listeners) {
                listener.onIsPlayingChanged(playing);
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        update(state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        startedAt = SystemClock.elapsedRealtime();
        update(state == STATE_ENDED ? STATE_READY : state);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return playing ? Math.min(duration, position + SystemClock.elapsedRealtime() - startedAt) : position;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void stop() {
        update(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        position = getCurrentPosition();
        playing = false;
    }
}
