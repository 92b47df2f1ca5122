/*
 * Builds a recording-type button from a layout holding an icon, a title and a subtitle. All three
 * are filled from XML attributes when the button is inflated, and the setters let code replace
 * each part later.
 */
package com.evrovan.dictation.record.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * @Description 录音类型按钮控件
 * @Project SledogForAndroid
 * @Package com.evrovan.dictation.record.main
 */
public class RecordTabButton extends LinearLayout {

    private TextView mTvTitle;
    private TextView mTvDesc;

    private ImageView mIvLogo;

    public RecordTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_record_item_button_view, this);
        mIvLogo = (ImageView) findViewById(R.id.record_type_icon);
        mTvTitle = (TextView) findViewById(R.id.record_type_title);
        mTvDesc = (TextView) findViewById(R.id.record_type_desc);
        // Indices 0, 1 and 2 follow the attribute order declared in the RecordTabButton styleable
        // and are read as the icon, title and subtitle. Any attribute left out yields null, which
        // leaves that part empty.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecordTabButton);
        setIcon(ta.getDrawable(0));
        setTitle(ta.getString(1));
        setSubTitle(ta.getString(2));
        // Releases the attributes only after all three reads, since the TypedArray must not be
        // used after recycling.
        ta.recycle();
    }


    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public void setSubTitle(String desc){
        mTvDesc.setText(desc);
    }

    public void setIcon(Drawable icon){
        mIvLogo.setImageDrawable(icon);
    }
}
