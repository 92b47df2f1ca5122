/*
 * Draws a scrolling speech waveform with a time ruler, built from a list of SpeechMark samples,
 * one bar per sample spaced strokeOffset pixels apart. In record mode a scroll position (curOffset
 * plus a live drag delta) chooses the first visible index; samples left of the fixed centre line
 * get a gradient colour, and the rest are drawn in idle colour. In the other mode the newest
 * samples stay pinned to the right and a progress line sits on the last bar. setData replaces the
 * list, setCurPos moves the position, touch drags change it, and the listener receives the settled
 * index when a drag ends.
 */
package com.evrovan.dictation.record.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

import com.evrovan.dictation.record.pages.highlight.SpeechMark;

import java.util.ArrayList;
import java.util.List;

public class WaveMainView extends WaveViewBase {
    /**
     * Set during the record-mode draw loop to the bar's distance in indices from centerPos; it is
     * reassigned on every iteration.
     */
    int barIndex;
    private OnRecordsListener recordDataCallback;
    private boolean recordMode;
    private int dataCount;
    private List<SpeechMark> dataList = new ArrayList<>();
    private int endIndex;
    private Paint centerLinePaint = new Paint();
    private Paint valuePaint = new Paint();
    private Paint bigLinePaint = new Paint();
    private Paint littleLinePaint = new Paint();
    private Paint timeTextPaint = new Paint();
    private int scrollOffset = 0;
    /**
     * 记录下当前索引的偏移量
     */
    private int curOffset;
    /**
     * 最小偏移量，偏移量不能小于这个值
     */
    private int minOffset;
    private boolean scrollable;
    private Bitmap maskBitmap;
    private Rect maskRect;
    private Paint bitmapPaint = new Paint();
    private int lineEndX;
    private int lineStartX2;
    private boolean hasMoreData;
    private OnIndexListener positionChangedListener;
    private boolean showMarkLine = true;
    private int bgColor = parseColor("#172436");
    private Paint bgPaint = new Paint();
    private Rect bgRect;
    /**
     * 时间文本的y坐标
     */
    private int timeTextY = lineTopY - dpToPx(4f);
    /**
     * 大刻度线顶部终点y坐标
     */
    private int bigLineTopStopY = lineTopY - tinyPadding;
    /**
     * 大刻度线底部终点y坐标
     */
    private int bigLineBottomStopY = lineBottomY - tinyPadding;
    /**
     * 小刻度线顶部终点y坐标
     */
    private int littleLineTopStopY = lineTopY - gapSize;
    /**
     * 小刻度线底部终点y坐标
     */
    private int littleLineBottomStopY = lineBottomY - gapSize;
    private boolean showBottomLines = false;
    private int progressLineX;
    /**
     * Only initialised here; nothing in this class reads it.
     */
    private int startPosition = trackHeight;
    private float density;
    private int lineStartY;
    private int lineEndY;
    float touchDownX;

    public WaveMainView(Context context, int recordWidth, boolean recordMode) {
        super(context, recordWidth);
        this.recordMode = recordMode;
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        setFocusable(true);
        initPaints();
        // curOffset starts at minOffset, which is position 0 in setCurPos terms.
        minOffset = -(recordWidth / 2 / strokeOffset) + 1;
        curOffset = minOffset;
        //头部mask
        maskRect = new Rect(0, lineTopY, halfViewWidth, lineBottomY);
        maskBitmap = BitmapFactory.decodeResource(context.getResources(),
                recordMode ? com.evrovan.dictation.R.drawable.wave_left_half_mask
                : com.evrovan.dictation.R.drawable.wave_left_half_mask_record_mode);
        // The background is the wave height in record mode and 60 px otherwise; this class never
        // draws bgRect.
        bgRect = new Rect(0, 0, recordWidth, recordMode ? lineBottomY : 60);
        bgPaint.setColor(bgColor);
    }

    public void setRecordDataChangeCallBack(OnRecordsListener callBack) {
        this.recordDataCallback = callBack;
    }

    public void setOnPositionChangedListener(OnIndexListener listener) {
        this.positionChangedListener = listener;
    }

