/*
 * Receives taps on a share item, with its view and channel.
 */
package com.evrovan.dictation.share;

import com.evrovan.dictation.share.channel.ShareChannel;

public interface OnShareClickListener {
	public void onShare(ShareItemView view, ShareChannel shareChannel);
}
