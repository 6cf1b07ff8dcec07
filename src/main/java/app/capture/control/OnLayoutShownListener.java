/*
 * Runs a given action once, on the first global layout pass in which the view is shown, and then
 * stops listening so that later layout passes do not run it again.
 */
package app.capture.control;

import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OnLayoutShownListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * View.
     */
    public final View view;

    /**
     * Action.
     */
    public final Function0<Unit> action;

    @Override
    public void onGlobalLayout() {
        if (view.isShown()) {
            // The listener removes itself before the action runs, so the action still runs only
            // once even if it triggers another layout pass.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            action.invoke();
        }
    }

    public OnLayoutShownListener(View view, Function0<Unit> action) {
        this.view = view;
        this.action = action;
    }
}
