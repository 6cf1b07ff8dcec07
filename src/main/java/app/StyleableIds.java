/*
 * Lists the attribute ids that RemainingRecTimeIcon's styled attributes are read against; an index
 * into this array picks one attribute, so index 0 is R.attr.inverted.
 */
package app;

import jp.co.galsalin.handyshare.R;

/**
 * Styleable attribute arrays of the app's custom views, in the order their indices are read:
 * aapt sorts a styleable by attribute id, and attributes that libraries also declare take lower ids.
 */
public final class StyleableIds {
    public static final int[] RemainingRecTimeIcon = {R.attr.inverted, R.attr.max, R.attr.progress,
            R.attr.trackColor, R.attr.blurRadius, R.attr.blurStyle, R.attr.endColor, R.attr.gradientType,
            R.attr.startColor, R.attr.startAngle, R.attr.strokeCap, R.attr.strokeWidth, R.attr.progressStyle};
}
