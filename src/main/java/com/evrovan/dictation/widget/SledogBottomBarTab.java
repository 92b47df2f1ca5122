/*
 * Vertical, centred tab that inflates widget_bottom_bar_tab_layout and sets its icon and title
 * from the constructor. Its selected look comes from SledogBottomBar calling setSelected, which a
 * ViewGroup passes on to its children.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * 底部导航栏的一项: icon above title; the selected tab shows its title in the selected colour.
 */
public class SledogBottomBarTab extends LinearLayout {

    public SledogBottomBarTab(Context context, int iconResource, String title) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_bottom_bar_tab_layout, this);
        ((ImageView) findViewById(R.id.bottom_bar_tab_icon)).setImageResource(iconResource);
        ((TextView) findViewById(R.id.bottom_bar_tab_title)).setText(title);
    }
}
