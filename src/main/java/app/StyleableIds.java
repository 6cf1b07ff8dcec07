package app;

import jp.co.galsalin.handyshare.R;

/**
 * Styleable attribute arrays of the app's custom views.
 */
public final class StyleableIds {
    public static final int[] RemainingRecTimeIcon = R.styleable.RemainingRecTimeIcon;
}
