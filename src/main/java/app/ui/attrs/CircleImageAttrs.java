package app.ui.attrs;

/**
 * The CircleImageView_* constants are indices into the CircleImageView id array below. The order
 * of the ids must match these offsets, or attribute lookups will read the wrong values.
 */
public final class CircleImageAttrs {

    /**
     * <p>This symbol is the offset where the civ_border_color
     * attribute's value can be found in the {@link #CircleImageView} array.
     */
    public static final int CircleImageView_civ_border_color = 0;
    /**
     * <p>This symbol is the offset where the civ_border_overlay
     * attribute's value can be found in the {@link #CircleImageView} array.
     */
    public static final int CircleImageView_civ_border_overlay = 1;
    /**
     * <p>This symbol is the offset where the civ_border_width
     * attribute's value can be found in the {@link #CircleImageView} array.
     */
    public static final int CircleImageView_civ_border_width = 2;
    /**
     * <p>This symbol is the offset where the civ_circle_background_color
     * attribute's value can be found in the {@link #CircleImageView} array.
     */
    public static final int CircleImageView_civ_circle_background_color = 3;
    /**
     * Attribute ids of the CircleImageView styleable.
     */
    public static final int[] CircleImageView = de.hdodenhof.circleimageview.R.styleable.CircleImageView;
}