    private void initPaints() {
        valuePaint = createFillPaint(labelColor);
        littleLinePaint = createStrokePaint(majorTickColor, thinLineWidth);
        bigLinePaint = createStrokePaint(tickColor, thinLineWidth);
        Typeface fontFamily = Typeface.create("sans-serif-light", Typeface.NORMAL);
        timeTextPaint = createTextPaint(accentColor, labelTextSize);
        timeTextPaint.setTypeface(fontFamily);
        centerLinePaint = createStrokePaint(parseColor(recordMode ? "#535f84" : "#00ffe2"), dpToPx(0.5f));
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Keeps the caller's list as given and notifies the callback, but does not invalidate; the
     * bars change on the next draw.
     */
    public void setData(List<SpeechMark> data) {
        this.dataList = data;
        if (this.recordDataCallback != null) {
            recordDataCallback.onRecordsLoaded(data);
        }
    }

    @Override
    protected int getProgressLineStartX() {
        return progressLineX;
    }

    public void setShouldShowMarkLine(boolean shouldShowMarkLine) {
        this.showMarkLine = shouldShowMarkLine;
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars advance progressLineX from 0 on each frame, so it must be reset before drawing.
        progressLineX = 0;
        dataCount = dataList.size();
        hasMoreData = dataCount > stopIndex;
        // Clamps the raw position into [minOffset, dataCount]. endIndex is then capped at
        // dataCount + minOffset, so the view can scroll until the last sample reaches the centre,
        // but not beyond. The touch-up handler commits endIndex.
        int pixelOffset = scrollOffset + curOffset;
        if (pixelOffset > dataCount) {
            pixelOffset = dataCount;
        } else if (pixelOffset < minOffset) {
            pixelOffset = minOffset;
        }
        endIndex = Math.min(pixelOffset, dataCount + minOffset);
        if (recordMode) {
            // A negative startIndex means the data begins to the right of the left edge. Example:
            // startIndex -89 with strokeOffset 6 shifts the first bar to x = 534, and only
            // unitWidth - 89 slots are left for bars.
            int startIndex = Math.min(dataCount + minOffset, pixelOffset);
            drawTicks(canvas, startIndex);
            int actualStartIndex = Math.abs(startIndex);
            // This local endIndex shadows the field and is the exclusive upper bound of the bar
            // loop, never above dataCount.
            int endIndex = startIndex < 0 ? Math.min(unitWidth - actualStartIndex, dataCount) : Math.min(unitWidth + startIndex, dataCount);
            if (startIndex < 0) {
                progressLineX = actualStartIndex * strokeOffset;
            }
            drawCenterLine(canvas);
            // The left-half mask is painted after the ticks and the centre line but before the
            // bars, so it covers the ruler while the bars stay on top.
            canvas.drawBitmap(maskBitmap, null, maskRect, bitmapPaint);
            int startPos = startIndex < 0 ? 0 : startIndex;
            barIndex = 0;
            for (int i = startPos; i < endIndex; i++) {
                try {
                    SpeechMark data = dataList.get(i);
                    // The bar at startIndex gets centerPos, and later bars count down. Bars with
                    // barIndex of 2 or more are left of centre and take the highlight gradient.
                    barIndex = centerPos - (i - startIndex);
                    boolean isHighlighted = barIndex - 1 > 0;
                    // progressLineX is advanced before the bar is drawn in this mode, and after it
                    // in the other mode.
                    progressLineX = progressLineX + strokeOffset;
                    // Sample type is scaled from the 0..127 range to indicatorHeight, using
                    // integer division.
                    drawBar(canvas, data.getType() * indicatorHeight / 127, isHighlighted, barIndex);
                    if (showMarkLine && data.isHighlighted()) {
                        boolean markVisible = barIndex > 0;
                        drawProgressLine(canvas, progressLineX, markVisible);
                    }
                    barIndex = barIndex + 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            int startIndex = 0;
            if (dataCount > visibleBars) {
                // Shows only the last visibleBars + 1 samples. Example: 100 samples with
                // visibleBars 80 give startIndex 19 and draw indices 19..99.
                startIndex = dataCount - visibleBars - 1;
            }
            int totalCount = dataCount;
            drawTicks(canvas, startIndex);
            // Places the progress line on the x of the newest bar, which is (count - start - 1) *
            // strokeOffset; with the example above that is 80 * strokeOffset.
            drawProgressLine(canvas, progressLineX + strokeOffset * ((totalCount - startIndex) - 1));
            for (int i = startIndex; i < totalCount; i++) {
                try {
                    SpeechMark data = dataList.get(i);
                    // The gradient index counts back from the newest sample: the last bar uses 1,
                    // and older bars use higher indices that clamp to the last colour.
                    drawBar(canvas, data.getType() * indicatorHeight / 127, false, (totalCount - i));
                    if (showMarkLine && data.isHighlighted()) {
                        drawProgressLine(canvas, progressLineX, true);
                    }
                    progressLineX = progressLineX + strokeOffset;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void drawCenterLine(Canvas canvas) {
        // Coordinates are computed lazily on the first draw, when viewWidth is available, and
        // reused afterwards.
        if (lineStartX2 <= 0) {
            lineStartX2 = viewWidth / 2;
            lineEndX = lineStartX2;
            lineStartY = topDotY;
            lineEndY = bottomDotY;
        }
        canvas.drawLine(lineStartX2, lineStartY, lineEndX, lineEndY, centerLinePaint);
    }

    protected void drawProgressLine(Canvas canvas, int x) {
        canvas.drawLine(dotSpacing + x, topDotY, dotSpacing + x, bottomDotY, highlightPaint);
    }

    /**
     * Draws unitWidth tick slots from `start`. Slot i is at x = (i - start + 1) * strokeOffset,
     * matching the bar spacing.
     */
    private void drawTicks(Canvas canvas, int start) {
        for (int i = start; i < start + unitWidth; i++) {
            int x = (i - start + 1) * strokeOffset;
            drawTick(x, canvas, i);
        }
    }

    /**
     * 将索引格式化为 分:秒，每秒对应2个索引
     *
     * @param index 索引
     * @return 时间字符串
     */
    private String formatTime(int index) {
        // Example: index 180 gives minute 180 / 120 = 1 and second 90 % 60 = 30, so "01:30".
        int minute = index / (60 * 2);
        int second = (index / 2) % 60;
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void applyScale(float scaleFactor) {
        super.applyScale(scaleFactor);
        // Mark lines are hidden when zoomed out below 1x.
        showMarkLine = scaleFactor >= 1;
        //大刻度线顶部终点的y坐标
        bigLineTopStopY = lineTopY - tinyPadding;
        //大刻度线底部终点的y坐标
        bigLineBottomStopY = lineBottomY - tinyPadding;
        //小刻度线顶部终点的y坐标
        littleLineTopStopY = lineTopY - gapSize;
        //小刻度线底部终点的y坐标
        littleLineBottomStopY = lineBottomY - gapSize;
    }

    public void logLinePositions() {
        Log.d("valueAmination", "mTimeVerticalBottomLittleLineStopY:" + littleLineBottomStopY);
        Log.d("valueAmination", "mTimeVerticalTopLittleLineStopY:" + littleLineTopStopY);
    }

    public int getMinH() {
        final int trackHeightMultiple = 10;
        int mIndicatorsHeight = lineBottomY - lineTopY;
        // Example: indicator height 200 with tickLineWidth 2 gives (200 - 20) * 0.4 = 72, plus
        // topMargin. The result is truncated toward zero.
        double minH = mIndicatorsHeight - tickLineWidth * trackHeightMultiple;
        return (int) (minH * 0.4) + topMargin;
    }

    public int getMidH() {
        return littleLineBottomStopY;
    }

    public int getTimeBarH() {
        return topMargin;
    }

    private void drawTick(int x, Canvas canvas, int i) {
        // Negative indices are the empty area before the data starts and get no tick.
        if (i < 0) {
            return;
        }
        // The 60 check comes first, so multiples of 60 get only the big tick and its label, not an
        // extra little tick.
        if (i % 60 == 0) {
            //每60个索引画大刻度和时间
            canvas.drawLine(x, lineTopY, x, bigLineTopStopY, bigLinePaint);
            if (showBottomLines) {
                canvas.drawLine(x, lineBottomY, x, bigLineBottomStopY, bigLinePaint);
            }
            String time = formatTime(i);
            canvas.drawText(time, labelPadding + x, timeTextY, timeTextPaint);
        } else if (i % 20 == 0) {
            //每20个索引画小刻度
            canvas.drawLine(x, lineTopY, x, littleLineTopStopY, littleLinePaint);
            if (showBottomLines) {
                canvas.drawLine(x, lineBottomY, x, littleLineBottomStopY, littleLinePaint);
            }
        }
    }

    private void drawBar(Canvas canvas, int barHeight, boolean drawLeft, int index) {
        if (!recordMode) {
            // An index past the gradient list reuses its last colour instead of throwing.
            valuePaint.setColor(index < rightGradient.size() ? rightGradient.get(index) : rightGradient.get(rightGradient.size() - 1));
        } else {
            if (drawLeft) {
                valuePaint.setColor(index < leftGradient.size() ? leftGradient.get(index) : leftGradient.get(leftGradient.size() - 1));
            } else {
                valuePaint.setColor(idleColor);
            }
        }
        // Each bar is mirrored around the centre: one rect grows up from cursorY and the other
        // grows down from cursorBaseY. Each rect is capped with a circle of halfLineWidth radius
        // at its outer end.
        int left = progressLineX;
        int right = progressLineX + lineWidth;
        //画上半部
        int top = cursorY - barHeight;
        int bottom = cursorY;
        canvas.drawRect(left, top, right, bottom, valuePaint);
        //半圆
        canvas.drawCircle(progressLineX + halfLineWidth, top, halfLineWidth, valuePaint);
        //下半部
        top = cursorBaseY;
        bottom = cursorBaseY + barHeight;
        canvas.drawRect(left, top, right, bottom, valuePaint);
        //半圆
        canvas.drawCircle(progressLineX + halfLineWidth, bottom, halfLineWidth, valuePaint);
    }

    public void setCurPos(long curPos) {
        // The inverse of the index reported on touch-up: position p maps to offset p + minOffset.
        curOffset = (int) curPos + minOffset;
        postInvalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false refuses the whole gesture while scrolling is off.
        if (!scrollable) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            final float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    scrollOffset = 0;
                    touchDownX = x;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Converts the finger's travel to dp, and each dp moves one index. Dragging
                    // left 90 px at density 3 scrolls forward 30 indices. The value is recomputed
                    // from the down point, so it never accumulates.
                    scrollOffset = (int) ((touchDownX - x) / density);
                    postInvalidate();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Commits the clamped position from the last draw and reports it to the
                    // listener in setCurPos terms.
                    curOffset = endIndex;
                    scrollOffset = 0;
                    if (positionChangedListener != null) {
                        positionChangedListener.onIndexChanged(endIndex - minOffset);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
