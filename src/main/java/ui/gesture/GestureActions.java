package ui.gesture;

/**
 * A dialog's answers: onTap for the positive one, onSwipe for the negative one.
 */
public interface GestureActions {
    void onTap();

    void onSwipe();
}
