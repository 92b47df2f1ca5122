/*
 * Holds the settings of one swipe-menu button and turns them into a view. createView stacks an
 * optional icon over an optional title in a vertical, centred LinearLayout. A setting left at 0,
 * or a title size not above 0, is skipped, so the platform default applies. The width is read by
 * the row layout, not by createView.
 */
package com.evrovan.dictation.widget.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 滑动菜单项: background, width in pixels, and an icon above a title, each optional.
 */
public class SwipeMenuItem {

    /**
     * Used for every view createView builds; each call builds a new view.
     */
    private final Context context;
    private int background;
    /**
     * Width in pixels that the row layout gives this button; the menu's full width is the sum over
     * its items, so a width of 0 gives the button no room.
     */
    private int width;
    private int icon;
    private int title;
    /**
     * A color value, not a resource id; 0 keeps the TextView's default color, so fully transparent
     * black cannot be chosen.
     */
    private int titleColor;
    private int titleSize;
    private int titleMarginTop;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int drawableResource) {
        background = drawableResource;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int drawableResource) {
        icon = drawableResource;
    }

    public void setTitle(int stringResource) {
        title = stringResource;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    /** In sp. */
    public void setTitleSize(int size) {
        titleSize = size;
    }

    /** Pixels between the icon and the title. */
    public void setTitleMarginTop(int margin) {
        titleMarginTop = margin;
    }

    /** A new view of this item. */
    View createView() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        // 0 stands for unset here, as it does for the icon and the title.
        if (background != 0) {
            view.setBackgroundResource(background);
        }
        if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            view.addView(iconView);
        }
        if (title != 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            if (titleColor != 0) {
                titleView.setTextColor(titleColor);
            }
            if (titleSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            }
            titleView.setGravity(Gravity.CENTER);
            // The title wraps its content so it stays centred under the icon; topMargin is used as
            // raw pixels, with no density scaling.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = titleMarginTop;
            view.addView(titleView, params);
        }
        return view;
    }
}
