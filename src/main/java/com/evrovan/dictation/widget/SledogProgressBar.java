/*
 * Horizontal bar made of two weighted child views inside an inflated root: a value view in the
 * foreground color and a fill view for the rest. Colors come from XML attributes, with color
 * resources as defaults. Progress is set by rewriting the two layout weights.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.dictation.R;
import com.evrovan.framework.util.ResourceUtil;

/**
 * 自定义的Progress view
 */
public class SledogProgressBar extends LinearLayout {

    private LinearLayout rootLayout;
    private View valueView;
    private View fillView;

    public SledogProgressBar(Context context) {
        this(context, null);
    }

    public SledogProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SledogProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.widget_progress_layout, this);
        rootLayout = (LinearLayout) findViewById(R.id.progress_root_view);
        valueView = findViewById(R.id.progress_value_view);
        fillView = findViewById(R.id.progress_fill_view);

        // Runs after the lookups because the color setters write to rootLayout and valueView.
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SledogProgressBar);
        int bgColor = ta.getColor(0,
                ResourceUtil.getColor(R.color.progress_background));
        setBackgroundColor(bgColor);
        int fgColor = ta.getColor(1,
                ResourceUtil.getColor(R.color.progress_foreground));
        setForegroundColor(fgColor);

        ta.recycle();
    }

    /**
     * Colors the inner root layout rather than this view itself.
     */
    @Override
    public void setBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setForegroundColor(int color){
        valueView.setBackgroundColor(color);
    }

    public void setProgress(int newProgress) {
        updateWeights(newProgress, 100);
    }

    /**
     * curValue is clamped to 0..fullValue, and the two weights always sum to fullValue.
     * setProgress(30) gives weights 30 and 70. setProgress(130) gives 100 and 0, so the bar is
     * full.
     */
    public void updateWeights(int curValue, int fullValue) {
        curValue = Math.max(0, Math.min(curValue, fullValue));
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) valueView.getLayoutParams();
        lp.weight = curValue;
        valueView.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) fillView.getLayoutParams();
        lp.weight = fullValue - curValue;
        fillView.setLayoutParams(lp);
    }
}
