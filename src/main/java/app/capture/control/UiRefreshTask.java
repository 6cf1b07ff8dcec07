/*
 * Timer task that, on each run, posts a step to the UI thread. That step toggles the visibility of
 * a recording-circle image, so repeated runs make the circle blink. The activity's lastRotation
 * chooses which image is toggled: one for 0 or 180 degrees, another for 90 or 270 degrees.
 */
package app.capture.control;

import android.view.View;

import app.main.ViewIds;

import java.util.TimerTask;

import jp.co.galsalin.handyshare.view.activities.CaptureScreenActivity;

/**
 * Task that makes REC circle blink.
 */
public final class UiRefreshTask extends TimerTask {

    /**
     * Activity.
     */
    public final CaptureScreenActivity activity;

    /**
     * Update rec circle visibility.
     * @param activity {@link UiRefreshTask#activity}.
     */
    public static final void updateRecCircleVisibility(
            final CaptureScreenActivity activity) {

        // Rotations of 0 or 180 toggle the portrait circle, and 90 or 270 toggle the landscape
        // circle. Any other value, for example 45, changes nothing.
        if (activity.lastRotation != 0.0f && activity.lastRotation != 180.0f) {
            if (activity.lastRotation == 90.0f || activity.lastRotation == 270.0f) {
                // An INVISIBLE circle becomes VISIBLE, and any other state, including GONE,
                // becomes INVISIBLE.
                if (activity.findCachedViewById(ViewIds.imgViewRecCircleLand).getVisibility() == View.INVISIBLE) {
                    activity.findCachedViewById(ViewIds.imgViewRecCircleLand).setVisibility(View.VISIBLE);
                } else {
                    activity.findCachedViewById(ViewIds.imgViewRecCircleLand).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (activity.findCachedViewById(ViewIds.imgViewViewRecCircle).getVisibility() == View.INVISIBLE) {
                activity.findCachedViewById(ViewIds.imgViewViewRecCircle).setVisibility(View.VISIBLE);
            } else {
                activity.findCachedViewById(ViewIds.imgViewViewRecCircle).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void run() {
        // TimerTask runs on the timer's own thread, and views must be changed on the UI thread, so
        // the toggle is posted there.
        activity.runOnUiThread(() -> {
            updateRecCircleVisibility(activity);
        });
    }

    public UiRefreshTask(CaptureScreenActivity activity) {
        this.activity = activity;
    }
}
