package jp.co.galsalin.handyshare.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import app.StyleableIds;

/**
 * A circular pie view that shows the remaining recording time as progress.
 */
public class RemainingRecTimeIcon extends View {

	public final RectF arcBounds = new RectF();
	public final RectF viewBounds = new RectF();
	public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public float radius;
	public float strokeWidth;
	public float centerX;
	public float centerY;
	public Paint.Cap strokeCap;
	public BlurMaskFilter.Blur blurStyle;

	/**
	 * Max value of circle
	 *
	 * @see #setMax(int)
	 */
	public int max = 100;

	/**
	 * Progress of circle
	 *
	 * @see #setProgress(int)
	 */
	public int progress;

	/**
	 * Angle which circle starts from
	 */
	public int startAngle;

	/**
	 * Color which progress circle starts from
	 */
	public int startColor;

	/**
	 * Color which progress circle ends to
	 */
	public int endColor;

	/**
	 * Progress track color
	 */
	public int trackColor;

	/**
	 * Progress background style
	 */
	public int style;

	/**
	 * Progress gradient style
	 */
	public int gradientType;

	/**
	 * If true, the track is drawn only over the part of the circle not covered by the progress.
	 */
	public boolean inverted;

	/**
	 * Radius for the blur behind the arc.
	 */
	public int blurRadius;

	/**
	 * Creates a new instance.
	 */
	public RemainingRecTimeIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Indices are positions in StyleableIds.RemainingRecTimeIcon; reordering that array
		// changes which attribute each read gets.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RemainingRecTimeIcon);

		this.style = a.getInt(12, 1);
		this.gradientType = a.getInt(7, 0);
		// The stored value indexes Paint.Cap.values(), so it must be 0..2.
		this.strokeCap = a.hasValue(10) ? Paint.Cap.values()[a.getInt(10, 0)] : Paint.Cap.BUTT;
		// Defaults to 1 dp rounded to px: density 2.75 gives 3.25, so 3 px.
		this.strokeWidth = a.getDimensionPixelSize(11, (int) (1.0f * getContext().getResources().getDisplayMetrics().density + 0.5f));
		this.startColor = a.getColor(8, Color.parseColor("#FFFFFF"));
		this.endColor = a.getColor(6, Color.parseColor("#FFFFFF"));
		this.trackColor = a.getColor(3, Color.parseColor("#FFFFFF"));
		this.startAngle = a.getInt(9, -90);
		this.inverted = a.getBoolean(0, false);
		this.blurRadius = a.getDimensionPixelSize(4, 0);

		int blurStyle = a.getInt(5, 0);
		switch (blurStyle) {
			case 1:
				this.blurStyle = BlurMaskFilter.Blur.SOLID;
				break;
			case 2:
				this.blurStyle = BlurMaskFilter.Blur.OUTER;
				break;
			case 3:
				this.blurStyle = BlurMaskFilter.Blur.INNER;
				break;
			default:
				this.blurStyle = BlurMaskFilter.Blur.NORMAL;
		}

		a.recycle();

		progressPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setColor(startColor);
		progressPaint.setStrokeCap(strokeCap);

		if ((this.blurStyle != null) && (blurRadius > 0)) {
			// BlurMaskFilter is drawn only on a software layer, not under hardware acceleration.
			setLayerType(View.LAYER_TYPE_SOFTWARE, progressPaint);
			progressPaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, this.blurStyle));
		} else {
			progressPaint.setMaskFilter(null);
		}

		trackPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor(trackColor);
		trackPaint.setStrokeCap(strokeCap);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();

		// Rotate the whole canvas
		canvas.rotate(startAngle, centerX, centerY);

		// Only style 1 (fill) draws; other styles leave the view blank.
		if (style == 1) {
			if (inverted) {
				// Float math. Progress 25 of 100 gives 90, so the track sweeps 270 degrees from
				// 90. A max of 0 gives Infinity or NaN, not an exception.
				float endAngle = (360f * progress / max);
				float startAngle = 360f - endAngle;
				canvas.drawArc(arcBounds, endAngle, startAngle, true, trackPaint);
			} else {
				canvas.drawArc(arcBounds, 0, 360f, true, trackPaint);
			}

			canvas.drawArc(arcBounds, 0, (360f * progress / max), true, progressPaint);
		}

		canvas.restore();

	}

	@Override
	public void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);

		viewBounds.left = getPaddingLeft();
		viewBounds.top = getPaddingTop();
		viewBounds.right = width - getPaddingRight();
		viewBounds.bottom = height - getPaddingBottom();

		centerX = viewBounds.centerX();
		centerY = viewBounds.centerY();

		radius = Math.min(viewBounds.width(), viewBounds.height()) / 2f;

		arcBounds.set(viewBounds);

		// With differing colours, only gradientType 1 gets a shader; any other type clears it.
		if (startColor != endColor) {
			RadialGradient shader = null;

			if (gradientType == 1) {
				shader = new RadialGradient(centerX, centerY, radius, startColor, endColor, Shader.TileMode.CLAMP);
			}

			progressPaint.setShader(shader);
		} else {
			progressPaint.setShader(null);
			progressPaint.setColor(startColor);
		}

		// Inset by half the stroke so a stroked edge stays inside the padding.
		arcBounds.inset(strokeWidth / 2, strokeWidth / 2);
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the state built by onSaveInstanceState below.
		ProgressSavedState savedState = (ProgressSavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		setProgress(savedState.progress);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		ProgressSavedState savedState = new ProgressSavedState(superState);
		savedState.progress = progress;
		return savedState;
	}

	public void setMax(int max) {
		// Takes effect on the next draw; see the divisions in onDraw for a max of 0.
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setStyle(int style) {
		this.style = style;
		// Both paints follow the style, so the track and the progress always match.
		progressPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
		trackPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
		invalidate();
	}

	/**
	 * A {@link Parcelable} holding the saved progress of a {@link RemainingRecTimeIcon}.
	 */

	public static final class ProgressSavedState extends BaseSavedState {
		public static final Parcelable.Creator<ProgressSavedState> CREATOR = new Parcelable.Creator<ProgressSavedState>() {
			@Override
			public ProgressSavedState createFromParcel(Parcel in) {
				return new ProgressSavedState(in);
			}

			@Override
			public ProgressSavedState[] newArray(int size) {
				return new ProgressSavedState[size];
			}
		};
		public int progress;

		/**
		 * Constructor called from {@link RemainingRecTimeIcon#onSaveInstanceState()}
		 */
		public ProgressSavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads must follow the write order in writeToParcel.
		 */
		private ProgressSavedState(Parcel in) {
			super(in);
			this.progress = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.progress);
		}

	}
}
