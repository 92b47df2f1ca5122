/*
 * Abstract view base that builds shared paints, dp-derived geometry and two color gradients from
 * the width passed in, and draws a vertical progress line with a dot at each end. Field
 * initializers run before the constructor body, so the constructor can use values declared below
 * it. setState records the play state in a static field and forwards it to the matching
 * WaveStateListener callback; applyScale rescales the vertical geometry afterwards.
 */
package com.evrovan.dictation.record.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.evrovan.framework.util.ViewUtils;

import java.util.List;

public abstract class WaveViewBase extends View implements WaveStateListener {

	protected Context context;

	protected Paint linePaint;
	protected Paint dotPaint;
	protected Paint activeLinePaint;
	protected Paint activeDotPaint;

	protected int viewWidth;
	protected int halfViewWidth;
	protected int unitWidth;
	protected int visibleBars;
	protected int centerPos;
	protected int stopIndex;

	int lineStartX = dpToPx(126.7f);
	protected static PlayState playState;
	protected Paint highlightPaint;
	int whiteColor = -1;
	int lightColor = whiteColor;
	int topMargin = dpToPx(14.7f);
	int tinyPadding = dpToPx(5.7f);
	int gapSize = dpToPx(2.7f);
	int barCount = 5;
	int sampleCount = 40;
	int tickColor = parseColorAlpha("#5A6A85", 1f);
	int majorTickColor = parseColorAlpha("#3E4A60", 1f);
	int grayColor = Color.DKGRAY;
	int accentColor = parseColorAlpha("#8FA3C4", 1f);
	int labelTextSize = dpToPx(9f);
	int labelPadding = dpToPx(3.3f);
	int tickLineWidth = dpToPx(0.3f);
	protected enum PlayState {
		STOP, PAUSE, RUNNING
	}

	public WaveViewBase(Context context, int width) {
		super(context);
		this.context = context;
		viewWidth = width;

		halfViewWidth = viewWidth / 2;

		// unitWidth counts line-plus-gap columns across the width; if dpToPx(1f) were 3, a width
		// of 1080 would give unitWidth 180, visibleBars 150, centerPos 90 and stopIndex 360.
		unitWidth = viewWidth / strokeOffset;
		visibleBars = unitWidth * 5 / 6;
		centerPos = unitWidth / 2;
		stopIndex = unitWidth * 2;

		linePaint = createStrokePaint(whiteColor, lineOffset);
		dotPaint = createFillPaint(whiteColor);
		activeLinePaint = createStrokePaint(activeColor, strokeWidth);
		activeDotPaint = createFillPaint(activeColor);
		highlightPaint = createStrokePaint(highlightColor, strokeWidth);

		// Each list has centerPos + 1 entries and starts at the first color; createGradient stops
		// one step short of the second.
		leftGradient = GradientColors.createGradient("#00E5FF", "#1E4E6E", centerPos + 1);
		rightGradient = GradientColors.createGradient("#00E5FF", "#2A3A55", centerPos + 1);
	}

	protected int dpToPx(float dp) {
		return ViewUtils.dpToPx(dp);
	}

	protected int parseColorAlpha(String hex, float alpha) {
		return ViewUtils.colorWithAlpha(hex, alpha);
	}

	protected int parseColor(String hex) {
		return ViewUtils.parseColor(hex);
	}

	public int getCenterIndex() {
		return centerPos;
	}

	public int getProgressStopIndex() {
		return stopIndex;
	}

	/**
	 * Because the field is static, setting the state on one view changes it for every view of this
	 * class.
	 */
	public void setState(PlayState playState) {
		this.playState = playState;

		switch (playState) {

		case STOP:
			onStop();
			break;
		case PAUSE:
			onPause();
			break;

		case RUNNING:
			onStart();
			break;
		}
	}
	protected abstract int getProgressLineStartX();

	int dotSpacing = dpToPx(1f);
	int lineWidth = dpToPx(1f);
	float halfLineWidth = lineWidth / 2f;
	/**
	 * The constructor divides the width by this column pitch, so it must be nonzero.
	 */
	int strokeOffset = lineWidth + dotSpacing;
	int indicatorHeight = dpToPx(30f);
	int idleColor = parseColor("#4A5670");
	int labelColor = parseColor("#FFFFFF");
	int trackHeight = dpToPx(90f);
	int thinLineWidth = dpToPx(0.3f);
	int lineTopY = topMargin;
	int lineBottomY = topMargin + trackHeight;
	int dotStroke = dpToPx(0.3f);
	int dotRadius = dpToPx(3.35f);
	int topDotY = topMargin;
	int bottomDotY = topMargin + trackHeight;
	int activeColor = Color.parseColor("#00E5FF");
	int strokeColor = parseColorAlpha("#FFFFFF", 0.3f);
	int strokeWidth = dpToPx(1f);
	int ringWidth = dpToPx(3f);
	int lineOffset = dpToPx(0.3f);
	int midY = topMargin + trackHeight / 2;
	int highlightColor = parseColorAlpha("#FFC107", 0.4f);
	int progressColor = parseColor("#FF5252");
	int cursorY = midY;
	int cursorBaseY = midY + lineOffset;

	/**
	 * Recolors the shared active paints on every call, so that color persists for later users of
	 * those paints; the line runs from lineTopY to lineBottomY, with a dot of dotRadius centered
	 * on each end.
	 */
	protected void drawProgressLine(Canvas canvas, int x, boolean activeChannel) {
		activeLinePaint.setColor(activeChannel ? activeColor : idleColor);
		activeDotPaint.setColor(activeChannel ? activeColor : idleColor);

		Path linePath = new Path();
		linePath.moveTo(x, lineTopY);
		linePath.lineTo(x, lineBottomY);
		canvas.drawPath(linePath, activeLinePaint);

		RectF topDotBounds = new RectF(x - dotRadius, topDotY - dotRadius, x + dotRadius, topDotY + dotRadius);
		canvas.drawOval(topDotBounds, activeDotPaint);

		RectF bottomDotBounds = new RectF(x - dotRadius, bottomDotY - dotRadius, x + dotRadius, bottomDotY + dotRadius);
		canvas.drawOval(bottomDotBounds, activeDotPaint);
	}

	protected Paint createFillPaint(int color) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);
		paint.setAntiAlias(true);
		return paint;
	}

	protected Paint createTextPaint(int color, int textSize) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		return paint;
	}

	List<Integer> leftGradient;
	List<Integer> rightGradient;
	/**
	 * The parameter is a scale factor that shadows the topMargin field: dp sizes are multiplied by
	 * it, while lines and dots stay anchored at the unscaled this.topMargin. A factor of 2 gives
	 * trackHeight dpToPx(180f). Paints built in the constructor keep their original stroke widths.
	 */
	public void applyScale(float topMargin) {
		lineStartX = dpToPx(126.7f * topMargin);
		indicatorHeight = dpToPx(30f * topMargin);
		trackHeight = dpToPx(90f * topMargin);
		lineTopY = this.topMargin;
		lineBottomY = this.topMargin + trackHeight;
		topDotY = this.topMargin;
		bottomDotY = this.topMargin + trackHeight;
		lineOffset = dpToPx(0.3f * topMargin);
		midY = this.topMargin + trackHeight / 2;
		cursorY = midY;
		cursorBaseY = midY + lineOffset;
		dotRadius = dpToPx(3.35f * topMargin);
	}

	/**
	 * Uses FILL_AND_STROKE with the given width; for paths and lines, the width sets the
	 * thickness.
	 */
	protected Paint createStrokePaint(int color, int strokeWidth) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		return paint;
	}
}
