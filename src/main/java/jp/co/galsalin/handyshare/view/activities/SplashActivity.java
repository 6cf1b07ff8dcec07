/*
 * Splash screen that fills the window in sticky immersive mode and shows the app version, plus an
 * app-type label unless DialogHelper reports the free version. Each onResume launches a
 * GlobalScope coroutine that runs switchActivityJob with this activity, and onPause cancels it, so
 * the job runs only while the activity is in the foreground. startCaptureScreen is the static step
 * that replaces the splash with CaptureScreenActivity.
 */
package jp.co.galsalin.handyshare.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

import app.main.ViewIds;
import app.dialogs.DialogHelper;
import app.capture.control.AppBaseActivity;
import app.capture.control.SwitchActivityJobKt;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.EmptyCoroutineContext;

import jp.co.galsalin.handyshare.R;

/**
 * This Activity is used to show splash screen.
 *
 */
public final class SplashActivity extends AppBaseActivity {
	/**
	 * A new job is stored on every onResume; onPause cancels the current one.
	 */
	public Job splashJob;
	public final long delayMillis = 3000;

	/**
	 * Opens the capture screen and closes the splash screen.
	 */
	public static final void startCaptureScreen(SplashActivity activity) {
		activity.startActivity(new Intent(activity, CaptureScreenActivity.class));
		// Finishing the splash removes it from the back stack, so pressing Back on the capture
		// screen does not return here.
		activity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_splash);

		String version = DialogHelper.getAppVersionName(this);
		AppCompatTextView appVersionTextView = (AppCompatTextView) this.findCachedViewById(ViewIds.tvAppVersion);
		appVersionTextView.setText(version);

		ConstraintLayout rootConstraintLayout = (ConstraintLayout) this.findCachedViewById(ViewIds.cl_root);
		rootConstraintLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.handyshare_splash_bg));
		this.findCachedViewById(ViewIds.view_purpleOverlay).setVisibility(View.VISIBLE);

		if (DialogHelper.isFreeVersion()) {
			((AppCompatTextView) this.findCachedViewById(ViewIds.txtAppType)).setVisibility(View.GONE);
		} else {
			((AppCompatTextView) this.findCachedViewById(ViewIds.txtAppType)).setVisibility(View.VISIBLE);
		}

		View decorView = getWindow().getDecorView();

		// Hiding both the status bar and the navigation bar with IMMERSIVE_STICKY lets a swipe
		// show the bars briefly without leaving full screen. LAYOUT_HIDE_NAVIGATION lays out the
		// content as if the navigation bar were absent.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);

	}

	@Override
	public void onPause() {
		super.onPause();
		if (splashJob != null) {
			// GlobalScope jobs are not tied to the activity lifecycle, so without this cancel the
			// job would keep running after the activity pauses.
			splashJob.cancel((CancellationException) null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh job is launched on every resume, so after a pause the coroutine starts again
		// from the beginning rather than continuing.
		splashJob = BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SwitchActivityJobKt.switchActivityJob(this, continuation));
	}
}
