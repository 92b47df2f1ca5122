/*
 * Paints a fixed frame over the waveform: two border lines across the full width, plus a vertical
 * line at the horizontal centre that appears only after setProgressLineVisible(true). Visibility
 * is the only state that changes; the line's x is fixed at construction.
 */
package com.evrovan.dictation.record.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Overlay that draws the top and bottom border lines across the full width, and the progress
 * line when it is visible.
 */
public class WaveMaskView extends WaveViewBase {
    private Paint borderPaint = new Paint();
    private Paint shadowPaint = new Paint();
    private boolean recordMode;
    private int progressLineX;
    private boolean progressLineVisible;

    public WaveMaskView(Context context, int recordWidth, boolean recordMode) {
        super(context, recordWidth);
        this.recordMode = recordMode;
        initPaints();
        // The x is taken once from viewWidth here, so the line does not follow later width
        // changes.
        progressLineX = viewWidth / 2;
    }

    public void setProgressLineVisible(boolean progressLineVisible) {
        this.progressLineVisible = progressLineVisible;
        // Schedules a redraw so the change shows without the caller invalidating the view.
        postInvalidate();
    }

    private void initPaints() {
        borderPaint = createStrokePaint(strokeColor, tickLineWidth);
        shadowPaint = createStrokePaint(progressColor, ringWidth);
    }

    private void drawBorders(Canvas canvas) {
        canvas.drawLine(0, lineTopY, viewWidth, lineTopY, borderPaint);
        canvas.drawLine(0, lineBottomY, viewWidth, lineBottomY, borderPaint);
    }

    @Override
    public void applyScale(float scaleFactor) {
        super.applyScale(scaleFactor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBorders(canvas);
        if (progressLineVisible) {
            // The line spans only the wave area between the two borders.
            canvas.drawLine(progressLineX, lineTopY, progressLineX, lineBottomY, shadowPaint);
        }
    }

    @Override
    protected int getProgressLineStartX() {
        return progressLineX;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }
}
