/*
 * A tile that shows one share channel's icon and label, inflated from widget_share_item_view. It
 * reports taps on the icon, with itself and its channel, to an OnShareClickListener.
 */
package com.evrovan.dictation.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.channel.ShareChannel;

public class ShareItemView extends FrameLayout {

	private ShareChannel channel;
	private ImageView iconView;
	private TextView titleView;
	private OnShareClickListener shareListener;

	public ShareItemView(Context context, AttributeSet attrs, ShareChannel shareChannel) {
		super(context, attrs);
		channel = shareChannel;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.widget_share_item_view, this);
		// With a null channel only the layout is inflated; no icon, title or click handler is set,
		// and getImageId must not be called.
		if (channel == null) {
			return;
		}
		iconView = (ImageView) findViewById(R.id.share_item_bg);
		iconView.setImageResource(this.getImageId());
		iconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so it may be set after construction; taps that
				// happen before it is set are ignored.
				if (shareListener != null) {
					shareListener.onShare(ShareItemView.this, channel);
				}
			}
		});
		titleView = (TextView) findViewById(R.id.share_item_title);
		titleView.setText(channel.getLabel());
	}

	private int getImageId() {
		return channel.getIconResId();
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		shareListener = listener;
	}
}
