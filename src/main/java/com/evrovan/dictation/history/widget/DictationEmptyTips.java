/*
 * Shows an overlay for empty lists. Each show method makes this view visible, hides the content
 * view given to setContentView, and reveals the shared empty area with one of two tip views, while
 * showContent reverses this. The child views are looked up once during construction, so the show
 * methods rely on the inflated layout containing all three ids.
 */
package com.evrovan.dictation.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.dictation.R;

/**
 * 语音记事 空内容时显示的界面
 */
public class DictationEmptyTips extends LinearLayout {
    /**
     * Common empty-state view, made visible in both tip states alongside one of the two tip views
     * below.
     */
    private View emptyView;
    private View folderTips;
    private View typeTips;
    /**
     * Optional view swapped with this one; when null, the show methods only change this view and
     * its children.
     */
    private View contentView;

    public DictationEmptyTips(Context context) {
        super(context);
        initViews(context);
    }

    public DictationEmptyTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_loading_tip_layout, this);
        emptyView = findViewById(R.id.empty);
        folderTips = findViewById(R.id.empty_tips_folder);
        typeTips = findViewById(R.id.empty_tips_type);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void showContent()
    {
        // Visibility is only written when it differs, and the content is shown before this view is
        // hidden.
        if (contentView != null && contentView.getVisibility() != VISIBLE)
        {
            contentView.setVisibility(VISIBLE);
        }
        setVisibility(GONE);
    }

    /**
     * 显示空文件夹提示信息
     */
    public void showFolderEmptyTips() {
        setVisibility(VISIBLE);
        if (contentView != null)
        {
            contentView.setVisibility(GONE);
        }
        emptyView.setVisibility(VISIBLE);
        folderTips.setVisibility(VISIBLE);
        typeTips.setVisibility(GONE);
    }

    /**
     * 显示空列表提示信息
     */
    public void showTypeEmptyTips() {
        setVisibility(VISIBLE);
        if (contentView != null)
        {
            contentView.setVisibility(GONE);
        }
        emptyView.setVisibility(VISIBLE);
        folderTips.setVisibility(GONE);
        typeTips.setVisibility(VISIBLE);
    }
}
