/*
 * Renders each amplitude as a mirrored pair of rectangles above and below a center line, colored
 * by distance from the newest one, with ticks every 10 bars and a label every 60. onDraw lays the
 * bars out left to right by advancing the shared xOffset, so the draw helpers must run in order
 * within one frame. While running, the view scrolls to follow the last bar; otherwise horizontal
 * drags scroll it, clamped between 0 and the view's right edge.
 */
package com.evrovan.dictation.record.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 条形状的 波形
 */
public class WaveView extends View implements GestureDetector.OnGestureListener {

    private static int baseWidth = 1080;
    private static int halfWidth = baseWidth / 2;
    private static int noIndex = -1;

	/**
	 * Pixels of bar height per unit of amplitude: 0.5 gives a 40-pixel bar on each side.
	 */
	private static int amplitudeScale = 80;

    protected int tickSpacing;

	private static final String[] barColorHexes = new String[]{"#00E5FF", "#00B8D4", "#0097A7", "#00838F", "#006064", "#37474F", "#4A5670"};
	/**
	 * The static block fills this in reverse, so barColors[0] holds the last hex and barColors[6]
	 * the first.
	 */
	private static int[] barColors = new int[barColorHexes.length];
	private static final int fallbackColor = Color.parseColor("#4A5670");

	static {
		for (int i = 0; i < barColors.length; i++) {
			barColors[barColors.length - i - 1] = Color.parseColor(barColorHexes[i]);
		}
	}

    private List<Float> amplitudes = new ArrayList<>();
    private Paint barPaint;

    protected Paint linePaint;

    protected Paint textPaint;
	private Paint cursorPaint;
	private Paint knobPaint;
	private static int centerY = 200;
	/**
	 * Bars end one pixel above centerY and start one pixel below it, leaving a 2-pixel gap.
	 */
	private static int upperCenterY = centerY - 1;
	private static int lowerCenterY = centerY + 1;
    private PlayState state = PlayState.STOP;
	private int centerIndex = noIndex;

	public WaveView(Context context, int width) {
		super(context);

		mDetector = new GestureDetectorCompat(context, this);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getHeight();
    }

    /**
     * tickSpacing must be nonzero. Ticks key off the bar index: i=0 and i=60 get 30-pixel ticks
     * and labels 0 and 1, and i=10 gets a 15-pixel tick. The rails run from 0 to the next multiple
     * of tickSpacing past xOffset.
     */
    private void drawTimeTicks(Canvas canvas, int i) {
        int leftEndX = (xOffset / tickSpacing + 1) * tickSpacing;
        canvas.drawLine(0, 100,leftEndX,102,linePaint);
        canvas.drawLine(0, 300,leftEndX,298,linePaint);

        if (i % 60 == 0){
            canvas.drawLine(xOffset, 100,xOffset,70,linePaint);
            canvas.drawLine(xOffset, 300,xOffset,270,linePaint);
            canvas.drawText(formatTime(labelIndex++), xOffset, 70, textPaint);
        } else if (i % 10 ==0){
            canvas.drawLine(xOffset, 100,xOffset,85,linePaint);
            canvas.drawLine(xOffset, 300,xOffset,285,linePaint);
        }

    }

	/**
	 * Called with the bar count as centerIndex, so index counts bars from the end: with 10 bars,
	 * bar 9 gets barColors[1] and bars 3 and earlier get fallbackColor.
	 */
	private void drawBar(Canvas canvas, int leftIndex, int centerIndex, int barHeight) {
		int index = centerIndex - leftIndex;
		int color = index < barColors.length ? barColors[index] : fallbackColor;
		barPaint.setColor(color);

		// Advances before drawing, so the first bar starts at x 9; bars are 5 wide on a 9 pitch,
		// leaving 4-pixel gaps.
		xOffset += 9;

		canvas.drawRect(xOffset, upperCenterY - barHeight, xOffset + 5, upperCenterY,barPaint);
		canvas.drawRect(xOffset, lowerCenterY, xOffset + 5, lowerCenterY + barHeight,barPaint);

	}

	private void drawCursor(Canvas canvas, int i){
		int halfLineWidth = 9;

		// A 4-pixel bar from x+9 to x+13; each 12-pixel knob is centered at x+11, on the bar, at
		// its top and bottom ends.
		canvas.drawRect(xOffset + halfLineWidth, 100, xOffset + halfLineWidth + 4, 300,cursorPaint);
		canvas.drawOval(new RectF(xOffset + halfLineWidth - 6 + 2, 94, xOffset + halfLineWidth + 6 + 2, 106), knobPaint);
		canvas.drawOval(new RectF(xOffset + halfLineWidth - 6 + 2, 294, xOffset + halfLineWidth + 6 + 2, 306), knobPaint);
	}

    int labelIndex = 0;
    private int xOffset = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // Reset each frame because drawBar and drawTimeTicks advance them.
        xOffset = 0;
        labelIndex = 0;
        int barCount = amplitudes.size();
		int i = 0;
		for (; i < barCount; i ++) {
			int leftIndex = i;
            Float f = amplitudes.get(i);
            int barHeight = (int)(f * amplitudeScale);

			drawBar(canvas, leftIndex, barCount, barHeight);

            drawTimeTicks(canvas, i);
        }

		// The cursor is drawn after the last bar only while the bar count is below centerIndex.
		if(i< centerIndex){
            drawCursor(canvas, i);
		}

		// target leaves the newest bar half a tick from the left edge; nothing scrolls until
		// target is positive.
		if (state == PlayState.RUNNING) {
            int target = xOffset - tickSpacing / 2;
            if (target > 0) {
				scrollTo(target, 0);
            }

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// Be sure to call the superclass implementation
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d("Gestures", "onDown: " + e.toString());
		return true;
	}
    private enum PlayState {
        STOP, PAUSE, RUNNING
    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		Log.d("Gestures", "onFling: " + e1.toString() + e2.toString());
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.d("Gestures", "onLongPress: " + e.toString());
	}

    private GestureDetectorCompat mDetector;

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		if (state != PlayState.RUNNING) {
			int right = getRight();
			int scrollX = getScrollX();
			int scaleX;

			// A leftward scroll stops at scrollX 0 and a rightward one at getRight(): scrollX 30
			// with distanceX -50 moves by -30, and scrollX 1000 with right 1080 and distanceX 100
			// moves by 80.
			if (distanceX < 0) {
                int max = -scrollX;
                scaleX = (int) Math.max(distanceX, max);
            } else {
                int min = right - scrollX;
                scaleX = (int) Math.min(distanceX, min);
            }

			scrollBy(scaleX, 0);

			Log.d("Gestures", "distanceX: " + distanceX +",right:" + right + ("" + scrollX));
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d("Gestures", "onShowPress: " + e.toString());
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("Gestures", e.toString());
		return true;
	}

    private int viewHeight;

	/**
	 * Splits seconds into minutes and remainder: 125 gives 2 and 5.
	 */
	private String formatTime(int second) {
		int minute = second / 60;
		int sc = second % 60;
		return String.format("", minute, sc);
	}

	public int getCenterIndex() {
		return centerIndex;
	}
}
