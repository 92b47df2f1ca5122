/*
 * Tab button with an icon and a title that switches between a selected and an unselected look.
 * Both icons, the starting selection and the title come from XML attributes read once during
 * construction. setTabSelected changes the title colour and the icon together and records the
 * state that isTabSelected reports.
 */
package com.evrovan.dictation.history.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * 语音记事：显示于TitleBar的按钮
 */
public class DictationTypeTabButton extends LinearLayout {
    private ImageView icon;
    private TextView titleView;

    private boolean selected = false;
    private Drawable selectedIcon;
    private Drawable unselectedIcon;

    public DictationTypeTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_dictation_tab_button_layout, this);
        icon = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);

        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabTitle);
        // The numbers are positions within the TabTitle styleable array; the icons must be read
        // before setTabSelected below, which displays one of them.
        selectedIcon = array.getDrawable(1);
        unselectedIcon = array.getDrawable(2);

        boolean selected = array.getBoolean(0, false);
        setTabSelected(selected);

        // A missing title attribute gives null, which setTitle ignores, leaving the layout's own
        // text.
        String title = array.getString(5);
        setTitle(title);
        array.recycle();
    }

    private void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
        }
    }

    public void setTabSelected(boolean select) {
        if (select) {
            // A null icon for the chosen state leaves the icon view without an image.
            titleView.setTextColor(Color.parseColor("#31d2da"));
            icon.setImageDrawable(this.selectedIcon);
        } else {
            titleView.setTextColor(Color.WHITE);
            icon.setImageDrawable(this.unselectedIcon);
        }
        this.selected = select;
    }

    public boolean isTabSelected() {
        return this.selected;
    }
}
