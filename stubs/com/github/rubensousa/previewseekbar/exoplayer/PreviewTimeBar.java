// Stands in for com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBar (previewseekbar's ExoPlayer
// extension, not served here): ExoPlayer's DefaultTimeBar. The app calls no preview member of it; it draws
// its own scrub preview.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * Adds nothing to DefaultTimeBar, while the library's class also carries preview support.
 */
public class PreviewTimeBar extends DefaultTimeBar {
    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
