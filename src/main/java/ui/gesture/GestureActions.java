/*
 * Implementers supply what happens on each of the two answers.
 */
package ui.gesture;

/**
 * A dialog's answers.
 */
public interface GestureActions {
    void onPositive();

    void onNegative();
}
