/*
 * Coroutine lambda body that decodes one frame of a video file at a given time and returns it as a
 * Bitmap, or null on failure. invoke builds a fresh instance through create and runs invokeSuspend
 * on it. The body has no suspension points, so it finishes in that one call.
 */
package app.dialogs;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class FrameExtractor extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Bitmap>, Object> {
    public final String path;
    public final long timeMs;

    public FrameExtractor(String path, long timeMs, Continuation<? super FrameExtractor> continuation) {
        // Arity 2 matches the Function2 interface of scope and continuation.
        super(2, (Continuation) continuation);
        this.path = path;
        this.timeMs = timeMs;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Bitmap> completion) {
        return ((FrameExtractor) (Continuation) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Each run gets its own instance carrying the same path and time, bound to the caller's
        // completion.
        return (Continuation<Unit>) (Continuation) new FrameExtractor(this.path, this.timeMs, (Continuation) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine resumed with a failure, the failure is rethrown here before any work
        // starts.
        ResultKt.throwOnFailure(result);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // The bitmap stays null when setDataSource or getFrameAtTime throws.
        Bitmap bitmap = null;
        try {
            mediaMetadataRetriever.setDataSource(this.path);
            // getFrameAtTime takes microseconds. For example, 1500 ms becomes 1,500,000 µs.
            bitmap = mediaMetadataRetriever.getFrameAtTime(this.timeMs * 1000);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        } finally {
            try {
                // The retriever is released on both the success path and the failure path. A
                // release error is only printed, so a decoded bitmap is still returned.
                mediaMetadataRetriever.release();
            } catch (Exception releaseException) {
                releaseException.printStackTrace();
            }
        }

        return bitmap;
    }
}
