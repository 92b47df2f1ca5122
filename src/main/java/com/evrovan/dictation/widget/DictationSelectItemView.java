package com.evrovan.dictation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * 可选择的列表项: a title, a count and a check mark on the checked item.
 */
public class DictationSelectItemView extends LinearLayout {
    private TextView titleView;
    private TextView countView;
    private ImageView checkMark;

    private boolean checked = false;
    private boolean checkMarkShown = true;
    /** -1 while no count is known; nothing is shown then. */
    private int count = -1;

    public DictationSelectItemView(Context context) {
        this(context, null);
    }

    public DictationSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_dictation_select_item_layout, this);
        titleView = (TextView) findViewById(R.id.select_item_title);
        countView = (TextView) findViewById(R.id.select_item_count);
        checkMark = (ImageView) findViewById(R.id.select_item_check);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DictationSelectItemView);
        String title = array.getString(R.styleable.DictationSelectItemView_android_text);
        array.recycle();
        if (title != null) {
            titleView.setText(title);
        }
        refresh();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public void setCount(int count) {
        this.count = count;
        refresh();
    }

    /**
     * A row of a choice between settings: no count, only the title and the check mark.
     */
    public void applySelectStyle() {
        countView.setVisibility(GONE);
    }

    /**
     * A row that is only clicked: the check mark never shows.
     */
    public void hideCheckMark() {
        checkMarkShown = false;
        refresh();
    }

    /**
     * Shows the current checked state and count.
     */
    public void refresh() {
        checkMark.setVisibility(checked && checkMarkShown ? VISIBLE : INVISIBLE);
        titleView.setSelected(checked);
        countView.setText(count >= 0 ? String.valueOf(count) : "");
    }
}
