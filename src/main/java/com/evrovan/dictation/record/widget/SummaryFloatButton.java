/*
 * Floating summary button with a one-time guide overlay made of a background view and a tips view.
 * On creation it reads a persisted flag: if the guide was never shown, it shows the guide and sets
 * the flag; otherwise it hides the guide. Tapping the background, the close button or the summary
 * button hides the guide, and only the summary button also passes the click on to the listener
 * from setOnSummaryClickListener.
 */
package com.evrovan.dictation.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;

public final class SummaryFloatButton extends FrameLayout {

	private View summaryButton;
	private View guideCloseButton;
	private View guideBg;
	private View guideTips;

	private View.OnClickListener summaryClickListener;

	public SummaryFloatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_float_summary_layout, this);
		initViews();
	}

	private void initViews() {
		guideBg = findViewById(R.id.guide_bg);
		guideBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGuide();
			}
		});

		guideTips = findViewById(R.id.guide_tips);

		summaryButton = findViewById(R.id.summary_btn);
		summaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The guide is hidden before the listener runs, so the listener already sees it
				// gone.
				hideGuide();
				if (null != summaryClickListener) {
					summaryClickListener.onClick(view);
				}
			}
		});

		guideCloseButton = findViewById(R.id.guide_close_btn);
		guideCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideGuide();
			}
		});

		//判断是否展示
		if (!AppSettings.isGuideSummaryPoped()) {
			// showGuide records the guide as shown, so it appears at most once while AppSettings
			// keeps that flag; later instances start with it hidden.
			showGuide();
		} else {
			hideGuide();
		}

	}

	/**
	 * Hides both guide views and leaves the persisted flag unchanged.
	 */
	public void hideGuide() {
		guideBg.setVisibility(GONE);
		guideTips.setVisibility(GONE);
	}

	/**
	 * Any direct call also sets the persisted flag, so the automatic showing at creation will not
	 * happen again.
	 */
	public void showGuide() {
		guideBg.setVisibility(VISIBLE);
		guideTips.setVisibility(VISIBLE);
		AppSettings.setGuideSummaryPoped();
	}

	public boolean isGuideShowing() {
		// True only when this widget's own visibility and the guide background are both VISIBLE;
		// hiding the whole widget makes it false even while the guide views stay VISIBLE.
		return (getVisibility() == VISIBLE && guideBg.getVisibility() == VISIBLE);
	}

	public void setOnSummaryClickListener(OnClickListener summaryClickListener) {
		this.summaryClickListener = summaryClickListener;
	}
}
