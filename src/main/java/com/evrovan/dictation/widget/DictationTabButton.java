/*
 * Vertical, centred button read from XML: android:src gives the enabled icon, disabledSrc the
 * disabled icon and android:text the title. Every change of the enabled state, through setEnable
 * or setEnabled, ends in refreshState. refreshState picks the icon and passes the state to the
 * title through ViewUtils.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.framework.util.ViewUtils;

/**
 * 图标加文字的操作按钮: shows its enabled or disabled icon and text colour with its enabled state.
 */
public class DictationTabButton extends LinearLayout {
    private ImageView icon;
    private TextView titleView;

    private Drawable enabledIcon;
    private Drawable disabledIcon;

    public DictationTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_dictation_tab_button_layout, this);
        icon = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DictationTabButton);
        // Either icon attribute may be absent, which leaves its drawable null.
        enabledIcon = array.getDrawable(R.styleable.DictationTabButton_android_src);
        disabledIcon = array.getDrawable(R.styleable.DictationTabButton_disabledSrc);
        String text = array.getString(R.styleable.DictationTabButton_android_text);
        array.recycle();
        if (text != null) {
            titleView.setText(text);
        }
        // Shows the icon for the state the view was inflated with, before any setEnabled call.
        refreshState();
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setIcons(Drawable enabled, Drawable disabled) {
        enabledIcon = enabled;
        disabledIcon = disabled;
        refreshState();
    }

    /**
     * Same as setEnabled; both end in refreshState.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The base sets the state first, because refreshState reads it back through isEnabled.
        super.setEnabled(enabled);
        refreshState();
    }

    /**
     * Without a disabled icon the enabled one stays.
     */
    private void refreshState() {
        // Does nothing while icon is unassigned, which covers any call made before the constructor
        // has found the views.
        if (icon == null) {
            return;
        }
        boolean enabled = isEnabled();
        // For example, when disabled with a disabledSrc the button shows that drawable; when
        // disabled without one it keeps the enabled icon.
        icon.setImageDrawable(enabled || disabledIcon == null ? enabledIcon : disabledIcon);
        ViewUtils.setEnabledState(enabled, titleView);
    }
}
