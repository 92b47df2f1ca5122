/*
 * An overlay that inflates its own layout and shows one of two guide panels, summary or edit
 * title, on top of a page. Each show method looks up its panel on first use, makes it visible and
 * then reveals the whole overlay. Each hide method hides its panel and the overlay, then reports
 * which guide closed through the listener. Tapping the background closes whichever guide is
 * showing.
 */
package com.evrovan.dictation.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evrovan.dictation.R;

public final class PlayFloatGuideView extends FrameLayout {

	/**
	 * Called after a hide method runs, with SOURCE_SUMMARY or SOURCE_EDIT_TITLE as the source.
	 */
	public static interface GuideHideListener {
		public void onHide(int source);
	}
	public static int SOURCE_SUMMARY = 0;
	public static int SOURCE_EDIT_TITLE = 1;

	private View bgView;
	private View summaryGuide;
	private View editTitleGuide;
	private GuideHideListener hideListener;

	public PlayFloatGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_playpage_float_guide_layout, this);
		initViews();
	}

	private void initViews() {
		bgView = findViewById(R.id.guide_bg);
		bgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The summary guide wins when it is visible. In every other case the edit-title
				// hide runs, which still hides the overlay and notifies the listener even if that
				// guide was never shown.
				if (isSummaryShowing()) {
					hideSummaryGuide();
				} else {
					hideEditTitleGuide();
				}
			}
		});
	}

	public void showSummaryGuide() {
		if (summaryGuide == null) {
			summaryGuide = findViewById(R.id.guide_summary);
		}
		summaryGuide.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void hideSummaryGuide() {
		if (summaryGuide != null) {
			summaryGuide.setVisibility(View.GONE);
		}
		setVisibility(View.GONE);
		if (hideListener != null) {
			hideListener.onHide(SOURCE_SUMMARY);
		}
	}

	private boolean isSummaryShowing() {
		return summaryGuide != null && summaryGuide.getVisibility() == View.VISIBLE;
	}

	public void showEditTitleGuide() {
		if (editTitleGuide == null) {
			editTitleGuide = findViewById(R.id.guide_edittitle);
		}
		editTitleGuide.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void hideEditTitleGuide() {
		if (editTitleGuide != null) {
			editTitleGuide.setVisibility(View.GONE);
		}
		setVisibility(View.GONE);
		if (hideListener != null) {
			hideListener.onHide(SOURCE_EDIT_TITLE);
		}
	}

	public void setHideListener(GuideHideListener listener) {
		this.hideListener = listener;
	}
}
