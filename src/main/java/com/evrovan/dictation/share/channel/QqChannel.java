/*
 * QQ share channel: it supplies its icon, the SHARABLE_DATA_QQ key and its label. It passes the
 * activity, data and callback unchanged to the QqShare singleton.
 */
package com.evrovan.dictation.share.channel;

import android.app.Activity;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.QqShare;
import com.evrovan.dictation.share.platform.ShareCallback;

/**
 * Keeps the default enabled flag of true.
 */
public class QqChannel extends ShareChannel {

	@Override
	public int getIconResId() {
		return R.drawable.share_item_qq_bg;
	}

	@Override
	public String getDataKey() {
		return "SHARABLE_DATA_QQ";
	}

	@Override
	public String getLabel() {
		return "QQ";
	}

	@Override
	public void share(Activity activity, SharableData data, ShareCallback shareCallback) {
		QqShare.getInstance().share(activity, data, shareCallback);
	}
}
