/*
 * Horizontal LinearLayout that builds ControllerUnits on request and gives each unit equal width.
 * An optional divider drawable is drawn between neighbouring units.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 控制面板: a row of equally wide {@link ControllerUnit}s.
 */
public class ControllerPanel extends LinearLayout {

    public ControllerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public ControllerUnit addUnit(String title, String hint, int iconResource, int style,
                                  ControllerUnit.ClickCallback clickCallback) {
        ControllerUnit unit = new ControllerUnit(getContext(), title, hint, iconResource, style, clickCallback);
        // A width of zero with weight 1 splits the row evenly: for example, three units in a 300
        // px panel get 100 px each.
        addView(unit, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return unit;
    }

    /**
     * Draws a line of the colour and width between neighbouring units.
     */
    public void setDivider(int color, int width) {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(color);
        // A height of 0 is enough, because a horizontal layout reads only the divider's width and
        // stretches it to the row's height.
        divider.setSize(width, 0);
        setDividerDrawable(divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
