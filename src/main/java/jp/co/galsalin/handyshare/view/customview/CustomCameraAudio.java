/*
 * Draws a two-channel L/R level meter on a -48 to 0 dB scale. Each channel gets a flat track, a
 * position-coloured level bar, a 12 px peak marker and a clip circle that latches red at -2.7 dB
 * until resetPeaks is set. onDraw reads the public level, peak and flag fields and recomputes all
 * geometry from the view size on each pass. Labels appear only for orientation 0, 90, 180 or 270.
 */
package jp.co.galsalin.handyshare.view.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import jp.co.galsalin.handyshare.R;

public class CustomCameraAudio extends View {
	public Paint gradientPaint;
	public Paint textPaint;
	public Paint redPaint;
	public Paint whitePaint;

	public Path markerPath;
	public Path barPath;
	public Path clipPath;

	/**
	 * Current dB level per channel, with index 0 for left and 1 for right. A level bar is drawn
	 * only for values within -48..0.
	 */
	public float[] levels;
	public float[] peaks;
	public int margin;
	public String[] channelLabels;
	public String[] scaleLabels;
	public int barHeight;
	public int orientation;
	public float markerX;
	public boolean resetPeaks;
	public float dpUnit;
	/**
	 * Latched clip state per channel. It is set when the level reaches -2.7 dB and cleared only
	 * through resetPeaks.
	 */
	public boolean leftPeakHeld;
	public boolean rightPeakHeld;
	public boolean leftHidden;
	public boolean rightHidden;


	public CustomCameraAudio(Context context, AttributeSet attrs) {
		super(context, attrs);
		levels = new float[]{-48, -48};
		peaks = new float[]{-48, -48};
		margin = 60;
		channelLabels = new String[]{"L", "R"};
		scaleLabels = new String[]{"-48", "-42", "-36", "-30", "-24", "-18", "-12", "-6", "0"};
		barHeight = 22;
		orientation = 0;
		dpUnit = this.getResources().getDimension(R.dimen.one_dp);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#D5D5D5"));
		textPaint.setTextSize(getResources().getDimension(R.dimen.labelText));
		textPaint.setTextAlign(Paint.Align.CENTER);

		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setColor(Color.parseColor("#FF0000"));
		redPaint.setStyle(Paint.Style.FILL);

		whitePaint = new Paint();
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.parseColor("#FFFFFF"));
		whitePaint.setStyle(Paint.Style.FILL);

		gradientPaint = new Paint();
		gradientPaint.setAntiAlias(true);
		gradientPaint.setStyle(Paint.Style.FILL);

