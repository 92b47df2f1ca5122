/*
 * Share channel over the WeixinShare singleton, with its own icon, SHARABLE_DATA_WEIXIN key and
 * label.
 */
package com.evrovan.dictation.share.channel;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.ShareCallback;
import com.evrovan.dictation.share.platform.WeixinShare;

public class WeixinChannel extends ShareChannel {

	@Override
	public int getIconResId() {
		return R.drawable.share_item_wechat_bg;
	}

	@Override
	public String getDataKey() {
		return "SHARABLE_DATA_WEIXIN";
	}

	@Override
	public String getLabel() {
		return "微信";
	}

	@Override
	public void share(Activity activity, SharableData data, ShareCallback shareCallback) {
		// The false flag is what separates this channel from WeixinCircleChannel, which calls the
		// same method with true.
		WeixinShare.getInstance().share(activity, data, false, shareCallback);
	}
}
