/*
 * On/off row: it inflates its layout, reads the title and description from SettingInfoItem
 * attributes 0 and 1, and keeps the on state in switchOn rather than in any view. A tap on the
 * click-response area flips switchOn through setSwitchValue, which redraws the switch background,
 * and then reports the new value to the listener. Calling setSwitchValue directly redraws without
 * notifying anyone.
 */
package com.evrovan.dictation.history.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * 开关的view
 */
public class NavigationSwitch extends LinearLayout {
    private TextView titleView;
    private TextView descView;
    private View switchView;
    private SwitchListener switchListener;
    /**
     * Starts false, but the switch background is not set until setSwitchValue is first called, so
     * until then it shows whatever the layout defines.
     */
    private boolean switchOn;

    public NavigationSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_navigation_switch_item_view, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        findViewById(R.id.btn_switch_click_response).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state changes before the listener runs, so onSwitchChanged receives
                        // the new value, e.g. true after tapping a switch that was off.
                        setSwitchValue(!switchOn);
                        if (switchListener != null) {
                            switchListener.onSwitchChanged(switchOn);
                        }
                    }
                });
        switchView = findViewById(R.id.btn_switch);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SettingInfoItem);
        setTitle(a.getString(0));
        setDesc(a.getString(1));
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Null or empty hides the description line.
     */
    public void setDesc(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            descView.setText(subTitle);
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    public void hideUnderline(){
        findViewById(R.id.under_line).setVisibility(View.GONE);
    }

    public void setOnSwitchListener(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setSwitchValue(boolean isOn) {
        switchOn = isOn;
        switchView.setBackgroundResource(switchOn ? R.drawable.switch_on
                : R.drawable.switch_off);
    }

    /**
     * 开关状态变化的监听
     */
    public interface SwitchListener {
        void onSwitchChanged(boolean isOn);
    }
}