		barPath = new Path();
		clipPath = new Path();
		markerPath = new Path();

	}

	public final float pxToDp(float px)
	{
		return px / getContext().getResources().getDisplayMetrics().density;
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		float viewHeight = getHeight();
		float viewWidth = getWidth();

		final float barStartX = margin;
		float barMax;
		float barEndX;

		float barStartY = 0, barStartY2 = 0;
		float barMidY = 0;
		float labelY = 0;

		float levelEndX = 0;

		// For a view height of 400 px: totalHeight=50 and clipSize=50-12=38, so bar 0
		// starts at y=38 and bar 1 at 38+200=238.
		float totalHeight = viewHeight/8;
		float clipSize = (totalHeight - (float)12)/2f*2f;

		float unitWidth;

		for(int i =0; i < 2; i++)
		{

			barPath.rewind();
			clipPath.rewind();
			markerPath.rewind();

			if(i==0)
			{
				barStartY = clipSize;

			}else {
				barStartY = clipSize+(i*totalHeight*4);
			}

			barMax = margin;
			// The width between the two margins is split into 48 one-dB units. For example, width
			// 600 with margin 60 gives 480/48 = 10 px per dB, so the track runs from x=60 to
			// x=540.
			unitWidth = ((viewWidth -(margin*2)) / 48);
			barEndX = (unitWidth*48+barMax);


			if(i ==1)
			{
				barMidY = barHeight/2f+barStartY;
				// These values come from the second bar only: barStartY2 places the scale labels
				// and barMidY places the rotated right channel label.
				barStartY2 = (barHeight+barStartY)/1.5f;
			}

			// Both gradient colours are equal, so the track and the unlit clip circle draw in one
			// flat colour.
			gradientPaint.setShader(new LinearGradient(0, 0, 0, 0,Color.parseColor("#445667"),Color.parseColor("#445667"), Shader.TileMode.CLAMP));

			barPath.moveTo(barStartX,barStartY);
			barPath.lineTo(barEndX,barStartY);
			barPath.lineTo(barEndX,barStartY+barHeight);
			barPath.lineTo(barStartX,barStartY+barHeight);
			barPath.close();
			canvas.drawPath(barPath, gradientPaint);

			//draw clip indicator after the end of the bar
			canvas.drawCircle(barEndX+30,(barHeight/2f)+barStartY,13,gradientPaint);
			// The circle sits 30 px past the bar end, centred on the bar. A level of -2.7 dB or
			// louder latches the flag, which keeps the circle red on every frame after the level
			// drops.
			if(levels[0]>=-2.7f && i==0){
				leftPeakHeld = true;
			}

			if(leftPeakHeld && i==0) {
				canvas.drawCircle(barEndX+30,(barHeight/2f)+barStartY,13,redPaint);
			}


			if(levels[1]>=-2.7f && i==1){
				rightPeakHeld = true;
			}

			if(rightPeakHeld && i==1) {
				canvas.drawCircle(barEndX+30,(barHeight/2f)+barStartY,13,redPaint);
			}

			// The reset is used up on the first loop pass: it repaints bar 0's circle flat and
			// clears both flags. The right circle then stays unlit unless its level is still at
			// -2.7 dB or louder.
			if(resetPeaks) {
				if(rightPeakHeld || leftPeakHeld) {
					canvas.drawCircle(barEndX+30,(barHeight/2f)+barStartY,13,gradientPaint);
					rightPeakHeld = false;
					leftPeakHeld = false;
				}
				resetPeaks = false;
			}

			// Maps dB to x: with 10 px per dB and margin 60, a level of -12 gives 36*10+60 = 420.
			levelEndX = (levels[i] + 48) * ((viewWidth -(margin*2)) / 48) + margin;
			// current level bar
			if (levels[i] >= -48 && levels[i] <= 0) {
				barPath.rewind();
				barPath.moveTo(barStartX, barStartY);
				barPath.lineTo(levelEndX, barStartY);
				barPath.lineTo(levelEndX, barStartY + barHeight);
				barPath.lineTo(barStartX, barStartY + barHeight);
				barPath.close();
				// The shader spans the whole view diagonally, so the bar's colour depends on its
				// screen position, shading from green toward red to the lower right, not on the
				// level value.
				gradientPaint.setShader(new LinearGradient(0, 0, viewWidth, viewHeight+barHeight,Color.parseColor("#56f466"),Color.parseColor("#FF0000"), Shader.TileMode.CLAMP));
				if (!leftHidden && i == 0)
					canvas.drawPath(barPath, gradientPaint);
				if (!rightHidden && i == 1)
					canvas.drawPath(barPath, gradientPaint);
				// labelY is set only when the right level is in range; otherwise it keeps its
				// starting value of 0 for this draw.
				if (i == 1)
					labelY = barStartY + barHeight * 0.1f;
			}

			// Peaks of 0 or -1 dB shift the 12 px marker 6 px left, half its width. In the 10 px
			// per dB example, peak 0 gives x = 480+54 = 534 instead of 540.
			if (peaks[i] == -1 || peaks[i] == 0)
				markerX = (peaks[i] + 48) * ((viewWidth-(margin*2)) / 48) + (margin-6);
			else
				markerX = (peaks[i] + 48) * ((viewWidth-(margin*2)) / 48) + margin;

			markerPath.moveTo(markerX, barStartY);
			markerPath.lineTo(markerX + 12, barStartY);
			markerPath.lineTo(markerX + 12, barStartY + barHeight);
			markerPath.lineTo((markerX), barStartY + barHeight);
			markerPath.close();
			// The marker reuses gradientPaint, so it takes the level shader when the level was in
			// range on this pass, or the flat track shader otherwise.
			if (!leftHidden && i == 0)
				canvas.drawPath(markerPath, gradientPaint);
			if (!rightHidden && i == 1)
				canvas.drawPath(markerPath, gradientPaint);
		}

		unitWidth = ((viewWidth - (margin * 2)) / 48);
		//draw scale label
		textPaint.setTextAlign(Paint.Align.CENTER);
		for(int i =0; i < 49; i++)
		{
			float p = unitWidth * i + margin;
			if (i % 6 == 0) {
				switch (orientation) {
					case 90:
						// No restore reaches back before this rotate, so the 90-degree rotation
						// applied at i == 0 stays on the canvas for the rest of this draw. The
						// later scale labels and the L/R labels are placed in that rotated space.
						if(i == 0)
							canvas.rotate(90, pxToDp((barStartY2-(barHeight/2f))*dpUnit), pxToDp((barHeight*2+barStartY2-p)*dpUnit));
						canvas.drawText(scaleLabels[i / 6], pxToDp((barStartY2-(barHeight/2f))*dpUnit), pxToDp((barHeight*2+barStartY2-p)*dpUnit), textPaint);
						break;
					case 270:
						if(i == 0)
							canvas.rotate(90, pxToDp((barStartY2-barHeight)*dpUnit), pxToDp((barHeight*2+barStartY2-p)*dpUnit));
						canvas.drawText(scaleLabels[i / 6], pxToDp((barStartY2-barHeight)*dpUnit), pxToDp((barHeight*2+barStartY2-p)*dpUnit), textPaint);
						break;
				}
			}

			canvas.save();
			canvas.restore();
		}

		//draw L R labels
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.save();
		for(int i =0; i < 2; i++)
		{
			if(i == 0)
				barStartY = clipSize;
			else
				barStartY = clipSize+(i*totalHeight*4);

			switch (orientation) {
				case 90:
					canvas.drawText(channelLabels[i], pxToDp((barStartY + 15)*dpUnit), pxToDp((clipSize + labelY - 5)
							*dpUnit), textPaint);
					break;
				case 270:
					float xOffset;
					if(i == 0)
						xOffset = barStartY + 5;
					else
						xOffset = barMidY - 5;
					canvas.drawText(channelLabels[i], pxToDp(xOffset*dpUnit), pxToDp((clipSize + labelY - 10)*dpUnit), textPaint);
					break;
			}

			canvas.save();
			canvas.restore();
		}

		//draw scale labels
		textPaint.setTextAlign(Paint.Align.CENTER);
			// Orientations 0 and 180 draw unrotated labels: the scale along y = barStartY2, and
			// each channel letter barHeight px left of the margin at its bar's lower edge.
			if(orientation==0 || orientation==180){
			for(int p =0; p < 49; p++)
			{
				float point;
				barMax = margin;
				unitWidth = ((viewWidth -(margin*2)) / 48);
				point = (unitWidth*p+barMax);

				if (p % 6 == 0) {
					canvas.drawText(scaleLabels[p / 6], pxToDp(point*dpUnit), pxToDp(barStartY2*dpUnit), textPaint);

				}
			}

			//draw L R labels
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.save();
			for(int i =0; i < 2; i++)
			{
				if(i == 0)
					barStartY = clipSize;
				else
					barStartY = clipSize+(i*totalHeight*4);

				canvas.drawText(channelLabels[i], pxToDp((barStartX-barHeight)*dpUnit), pxToDp((barStartY+barHeight)*dpUnit), textPaint);

			}
		}

	}

	public void setOrientation(int degrees)
	{
		orientation = degrees;
		invalidate();
	}
}
