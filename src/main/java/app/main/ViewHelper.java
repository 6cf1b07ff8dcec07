/*
 * Static helpers that turn dimension resources and unit values into pixels for text and layout
 * sizes.
 */
package app.main;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sizes for views taken from dimension resources.
 */
public final class ViewHelper {

    /**
     * Sets the text size of textView to the dimension dimenId, in the given TypedValue unit.
     */
    public static final void setTextSize(Context context, int dimenId, TextView textView, int unit) {
        // getDimension returns pixels, so with COMPLEX_UNIT_PX the text takes the resource's size;
        // any other unit scales that pixel value again.
        textView.setTextSize(unit, context.getResources().getDimension(dimenId));
    }

    /**
     * Converts value in the given TypedValue unit to pixels.
     */
    public static final float applyDimension(Context context, int unit, float value) {
        // For example, 16 in COMPLEX_UNIT_DIP on a display of density 2 gives 32 px.
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }
}
