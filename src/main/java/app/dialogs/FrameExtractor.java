package app.dialogs;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "jp.co.galsalin.handyshare.util.PlayerUtils$getFrameBitmapFromVideoURL$2", f = "PlayerUtils.kt", l = {}, m = "invokeSuspend")
public final class FrameExtractor extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Bitmap>, Object> {
    public final String path;
    public final long timeUs;

    public FrameExtractor(String path, long time, Continuation<? super FrameExtractor> continuation) {
        super(2, (Continuation) continuation);
        this.path = path;
        this.timeUs = time;
    }

    @Override
    public Object invoke(CoroutineScope obj, Continuation<? super Bitmap> completion) {
        return ((FrameExtractor) (Continuation) create(obj, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        // Builds a new instance that carries the same path and time for the given completion.
        return (Continuation<Unit>) (Continuation) new FrameExtractor(this.path, this.timeUs, (Continuation) completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mediaMetadataRetriever.setDataSource(this.path);
            // getFrameAtTime takes microseconds, so timeUs is treated as milliseconds despite its
            // name. For example, 1500 becomes 1,500,000 µs, which is 1.5 s.
            bitmap = mediaMetadataRetriever.getFrameAtTime(this.timeUs * 1000);
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        } catch (RuntimeException runtimeException) {
            runtimeException.printStackTrace();
        } finally {
            // Release runs on every path. Its own failure is caught, so it cannot replace the
            // bitmap result or the null result.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception releaseException) {
                releaseException.printStackTrace();
            }
        }

        return bitmap;
    }
}
