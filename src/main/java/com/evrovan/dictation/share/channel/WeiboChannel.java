/*
 * Weibo share channel: it supplies its icon, the SHARABLE_DATA_WEIBO key and its label. Each share
 * call goes to the WeiboShare singleton with the same activity, data and callback.
 */
package com.evrovan.dictation.share.channel;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.ShareCallback;
import com.evrovan.dictation.share.platform.WeiboShare;

/**
 * Keeps the default enabled flag of true.
 */
public class WeiboChannel extends ShareChannel {

	@Override
	public int getIconResId() {
		return R.drawable.share_item_weibo_bg;
	}

	@Override
	public String getDataKey() {
		return "SHARABLE_DATA_WEIBO";
	}

	@Override
	public String getLabel() {
		return "微博";
	}

	@Override
	public void share(Activity activity, SharableData data, ShareCallback shareCallback) {
		WeiboShare.getInstance().share(activity, data, shareCallback);
	}

}
