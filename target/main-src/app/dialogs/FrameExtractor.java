package app.dialogs;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import f.d.a.c.b.m.a;

import j.l_2;
import j.o.d_2;
import j.o.j.a.e_2;
import j.o.j.a.h_2;
import j.r.b.p;

@e_2(c = "jp.co.galsalin.handyshare.util.PlayerUtils$getFrameBitmapFromVideoURL$2", f = "PlayerUtils.kt", l = {}, m = "invokeSuspend")
public final class FrameExtractor extends h_2 implements p {
    public final String path;
    public final long timeUs;

    public FrameExtractor(String path, long time, d_2<? super FrameExtractor> continuation) {
        super(2, (d_2) continuation);
        this.path = path;
        this.timeUs = time;
    }

    @Override
    public Object t(Object obj, Object completion) {
        return ((FrameExtractor) (d_2) b(obj, (d_2<?>) completion)).f(l_2.a);
    }

    @Override
    public final d_2<l_2> b(Object obj, d_2<?> completion) {
        // Builds a new instance that carries the same path and time for the given completion.
        return (d_2<l_2>) (d_2) new FrameExtractor(this.path, this.timeUs, (d_2) completion);
    }

    @Override
    public final Object f(Object obj) {
        a.R0(obj);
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
            } catch (RuntimeException releaseException) {
                releaseException.printStackTrace();
            }
        }

        return bitmap;
    }
}
