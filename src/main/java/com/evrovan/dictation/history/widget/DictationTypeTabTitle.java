/*
 * Two-tab header that moves the selection between its caifang and xiezuo buttons. A click on the
 * unselected tab swaps both buttons' state and reports the chosen tab to TabChooseListener as a
 * number, 2 for caifang and 0 for xiezuo; a click on the tab that is already selected does
 * nothing. setSelectTab applies the same codes from code without notifying the listener.
 */
package com.evrovan.dictation.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.dictation.R;

/**
 * 语音记事 顶部层叠显示 分类标签
 */
public class DictationTypeTabTitle extends LinearLayout {
    private DictationTypeTabButton caifangTab;
    private DictationTypeTabButton xiezuoTab;

    /**
     * Optional; when null, tab clicks still change the selection but report nothing.
     */
    private TabChooseListener tabChooseListener;

    public DictationTypeTabTitle(Context context) {
        super(context);
        initViews(context);
    }

    public DictationTypeTabTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_dictation_tab_title_layout, this);
        caifangTab = (DictationTypeTabButton) findViewById(R.id.tab_caifang);
        xiezuoTab = (DictationTypeTabButton) findViewById(R.id.tab_xiezuo);

        caifangTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checking the current state keeps repeated taps on the same tab from firing the
                // listener again.
                if (!caifangTab.isTabSelected()) {
                    caifangTab.setTabSelected(true);
                    xiezuoTab.setTabSelected(false);
                    if (tabChooseListener != null) {
                        tabChooseListener.onTabChosen(2);
                    }
                }
            }
        });

        xiezuoTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!xiezuoTab.isTabSelected()) {
                    caifangTab.setTabSelected(false);
                    xiezuoTab.setTabSelected(true);
                    if (tabChooseListener != null) {
                        tabChooseListener.onTabChosen(0);
                    }
                }
            }
        });

    }

    public void setTabChooseListener(TabChooseListener listener) {
        tabChooseListener = listener;
    }

    public void setSelectTab(int tab) {
        // Only 2 selects caifang; any other value, including 0 or an unknown code, selects xiezuo.
        if (tab == 2) {
            xiezuoTab.setTabSelected(false);
            caifangTab.setTabSelected(true);
        } else {
            xiezuoTab.setTabSelected(true);
            caifangTab.setTabSelected(false);
        }
    }

    public interface TabChooseListener {
        public void onTabChosen(int select);
    }

}
