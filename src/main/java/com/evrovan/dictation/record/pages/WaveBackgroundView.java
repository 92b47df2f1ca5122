/*
 * Background layer of the wave display that fills bands in one dark colour. Paints are built once
 * in the constructor. onDraw paints three rectangles using the base view's width, topMargin,
 * lineStartX and bottomDotY. The lifecycle hooks are empty, applyScale only defers to the base
 * class, and the progress line start is reported as 0.
 */
package com.evrovan.dictation.record.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class WaveBackgroundView extends WaveViewBase {
    int topColor = parseColorAlpha("#192436", 1.0f);
    int middleColor = parseColorAlpha("#192436", 1.0f);
    int transparentColor = parseColorAlpha("#000000", 0);
    int bottomColor = parseColorAlpha("#192436", 1.0f);
    Paint topPaint;
    Paint middlePaint;
    Paint transparentPaint;
    Paint bottomPaint;

    public WaveBackgroundView(Context context, int historicSize) {
        super(context, historicSize);
        initPaints();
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

    private void initPaints() {
        topPaint = createFillPaint(topColor);
        middlePaint = createFillPaint(middleColor);
        bottomPaint = createFillPaint(bottomColor);
        transparentPaint = createFillPaint(transparentColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The first band runs from the top to topMargin. The next two both start at topMargin, so
        // where they overlap the later rectangle covers the earlier one.
        canvas.drawRect(0, 0, viewWidth, topMargin, topPaint);
        canvas.drawRect(0, topMargin, viewWidth, lineStartX, middlePaint);
        canvas.drawRect(0, topMargin, viewWidth, bottomDotY, bottomPaint);
    }


    @Override
    protected int getProgressLineStartX() {
        // Always 0 for this layer.
        return 0;
    }

    @Override
    public void applyScale(float speechSpeed) {
        super.applyScale(speechSpeed);
    }
}
