/*
 * A settings row that inflates a title, a right-side description and an arrow, and fills the title
 * and description from XML attributes. A non-empty description replaces the arrow, and showArrow
 * does the reverse.
 */
package com.evrovan.dictation.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

public class SettingInfoItem extends LinearLayout {

	public SettingInfoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.widget_account_info_item_view, this);
		this.titleView = (TextView) findViewById(R.id.tv_btn_title);
		this.descView = (TextView) findViewById(R.id.tv_btn_right_title);
		this.arrowView = (ImageView) findViewById(R.id.account_info_item_right_iv);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingInfoItem);
		// Indexes 0 and 1 follow the attribute order in the SettingInfoItem styleable. Either
		// value can be null when it is not set.
		String title = typedArray.getString(0);
		String desc = typedArray.getString(1);

		setTitle(title);
		setDesc(desc);
		typedArray.recycle();
		
	}
	
	/**
	 * These fields are declared after the constructor but have no initializers, so the values
	 * assigned there are kept.
	 */
	private TextView titleView;
	private TextView descView;
	private ImageView arrowView;
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	public void setDesc(String desc){
		if(!TextUtils.isEmpty(desc)){
			descView.setText(desc);
			descView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.GONE);
		}else{
			// An empty or null description only hides the text. The arrow keeps whatever
			// visibility it had.
			descView.setVisibility(View.GONE);
		}
	}
	
	public void showArrow(){
		descView.setVisibility(View.GONE);
		arrowView.setVisibility(View.VISIBLE);
	}
}
