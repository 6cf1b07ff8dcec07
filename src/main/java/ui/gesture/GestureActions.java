package ui.gesture;

/**
 * Actions for a tap and for a swipe (or a dialog's positive and negative answer).
 */
public interface GestureActions {
    void onTap();

    void onSwipe();
}
