/*
 * Runs the stock horizontal seek bar inside a rotated frame. Size and measure specs are handed to
 * it swapped, drawing is turned a quarter turn, and each touch is mapped from its vertical
 * position to a progress value.
 */
package jp.co.galsalin.handyshare.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar laid out, drawn and touched vertically: the bottom is 0 and the top is max.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Rotating by -90 and then shifting by the height puts the start of the track at the
		// bottom of the view.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// With a height of 400 and a max of 100, a touch at y 100 gives 100 - 25 = 75.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				// The thumb is placed from the swapped size, so it is recomputed for the new progress.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
			default:
				break;
		}
		return true;
	}
}
