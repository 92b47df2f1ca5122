/*
 * Compound row for a navigation panel: it inflates its layout into itself, sets the title from the
 * first SettingInfoItem styled attribute, and offers setters for the subtitle, arrow, underline
 * margins and a "new" badge. The badge view is looked up only on the first showNewSign call, so
 * calling hideNewSign before that does nothing.
 */
package com.evrovan.dictation.history.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * 侧边栏的一个item的view
 */
public class NavigationItem extends LinearLayout {

    private TextView titleView;
    private TextView subTitleView;
    private ImageView arrowView;
    private View newSignView;

    public NavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.widget_navigation_info_item_view, this);
        titleView = (TextView) findViewById(R.id.tv_btn_title);
        arrowView = (ImageView) findViewById(R.id.account_info_item_right_iv);
        subTitleView = (TextView) findViewById(R.id.tv_btn_right_title_little);

        // Index 0 of the SettingInfoItem styleable is read as the title, and a missing attribute
        // gives null text. The TypedArray is recycled right after reading, as the framework
        // requires.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.SettingInfoItem);
        setTitle(a.getString(0));
        a.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Null or empty hides the subtitle instead of leaving a blank line.
     */
    public void setSubTitle(String subTitle) {
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
        } else {
            subTitleView.setVisibility(View.GONE);
        }
    }

    public void showArrow() {
        arrowView.setVisibility(View.VISIBLE);
    }

    /**
     * Casts the underline's layout params to RelativeLayout params, so the layout must place the
     * underline inside a RelativeLayout. Both horizontal margins become zero, and setLayoutParams
     * applies the change.
     */
    public void removeUnderlineMargins(){
        View underline = findViewById(R.id.under_line);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) underline.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        underline.setLayoutParams(params);
    }

    public void hideNewSign() {
        if (newSignView != null) {
            newSignView.setVisibility(View.GONE);
        }
    }

    public void showNewSign() {
        if (newSignView == null) {
            newSignView = findViewById(R.id.account_info_item_new_sign);
        }
        newSignView.setVisibility(View.VISIBLE);
    }
}
