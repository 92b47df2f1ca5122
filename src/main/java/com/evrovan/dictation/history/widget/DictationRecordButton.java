/*
 * Inflates a two-button record-type menu and sends clicks on either button to one listener set
 * from outside; the listener gets the clicked button view, so it tells the two apart by that
 * view's id.
 */
package com.evrovan.dictation.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.dictation.R;

/**
 * 记录类型选择按钮（写作、采访）
 */
public class DictationRecordButton extends LinearLayout {

	private View.OnClickListener menuClickListener;
	private View caifangButton;
	private View xiezuoButton;

	public DictationRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_record_dictation_layout, this);

		xiezuoButton = findViewById(R.id.record_type_btn_xiezuo);
		// Clicks are ignored if setOnMenuClickListener has not been called yet or was given null.
		xiezuoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (menuClickListener != null) {
					menuClickListener.onClick(view);
				}
			}
		});

		caifangButton = findViewById(R.id.record_type_btn_caifang);
		caifangButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (menuClickListener != null) {
					menuClickListener.onClick(view);
				}
			}
		});
	}

	/**
	 * 设置菜单点击监听
	 */
	public void setOnMenuClickListener(View.OnClickListener listener) {
		// Replaces any earlier listener; both buttons read this field at click time, so the change
		// applies at once.
		menuClickListener = listener;
	}
}
