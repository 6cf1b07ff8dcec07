/*
 * Keeps a list of recent amplitudes and draws each one as a vertical bar, stepping left from the
 * right edge by barWidth plus barGap pixels. addAmplitude appends a value and trims the list to
 * the number of bars that fit the current width. onDraw walks the list newest first.
 */
package jp.co.galsalin.handyshare.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the recorder's amplitudes as vertical bars centred on the middle line, newest on the
 * right; the oldest scroll off the left edge.
 */
public class WaveformView extends View {
	public final ArrayList<Integer> amplitudes = new ArrayList<>();
	public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public float barWidth;
	public float barGap;
	/**
	 * System time of the last amplitude drawn.
	 */
	public long lastUpdateTime;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		barWidth = 2 * density;
		barGap = density;
		barPaint.setColor(Color.parseColor("#56F466"));
		barPaint.setStrokeWidth(barWidth);
	}

	/**
	 * Adds one amplitude on the recorder's 0..32767 scale.
	 */
	public void addAmplitude(int amplitude) {
		amplitudes.add(amplitude);
		// With density 2, bars are 4 px wide with 2 px gaps, so a 600 px view holds 100 bars.
		// Before layout the width is 0, so the list is emptied at once.
		int maxBars = (int) (getWidth() / (barWidth + barGap));
		while (amplitudes.size() > maxBars) {
			amplitudes.remove(0);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float middle = getHeight() / 2f;
		float x = getWidth() - barWidth / 2;
		for (int i = amplitudes.size() - 1; i >= 0; i--) {
			// A negative value falls to the 1 px floor. 16384 on a 200 px tall view gives a
			// half-height of about 50 px.
			float half = Math.max(1f, Math.min(amplitudes.get(i), 32767) / 32767f * middle);
			canvas.drawLine(x, middle - half, x, middle + half, barPaint);
			x -= barWidth + barGap;
		}
	}
}
